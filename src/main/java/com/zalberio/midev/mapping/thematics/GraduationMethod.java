package com.zalberio.midev.mapping.thematics;

/**
 * GraduationMethod defines choices for shaping a graduated symbol theme.
 */

public enum GraduationMethod {
  /** Define a graduation by a square root calculation
   *
   */
  SQUARE_ROOT,
  /** Define a graduation by a logarithm calculation
   *
   */
  LOGARITHM,
  /** Define a graduation by the given size without graduation
   *
   */
  CONSTANT
};
