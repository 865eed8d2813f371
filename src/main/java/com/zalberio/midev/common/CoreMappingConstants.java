package com.zalberio.midev.common;

/**
 * Defines default values shared by the mapping classes.
 */
public class CoreMappingConstants
{
   /**
    * The default scale factor to use when rendering a map.
    */
   public static final double DEFAULT_SCALE_FACTOR = 1.0;

   /**
    * The Default scale for new Layer objects.
    */
   public static final double DEFAULT_LAYER_SCALE = 0.0;

   /**
    * The Default UseScale setting for new Layer objects.
    */
   public static final boolean DEFAULT_USE_SCALE = true;

}
