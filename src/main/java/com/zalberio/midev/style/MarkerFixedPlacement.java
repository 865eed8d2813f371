/*
 * Holds the point styles drawn at the start, end and inner nodes of a line, together with the
 * orientation and justification of the start and end markers. Every field is set once in the
 * constructor. getCopy deep-copies the three point styles and shares the enum settings. equals and
 * hashCode read the same seven fields, so a copy compares equal to its source as long as each
 * style's copy equals that style.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * Markers at fixed places of a line: its start, its end and its inner nodes. The start and end
 * markers each have an orientation and a justification.
 */
@PublicAPI
public class MarkerFixedPlacement implements IMarkerPlacement {
  private static final long serialVersionUID = 1L;

  /**
   * May be null: the copy helper and Objects.equals both treat a null style as a value.
   */
  private final IPointStyle m_start;

  private final IPointStyle m_end;

  private final IPointStyle m_nodes;

  /**
   * The enum settings are compared with == in equals, so a null setting matches only another null.
   */
  private final OrientationMode m_startOrientation;

  private final OrientationMode m_endOrientation;

  private final Justification m_startJustification;

  private final Justification m_endJustification;

  public MarkerFixedPlacement(IPointStyle start, IPointStyle end, IPointStyle nodes, OrientationMode startOrientation,
      OrientationMode endOrientation, Justification startJustification, Justification endJustification) {
    m_start = start;
    m_end = end;
    m_nodes = nodes;
    m_startOrientation = startOrientation;
    m_endOrientation = endOrientation;
    m_startJustification = startJustification;
    m_endJustification = endJustification;
  }

  public IPointStyle getStart() {
    return m_start;
  }

  public IPointStyle getEnd() {
    return m_end;
  }

  public IPointStyle getNodes() {
    return m_nodes;
  }

  public OrientationMode getStartOrientation() {
    return m_startOrientation;
  }

  public OrientationMode getEndOrientation() {
    return m_endOrientation;
  }

  public Justification getStartJustification() {
    return m_startJustification;
  }

  public Justification getEndJustification() {
    return m_endJustification;
  }

  @Override
  public IMarkerPlacement getCopy() {
    // Each style goes through the null-tolerant helper, so a placement with no node marker copies
    // with m_nodes still null instead of failing.
    return new MarkerFixedPlacement(copy(m_start), copy(m_end), copy(m_nodes), m_startOrientation, m_endOrientation,
        m_startJustification, m_endJustification);
  }

  private static IPointStyle copy(IPointStyle style) {
    return style == null ? null : style.getCopy();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MarkerFixedPlacement)) {
      return false;
    }
    MarkerFixedPlacement other = (MarkerFixedPlacement) obj;
    // Compares exactly the fields that hashCode hashes, so equal placements always get equal hash
    // codes. The styles are compared with their own equals.
    return Objects.equals(m_start, other.m_start) && Objects.equals(m_end, other.m_end)
        && Objects.equals(m_nodes, other.m_nodes) && m_startOrientation == other.m_startOrientation
        && m_endOrientation == other.m_endOrientation && m_startJustification == other.m_startJustification
        && m_endJustification == other.m_endJustification;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_start, m_end, m_nodes, m_startOrientation, m_endOrientation, m_startJustification,
        m_endJustification);
  }
}
