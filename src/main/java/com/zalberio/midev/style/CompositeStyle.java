/*
 * Mutable container with one optional slot for each of six style kinds: area, line, point, text,
 * raster and grid. Setters store the given part, null included, and getters return it as stored,
 * so callers share the parts. getCopy builds a new CompositeStyle whose slots hold each part's own
 * getCopy. equals and hashCode compare all six slots, with nulls equal.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * A style holding one part per kind of style. Unset parts are null.
 */
@PublicAPI
public class CompositeStyle implements ICompositeStyle {
  private static final long serialVersionUID = 1L;

  private IAreaStyle m_areaStyle;

  private ILineStyle m_lineStyle;

  private IPointStyle m_pointStyle;

  private ITextStyle m_textStyle;

  private IRasterStyle m_rasterStyle;

  private IGridStyle m_gridStyle;

  public CompositeStyle() {
  }

  @Override
  public IAreaStyle getAreaStyle() {
    return m_areaStyle;
  }

  @Override
  public void setAreaStyle(IAreaStyle areaStyle) {
    // Passing null clears the slot.
    m_areaStyle = areaStyle;
  }

  @Override
  public ILineStyle getLineStyle() {
    return m_lineStyle;
  }

  @Override
  public void setLineStyle(ILineStyle lineStyle) {
    m_lineStyle = lineStyle;
  }

  @Override
  public IPointStyle getPointStyle() {
    return m_pointStyle;
  }

  @Override
  public void setPointStyle(IPointStyle pointStyle) {
    m_pointStyle = pointStyle;
  }

  @Override
  public ITextStyle getTextStyle() {
    return m_textStyle;
  }

  @Override
  public void setTextStyle(ITextStyle textStyle) {
    m_textStyle = textStyle;
  }

  @Override
  public IRasterStyle getRasterStyle() {
    return m_rasterStyle;
  }

  @Override
  public void setRasterStyle(IRasterStyle rasterStyle) {
    m_rasterStyle = rasterStyle;
  }

  @Override
  public IGridStyle getGridStyle() {
    return m_gridStyle;
  }

  @Override
  public void setGridStyle(IGridStyle gridStyle) {
    m_gridStyle = gridStyle;
  }

  /**
   * Copies every part deeply; NONE parts stay the shared sentinels.
   */
  @Override
  public ICompositeStyle getCopy() {
    // The result is always a plain CompositeStyle, even when this is called on a subclass.
    CompositeStyle copy = new CompositeStyle();
    // Null slots stay null instead of calling getCopy on them; each non-null part decides for
    // itself what its copy shares.
    copy.m_areaStyle = m_areaStyle == null ? null : m_areaStyle.getCopy();
    copy.m_lineStyle = m_lineStyle == null ? null : m_lineStyle.getCopy();
    copy.m_pointStyle = m_pointStyle == null ? null : m_pointStyle.getCopy();
    copy.m_textStyle = m_textStyle == null ? null : m_textStyle.getCopy();
    copy.m_rasterStyle = m_rasterStyle == null ? null : m_rasterStyle.getCopy();
    copy.m_gridStyle = m_gridStyle == null ? null : m_gridStyle.getCopy();
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CompositeStyle)) {
      return false;
    }
    CompositeStyle other = (CompositeStyle) obj;
    // All six slots must match, so a style with an area part alone differs from one with the same
    // area part plus any line style.
    return Objects.equals(m_areaStyle, other.m_areaStyle) && Objects.equals(m_lineStyle, other.m_lineStyle)
        && Objects.equals(m_pointStyle, other.m_pointStyle) && Objects.equals(m_textStyle, other.m_textStyle)
        && Objects.equals(m_rasterStyle, other.m_rasterStyle) && Objects.equals(m_gridStyle, other.m_gridStyle);
  }

  @Override
  public int hashCode() {
    // Hashes the same six slots that equals compares, so equal styles hash alike.
    return Objects.hash(m_areaStyle, m_lineStyle, m_pointStyle, m_textStyle, m_rasterStyle, m_gridStyle);
  }
}
