/*
 * Loads symbol images through a fixed chain of providers and recolors images pixel by pixel.
 * getRenderedImage asks the custom-symbol provider, then the brush provider, then the generic
 * URL-based provider, and returns the first non-null result; an exception from an earlier provider
 * stops the chain. adjustColors passes each pixel's exact color through the adjustment set and
 * writes the result into a new ARGB image of the same size.
 */
package com.zalberio.midev.graphics;

import com.zalberio.midev.mapping.rendering.util.ColorAdjustmentProcessor;
import com.zalberio.midev.style.ColorAdjustment;
import com.zalberio.midev.style.ColorAdjustmentSet;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RenderingImageUtilities
{
   private static final IImageProvider CUSTOM_SYMBOL_IMAGE_PROVIDER = new CustomSymbolImageProvider();
   private static final IImageProvider MAPINFO_BRUSH_IMAGE_PROVIDER = new MapInfoBrushImageProvider();
   private static final IImageProvider DEFAULT_IMAGE_PROVIDER = new ImageProvider();

   public static BufferedImage getRenderedImage(URI uri)
   {
      ArgumentValidator.assertNotNullReference("uri", uri);

      // The custom-symbol provider is asked first and also takes a URI with no scheme, so such
      // URIs are handled there.
      BufferedImage image = CUSTOM_SYMBOL_IMAGE_PROVIDER.getImage(uri);
      if (image != null) {
         return image;
      }

      image = MAPINFO_BRUSH_IMAGE_PROVIDER.getImage(uri);
      if (image != null) {
         return image;
      }

      return DEFAULT_IMAGE_PROVIDER.getImage(uri);
   }

   /**
    *
    * Change the colors of symbols
    * Uses the cas to find the correct mappings of the colors
    *
    * @param cas The Color adjustment set
    * @param sourceImage The source image whose colors need to be adjusted
    * @return A new ARGB image with the adjusted colors
    */
   public static BufferedImage adjustColors (ColorAdjustmentSet cas, RenderedImage sourceImage)
   {
      Set<Color> colorSet = cas.keySet();

      Map<Color, ColorAdjustmentProcessor> processorMap = new HashMap<>(colorSet.size());

      BufferedImage destImage = new BufferedImage(sourceImage.getWidth(),
              sourceImage.getHeight(),
              BufferedImage.TYPE_INT_ARGB);

      final Raster sourceRaster = sourceImage.getData();
      final ColorModel sourceColorModel = sourceImage.getColorModel();


      Object data = null;

      for (int y = 0; y < sourceImage.getHeight(); y++) {
         for (int x = 0; x < sourceImage.getWidth(); x++) {
            // Passing the previous array back lets the raster reuse it instead of allocating a new
            // one for each pixel.
            data = sourceRaster.getDataElements(x, y, data);
            // The color model converts whatever pixel layout the source uses into packed ARGB;
            // alpha is kept only when the model has it, otherwise the color is opaque.
            final Color sourceColor = new Color(sourceColorModel.getRGB(data), sourceColorModel.hasAlpha());


            ColorAdjustment adjustment = cas.get(sourceColor);
            if (adjustment != null) {
               // Processors are created lazily and stored per distinct matched color, so an image
               // with many pixels of one color builds a single processor for it.
               ColorAdjustmentProcessor processor = processorMap.get(sourceColor);

               if (processor == null) {
                  processor = new ColorAdjustmentProcessor(sourceColor, adjustment);
                  processorMap.put(sourceColor, processor);
               }

               Color destColor = processor.processColor(sourceColor);

               destImage.setRGB (x, y, destColor.getRGB());

            } else { // if color not matched use source color as such..
               destImage.setRGB (x, y, sourceColor.getRGB());
            }
         }
      }


      return destImage;
   }

}
