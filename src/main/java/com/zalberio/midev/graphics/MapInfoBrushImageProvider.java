/*
 * Serves brush pattern images for mires: and mapinfo: URIs from classpath resources, caching each
 * decoded image by URI in an unbounded concurrent map. A URI with one of these schemes whose text
 * fails the brush pattern raises an exception, while a URI with another scheme yields null so the
 * next provider can try. Both the cache hit and the first load hand back a fresh copy of the
 * raster, so pixel changes made by callers never reach the cached image.
 */
package com.zalberio.midev.graphics;

import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public final class MapInfoBrushImageProvider implements IImageProvider
{
   private static final String MIRES = "mires";

   private static final Map<URI, BufferedImage> MAPINFO_BRUSHS = new ConcurrentHashMap<URI, BufferedImage>(256);
   /**
    * Accepts only mipat3 to mipat8, pat00 to pat99 and pat100 to pat199, case-insensitive, under
    * either scheme.
    */
   private static final Pattern MAPINFO_BRUSH_PATTERN = Pattern.compile(
           "(mires|mapinfo):images/brushes/(mipat[3-8]|pat[0-9][0-9]|pat1[0-9][0-9])\\.bmp",
           Pattern.CASE_INSENSITIVE);

   @Override
   public BufferedImage getImage(URI uri)
   {
      // Both a cache hit and the first load return a copy, so no caller shares the cached
      // image.
      BufferedImage image = MAPINFO_BRUSHS.get(uri);
      if (image != null){
         //return a copy so that callers never share the cached image instance
         WritableRaster raster = image.copyData(null);
         return new BufferedImage(image.getColorModel(), raster, image.isAlphaPremultiplied(), null);
      }

      final String scheme = uri.getScheme();
      if (scheme.equalsIgnoreCase(MIRES) || scheme.equalsIgnoreCase("mapinfo")) {
         String strUri = uri.toString();
         // matches requires the whole URI string to fit, so for example
         // mires:images/brushes/PAT05.bmp passes, while pat200 or a trailing query fails.
         Matcher matcher = MAPINFO_BRUSH_PATTERN.matcher(strUri);
         if (!matcher.matches()) {
            throw new RuntimeException("Unknown MIRES pattern: " + strUri);
         }

         // The resource path is the scheme-specific part with a leading slash, for example
         // /images/brushes/pat05.bmp, so both schemes read the same file even though they are
         // cached under separate keys.
         final InputStream is = MapInfoBrushImageProvider.class.getResourceAsStream('/' + uri.getSchemeSpecificPart());
         if (is == null) {
            throw new MapInfoRuntimeException("ComEx_ResourceCannotBeFoundFromJar", uri);
         }

         try {
            image = ImageIO.read(is);
         } catch (IOException e) {
            throw new MapInfoRuntimeException("ComEx_ResourceCannotBeFoundFromJar", e, uri);
         } finally {
            IOUtils.closeQuietly(is);
         }

         // Two threads that miss at the same moment may both read and store the image; the later
         // put replaces the earlier one.
         MAPINFO_BRUSHS.put(uri, image);
         return new BufferedImage(image.getColorModel(), image.copyData(null), image.isAlphaPremultiplied(), null);
      }

      return null;
   }

}
