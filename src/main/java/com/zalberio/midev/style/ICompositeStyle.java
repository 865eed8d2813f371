package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * A style holding one part per kind of style: area, line, point, text, raster and grid.
 */
@PublicAPI
public interface ICompositeStyle extends IStyle {
  IAreaStyle getAreaStyle();

  void setAreaStyle(IAreaStyle areaStyle);

  ILineStyle getLineStyle();

  void setLineStyle(ILineStyle lineStyle);

  IPointStyle getPointStyle();

  void setPointStyle(IPointStyle pointStyle);

  ITextStyle getTextStyle();

  void setTextStyle(ITextStyle textStyle);

  IRasterStyle getRasterStyle();

  void setRasterStyle(IRasterStyle rasterStyle);

  IGridStyle getGridStyle();

  void setGridStyle(IGridStyle gridStyle);

  /**
   * Narrows the return type so a copy needs no cast; the copy is deep, as IStyle requires.
   */
  @Override
  ICompositeStyle getCopy();
}
