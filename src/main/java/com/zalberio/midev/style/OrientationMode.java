package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * How a marker placed on a line is turned: upright, or along the line segment.
 */
@PublicAPI
public enum OrientationMode {
  HORIZONTAL,
  /**
   * The marker turns with the direction of the segment it sits on instead of staying upright.
   */
  MATCH_SEGMENT
}
