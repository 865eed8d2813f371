/*
 * Fallback provider that reads any URI through ImageIO from its URL and caches up to ten images
 * keyed by URI. It also holds the helper that both caching providers use to unwrap loader
 * failures.
 */
package com.zalberio.midev.graphics;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

public final class ImageProvider implements IImageProvider
{
   private static final LoadingCache<URI, BufferedImage> IMAGE_CACHE =
      CacheBuilder.newBuilder()
      .maximumSize(10)
      .build(new CacheLoader<URI, BufferedImage>()
      {
         @Override
         public BufferedImage load(URI key) throws Exception
         {
            try {
               // toURL throws IllegalArgumentException for a relative URI; that exception is not
               // caught here and reaches the caller unwrapped through getUnwrapped.
               return ImageIO.read(key.toURL());
            } catch (IOException e) {
               throw new MapInfoRuntimeException("ComEx_ResourceNotFound", e, key);
            }
         }
      });

   @Override
   public BufferedImage getImage(URI uri)
   {
      return getUnwrapped(IMAGE_CACHE, uri);
   }

   /**
    * getUnchecked wraps every loader exception; the runtime exceptions thrown by the loader are
    * unwrapped so that callers see them as thrown.
    */
   static BufferedImage getUnwrapped(LoadingCache<URI, BufferedImage> cache, URI uri)
   {
      try {
         return cache.getUnchecked(uri);
      } catch (UncheckedExecutionException e) {
         // A checked cause cannot be rethrown directly, so in that case the wrapper itself is
         // rethrown.
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw e;
      }
   }
}
