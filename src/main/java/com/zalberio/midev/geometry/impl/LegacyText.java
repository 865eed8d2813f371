/*
 * Describes a text object placed by a Rectangle. Emptiness, envelope, containment and
 * representative point are taken from that rectangle. Area and perimeter are always zero, tagged
 * with the computation type asked for. Text, angle, line spacing and justification are carried
 * unchanged. Copying into another coordinate system rescales the height by how much the
 * rectangle's envelope height changed, so the text keeps its size relative to its box.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * A text object placed on the map: a string drawn in a rectangle at an angle, with a height in
 * the units of the coordinate system. It has no area or length.
 */
public class LegacyText extends ShapeGeometry implements ILegacyText {

  private final Rectangle m_rectangle;
  private final String m_text;
  private final Angle m_angle;
  /**
   * Height in coordinate-system units, the same units as the rectangle's envelope. That shared
   * unit is what lets getCopy(CoordSys) rescale it by the ratio of the envelope heights.
   */
  private final double m_height;
  /**
   * Kept as given. The system copy does not rescale it.
   */
  private final double m_lineSpacing;
  private final Justification m_justification;

  public LegacyText(Rectangle rectangle, String text, Angle angle, double height, double lineSpacing,
      Justification justification) {
    super(rectangle.getSpatialInfo());
    m_rectangle = rectangle;
    m_text = text;
    m_angle = angle;
    m_height = height;
    m_lineSpacing = lineSpacing;
    m_justification = justification;
  }

  public String getText() {
    return m_text;
  }

  public Rectangle getRectangle() {
    return m_rectangle;
  }

  public Angle getAngle() {
    return m_angle;
  }

  public double getHeight() {
    return m_height;
  }

  public double getLineSpacing() {
    return m_lineSpacing;
  }

  public Justification getJustification() {
    return m_justification;
  }

  public GeometryType getType() {
    return GeometryType.LEGACY_TEXT;
  }

  public int getDimension() {
    return 2;
  }

  public boolean isEmpty() {
    return m_rectangle.isEmpty();
  }

  public Envelope getEnvelope() {
    return m_rectangle.getEnvelope();
  }

  public boolean contains(DirectPosition dp) {
    // Tested against the axis-aligned rectangle; the angle is not applied.
    return m_rectangle.contains(dp);
  }

  public Area getArea(ComputationType ct) {
    // A text object has no ground area, so zero is returned in square metres with the computation
    // type asked for.
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }

  DirectPosition computeRepresentativePoint() {
    return m_rectangle.getEnvelope().getCenter();
  }

  public LegacyText getCopy() {
    return new LegacyText(m_rectangle.getCopy(), m_text, m_angle, m_height, m_lineSpacing, m_justification);
  }

  /**
   * The height follows the rectangle: it is scaled as the rectangle's height is.
   */
  public LegacyText getCopy(CoordSys csys) {
    // The old height is read from the original rectangle, not from the copy, so both heights are
    // measured before and after the transformation.
    Rectangle rectangle = m_rectangle.getCopy(csys);
    double oldHeight = m_rectangle.getEnvelope().getHeight();
    // Example: an old envelope height of 10, a new one of 1000 and a text height of 2 give 2 ×
    // 1000 / 10 = 200. A zero old height, as in a flat rectangle, would divide by zero, so the
    // height is then kept as it is.
    double height = oldHeight > 0 ? m_height * rectangle.getEnvelope().getHeight() / oldHeight : m_height;
    return new LegacyText(rectangle, m_text, m_angle, height, m_lineSpacing, m_justification);
  }
}
