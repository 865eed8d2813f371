package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * The justification of a marker or text relative to a point.
 */
@PublicAPI
public enum Justification {
  /**
   * Horizontal only: there are no top or bottom values.
   */
  LEFT,
  CENTER,
  RIGHT
}
