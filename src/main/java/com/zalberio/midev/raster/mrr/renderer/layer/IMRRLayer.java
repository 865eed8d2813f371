package com.zalberio.midev.raster.mrr.renderer.layer;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.sun.jna.ptr.LongByReference;

/**
 * Extended by layers
 *
 * @see ImageLayer
 * @see LUTLayer
 * @see RGBLayer
 */
public interface IMRRLayer {
  MIR_AlgLayerType getLayerType();

  /**
   * Returns the field value
   *
   * @return field
   */
  int getField();

  /**
   * Writes this layer's settings into the native algorithm handle; the handle must already refer
   * to a live algorithm.
   */
  void setStyleInHandle(LongByReference algorithmHandle);

  boolean getAlphaEnable();
}
