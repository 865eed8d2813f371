/*
 * Resolves custom-symbol URIs to images read from the classpath, keeping up to ten decoded images
 * in a shared Guava cache keyed by URI. getImage turns away a URI whose scheme is present and is
 * not custsymb (compared case-insensitively), so a URI with no scheme is also taken. The cache
 * loader turns the scheme-specific part into a resource path and reads it with ImageIO.
 * ImageProvider.getUnwrapped then rethrows any runtime exception from the loader as it was thrown.
 */
package com.zalberio.midev.graphics;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public final class CustomSymbolImageProvider implements IImageProvider
{
   private static final LoadingCache<URI, BufferedImage> IMAGE_CACHE =
      CacheBuilder.newBuilder()
         .maximumSize(10)
         .build(new CacheLoader<URI, BufferedImage>()
                {
                   @Override
                   public BufferedImage load(URI key) throws Exception
                   {
                      String filename = key.getSchemeSpecificPart();
                      try {
                         filename = URLDecoder.decode(filename, "UTF-8");
                      } catch (UnsupportedEncodingException e) {
                         // keep the undecoded file name
                      }

                      // The leading slash makes the path absolute from the classpath root rather
                      // than relative to this class's package.
                      final InputStream is = CustomSymbolImageProvider.class.getResourceAsStream('/' + filename);
                      // A missing resource gives null rather than an exception, so it is reported
                      // here as a runtime exception, and the cache stores no entry for a failed
                      // load.
                      if (is == null) {
                         throw new MapInfoRuntimeException("ComEx_ResourceCannotBeFoundFromJar", filename);
                      }

                      try {
                         return ImageIO.read(is);
                      } catch (IOException e) {
                         throw new MapInfoRuntimeException("ComEx_ResourceCannotBeFoundFromJar", e, filename);
                      } finally {
                         IOUtils.closeQuietly(is);
                      }
                   }
                });

   @Override
   public BufferedImage getImage(URI uri)
   {
      final String scheme = uri.getScheme();
      if (scheme != null && !scheme.equalsIgnoreCase("custsymb")) {
         return null;
      }

      return ImageProvider.getUnwrapped(IMAGE_CACHE, uri);
   }
}
