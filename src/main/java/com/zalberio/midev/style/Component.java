/*
 * Holds one channel of a grid render style: the kind of channel, the field and band it reads, and
 * a data transform name. These four are fixed at construction. A data transform object, a color
 * table name and a reverse flag start as null and are filled only through their setters. Equality
 * and hashing cover all seven fields.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @exclude Represents individual color channel in grid colors.
 */
public final class Component implements Serializable {
  private final ComponentType m_type;

  /**
   * Set apart from m_dataTransformName, which is fixed at construction; this field stays null
   * until setDataTransform is called.
   */
  private DataTransform m_dataTransform;

  private final String m_dataTransformName;

  private final int m_field;

  private final int m_band;

  private String m_colorTable;

  /**
   * Boxed, so it has three states: null when never set, otherwise true or false. Callers of
   * isReverseColor must handle null before unboxing.
   */
  private Boolean m_reverseColor;

  public Component(ComponentType type, int field, int band, String dataTransformName) {
    m_type = type;
    m_field = field;
    m_band = band;
    m_dataTransformName = dataTransformName;
  }

  public ComponentType getType() {
    return m_type;
  }

  public DataTransform getDataTransform() {
    return m_dataTransform;
  }

  public void setDataTransform(DataTransform dataTransform) {
    m_dataTransform = dataTransform;
  }

  public int getField() {
    return m_field;
  }

  public int getBand() {
    return m_band;
  }

  public String getColorTable() {
    return m_colorTable;
  }

  public void setColorTable(String colorTable) {
    m_colorTable = colorTable;
  }

  public Boolean isReverseColor() {
    return m_reverseColor;
  }

  public void setReverseColor(Boolean reverseColor) {
    m_reverseColor = reverseColor;
  }

  public String getDataTransformName() {
    return m_dataTransformName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Component component = (Component) o;
    return m_field == component.m_field
            && m_band == component.m_band
            && m_type == component.m_type
            && Objects.equals(m_dataTransform, component.m_dataTransform)
            && Objects.equals(m_dataTransformName, component.m_dataTransformName)
            && Objects.equals(m_colorTable, component.m_colorTable)
            && Objects.equals(m_reverseColor, component.m_reverseColor);
  }

  /**
   * Includes the mutable fields. If the transform, color table or reverse flag of a Component
   * changes while it sits in a HashSet or is a HashMap key, its hash changes and the entry can no
   * longer be found.
   */
  @Override
  public int hashCode() {
    return Objects.hash(m_type, m_dataTransform, m_dataTransformName, m_field, m_band, m_colorTable, m_reverseColor);
  }

  @Override
  public String toString() {
    return "Component{" +
            "m_type=" + m_type +
            ", m_dataTransform=" + m_dataTransform +
            ", m_dataTransformName='" + m_dataTransformName + '\'' +
            ", m_field=" + m_field +
            ", m_band=" + m_band +
            ", m_colorTable='" + m_colorTable + '\'' +
            ", m_reverseColor=" + m_reverseColor +
            '}';
  }
}
