/*
 * Turns a grid file into rows of opaque ARGB pixels and single cell values. The constructor reads
 * the header, then the strip index for compressed grids, and moves a second stream to the
 * hillshade block; requestRect, called by the constructor, sizes the row buffers. For each row,
 * fillBuffer reads raw cells or decodes one strip of rows into m_gridScanline, then maps every
 * value to a colour by interpolating between inflections and adding hillshade. m_currentOffset and
 * m_decompressedChunk are shared by fillBuffer and getCellValue, because both read forward through
 * the same stream.
 */
package com.zalberio.midev.raster.migrid;

import com.google.common.io.LittleEndianDataInputStream;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.GridImageProducer;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

final class MIGridImageProducer extends GridImageProducer
{
  /**
   * When every bit of this mask is set in a stored int, that int is a repeat count rather than a
   * cell; XOR with the mask clears those bits and leaves the count.
   */
  private static final int REPEAT_FLAG = 0xe0000000;
  private static final int ALPHA = 0xFF000000;

  private int[] m_gridDataInt;
  private double[] m_gridDataDouble;
  private final int m_imageWidth;
  private final int m_imageHeight;
  private final LittleEndianDataInputStream m_dataInput;
  private final LittleEndianDataInputStream m_dataInputHillshade;
  private final MIGridHeader m_miGridHeader;
  private ExtendedGridHeader m_extendedGridHeader;
  private final GridIndex m_gridIndex;
  /**
   * Scaling bounds for SCALEDPCXISH cells, set in requestRect: stored ints from -Integer.MAX_VALUE
   * to Integer.MAX_VALUE map linearly onto the header's min..max cell values.
   */
  private double m_doubleMax;
  private double m_doubleMin;
  private double m_diffScaled;
  private double m_diffValue;
  private double m_valueOverScaled;

  /**
   * Holds every decoded row of the strip whose number is in m_decompressedChunk; -1 means no strip
   * has been decoded yet.
   */
  private final double[][] m_gridScanline;
  private final short[] m_hillshadeScanline;
  private int m_decompressedChunk = -1;

  private final boolean m_showHillshade;

  private final int m_numberOfInflections;

  /**
   * Bytes consumed from m_dataInput since the end of the header and index, so a wanted position
   * minus this gives how far to skip forward.
   */
  private long m_currentOffset;
  /**
   * Same bookkeeping for m_dataInputHillshade, counted from the start of its hillshade rows.
   */
  private long m_currentOffsetHillshade;

  public MIGridImageProducer(File dataFile, boolean showHillshade) throws IOException
  {
    // A width and height of -1 make requestRect cover the whole image.
    this(0, 0, -1, -1, dataFile, showHillshade);
  }

  public MIGridImageProducer(int x, int y, int width, int height, File dataFile, boolean showHillshade) throws IOException
  {
    m_showHillshade = showHillshade;
    m_dataInput = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(dataFile)));
    // A second stream over the same file lets hillshade rows be read without moving the position
    // of the cell stream.
    m_dataInputHillshade = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(dataFile)));
    m_miGridHeader = new MIGridHeader(m_dataInput);
    m_numberOfInflections = m_miGridHeader.getNumberOfInflections();
    m_imageWidth = m_miGridHeader.getNumberOfColumns();
    m_imageHeight = m_miGridHeader.getNumberOfRows();
    // The index follows the header directly, so it must be read before any cell data.
    if (m_miGridHeader.isIndexed())
    {
      m_gridIndex = new GridIndex(m_dataInput);
      if (m_gridIndex.getRowsPerStrip() <= 0)
      {
        throw new IOException("Invalid number of rows per strip: " + m_gridIndex.getRowsPerStrip());
      }
      // make the scanlines the same number of rows as the rows per strip
      // so that we never have to decompress more than one strip twice in a row
      m_gridScanline = new double[Math.min(m_gridIndex.getRowsPerStrip(), m_imageHeight)][m_imageWidth];
    }
    else
    {
      m_gridIndex = null;
      m_gridScanline = null;
    }

    m_hillshadeScanline = new short[m_imageWidth];
    // The hillshade stream is only positioned when both the caller asks for shading and the header
    // has a non-zero hillshade offset; otherwise m_hillshadeScanline stays all zero and adds no
    // shading.
    if (m_showHillshade && m_miGridHeader.isHillshade())
    {
      m_dataInputHillshade.skipBytes(m_miGridHeader.getHillshadeOffset());
      m_dataInputHillshade.skipBytes(22); // String4,boundb etc.
    }

    requestRect(x, y, width, height);
  }

  public int getImageWidth()
  {
    return m_imageWidth;
  }

  public int getImageHeight()
  {
    return m_imageHeight;
  }

  protected void dispose()
  {
    IOUtils.closeQuietly(m_dataInput);
    IOUtils.closeQuietly(m_dataInputHillshade);
  }

  /**
   * Fills buffer with the colours of row y starting at column x, m_returnedWidth pixels wide;
   * requestRect must have sized the data arrays for the current compression and format.
   */
  protected void fillBuffer(int x, int y, int[] buffer) throws IOException
  {
    // read the raw row values for the current compression and format, then convert them to colors
    if (m_miGridHeader.getCompression() == MIGridHeader.RAW)
    {
      if (m_miGridHeader.getFormat() == MIGridHeader.LONG)
      {
        getIntGridData(x, y);
        getColorValues(m_gridDataInt, buffer);
      }
      else // DOUBLE
      {
        getDoubleGridData(x, y);
        getColorValues(m_gridDataDouble, buffer);
      }
    }
    else if (m_miGridHeader.getCompression() == MIGridHeader.PCXISH)
    {
      getCompressedGridData(x, y, m_miGridHeader.getCompression());
      getColorValues(m_gridDataDouble, buffer);
    }
    else if (m_miGridHeader.getCompression() == MIGridHeader.SCALEDPCXISH)
    {
      // Only SCALEDPCXISH grids read a hillshade row; the other paths use m_hillshadeScanline as
      // it stands.
      getHillshadeData(x, y);
      getCompressedGridData(x, y, m_miGridHeader.getCompression());
      getColorValues(m_gridDataDouble, buffer);
    }
  }

  public GridData getCellValue(int x, int y) throws IOException
  {
    if (x >= 0 && x < this.m_imageWidth && y >= 0 && y < this.m_imageHeight)
    {
      double value;
      if (m_miGridHeader.isIndexed())
      {
        // For example, with 16 rows per strip, y = 35 is in strip 2 at row 3 of m_gridScanline;
        // that strip is decoded only when it differs from the one already held.
        int chunk = y / m_gridIndex.getRowsPerStrip();
        if (chunk != m_decompressedChunk)
        {
          decompressChunk(chunk, m_miGridHeader.getCompression());    //always get the whole row
          m_decompressedChunk = chunk;
        }
        value = m_gridScanline[y % m_gridIndex.getRowsPerStrip()][x];
      }
      else
      {
        boolean isLong = m_miGridHeader.getFormat() == MIGridHeader.LONG;
        int cellSize = isLong ? 4 : 8;
        // Raw cells are stored row after row, 4 bytes each for LONG and 8 for DOUBLE; with width
        // 100 and LONG cells, cell (5, 2) starts at byte (2 * 100 + 5) * 4 = 820.
        long offset = ((long) y * m_imageWidth + x) * cellSize;
        skipFully(offset - m_currentOffset);
        m_currentOffset = offset + cellSize;
        if (isLong)
        {
          int data = m_dataInput.readInt();
          // Integer.MIN_VALUE marks a null cell and becomes the same -Double.MAX_VALUE sentinel
          // used by double grids and decoded strips.
          value = data == Integer.MIN_VALUE ? -Double.MAX_VALUE : data;
        }
        else
          value = m_dataInput.readDouble();
      }
      // A null cell returns a GridData that carries only its DOUBLE type and no value; coordinates
      // outside the image return null.
      if (value == -Double.MAX_VALUE)
        return new GridData(GridData.GridDataType.DOUBLE);
      else
        return new GridData(value);
    }
    else
      return null;
  }

  private void getIntGridData(int x, int y) throws IOException
  {
    if (!m_miGridHeader.isIndexed())
    {
      // Byte position of the first wanted LONG cell; when the stream is already there no skip is
      // needed and the offset just advances by one row of m_returnedWidth cells.
      long skipValue = (y * m_imageWidth * 4) + (x * 4);
      if (m_currentOffset != skipValue)
      {
        skipValue = skipValue - m_currentOffset;
        m_currentOffset = (y * m_imageWidth * 4) + (x * 4) + (m_returnedWidth * 4);

        skipFully(skipValue);
      }
      else
      {
        skipValue = 0;
        m_currentOffset = m_currentOffset + (m_returnedWidth * 4);
      }
      for (int i = 0; i < m_returnedWidth; i++)
        m_gridDataInt[i] = m_dataInput.readInt();
    }
  }

  private void getColorValues(int[] value, int[] color)
  {
    for (int i = 0; i < value.length; i++)
    {
      // Null cells use the header's null colour, or 0, a fully transparent pixel, when null is
      // marked transparent.
      if (value[i] == Integer.MIN_VALUE)
      {
        if (m_miGridHeader.getNullColor() == null)
        {
          color[i] = 0;
        }
        else
        {
          color[i] = m_miGridHeader.getNullColor().getRGB();
        }
      }
      else
      {
        // Values at or below the first inflection, or at or above the last, take that inflection's
        // colour unchanged; only values strictly inside the table are interpolated.
        if (value[i] <= m_miGridHeader.m_inflectionTable.get(0).getValue().getDouble())
        {
          color[i] = m_miGridHeader.m_inflectionTable.get(0).getColor().getRGB();
        }
        else if (value[i] >= m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getValue().getDouble())
        {
          color[i] = m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getColor().getRGB();
        }
        else
        {
          for (int j = 0; j < m_numberOfInflections - 1; j++)
          {
            Inflection infl1 = m_miGridHeader.m_inflectionTable.get(j);
            Inflection infl2 = m_miGridHeader.m_inflectionTable.get(j + 1);
            if (value[i] > infl1.getValue().getDouble()
                && value[i] <= infl2.getValue().getDouble())
            {
              double length = infl2.getValue().getDouble() - infl1.getValue().getDouble();
              length = (value[i] - infl1.getValue().getDouble()) / length;
              // if the 2 inflections are 10 and 20 and the value is 16 then the length = 6 / 10 == .6
              // so we are 60 percent of the way between 10 and 20
              color[i] = calculateColor(infl1, infl2, length, (short) 0);
            }
          }
        }
      }
    }
  }

  private void getDoubleGridData(int x, int y) throws IOException
  {
    if (!m_miGridHeader.isIndexed())
    {
      // Same positioning as getIntGridData with 8-byte DOUBLE cells.
      long skipValue = (y * m_imageWidth * 8) + (x * 8);
      if (m_currentOffset != skipValue)
      {
        skipValue = skipValue - m_currentOffset;
        m_currentOffset = (y * m_imageWidth * 8) + (x * 8) + (m_returnedWidth * 8);
        skipFully(skipValue);
      }
      else
      {
        skipValue = 0;
        m_currentOffset = m_currentOffset + (m_returnedWidth * 8);
      }
      for (int i = 0; i < m_returnedWidth; i++)
        m_gridDataDouble[i] = m_dataInput.readDouble();
    }
  }

  private void getColorValues(double[] value, int[] color)
  {
    for (int i = 0; i < value.length; i++)
    {
      // Works like the int version, but every colour also goes through createPixelColor with the
      // hillshade value of the same column.
      if (value[i] == -Double.MAX_VALUE)
      {
        if (m_miGridHeader.getNullColor() == null)
        {
          color[i] = 0;
        }
        else
        {
          color[i] = m_miGridHeader.getNullColor().getRGB();
        }
      }
      else
      {
        if (value[i] <= m_miGridHeader.m_inflectionTable.get(0).getValue().getDouble())
        {
          color[i] = createPixelColor(m_miGridHeader.m_inflectionTable.get(0).getColor().getRed(),
                                      m_miGridHeader.m_inflectionTable.get(0).getColor().getGreen(),
                                      m_miGridHeader.m_inflectionTable.get(0).getColor().getBlue(),
                                      m_hillshadeScanline[i]);
        }
        else if (value[i] >= m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getValue().getDouble())
        {
          color[i] = createPixelColor(m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getColor().getRed(),
                                      m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getColor().getGreen(),
                                      m_miGridHeader.m_inflectionTable.get(m_numberOfInflections - 1).getColor().getBlue(),
                                      m_hillshadeScanline[i]);
        }
        else
        {
          Inflection infl1 = null;
          Inflection infl2 = null;
          double value1 = 0;
          double value2 = 0;
          // Walks consecutive inflection pairs, reusing the previous upper inflection and value as
          // the next lower ones, and stops at the first pair that holds the value.
          for (int j = 0; j < m_numberOfInflections - 1; j++)
          {
            if (j == 0)
            {
              infl1 = m_miGridHeader.m_inflectionTable.get(j);
              infl2 = m_miGridHeader.m_inflectionTable.get(j + 1);
              value1 = infl1.getValue().getDouble();
              value2 = infl2.getValue().getDouble();
            }
            else
            {
              infl1 = infl2;
              infl2 = m_miGridHeader.m_inflectionTable.get(j + 1);
              value1 = value2;
              value2 = infl2.getValue().getDouble();
            }
            // Each interval excludes its lower value and includes its upper one, so a value equal
            // to an inner inflection falls in the interval below it.
            if (value[i] > value1 && value[i] <= value2)
            {
              double length = value2 - value1;
              length = (value[i] - value1) / length;
              color[i] = calculateColor(infl1, infl2, length, m_hillshadeScanline[i]);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Interpolates each RGB channel on its own by the fraction length between the two inflection
   * colours and truncates to int. For example, red 200 to 100 at length 0.25 gives 100 * 0.75 +
   * 100 = 175, the same as 200 + (100 - 200) * 0.25.
   */
  private int calculateColor(Inflection infl1, Inflection infl2, double length, short hillshadeValue)
  {
    int color1 = infl1.getColor().getRed();
    int color2 = infl2.getColor().getRed();
    double colorDiff = (double) color2 - color1;
    if (color1 == color2)
    {
      colorDiff = (double) color1;
    }
    else if (colorDiff < 0)
    {
      colorDiff = (-1.0 * colorDiff * (1.0 - length)) + color2;
    }
    else
    {
      colorDiff = (colorDiff * length) + color1;
    }
    int red = (int) colorDiff;

    color1 = infl1.getColor().getGreen();
    color2 = infl2.getColor().getGreen();
    colorDiff = (double) color2 - color1;
    if (color1 == color2)
    {
      colorDiff = (double) color1;
    }
    else if (colorDiff < 0)
    {
      colorDiff = (-1.0 * colorDiff * (1.0 - length)) + color2;
    }
    else
    {
      colorDiff = (colorDiff * length) + color1;
    }
    int green = (int) colorDiff;

    color1 = infl1.getColor().getBlue();
    color2 = infl2.getColor().getBlue();
    colorDiff = (double) color2 - color1;
    if (color1 == color2)
    {
      colorDiff = (double) color1;
    }
    else if (colorDiff < 0)
    {
      colorDiff = (-1.0 * colorDiff * (1.0 - length)) + color2;
    }
    else
    {
      colorDiff = (colorDiff * length) + color1;
    }
    int blue = (int) colorDiff;
    return createPixelColor(red, green, blue, hillshadeValue);
  }

  /**
   * Packs the channels into an opaque ARGB int; a hillshade value of 0 skips addHillshade and
   * keeps the channels as given.
   */
  private int createPixelColor(int red, int green, int blue, short hillshadeValue)
  {
    int pixelColor;
    if (hillshadeValue != 0)
    {
      pixelColor = ALPHA +
                   (addHillshade(red, hillshadeValue) << 16) +
                   (addHillshade(green, hillshadeValue) << 8) +
                   addHillshade(blue, hillshadeValue);
    }
    else
    {
      pixelColor = ALPHA + (red << 16) + (green << 8) + blue;
    }
    return pixelColor;
  }

  /**
   * Adds the signed hillshade value to one channel and clamps the result to 0..255, so 250 + 20
   * gives 255 and 10 - 30 gives 0; with shading turned off the channel is returned unchanged.
   */
  private int addHillshade(int theColor, short hillshadeValue)
  {
    if (m_showHillshade)
    {
      theColor = theColor + hillshadeValue;
      if (theColor > 255)
        theColor = 255;
      else if (theColor < 0)
        theColor = 0;
    }
    return theColor;
  }


  private void getCompressedGridData(int x, int y, int compression) throws IOException
  {
    // Row y lives in strip y / rowsPerStrip at row y % rowsPerStrip, and consecutive rows of the
    // same strip reuse the decoded scanlines.
    int chunk = y / m_gridIndex.getRowsPerStrip();

    int row = y % m_gridIndex.getRowsPerStrip();

    if (chunk != m_decompressedChunk)
    {
      decompressChunk(chunk, compression);
      m_decompressedChunk = chunk;
    }
    // Copies m_gridDataDouble.length cells of the decoded row starting at column x, so the
    // requested rectangle must lie within the image width.
    System.arraycopy(m_gridScanline[row], x, m_gridDataDouble, 0, m_gridDataDouble.length);
  }

  private void decompressChunk(int chunk, int compression) throws IOException
  {
    // Index offsets and sizes count 4-byte ints, so multiplying by 4 gives the byte position and
    // byte length of the strip in the cell stream.
    long skipBytes = m_gridIndex.getIndexEntry(chunk).getOffset() * 4;
    if (m_currentOffset != skipBytes)
    {
      skipBytes = skipBytes - m_currentOffset;
      m_currentOffset = (m_gridIndex.getIndexEntry(chunk).getOffset() * 4) + (m_gridIndex.getIndexEntry(chunk).getSize() * 4);
      skipFully(skipBytes);
    }
    else
    {
      skipBytes = 0;
      m_currentOffset = m_currentOffset + (m_gridIndex.getIndexEntry(chunk).getSize() * 4);
    }
    // The loop counts down the ints of the strip, and a repeat pair consumes two of them.
    int compressedDataSize = m_gridIndex.getIndexEntry(chunk).getSize();
    int i = 0;
    int row = 0;

    // run-length decoding: a value with the repeat flag set holds the count for the following value
    for (int j = compressedDataSize; j > 0; j--)
    {
      int data = m_dataInput.readInt();
      int reps;
      if ((data & REPEAT_FLAG) == REPEAT_FLAG)
      {
        // A run holds its count followed by the value to repeat; any other int is a single cell.
        reps = data ^ REPEAT_FLAG;
        data = m_dataInput.readInt();
        j--;
      }
      else
        reps = 1;
      while (reps-- > 0)
      {
        // Stops decoding when a strip would write past the rows of m_gridScanline or past the
        // image width, rather than overrunning the arrays.
        if (row >= m_gridScanline.length || i >= m_imageWidth)
        {
          throw new IOException("Compressed strip " + chunk + " exceeds the strip size");
        }
        // SCALEDPCXISH ints are mapped back into the header's value range; PCXISH ints are used as
        // they are, apart from the null marker.
        if (compression == MIGridHeader.SCALEDPCXISH)
          m_gridScanline[row][i] = unscale(data);
        else
        {
          if (data == Integer.MIN_VALUE)
            m_gridScanline[row][i] = -Double.MAX_VALUE;
          else
            m_gridScanline[row][i] = data;
        }
        i++;
        // Cells fill a row left to right and then wrap to the next row of the strip.
        if (i == m_imageWidth)
        {
          i = 0;
          row++;
        }
      }
    }
  }

  /**
   * Maps a stored int linearly back into the cell value range. For example, with min 0 and max
   * 100, data 0 gives (0 + 2147483647) * 100 / 4294967294 + 0 = 50.
   */
  private double unscale(int data)
  {
    if (data == Integer.MIN_VALUE)
    {
      return -Double.MAX_VALUE;
    }
    // The lowest scaled int returns the header minimum exactly instead of going through the
    // floating-point product.
    if (data == m_doubleMin)
    {
      return m_miGridHeader.getMinCellValue();
    }
    return ((data - m_doubleMin) * m_valueOverScaled) + m_miGridHeader.getMinCellValue();
  }

  /**
   * Skips forward n bytes. When skip() returns 0, reading one byte tells a stalled stream apart
   * from the end of the file, and only the end of the file throws EOFException.
   */
  private void skipFully(long n) throws IOException
  {
    while (n > 0)
    {
      long skipped = m_dataInput.skip(n);
      if (skipped > 0)
        n -= skipped;
      else if (m_dataInput.read() >= 0)
        n--;
      else
        throw new EOFException();
    }
  }

  public CoordSys getCoordSys()
  {
    return m_miGridHeader.getCoordSys();
  }

  public void requestRect(int x, int y, int width, int height)
  {
    // Negative origins are clamped to 0 and -1 sizes mean the full image; the returned width is
    // cut to what fits, so with width 100, x = 90 and width -1 it is 10.
    m_x = x < 0 ? 0 : x;
    m_y = y < 0 ? 0 : y;

    m_requestedWidth = width == -1 ? m_imageWidth : width;
    m_requestedHeight = height == -1 ? m_imageHeight : height;

    m_returnedWidth = m_requestedWidth > m_imageWidth - m_x ? m_imageWidth - m_x : m_requestedWidth;
    m_returnedHeight = m_requestedHeight > m_imageHeight - m_y ? m_imageHeight - m_y : m_requestedHeight;
    m_pixels = new int[m_returnedWidth];
    // Only the array matching the current compression and format is allocated, and fillBuffer uses
    // only that one.
    if (m_miGridHeader.getCompression() == MIGridHeader.RAW && m_miGridHeader.getFormat() == MIGridHeader.LONG)
    {
      m_gridDataInt = new int[m_returnedWidth];
    }
    else if (m_miGridHeader.getCompression() == MIGridHeader.RAW && m_miGridHeader.getFormat() == MIGridHeader.DOUBLE)
    {
      m_gridDataDouble = new double[m_returnedWidth];
    }
    else
    {
      m_gridDataDouble = new double[m_returnedWidth];
      // Scaling constants are computed once per request here, so unscale only needs a subtraction,
      // a multiplication and an addition per cell.
      m_doubleMax = Integer.MAX_VALUE;
      m_doubleMin = Integer.MAX_VALUE * -1.0;
      m_diffScaled = m_doubleMax - m_doubleMin;
      m_diffValue = m_miGridHeader.getMaxCellValue() - m_miGridHeader.getMinCellValue();
      m_valueOverScaled = m_diffValue / m_diffScaled;
    }
  }

  private void getHillshadeData(int x, int y) throws IOException
  {
    if (m_showHillshade && m_miGridHeader.isHillshade())
    {
      // Hillshade values are 2-byte shorts stored in full-width rows, and a whole image row is
      // always read regardless of x or the requested width.
      long skipValue = (y * m_imageWidth * 2) + (x * 2);
      if (m_currentOffsetHillshade != skipValue)
      {
        skipValue = skipValue - m_currentOffsetHillshade;
        m_currentOffsetHillshade = (y * m_imageWidth * 2) + (x * 2) + (m_imageWidth * 2);
        IOUtils.skip(m_dataInputHillshade, skipValue);
      }
      else
      {
        skipValue = 0;
        m_currentOffsetHillshade = m_currentOffsetHillshade + (m_imageWidth * 2);
      }
      for (int i = 0; i < m_imageWidth; i++)
      {
        m_hillshadeScanline[i] = m_dataInputHillshade.readShort();
      }
    }
  }

  public List<Inflection> getInflections()
  {
    return m_miGridHeader.getInflectionTable().getInflections();
  }

  public DoubleRect getBounds()
  {
    return m_miGridHeader.getBoundingRect();
  }
}
