/*
 * Three final values set only in the constructor: a marker list, the gap between repeats of the
 * list, and the phase before the first marker. getCopy returns a new placement with a copy of the
 * marker list and the two lengths shared. Equality and hashing compare all three.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * Markers repeated along the whole line: a list of markers, the gap between two repetitions of
 * the list and the distance from the line start to the first marker.
 */
@PublicAPI
public class MarkerContinuousPlacement implements IMarkerPlacement {
  private static final long serialVersionUID = 1L;

  private final ContinuousMarkerList m_markerList;

  private final PaperLength m_markerListGap;

  private final PaperLength m_phase;

  /**
   * No argument is checked, so any of the three may be null, which getCopy and equals both allow
   * for.
   */
  public MarkerContinuousPlacement(ContinuousMarkerList markerList, PaperLength markerListGap, PaperLength phase) {
    m_markerList = markerList;
    m_markerListGap = markerListGap;
    m_phase = phase;
  }

  public ContinuousMarkerList getMarkerList() {
    return m_markerList;
  }

  public PaperLength getMarkerListGap() {
    return m_markerListGap;
  }

  public PaperLength getPhase() {
    return m_phase;
  }

  @Override
  public IMarkerPlacement getCopy() {
    // The new placement gets its own list from the list's getCopy. A null list stays null, and the
    // gap and phase are passed as they are.
    return new MarkerContinuousPlacement(m_markerList == null ? null : m_markerList.getCopy(), m_markerListGap, m_phase);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MarkerContinuousPlacement)) {
      return false;
    }
    MarkerContinuousPlacement other = (MarkerContinuousPlacement) obj;
    // All three values must match, so two placements with equal lists but different phases are
    // unequal.
    return Objects.equals(m_markerList, other.m_markerList) && Objects.equals(m_markerListGap, other.m_markerListGap)
        && Objects.equals(m_phase, other.m_phase);
  }

  @Override
  public int hashCode() {
    // Hashes the same three values that equals compares.
    return Objects.hash(m_markerList, m_markerListGap, m_phase);
  }
}
