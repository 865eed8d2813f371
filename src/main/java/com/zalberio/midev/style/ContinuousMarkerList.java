/*
 * Ordered list of continuous markers that also carries the gap between them. List operations come
 * from ArrayList, and getCopy and equality take the gap into account.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The markers of a continuous placement, drawn in order with a gap between each.
 */
@PublicAPI
public class ContinuousMarkerList extends ArrayList<ContinuousMarker> {
  private static final long serialVersionUID = 1L;

  private PaperLength m_markerGap;

  public ContinuousMarkerList() {
  }

  public ContinuousMarkerList(PaperLength markerGap) {
    m_markerGap = markerGap;
  }

  public PaperLength getMarkerGap() {
    return m_markerGap;
  }

  public void setMarkerGap(PaperLength markerGap) {
    m_markerGap = markerGap;
  }

  public ContinuousMarkerList getCopy() {
    ContinuousMarkerList copy = new ContinuousMarkerList(m_markerGap);
    for (ContinuousMarker marker : this) {
      // Null entries are kept as null, so the copy keeps the same size and positions.
      copy.add(marker == null ? null : marker.getCopy());
    }
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    // Needs the same markers in the same order and an equal gap; a null gap only matches a null
    // gap.
    return obj instanceof ContinuousMarkerList && super.equals(obj)
        && Objects.equals(m_markerGap, ((ContinuousMarkerList) obj).m_markerGap);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), m_markerGap);
  }
}
