package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IVisibilityConstraint;

/**
 * A class used to communicate common layer visibility properties.
 *
 */
public final class VisibilityProperties
{
  /**
   * Is the layer visible?
   */
  private final boolean m_isVisible;
      
  /**
   * The visibility constraint or <code>null</code>.
   */
  private final IVisibilityConstraint m_visibilityConstraint;
      
  /**
   * Create a new visibility property class.
   *
   * @param visible is the layer visible?
   * @param visibilityConstraint the visibility constraint or
   * <code>null</code>
   */
  public VisibilityProperties(final boolean visible,
                              final IVisibilityConstraint visibilityConstraint)
  {
    // The constraint may be null, meaning there is none. Both values are fixed at construction,
    // because the fields are final.
    m_isVisible = visible;
    m_visibilityConstraint = visibilityConstraint;
  }
      
  /**
   * Is current layer visible?
   *
   * @return true if the layer is visible
   */
  public boolean isVisible()
  {
    return m_isVisible;
  }
      
  /**
   * Get the visibility constraint, if any.
   *
   * @return the visibility constraint or <code>null</code> if there is
   * none
   */
  public IVisibilityConstraint getVisibilityConstraint()
  {
    return m_visibilityConstraint;
  }
}
