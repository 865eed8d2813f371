package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;

/**
 * Controls the visual appearance of a raster layer.
 */
@PublicAPI
public interface IRasterStyle extends IStyle {
  /**
   * The style that draws nothing; compared by identity.
   */
  IRasterStyle NONE = new RasterStyle();

  /**
   * Number rather than double, so that null can mean not set.
   */
  Number getContrast();

  void setContrast(Number contrast);

  Number getBrightness();

  void setBrightness(Number brightness);

  Number getOpacity();

  void setOpacity(Number opacity);

  Boolean getRenderGrayscale();

  void setRenderGrayscale(Boolean renderGrayscale);

  Color getTransparentColor();

  void setTransparentColor(Color transparentColor);

  /**
   * Kept apart from the transparent colour, so the colour can stay set while this is off.
   */
  Boolean isTransparentColorEnabled();

  void setTransparentColorEnabled(Boolean transparentColorEnabled);

  @Override
  IRasterStyle getCopy();
}
