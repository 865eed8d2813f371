/*
 * Immutable holder for a gridded data buffer together with its map bounds, pixel size and
 * histogram. getRasterRegistrationInfo pairs three map-space corners of the bounds with the
 * matching raster corners so the buffer can be placed on the map.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;

import java.awt.Dimension;
import java.awt.image.DataBuffer;
import java.util.Arrays;
import java.util.List;

public final class Grid
{
   private final Envelope m_bounds;
   private final Dimension m_dimension;
   private final DataBuffer m_dataBuffer;
   private final Histogram m_histogram;

   public Grid(final Envelope bounds, final Dimension dimension, final DataBuffer dataBuffer, final Histogram histogram)
   {
      m_bounds = bounds;
      m_dimension = dimension;
      m_dataBuffer = dataBuffer;
      m_histogram = histogram;
   }

   public Envelope getBounds()
   {
      return m_bounds;
   }

   public Dimension getDimension()
   {
      return m_dimension;
   }

   public DataBuffer getDataBuffer()
   {
      return m_dataBuffer;
   }

   public RasterRegistrationInfo getRasterRegistrationInfo()
   {
      // These three points are listed in the same order as the raster points below, and the two
      // lists are paired by index.
      List<DirectPosition> mapRegistrationPoints = Arrays.asList(new DirectPosition(m_bounds.getLLX(), m_bounds.getLLY()),   // lower left
                                                                  new DirectPosition(m_bounds.getURX(), m_bounds.getLLY()),   // lower right
                                                                  new DirectPosition(m_bounds.getURX(), m_bounds.getURY()));  // upper right

      // Pixel rows run downward, so map lower-left matches raster row maxy. A 100x50 grid gives
      // lower left (0,50) and upper right (100,0), the outer corners of its cells.
      final double maxy = m_dimension.getHeight();
      final double maxx = m_dimension.getWidth();
      List<DirectPosition> rasterRegistrationPoints = Arrays.asList(new DirectPosition(0, maxy),     // lower left
                                                                     new DirectPosition(maxx, maxy),    // lower right
                                                                     new DirectPosition(maxx, 0));      // upper right


      // With bounds (10,20)-(110,70) and a 100x50 grid, map (10,20) pairs with raster (0,50),
      // (110,20) with (100,50) and (110,70) with (100,0), giving one map unit per pixel.
      return new RasterRegistrationInfo(mapRegistrationPoints, rasterRegistrationPoints);
   }

   public Histogram getHistogram() {
      return m_histogram;
   }
}
