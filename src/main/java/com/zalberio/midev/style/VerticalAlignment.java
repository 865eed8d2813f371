package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * The vertical alignment of text or a symbol relative to its anchor.
 */
@PublicAPI
public enum VerticalAlignment {
  /**
   * Reordering these constants changes their ordinals and how they compare.
   */
  TOP,
  CAPLINE,
  MIDDLE,
  BASELINE,
  BOTTOM
}
