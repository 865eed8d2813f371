package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * The horizontal alignment of text or a symbol relative to its anchor.
 */
@PublicAPI
public enum HorizontalAlignment {
  /**
   * Declaration order fixes ordinal() and values(), so reordering changes both.
   */
  LEFT,
  CENTER,
  RIGHT
}
