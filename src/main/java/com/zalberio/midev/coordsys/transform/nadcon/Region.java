/*
 * Holds one region's longitude (.los) and latitude (.las) shift grids with their header, and turns
 * the grid values at a cell's four corners into bilinear coefficients. getRecord seeks to absolute
 * positions, so earlier reads never change its result.
 */
package com.zalberio.midev.coordsys.transform.nadcon;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Region
   {
   private final ByteBuffer m_losFile;
   private final ByteBuffer m_lasFile;
   private final RegionInfo.Header m_header;

   Region(ByteBuffer losFile, ByteBuffer lasFile, RegionInfo.Header header)
      {
      // A buffer made by ByteBuffer.duplicate starts big-endian, so the order is reset here before
      // any getFloat.
      m_losFile = losFile.order(ByteOrder.LITTLE_ENDIAN);
      m_lasFile = lasFile.order(ByteOrder.LITTLE_ENDIAN);
      m_header = header;
      }

   public RegionInfo.Header getHeader()
      {
      return m_header;
      }

   public void getRecord(int position, Record record) throws IOException
      {
      // Adds one row stride of (numCols + 1) * 4 bytes, the same stride the caller's offset uses;
      // with 3 columns, position 40 gives 56.
      int secondaryPosition = position + (m_header.getNumCols() + 1) * 4;

      m_losFile.position(position);
      float num0 = m_losFile.getFloat();
      float num1 = m_losFile.getFloat();

      m_losFile.position(secondaryPosition);
      float num2 = m_losFile.getFloat();
      float num3 = m_losFile.getFloat();

      record.m_losA = num0;
      record.m_losB = num1 - num0;
      record.m_losC = num2 - num0;
      // D is the cross term, so A + B + C + D equals num3, the value at the opposite corner.
      record.m_losD = num3 - num1 - num2 + num0;

      m_lasFile.position(position);
      num0 = m_lasFile.getFloat();
      num1 = m_lasFile.getFloat();

      m_lasFile.position(secondaryPosition);
      num2 = m_lasFile.getFloat();
      num3 = m_lasFile.getFloat();

      record.m_lasA = num0;
      record.m_lasB = num1 - num0;
      record.m_lasC = num2 - num0;
      record.m_lasD = num3 - num1 - num2 + num0;
      }

   static class Record
      {
      double m_losA;
      double m_losB;
      double m_losC;
      double m_losD;

      double m_lasA;
      double m_lasB;
      double m_lasC;
      double m_lasD;
      }
   }
