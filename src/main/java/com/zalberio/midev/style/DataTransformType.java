/*
 * Names the data transform types, each paired with a display string that fromValue matches without
 * regard to case.
 */
package com.zalberio.midev.style;

/**
 * @exclude Data transform types used in singleband grid rendering.
 */
public enum DataTransformType {
  LINEAR("Linear"),

  LOGARITHMIC("Logarithmic"),

  HISTOGRAM_EQUALIZATION("Histogram Equalization"),

  DIRECT_MAPPING("DirectMapping"),

  CUSTOM("Custom");

  private final String m_dataTransformType;

  DataTransformType(String type) {
    m_dataTransformType = type;
  }

  public String value() {
    return m_dataTransformType;
  }

  /**
   * Returns null when nothing matches. The text must match the whole stored string, so "Histogram
   * Equalization" needs its space while "DirectMapping" has none.
   */
  public static DataTransformType fromValue(String value) {
    for (DataTransformType dataTransformType : values()) {
      if (dataTransformType.value().equalsIgnoreCase(value)) {
        return dataTransformType;
      }
    }
    return null;
  }
}
