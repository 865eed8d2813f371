package com.zalberio.midev.graphics;

import java.awt.Color;

/**
 * Default colors of raster and grid drawing.
 */
public final class RasterConstants
{
   /**
    * The color drawn transparent in a raster by default.
    */
   public static final Color DEFAULT_TRANSPARENCY = Color.WHITE;

   /**
    * The color of null grid cells by default.
    */
   public static final Color DEFAULT_GRID_TRANSPARENCY = Color.WHITE;

   /**
    * Holds constants only. The two defaults are separate fields, so changing one leaves the other
    * as it is.
    */
   private RasterConstants()
   {
   }
}
