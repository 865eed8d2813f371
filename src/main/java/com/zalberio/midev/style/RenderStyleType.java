/*
 * Names the render style types with their text forms and maps text back to a constant, checking
 * the argument with ArgumentValidator first.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.ArgumentValidator;

/**
 * @exclude The {@code RenderStyle} type.
 */
public enum RenderStyleType {
  RGB("RGB"),

  IMAGE("Image"),

  LUTCOLOR("LUTColor");

  private String m_value;

  RenderStyleType(String value) {
    m_value = value;
  }

  public String value() {
    return m_value;
  }

  /**
   * Matching ignores case, so "lutcolor" yields LUTCOLOR; text that matches no value returns null
   * after the argument check.
   */
  public static RenderStyleType fromValue(String value) {
    ArgumentValidator.assertNotNullReference("type", value);
    for (RenderStyleType renderStyleType : values()) {
      if (renderStyleType.value().equalsIgnoreCase(value)) {
        return renderStyleType;
      }
    }
    return null;
  }
}
