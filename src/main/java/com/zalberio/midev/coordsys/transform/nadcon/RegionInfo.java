/*
 * Loads a region's .los and .las resources into little-endian direct buffers, checks that both
 * carry the same 32 header bytes at offset 64, and parses those bytes into a Header of grid
 * counts, bounds and cell sizes. getRegion then gives each caller a Region over duplicated
 * buffers, which share the grid bytes but keep their own read positions.
 */
package com.zalberio.midev.coordsys.transform.nadcon;

import com.zalberio.midev.util.DoubleRect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

final class RegionInfo
   {
   private final ByteBuffer m_losFile; // non-null
   private final ByteBuffer m_lasFile; // non-null
   private final Header m_header; // non-null

   RegionInfo(String filename) throws IOException
      {
      byte[] losBuffer = new byte[32];
      byte[] lasBuffer = new byte[32];

      try
         {
         m_losFile = getBuffer(getClass().getClassLoader().getResourceAsStream(filename + ".los"));
         // The header block read here starts at byte 64 of each file.
         m_losFile.position(64);
         m_losFile.get(losBuffer);
         }
      catch (IOException e)
         {
         // A missing resource also lands here, since getBuffer throws IOException for a null
         // stream; the cause names the file that failed.
         throw new RuntimeException(new FileNotFoundException(filename + ".los"));
         }

      try
         {
         m_lasFile = getBuffer(getClass().getClassLoader().getResourceAsStream(filename + ".las"));
         m_lasFile.position(64);
         m_lasFile.get(lasBuffer);
         }
      catch (IOException e)
         {
         throw new RuntimeException(new FileNotFoundException(filename + ".las"));
         }

      // Region reads both grids at the same offsets, so their headers must match byte for byte.
      if (!Arrays.equals(losBuffer, lasBuffer))
         throw new InconsistentNADCONHeadersException(filename);
      ByteBuffer buf = ByteBuffer.wrap(losBuffer);
      m_header = Header.read(buf);
      }

   static class Header
      {
      private final int m_numCols;
      private final int m_numRows;
      private final DoubleRect m_bounds;
      private final double m_cellSizeX;
      private final double m_cellSizeY;

      private Header(int numCols, int numRows, DoubleRect bounds, double cellSizeX, double cellSizeY)
         {
         m_numCols = numCols;
         m_numRows = numRows;
         m_bounds = bounds;
         m_cellSizeX = cellSizeX;
         m_cellSizeY = cellSizeY;
         }

      public int getNumCols()
         {
         return m_numCols;
         }

      public int getNumRows()
         {
         return m_numRows;
         }

      public DoubleRect getBounds()
         {
         return m_bounds;
         }

      public double getCellSizeX()
         {
         return m_cellSizeX;
         }

      public double getCellSizeY()
         {
         return m_cellSizeY;
         }

      private static Header read(final ByteBuffer buf)
         {
         buf.order(ByteOrder.LITTLE_ENDIAN);
         // Fields are little-endian: column and row counts, then after a skipped word the X
         // origin, X step, Y origin and Y step as floats.
         int numCols = buf.getInt();
         int numRows = buf.getInt();

         // Skip over an unused 4-byte field
         buf.position(buf.position() + 4);

         double minX = buf.getFloat();
         double xCellSize = buf.getFloat();
         double minY = buf.getFloat();
         double yCellSize = buf.getFloat();

         // The maximum is the last grid node: with minX -131, cell size 0.25 and 5 columns, maxX
         // is -130.
         double maxX = minX + (numCols - 1) * xCellSize;
         double maxY = minY + (numRows - 1) * yCellSize;

         final DoubleRect bounds = new DoubleRect(minX, minY, maxX, maxY);
         // Sizes are stored as magnitudes; the bounds above use the signed values.
         final double cellSizeX = Math.abs(xCellSize);
         final double cellSizeY = Math.abs(yCellSize);
         return new Header(numCols, numRows, bounds, cellSizeX, cellSizeY);
         }
      }

   private static ByteBuffer getBuffer(InputStream in) throws IOException
      {
      // A missing resource yields a null stream
      if (in == null)
         throw new IOException();
      byte[] bytes;
      try (InputStream stream = in)
         {
         bytes = IOUtils.toByteArray(stream);
         }
      ByteBuffer result = ByteBuffer.allocateDirect(bytes.length);
      // put leaves the position at the end, so readers must set a position first, as the
      // constructor does.
      result.put(bytes);
      result.order(ByteOrder.LITTLE_ENDIAN);
      return result;
      }

   Region getRegion()
      {
      return new Region(m_losFile.duplicate(), m_lasFile.duplicate(), m_header);
      }
   }
