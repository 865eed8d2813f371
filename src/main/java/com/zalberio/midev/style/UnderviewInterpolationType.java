/*
 * Lists the underview interpolation methods, each with a display string that fromValue matches
 * case-insensitively.
 */
package com.zalberio.midev.style;

/**
 * @exclude The interpolation type used in singleband grid rendering.
 */
public enum UnderviewInterpolationType {
  NONE("None"),

  NEAREST("Nearest"),

  BILINEAR("Bilinear"),

  CUBIC_LOCAL("Cubic (Local)"),

  CUBIC_GLOBAL("Cubic (Global)");

  private final String m_interpolationType;

  UnderviewInterpolationType(String value) {
    m_interpolationType = value;
  }

  public String value() {
    return m_interpolationType;
  }

  /**
   * Returns null for null or unmatched text. The cubic entries must include their parenthesised
   * suffix, so "Cubic" alone matches nothing.
   */
  public static UnderviewInterpolationType fromValue(String value) {
    for (UnderviewInterpolationType underviewInterpolationType : values()) {
      if (underviewInterpolationType.value().equalsIgnoreCase(value)) {
        return underviewInterpolationType;
      }
    }
    return null;
  }
}
