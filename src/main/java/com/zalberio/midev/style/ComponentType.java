/*
 * Lists the kinds of grid render component, each with a lowercase text form that toString returns
 * and fromValue matches case-insensitively.
 */
package com.zalberio.midev.style;

/**
 * @exclude Grid component types
 */
public enum ComponentType {
  RED("red"),

  GREEN("green"),

  BLUE("blue"),

  IMAGE("image"),

  COLOR("color");

  private String value;

  ComponentType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return value();
  }

  /**
   * Returns null for null or unmatched text; for example "RED" yields RED because case is ignored.
   */
  public static ComponentType fromValue(String value) {
    for (ComponentType componentType : values()) {
      if (componentType.value().equalsIgnoreCase(value)) {
        return componentType;
      }
    }
    return null;
  }
}
