/*
 * A mutable set of stroke settings (paint, opacity, width, miter limit, cap, join, dash, offset
 * and marker placement) where null means unset. The stroke holds either a Color or an IPaint,
 * depending on which setStroke overload was called last. getCopy shares every value except the
 * marker placement, and returns NONE itself. equals and hashCode pass opacity through
 * StyleUtilities.opacityValue instead of comparing the raw Number objects.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.Objects;

/**
 * One stroke of a line style. Unset properties are null.
 */
@PublicAPI
public class LineRendition implements ILineRendition {
  private static final long serialVersionUID = 1L;

  /**
   * A {@code Color}, an {@code IPaint} or null.
   */
  private Object m_stroke;

  /**
   * Any Number type can be stored. Equality goes through opacityValue, so different Number types
   * holding the same opacity can still compare equal.
   */
  private Number m_opacity;

  private PaperLength m_width;

  private Number m_miterLimit;

  private LineCap m_lineCap;

  private LineJoin m_lineJoin;

  private Dash m_dash;

  private PaperLength m_offset;

  private IMarkerPlacement m_markerPlacement;

  public LineRendition() {
  }

  private LineRendition(LineRendition rendition) {
    m_stroke = rendition.m_stroke;
    m_opacity = rendition.m_opacity;
    m_width = rendition.m_width;
    m_miterLimit = rendition.m_miterLimit;
    m_lineCap = rendition.m_lineCap;
    m_lineJoin = rendition.m_lineJoin;
    m_dash = rendition.m_dash;
    m_offset = rendition.m_offset;
    // Only the marker placement is copied; the other values are shared with the source. A NONE
    // placement stays itself, because its getCopy returns this.
    m_markerPlacement = rendition.m_markerPlacement == null ? null : rendition.m_markerPlacement.getCopy();
  }

  @Override
  public Object getStroke() {
    return m_stroke;
  }

  @Override
  public void setStroke(Color stroke) {
    // Overwrites any IPaint stored earlier; passing a null Color clears the stroke.
    m_stroke = stroke;
  }

  @Override
  public void setStroke(IPaint stroke) {
    // Overwrites any Color stored earlier, since both overloads write the same field.
    m_stroke = stroke;
  }

  @Override
  public Number getOpacity() {
    return m_opacity;
  }

  @Override
  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  @Override
  public PaperLength getWidth() {
    return m_width;
  }

  @Override
  public void setWidth(PaperLength width) {
    m_width = width;
  }

  @Override
  public Number getMiterLimit() {
    return m_miterLimit;
  }

  @Override
  public void setMiterLimit(Number miterLimit) {
    m_miterLimit = miterLimit;
  }

  @Override
  public LineCap getLineCap() {
    return m_lineCap;
  }

  @Override
  public void setLineCap(LineCap lineCap) {
    m_lineCap = lineCap;
  }

  @Override
  public LineJoin getLineJoin() {
    return m_lineJoin;
  }

  @Override
  public void setLineJoin(LineJoin lineJoin) {
    m_lineJoin = lineJoin;
  }

  @Override
  public Dash getDash() {
    return m_dash;
  }

  @Override
  public void setDash(Dash dash) {
    m_dash = dash;
  }

  @Override
  public PaperLength getOffset() {
    return m_offset;
  }

  @Override
  public void setOffset(PaperLength offset) {
    m_offset = offset;
  }

  @Override
  public IMarkerPlacement getMarkerPlacement() {
    return m_markerPlacement;
  }

  @Override
  public void setMarkerPlacement(IMarkerPlacement markerPlacement) {
    m_markerPlacement = markerPlacement;
  }

  @Override
  public ILineRendition getCopy() {
    // The NONE sentinel is returned itself so identity checks against it hold on copies.
    if (this == NONE) {
      return this;
    }
    return new LineRendition(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LineRendition)) {
      return false;
    }
    LineRendition other = (LineRendition) obj;
    // Objects.equals on the raw Numbers would call Integer 1 and Double 1.0 different. Both
    // opacities are therefore mapped through opacityValue first, and the results are compared. Cap
    // and join are enums, so == is enough.
    return Objects.equals(m_stroke, other.m_stroke)
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity))
        && Objects.equals(m_width, other.m_width) && Objects.equals(m_miterLimit, other.m_miterLimit)
        && m_lineCap == other.m_lineCap && m_lineJoin == other.m_lineJoin && Objects.equals(m_dash, other.m_dash)
        && Objects.equals(m_offset, other.m_offset) && Objects.equals(m_markerPlacement, other.m_markerPlacement);
  }

  @Override
  public int hashCode() {
    // Hashes the same opacityValue result that equals compares, so equal renditions get equal
    // hashes.
    return Objects.hash(m_stroke, StyleUtilities.opacityValue(m_opacity), m_width, m_miterLimit, m_lineCap, m_lineJoin,
        m_dash, m_offset, m_markerPlacement);
  }
}
