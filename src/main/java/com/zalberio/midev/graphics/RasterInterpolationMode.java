package com.zalberio.midev.graphics;

/**
 * How raster cells are sampled when a raster is drawn at another scale.
 */
public enum RasterInterpolationMode
{
   /** Each pixel takes the value of the nearest cell. */
   NEAREST,
   /** Each pixel is blended from the four nearest cells. */
   BILINEAR
}
