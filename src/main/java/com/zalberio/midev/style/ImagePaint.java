package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.net.URI;
import java.util.Objects;

/**
 * A paint made of a tiled image, optionally recoloured. Immutable: the adjustment set is copied
 * in and out.
 */
@PublicAPI
public final class ImagePaint implements IPaint {
  private static final long serialVersionUID = 1L;

  private final URI m_uri;

  private final ColorAdjustmentSet m_colorAdjustmentSet;

  public ImagePaint(URI uri, ColorAdjustmentSet colorAdjustmentSet) {
    m_uri = uri;
    // Copied in, so later changes to the caller's set cannot alter this immutable paint.
    m_colorAdjustmentSet = colorAdjustmentSet == null ? null : colorAdjustmentSet.getCopy();
  }

  public URI getURI() {
    return m_uri;
  }

  /**
   * @return a copy of the adjustment set, or null.
   */
  public ColorAdjustmentSet getColorAdjustmentSet() {
    // Copied out for the same reason; null stays null.
    return m_colorAdjustmentSet == null ? null : m_colorAdjustmentSet.getCopy();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ImagePaint)) {
      return false;
    }
    ImagePaint other = (ImagePaint) obj;
    // Uses the set's own equals, so paints with equal adjustments are equal.
    return Objects.equals(m_uri, other.m_uri) && Objects.equals(m_colorAdjustmentSet, other.m_colorAdjustmentSet);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_uri, m_colorAdjustmentSet);
  }
}
