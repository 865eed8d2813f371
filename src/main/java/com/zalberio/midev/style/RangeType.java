/*
 * Lists how color break ranges are expressed; fromValue matches the constant name ignoring case
 * and returns null otherwise.
 */
package com.zalberio.midev.style;

/**
 * @exclude The {@code ColorBreak} range type.
 */
public enum RangeType {
  ABSOLUTE,
  PERCENT,
  PERCENTILE;


  public static RangeType fromValue(String value) {
    for (RangeType rangeType : values()) {
      if (rangeType.toString().equalsIgnoreCase(value)) {
        return rangeType;
      }
    }
    return null;
  }
}
