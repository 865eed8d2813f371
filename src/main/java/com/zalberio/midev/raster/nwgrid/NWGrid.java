/*
 * Reads a gridded raster file. The constructor parses a fixed 1024-byte little-endian header into
 * final fields. The accessors then convert between map coordinates and cell indices, and copy
 * rectangular blocks of cells into caller arrays. Cell reads go through a row cache,
 * internal_buffer, which is reloaded from the file whenever a requested row falls outside the rows
 * it holds. Each read opens its own stream on m_gridFile and closes it; close only clears
 * m_isOpen, after which the methods that check it return null or -1, or throw. Numeric grids yield
 * float or double values, and point queries interpolate from the four surrounding cells;
 * classified grids store codes that map to colours and values through a dictionary placed after
 * the cell data.
 */
package com.zalberio.midev.raster.nwgrid;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.EndianUtils;

class NWGrid
{
    /**
     * The header stores the version as the bit pattern of a little-endian float, and only these
     * two values are accepted.
     */
    private static final float GRID_VERSION = 2.0f;
    private static final float GRID32_VERSION = 3.0f;
    /**
     * Cell budget for the row cache. InitiateBuffer divides it by the column count to get the
     * number of rows held, so 1000 columns give 262 rows; the byte size is that times the 1, 2 or
     * 4 bytes per cell.
     */
    private static final int   MAX_BUFFER_SIZE = 262144; // 256kb

    private final File          m_gridFile;
    /**
     * True for numeric grids and false for classified ones, chosen by the five-byte identifier at
     * the start of the file. It selects which header layout the constructor reads and which cell
     * type codes apply.
     */
    private final boolean       m_isGridNumeric;
    private final String        m_descr;
    private final DoubleRect    m_extent;
    private final String        m_coordSys;
    private final int           m_cols;
    private final int           m_rows;
    /**
     * Combined with m_isGridNumeric by the isCellType and classification tests. Classified codes 2
     * and 18 hold one byte per cell, and 0 and 16 hold two. Numeric 0 is a scaled unsigned short,
     * 2 a float and 1 a scaled 32-bit value.
     */
    private final byte          m_valueType;  // cell type code from the header
    private final int           m_ZUnitCode; // 64 -> angular values (numeric only)
    private final int           m_displayStatus;
    private final int           m_contrast;
    private final int           m_brightness;
    private final float         m_angle;
    private final float         m_azimuth;
    private final String        m_ZUnitName;
    /**
     * Value range of numeric grids, used to scale packed integer cells back into real values;
     * classified grids get the placeholder pair 2.0E37 and -2.0E37.
     */
    private final float         m_floatRangeMin;
    private final float         m_floatRangeMax;
    private final float         m_version;
    /**
     * Spacing between cell centres. It is derived from the X extent only and used for both axes in
     * every coordinate conversion.
     */
    private final double        m_cellSize;
    /**
     * Half a cell: the tolerance the point lookups allow beyond each edge of m_extent.
     */
    private final double        m_halfCell;
    /**
     * Overwritten from the header for numeric grids; classified grids keep this initial content.
     */
    private final byte[]        Flag       = {66,77,80,67};
    private final byte[]        Mask       = new byte[4];
    /**
     * When set, the cell readers fill their output with zero or -2.0E37 instead of touching the
     * cache.
     */
    private final boolean       empty; // true if the file holds little more than the header


    /**
     * One entry per colour inflection read from the numeric header; stays null when the header
     * lists none.
     */
    private Inflection[]           m_inflectionPoints = null;
    /**
     * Dictionary of a classified grid. It is loaded on first use by getGridColorClassifications
     * and kept for later lookups.
     */
    private DictionaryEntry[]      m_dict             = null;
    private boolean                m_isOpen           = false;
    /**
     * Row cache: internal_buffer holds raw little-endian cells for rows begin_row_index to
     * end_row_index inclusive, at most buffer_depth rows.
     */
    private byte[]                 internal_buffer    = null;
    private int                    begin_row_index    = 0;
    private int                    end_row_index      = 0;
    private int                    buffer_depth       = 0;
    /**
     * Used only to decode dictionary text; the header strings are read byte by byte without it.
     */
    private final Charset          m_encoding;

    /**
     * Parses the header in file order, so every read and skip below advances the stream by a fixed
     * amount. The parts add up to 1024 bytes: 5 id, 4 version, 4 short size, 32 extent, 8 skipped,
     * 8 range, 32 description, 32 units, 3 skipped, 8 large size, 120 view block, 256 coordinate
     * system, 511 class block and 1 value type. That total is the offset the cell readers skip.
     * Throws IOException on an unknown identifier, version or size; the stream is closed in every
     * case.
     */
    public NWGrid(final File grid, final Charset encoding) throws IOException
    {
        // Falls back to the platform default charset when none is given.
        m_encoding = encoding == null ? Charset.defaultCharset() : encoding;
        m_gridFile = grid;
        final BufferedInputStream bfin = new BufferedInputStream(new FileInputStream(m_gridFile));
        try
        {
            // Decided before anything is read. With 1028 or fewer bytes available, the file holds
            // at most the header and a few bytes more, so the cell readers never touch it.
            empty = bfin.available() <= 1028;
            byte[] tempArray = new byte[5];
            // The identifier is compared as text: one value marks a numeric grid, the other a
            // classified grid, and anything else aborts.
            bfin.read(tempArray);
            final String ID = new String(tempArray);
            if(ID.compareTo("HGPC1") == 0) m_isGridNumeric = true;
            else if(ID.compareTo("HGPC8") == 0) m_isGridNumeric = false;
            else throw new IOException("open: Unable to recognize File Format! " + m_gridFile);

        // Version
            int tempInt = ReadLittleEndianInt(bfin);
            // The four bytes are a float's bit pattern, so 2.0 and 3.0 compare exactly.
            m_version = Float.intBitsToFloat(tempInt);
            if(m_version != GRID_VERSION && m_version != GRID32_VERSION) throw new IOException("open: Invalid Grid Version: " + m_version);

        // Cols and Rows
            int cols, rows;
            // 16-bit sizes. A column count of 0 here means the real sizes are the 32-bit pair read
            // further on.
            cols = ReadLittleEndianUShort(bfin);
            rows = ReadLittleEndianUShort(bfin);

        //Extent
            long tempLong = ReadLittleEndianLong(bfin);

            // The four doubles are the coordinates of the first and last cell centres:
            // pointFromColRow maps column 0 to minX and the last row to minY.
            m_extent = new DoubleRect();
            m_extent.setMinX(Double.longBitsToDouble(tempLong));
            tempLong = ReadLittleEndianLong(bfin);
            m_extent.setMaxX(Double.longBitsToDouble(tempLong));
            tempLong = ReadLittleEndianLong(bfin);
            m_extent.setMinY(Double.longBitsToDouble(tempLong));
            tempLong = ReadLittleEndianLong(bfin);
            m_extent.setMaxY(Double.longBitsToDouble(tempLong));
            bfin.skip(8);

        //Grid View
            if (m_isGridNumeric)
            {
                tempInt = ReadLittleEndianInt(bfin);
                m_floatRangeMin = Float.intBitsToFloat(tempInt);
                tempInt = ReadLittleEndianInt(bfin);
                m_floatRangeMax = Float.intBitsToFloat(tempInt);
            }
            else
            {
                bfin.skip(8);
                // Classified grids have no value range; these inverted placeholders let the fields
                // stay final.
                m_floatRangeMin = 2.0E37f;
                m_floatRangeMax = -2.0E37f;
            }

        //Description
            tempArray = new byte[32];
            bfin.read(tempArray);
            StringBuilder sb = new StringBuilder(32);
            // Copies up to the first zero byte, widening each byte straight to a char.
            for(int k = 0; k < 32 && tempArray[k] != 0; k++) sb.append( (char) tempArray[k]);
            m_descr = sb.toString();

        //Units Name
            bfin.read(tempArray);
            sb = new StringBuilder(32);
            for(int k = 0; k < 32 && tempArray[k] != 0; k++) sb.append( (char) tempArray[k]);
            m_ZUnitName = sb.toString();
            bfin.skip(3); //Check Values

        // GridSize16;
            if(cols == 0)
            {
                // Used only when the 16-bit column count was zero, so grids with more than 65535
                // columns or rows still load.
                cols = ReadLittleEndianInt(bfin);
                rows = ReadLittleEndianInt(bfin);
            }
            else
            {
                // Otherwise the 32-bit pair is skipped so the stream stays aligned.
                bfin.skip(8);
            }

            // Rejects zero or negative sizes, and any width whose four-byte rows would overflow an
            // int, since buffer offsets multiply m_cols by up to 4.
            if(cols <= 0 || rows <= 0 || (long) cols * 4 > Integer.MAX_VALUE)
            {
                throw new IOException("open: Invalid Grid Size: " + cols + " x " + rows);
            }

        m_rows = rows;
        m_cols = cols;

        // Flag, Mask, Brightness, Contrast
            if (m_isGridNumeric)
            {
                // Numeric grids read 4 + 4 + 2 bytes here and skip 110, the same 120 bytes the
                // classified branch skips.
                bfin.read(Flag);
                bfin.read(Mask);
                m_brightness = bfin.read();
                m_contrast = bfin.read();
                bfin.skip(110);
             }
             else
             {
                bfin.skip(120);
                m_brightness = 0;
                m_contrast = 0;
             }

        //Coordinate System
            tempArray = new byte[256];
            bfin.read(tempArray);
            sb = new StringBuilder(256);
            for(int k = 0; k < 256 && tempArray[k] != 0; k++) sb.append( (char) tempArray[k]);
            m_coordSys = sb.toString();

        // Class Value Set
            if (m_isGridNumeric)
            {
                // Unit code and display status are single bytes; getUnitCode and the hill-shade
                // tests read them later.
                m_ZUnitCode = bfin.read();
                m_displayStatus = bfin.read();
                bfin.skip(2);
                // Count of seven-byte inflection entries: a four-byte float value, then red, green
                // and blue.
                int points = ReadLittleEndianUShort(bfin);
                if(points > 0)
                {
                    m_inflectionPoints = new Inflection[points];
                    for(int i = 0; i < points; i++)
                    {
                        tempInt = ReadLittleEndianInt(bfin);
                        final float value = Float.intBitsToFloat(tempInt);
                        final int red = bfin.read();
                        final int green = bfin.read();
                        final int blue = bfin.read();
                        // Each inflection pairs the float value with its colour; the third
                        // argument is passed as null.
                        m_inflectionPoints[i] = new Inflection(new InflectionValue(value), new Color(red, green, blue), null);
                    }
                }
                // The inflection area is a fixed 448 bytes, room for 64 entries. With 10 entries,
                // 70 bytes were read and 378 are skipped, leaving the stream at the azimuth.
                bfin.skip(448 - points * 7);
                tempInt = ReadLittleEndianInt(bfin);
                m_azimuth = Float.intBitsToFloat(tempInt);
               tempInt = ReadLittleEndianInt(bfin);
               m_angle = Float.intBitsToFloat(tempInt);
               bfin.skip(49);
            }
            else
            {
                // 511 is the size of the whole class block read by the numeric branch: 1 + 1 + 2 +
                // 2 + 448 + 4 + 4 + 49.
                bfin.skip(511);
                m_ZUnitCode = 0;
                m_displayStatus = 0;
                m_azimuth = 0;
                m_angle = 0;
            }

            // Last header byte. With m_isGridNumeric it picks the cell type, which InitiateBuffer
            // needs, so it must be set before the cache is sized.
            m_valueType = (byte) bfin.read();
            // Cells are spaced evenly between the first and last centre: minX 0, maxX 100 and 11
            // columns give a cell size of 10 and a half cell of 5.
            m_cellSize = (m_extent.getMaxX() - m_extent.getMinX())/(cols - 1 );
            m_halfCell = m_cellSize/2;

            // Sizes the row cache; no rows are loaded until the first read.
            InitiateBuffer();
            m_isOpen = true;
        }
        finally
        {
            bfin.close();
        }
    }

    /**
     * Only clears the open flag. No stream stays open between calls, and the cached rows and
     * dictionary remain in memory.
     */
    public void close()
    {
        if(m_isOpen)
        {
            m_isOpen = false;
        }
    }

    public String getDescription()
    {
        if(!m_isOpen)return null;
        return m_descr;
    }

    /**
     * Returns a copy of the centre extent passed through expand with one cell size for each axis,
     * so callers cannot alter m_extent.
     */
    public DoubleRect getExtent()
    {
        if(!m_isOpen)return null;
        final DoubleRect r = new DoubleRect(m_extent);
        r.expand( m_cellSize , m_cellSize );
        return r;
    }

    public String getCoordSys()
    {
        if(!m_isOpen)return null;
        return m_coordSys;
    }

    public int getCols()
    {
        if(!m_isOpen)return -1;
        return m_cols;
    }

    public int getRows()
    {
        if(!m_isOpen)return -1;
        return m_rows;
    }

    /**
     * Classified grids with code 2 or 18 store one byte per cell.
     */
    public boolean isCellTypeByte()
    {
        return !m_isGridNumeric && (m_valueType == 2
                                    || m_valueType == 18);
    }

    /**
     * Classified grids with code 0 or 16 store two little-endian bytes per cell.
     */
    public boolean isCellTypeShort()
    {
        return !m_isGridNumeric && (m_valueType == 0
                                    || m_valueType == 16 );
    }

    /**
     * Numeric grids with code 0 store unsigned 16-bit values, which getFloats scales into the
     * float range.
     */
    public boolean isCellTypeFloatAsShort()
    {
        return m_isGridNumeric && m_valueType == 0;
    }

    /**
     * Numeric code 2 stores four-byte little-endian floats.
     */
    public boolean isCellTypeFloat()
    {
        return m_isGridNumeric && m_valueType == 2;
    }

    /**
     * Numeric code 1 stores four-byte unsigned integers, which getDoubles scales into the range.
     */
    public boolean isCellTypeDouble()
    {
        return m_isGridNumeric && m_valueType == 1;
    }

    public int getUnitCode()
    {
        if(!m_isOpen)return -1;
        return m_ZUnitCode;
    }

    public String getUnitName()
    {
        if(!m_isOpen)return null;
        return m_ZUnitName;
    }

    /**
     * Rows count downward from the top, so the result is flipped from a bottom-based index. Adding
     * half a cell rounds to the nearest centre: with minY 0, cell size 10 and 11 rows, y = 14
     * gives (14 + 5) / 10 = 1.9, truncated to 1, so the row is 10 - 1 = 9. Points more than half a
     * cell outside the extent throw.
     */
    public int rowFromPoint( final DirectPosition point ) throws IOException
    {
        if(!m_isOpen)throw new IOException("rowFromPoint: Grid not opened");
        if((point.getY() < m_extent.getMinY() - m_halfCell) || (point.getY() > m_extent.getMaxY() + m_halfCell))
        {
            throw new IOException("rowFromPoint: y coord is off the grid range");
        }
        // Added +- m_halfCell (for one cell tolerance) in both sides
        return (m_rows - 1) - (int) (((point.getY() - m_extent.getMinY() + m_halfCell)/m_cellSize));
    }

    /**
     * Rounds to the nearest column centre by adding half a cell before truncating. With minX 0 and
     * cell size 10, x = 14 gives 1.9, so column 1, and x = -4 gives 0.1, so column 0.
     */
    public int colFromPoint( final DirectPosition point ) throws IOException
    {
        if(!m_isOpen)throw new IOException("colFromPoint: Grid not opened");

        if((point.getX() < m_extent.getMinX() - m_halfCell) || (point.getX() > m_extent.getMaxX() + m_halfCell))
        {
            throw new IOException("colFromPoint: x coord is off the grid range");
        }
        // Added +- m_halfCell (for one cell tolerance) in both sides
        return (int) (((point.getX() - m_extent.getMinX() + m_halfCell)/m_cellSize));
    }

    /**
     * Inverse of the two lookups. Column 3 and row 0 of an 11-row grid with minX 0, minY 0 and
     * cell size 10 give (30, 100), the centre of that cell.
     */
    public DirectPosition pointFromColRow(final int col,  final int row) throws IOException
    {
        if(!m_isOpen)throw new IOException("pointFromColRow: Grid not opened");

        if(row < 0 || row > m_rows || col < 0 || col > m_cols)
        {
            throw new IOException("pointFromRowCol: row or col out off range");
        }
        return new DirectPosition((col)*m_cellSize + m_extent.getMinX(), (m_rows - 1 - row)*m_cellSize + m_extent.getMinY());
    }

    /**
     * The file is read by rows, not tiles, so the tile sizes report 0.
     */
    public boolean isTilable()
    {
        return false;
    }

    public int getColsPerTile()
    {
        return 0;
    }

    public int getRowsPerTile()
    {
        return 0;
    }


    /**
     * Copies a cols by rows block, starting at startCol, startRow, into cells; each output row
     * begins arrayCols elements after the previous one. Rows come from the cache, which is
     * reloaded starting at the requested row whenever that row lies outside it, so the cache
     * contents change as a side effect.
     */
    public void getBytes( final byte[] cells,  final int arrayCols,
                          final int startCol,  final int startRow,
                          final int cols,          final int rows) throws IOException
    {
        if(!m_isOpen)throw new IOException("getBytes: Grid not opened");

        // Output rows must be at least as wide as the block, or the copied rows would overlap.
        if(arrayCols < cols)throw new IOException("getBytes: arrayCols < cols");

        if(!isCellTypeByte()) throw new IOException("getBytes: grid cell is not byte");

        if(startCol + cols > m_cols || startRow + rows > m_rows)
        {
            throw new IOException("getBytes: Out of Range");
        }
        // Empty grid
        if(empty)
        {
            for(int i = 0 ; i < rows; ++i) for(int j = 0; j < cols; ++j) cells[i*arrayCols + j] = (byte) 0;
            return;
        }


        // Position of the first requested row inside the cache. It may be negative or past the
        // end; in that case the check below reloads before it is used.
        int r_index = startRow - begin_row_index;
        for(int i = 0; i < rows; ++i)
        {
            if( NeedUpdateBuffer(startRow + i) )
            {

                UpdateBuffer(startRow + i);
                // After a reload, the requested row is the first cache row.
                r_index = 0;
            }
            // One byte per cell, so a whole row segment is copied at once; cache row r_index
            // starts at r_index * m_cols.
            System.arraycopy(internal_buffer, r_index*m_cols + startCol, cells, i*arrayCols, cols);
            r_index++;
        }
    }


    /**
     * Reads one byte per cell from the shade layer that follows the cell values, directly from the
     * file rather than through the row cache.
     */
    public void getHillShadeBytes( final byte[] cells, final int arrayCols, final int startCol,
                                   final int startRow,  final int cols,      final int rows) throws IOException
    {
        if(!m_isOpen)throw new IOException("getHillShadeBytes: Grid not opened");
        if(arrayCols < cols)throw new IOException("getHillShadeBytes: arrayCols < cols");
        if(!isGridHillShaded()) throw new IOException("getHillShadeBytes: Grid does not contain Hill Shade data.");
        if(startCol + cols > m_cols || startRow + rows > m_rows)
        {
            throw new IOException("getHillShadeBytes: Out of Range");
        }
        // Bytes per cell in the value layer that precedes the shading; any type other than float
        // or double counts as 2.
        final int size = (isCellTypeFloat() || isCellTypeDouble())?4:2;
        final BufferedInputStream buffin = new BufferedInputStream(new FileInputStream(m_gridFile));
        // after header and grid values, starts Hill Shade data.
        buffin.skip(1024L + (long) m_cols*m_rows*size + (long) startRow*m_cols + startCol);
       // Integer division. After the range check cols never exceeds m_cols, so the quotient is 1
       // only for full-width requests, which take the single block read; narrower blocks read each
       // row segment and skip the rest of the row.
       if (cols/m_cols >= 0.5)
       {
           final byte [] temp = new byte[m_cols*rows];
           buffin.read(temp);
           buffin.close();
           // Each file row is m_cols bytes and is copied into the caller's stride.
           for(int i = 0; i < rows; ++i) System.arraycopy(temp, i*m_cols, cells, i*arrayCols, cols);
       }
       else
       {
           for(int i = 0; i < rows; ++i)
           {
               // After a segment, skipping m_cols - cols bytes lands on startCol of the next row.
               buffin.read(cells, i*arrayCols, cols);
               buffin.skip(m_cols - cols);
           }
           buffin.close();
       }
    }


    /**
     * Bit 32 of the display status must be set for getHillShadeBytes to read anything.
     */
    public boolean isGridHillShaded()
    {
        return (m_displayStatus & 32) == 32;
    }

    /**
     * Requires both bit 32 and bit 64 of the display status.
     */
    public boolean isHillShadeDisplayable()
    {
        return (m_displayStatus & 96) == 96;
    }

    /**
     * Reads short-type cells as signed 16-bit values, or byte-type cells widened to 0..255 through
     * getBytes.
     */
    public void getShorts(      final short[] cells, final int arrayCols,
                                final int startCol,      final int startRow,
                                final int cols,          final int rows) throws IOException
    {
        if(!m_isOpen)throw new IOException("getShorts: grid not opened");

        if(arrayCols < cols)throw new IOException("getShorts: arrayCols < cols");

        if(!isCellTypeShort() && !isCellTypeByte()) throw new IOException("getShorts: grid cell is not short or byte");

        if(startCol + cols > m_cols || startRow + rows > m_rows)
        {
            throw new IOException("getShorts: Out of Range");
        }

        // Empty grid
        if(empty)
        {
            for(int i = 0 ; i < rows; ++i) for(int j = 0; j < cols; ++j) cells[i*arrayCols + j] = (byte) 0;
            return;
        }

        int r_index;
        if(isCellTypeShort())
        {
            r_index = startRow - begin_row_index;
            for(int i = 0; i < rows; ++i)
            {
                if( NeedUpdateBuffer(startRow + i) )
                {
                    UpdateBuffer(startRow + i);
                    r_index = 0;
                }
                // Cell n of a cache row occupies bytes 2n (low) and 2n + 1 (high). Low 0x34 and
                // high 0x12 give 0x1234, 4660; high bytes of 0x80 and above yield negative shorts
                // after the cast.
                for(int j = 0; j < cols; ++j)
                {
                    // internal_buffer is read as Little Endian because is the
                    // way that the Warden Grid short cells are recorded
                    cells[i*arrayCols + j] = (short)((255 & internal_buffer[2*(r_index*m_cols + startCol + j) + 1])*256 +
                                                     (255 & internal_buffer[2*(r_index*m_cols + startCol + j)]));
                }
                r_index++;
            }
        }
        else
        {
            // Sized like cells, so getBytes can use the same arrayCols stride.
            final byte [] buf = new byte[cells.length];
            getBytes( buf, arrayCols, startCol, startRow, cols, rows);
            // Masking with 0xFF keeps byte 200 as 200 instead of -56.
            for(int i = 0; i < rows; i++) for(int j = 0; j < cols; j++) cells[i*arrayCols + j] = (short) (buf[i*arrayCols + j] & 0xFF);
        }

    }

    /**
     * Uses the same little-endian decoding as getShorts, but keeps the value unsigned in an int,
     * so values run 0..65535. Also accepts numeric grids stored as scaled shorts, which getFloats
     * relies on.
     */
    public void getUShorts(     final int[] cells,   final int arrayCols, final int startCol,
                                final int startRow, final int cols,       final int rows) throws IOException
    {
        if(!m_isOpen)throw new IOException("getUShorts: grid not opened");

        if(arrayCols < cols)throw new IOException("getUShorts: arrayCols < cols");

        if(!isCellTypeShort() && ! isCellTypeFloatAsShort())throw new IOException("getUShorts: grid cell is not short");

        if(startCol + cols > m_cols || startRow + rows > m_rows)
        {
            throw new IOException("getUShorts: Out of Range");
        }
                // Empty grid
        if(empty)
        {
            for(int i = 0 ; i < rows; ++i) for(int j = 0; j < cols; ++j) cells[i*arrayCols + j] = 0;
            return;
        }

        int r_index = startRow - begin_row_index;
        for(int i = 0; i < rows; ++i)
        {
            if( NeedUpdateBuffer(startRow + i) )
            {
                UpdateBuffer(startRow + i);
                r_index = 0;
            }
            for(int j = 0; j < cols; ++j)
            {
                // internal_buffer is read as Little Endian because is the
                // way that the Warden Grid short cells are recorded
                cells[i*arrayCols + j] = (255 &internal_buffer[2*(r_index*m_cols + startCol + j) + 1])*256 +
                                         (255 &internal_buffer[2*(r_index*m_cols + startCol + j)]);
            }
            r_index++;
        }
    }


    /**
     * Returns float cells directly. For scaled-short grids it converts each raw value into the
     * header range instead.
     */
    public void getFloats( final float [] cells,
                           final int arrayCols, final int startCol, final int startRow,
                           final int cols,      final int rows ) throws IOException
    {
        if(!m_isOpen) throw new IOException("getFloats: grid not opened");

        if(arrayCols < cols) throw new IOException("getFloats: arrayCols < cols");

        if(!isCellTypeFloat() && !isCellTypeFloatAsShort())
        {
            throw new IOException("getFloats: grid cell is not float");
        }
                // Empty grid
        if(empty)
        {
            // -2.0E37 is the no-data value used throughout; the interpolators treat anything at or
            // below -1.0E37 as missing.
            for(int i = 0 ; i < rows; ++i) for(int j = 0; j < cols; ++j) cells[i*arrayCols + j] = -2.0E37f;
            return;
        }


        if(isCellTypeFloat())
        {
            int r_index = startRow - begin_row_index;
            for(int i = 0; i < rows; ++i)
            {
                if( NeedUpdateBuffer(startRow + i) )
                {
                    UpdateBuffer(startRow + i);
                    r_index = 0;
                }
                for(int j = 0; j < cols; ++j)
                {
                    // internal_buffer is read as Little Endian because is the
                    // way that the Warden Grid float cells are recorded
                    final int offset = 4*(r_index*m_cols + startCol + j);
                    // readSwappedFloat reads the four bytes at offset as a little-endian float.
                    cells[i*arrayCols + j] = EndianUtils.readSwappedFloat(internal_buffer, offset);
                }
                r_index++;
            }
        }
        else
        {
            // Same size and stride as cells, filled by getUShorts.
            final int[] temp = new int[cells.length];
            getUShorts( temp, arrayCols, startCol, startRow, cols, rows);
            for(int i = 0; i < rows; ++i)
            {
                for(int j = 0; j < cols; ++j)
                {
                    // Raw 1 maps to the range minimum and 65535 to the maximum. With min 0 and max
                    // 655.34, raw 101 gives 100 * 655.34 / 65534 = 1.0.
                    if(temp[i*arrayCols + j] != 0)
                    {
                        // We assume that the invalid cells have always coded as value 0
                        cells[i*arrayCols + j] = (temp[i*arrayCols + j] - 1)*(m_floatRangeMax - m_floatRangeMin)/65534 + m_floatRangeMin;
                    }
                    else
                    {
                        cells[i*arrayCols + j] = -2.0E37f;
                    }
                }
            }
        }
    }

    /**
     * Decodes four-byte little-endian unsigned integers and maps them linearly into the header
     * range, using the same row cache as the other readers.
     */
    public void getDoubles( final double [] cells,
                            final int arrayCols, final int startCol, final int startRow,
                            final int cols,      final int rows ) throws IOException
    {
        if(!m_isOpen) throw new IOException("getDoubles: grid not opened");

        if(arrayCols < cols) throw new IOException("getDoubles: arrayCols < cols");

                        // Empty grid
        if(empty)
        {
            for(int i = 0 ; i < rows; ++i) for(int j = 0; j < cols; ++j) cells[i*arrayCols + j] = -2.0E37f;
            return;
        }

        int r_index = startRow - begin_row_index;
        for(int i = 0; i < rows; ++i)
        {
            if( NeedUpdateBuffer(startRow + i) )
            {
                UpdateBuffer(startRow + i);
                r_index = 0;
            }
            for(int j = 0; j < cols; ++j)
            {
                // internal_buffer is read as Little Endian because is the
                // way that the Warden Grid float cells are recorded
                final int offset = 4*(r_index*m_cols + startCol + j);
                final int rawCellValue = EndianUtils.readSwappedInteger(internal_buffer, offset);
                // Masking to long reads the bits as unsigned, so 0xFFFFFFFF becomes 4294967295
                // rather than -1.
                final long unsignedRawCellValue = rawCellValue & 0xFFFFFFFFL;
                // Raw 1 maps to the minimum, and each step adds (max - min) / 4294967294, so raw
                // 4294967295 lands on the maximum.
                cells[i*arrayCols + j] = m_floatRangeMin + ( (double)m_floatRangeMax - m_floatRangeMin )/( (double)Integer.MAX_VALUE*2 )*( unsignedRawCellValue -1.0);
            }
            r_index++;
        }
    }


    /**
     * For numeric grids, finds the 2x2 block of cell centres around p and reads the four corners
     * through getFloats, so only float and scaled-short grids succeed. It then normalises missing
     * values and interpolates, wrapping through 360 when the unit code is 64. Numeric-dictionary
     * classified grids return the dictionary value of the cell under p; other grids return NaN.
     */
    public float getFloatAtPoint( final DirectPosition p ) throws IOException
    {
        if(!m_isOpen) throw new IOException("getFloatAtPoint: grid not opened");

        int row,col;
        final DirectPosition UR = new DirectPosition();
        final DirectPosition UL = new DirectPosition();
        final DirectPosition BL = new DirectPosition();
        final DirectPosition BR = new DirectPosition();
        final float [] buf = new float[1];

        // Uses the same half-cell tolerance as the row and column lookups.
        if((p.getX() < m_extent.getMinX() - m_halfCell) || (p.getX() > m_extent.getMaxX() + m_halfCell) ||
           (p.getY() < m_extent.getMinY() - m_halfCell) || (p.getY() > m_extent.getMaxY() + m_halfCell))
        {
            throw new IOException("getFloatAtPoint: point is off the grid");
        }

        if(isNumeric())
        {
            // Left of the first centre there is no column further left, so the block starts at
            // column 0 with its left edge one cell before minX.
            if( p.getX() < m_extent.getMinX())
            {
                col = 0;
                UL.setX(m_extent.getMinX() - m_cellSize);
            }
            else
            {
                // Truncation picks the column at or left of p: x = 14 with minX 0 and cell size 10
                // gives column 1, with its left edge at 10.
                col = (int) ((p.getX() - m_extent.getMinX())/m_cellSize);
                UL.setX(m_extent.getMinX() + col*m_cellSize);
            }

            // Below the last centre, both block rows are the bottom row, because row is not
            // advanced later in this case.
            if( p.getY() < m_extent.getMinY())
            {
                row = m_rows - 1;
                UL.setY(m_extent.getMinY() - m_cellSize);
            }
            else
            {
                // Upper row of the block. 11 rows, minY 0, maxY 100, cell size 10 and y = 14 give
                // 11 - 2 - 1 = 8, centred at 20; the lower row 9 sits at 10, so the two rows
                // bracket the point.
                row = m_rows - 2 - (int) ((p.getY() - m_extent.getMinY())/m_cellSize);
                UL.setY(m_extent.getMaxY() - row*m_cellSize);
            }

            // Row -1 occurs for y at or above maxY; the top corners then come from row 0.
            if(row < 0)
            {
                getFloats( buf, 1, col, 0, 1, 1);
            }
            else
            {
                getFloats( buf, 1, col, row, 1, 1);
            }

            UL.setZ(buf[0]);

            // Beyond maxX, or in the last column, there is no column to the right, so the right
            // corner repeats the left value.
            if(p.getX() > m_extent.getMaxX() || col + 1 >= m_cols)
            {
                UR.setZ(UL.getZ());
            }
            else 
            {
                if(row < 0)
                {
                    getFloats( buf, 1, col + 1, 0, 1, 1);
                }
                else
                {
                    getFloats( buf, 1, col + 1, row, 1, 1);
                }
                UR.setZ(buf[0]);
            }

            // Moves to the lower row of the block. For y above maxY this is row 0 again, so top
            // and bottom coincide.
            if (!(p.getY() < m_extent.getMinY()))
            {
                row++;
            }
            getFloats( buf, 1, col, row, 1, 1);

            BL.setZ(buf[0]);

            if (p.getX() > m_extent.getMaxX() || col + 1 >= m_cols)
            {
                BR.setZ(BL.getZ());
            }
            else
            {
                getFloats( buf, 1, col + 1, row, 1, 1);
                BR.setZ(buf[0]);
            }

            // Copy of p whose Z the interpolators overwrite with the result; p itself is left
            // unchanged.
            final DirectPosition pick = new DirectPosition(p);
            // fix up for null-value
            if (BR.getZ() <= -1.0E37f)
            {
                BR.setZ(-2.0E37f);
            }
            // The corner coordinates are derived from UL and form a square one cell wide: UR to
            // the right, BL below, BR diagonally opposite.
            UR.setX(UL.getX()+m_cellSize);
            UR.setY(UL.getY());
            // fix up for null-value
            if (UR.getZ() <= -1.0E37f)
            {
                UR.setZ(-2.0E37f);
            }
            BL.setX(UL.getX());
            BL.setY(UL.getY()-m_cellSize);
            // fix up for null-value
            if (BL.getZ() <= -1.0E37f)
            {
                BL.setZ(-2.0E37f);
            }
            BR.setX(UL.getX()+m_cellSize);
            BR.setY(UL.getY()-m_cellSize);
            // fix up for null-value
            if (BR.getZ() <= -1.0E37f)
            {
                BR.setZ(-2.0E37f);
            }

            // Unit code 64 selects interpolation that wraps values through 360. Every other code
            // uses plain bilinear interpolation with triangle and nearest-corner fallbacks.
            if(getUnitCode() == 64)
            {
                getCirclePnt(pick,UL,UR,BL,BR);
            }
            else
            {
                getPnt(pick,UL,UR,BL,BR);
            }
                    return (float)pick.getZ();
        }
        else if( isGridColorClassificationNum() )
        {
            // Classified grids use the single cell nearest p, with no interpolation.
            col = colFromPoint(p);
            row = rowFromPoint(p);
            final short [] shBuf = new short[1];
            getShorts(shBuf, 1, col, row, 1, 1);
            final short id = shBuf[0];
            // Code 0 is the no-data cell. For empty grids getShorts returns 0, so their dictionary
            // is never loaded here.
            if(id == 0)return -2.0E37f;

            float fCode;
            // getGridColorClassifications stores the dictionary in m_dict as a side effect; the
            // list it returns is not used here.
            if(m_dict == null) getGridColorClassifications();
             // First try direct access faster
            if(m_dict.length > id && m_dict[id].getOrder() == id)
            {
                fCode = (float)m_dict[id].getNumericValue();
            }
            else
            {
                // Otherwise searches for the entry whose order equals the code; an unknown code
                // yields the no-data value.
                int i = 0;
                while(i < m_dict.length && m_dict[i].getOrder() != id)i++;
                if(i >= m_dict.length)
                {
                    fCode = -2.0E37f;
                }
                else
                {
                    fCode = (float)m_dict[i].getNumericValue();
                }
            }
            return fCode;
        }
        // Text-classified grids have no numeric value to return.
        return Float.NaN;
    }

    /**
     * Returns the raw code of the nearest cell of a byte-type classified grid, with the same
     * half-cell tolerance as colFromPoint and rowFromPoint.
     */
    public byte getByteAtPoint( final DirectPosition p ) throws IOException
    {
        if(!m_isOpen) throw new IOException("getByteAtPoint: grid not opened");
        if(!isCellTypeByte() || !isClassified() )
        {
            throw new IOException("BufferedNwGrid.getByteAtPoint: wrong grid type");
        }
        final byte [] buf = new byte[1];
        getBytes( buf, 1, colFromPoint(p), rowFromPoint(p), 1, 1);
        return buf[0];
    }

    /**
     * Returns the raw code of the nearest cell of a short-type classified grid, located the same
     * way as getByteAtPoint.
     */
    public short getShortAtPoint( final DirectPosition p ) throws IOException
    {
        if(!m_isOpen) throw new IOException("getShortAtPoint: grid not opened");
        if(!isCellTypeShort() || !isClassified())
        {
            throw new IOException("BufferedNwGrid.getShortAtPoint: wrong grid type");
        }
        final short [] buf = new short[1];
        getShorts( buf, 1, colFromPoint(p), rowFromPoint(p), 1, 1);
        return buf[0];
    }

    public boolean isNumeric()
    {
        if(!m_isOpen)return false;
        return m_isGridNumeric;
    }

    /**
     * Checks m_isOpen itself because isNumeric returns false when closed, which would otherwise
     * make a closed grid look classified.
     */
    public boolean isClassified()
    {
        if(!m_isOpen)return false;
        return !isNumeric( );
    }

    /**
     * Bit 16 clear in the value type marks text dictionary entries; GetDictionaries tests the same
     * bit.
     */
    public boolean isGridColorClassificationText()
    {
        return !m_isGridNumeric && (m_valueType == 0
                                        || m_valueType == 2);
    }

    /**
     * Bit 16 set marks dictionary entries that hold doubles.
     */
    public boolean isGridColorClassificationNum()
    {
        return !m_isGridNumeric && (m_valueType == 16
                                        || m_valueType == 18);
    }

    /**
     * Builds one GridColorClassification per dictionary entry. Each carries the entry's text or
     * number, depending on the value type, plus its colour and the order code the cells store.
     * Returns null for empty grids without loading anything.
     */
    public List< GridColorClassification> getGridColorClassifications() throws IOException
    {
        if(!m_isOpen)throw new IOException("getGridColorClassifications: grid not open");
        if ( m_isGridNumeric )
        {
            throw new IOException("getGridColorClassifications: cannot be called for numeric grid.");
        }
        if(empty)return null;
        if(m_dict == null) m_dict = GetDictionaries();
        final List< GridColorClassification> result = new ArrayList<GridColorClassification>(m_dict.length);
        for(final DictionaryEntry entry : m_dict)
        {
            final GridColorClassification gcc = new GridColorClassification();
            if (isGridColorClassificationText())gcc.setText(entry.getStringValue());
            else gcc.setNum( entry.getNumericValue());
            gcc.setColor(entry.getColor());
            gcc.setValue(entry.getOrder());
            result.add(gcc);
        }

        return result;
    }

    /**
     * Turns each header inflection into a GridColorPoint holding its value and colour, in header
     * order.
     */
    public List< GridColorPoint> getGridColorPoints() throws IOException
    {
        if(!m_isOpen)throw new IOException("getGridColorPoints: grid not open");
        if ( !m_isGridNumeric )
        {
            throw new IOException("getGridColorPoints: cannot be called for classified grid.");
        }

        final List< GridColorPoint> result = new ArrayList<GridColorPoint>(m_inflectionPoints.length);
        for(final Inflection ip : m_inflectionPoints)
        {
            final GridColorPoint gcp = new GridColorPoint();
            gcp.setValue(ip.getValue().getDouble());
            gcp.setColor(ip.getColor());
            result.add(gcp);
        }
        return result;
    }

//--------------------------------Internal Functions--------------------------------

    private static int ReadLittleEndianInt(final InputStream in) throws IOException
    {
        // Bytes arrive least significant first: 0x01, 0x02, 0x03, 0x04 give 0x04030201.
        final int LS = in.read();
        final int S  = in.read();
        final int U  = in.read();
        final int MS = in.read();
        return  ((MS << 24) + (U << 16) + (S << 8) + LS);
    }

    private static int ReadLittleEndianUShort(final InputStream in) throws IOException
    {
        // Low byte first: 0x10, 0x27 give 0x2710, which is 10000.
        final int LB = in.read();
        final int HB = in.read();
        return ((HB << 8) + LB);
    }


    private static long ReadLittleEndianLong(final InputStream in) throws IOException
    {
        // Eight bytes, least significant first as in ReadLittleEndianInt; the constructor turns
        // the result into a double with longBitsToDouble.
        final long LS = (long)in.read();
        final long BS = (long)in.read();
        final long TS = (long)in.read();
        final long FS = (long)in.read();
        final long NS = (long)in.read();
        final long SS = (long)in.read();
        final long SN = (long)in.read();
        final long EN = (long)in.read();
        return  ((EN << 56) + (SN << 48) + (SS << 40) + (NS << 32) + (FS << 24) + (TS << 16) + (BS << 8) +LS);
    }

    /**
     * Interpolates angular values. First it shifts corner values by 360 so that vertically, then
     * horizontally, adjacent corners differ by at most 180. It then interpolates bilinearly or,
     * with one corner missing, over the triangle of the three valid corners, and wraps the result
     * with fixAngle. Sets pick's Z to -2.0E37 when p falls on the missing side or more than one
     * corner is missing, and returns the same Z.
     */
    double  getCirclePnt(     final DirectPosition pick,
                              final DirectPosition TL,
                              final DirectPosition TR,
                              final DirectPosition BL,
                              final DirectPosition BR  )
    {
        double	dYRatio;
        double	dXDiag;
        double	dVL;
        double	dVR;
        double	dVDiag;

        // TL 350 and BL 10 differ by 340, so BL becomes 370, and interpolating between them
        // crosses 360 instead of passing through 180.
        if (TL.getZ() - BL.getZ() > 180.0)
        {
            BL.setZ(BL.getZ() + 360.0);
        }
        else if (TL.getZ() - BL.getZ() < (-180.0))
        {
            BL.setZ(BL.getZ() - 360.0);
        }

        if (TR.getZ() - BR.getZ() > 180.0)
        {
            BR.setZ(BR.getZ() + 360.0);
        }
        else if( TR.getZ() - BR.getZ() < (-180.0))
        {
            BR.setZ(BR.getZ() - 360.0);
        }

        // Bring the right corners within 180 degrees of the left ones, so horizontal
        // interpolation also takes the short way round.
        final double dLeft = TL.getZ() > -1.0E37f ? TL.getZ() : BL.getZ();
        final double dRight = TR.getZ() > -1.0E37f ? TR.getZ() : BR.getZ();
        // Skipped when a whole side is missing, since there is nothing to align.
        if (dLeft > -1.0E37f && dRight > -1.0E37f)
        {
            if (dLeft - dRight > 180.0)
            {
                TR.setZ(TR.getZ() + 360.0);
                BR.setZ(BR.getZ() + 360.0);
            }
            else if (dLeft - dRight < (-180.0))
            {
                TR.setZ(TR.getZ() - 360.0);
                BR.setZ(BR.getZ() - 360.0);
            }
        }

        if ((TL.getZ() > -1.0E37f )&&
            (BL.getZ() > -1.0E37f) &&
            (TR.getZ() > -1.0E37f) &&
            (BR.getZ() > -1.0E37f))
        {
            // Fraction of the way from the lower to the upper row: BL.y 10, TL.y 20 and pick.y 14
            // give 0.4. The left and right edges are interpolated at that height, then across.
            dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
            dVL = BL.getZ() + dYRatio*(TL.getZ() - BL.getZ());
            dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
            pick.setZ(dVL + (pick.getX() - BL.getX())/
                      (BR.getX() - BL.getX())*(dVR - dVL));
            pick.setZ(fixAngle(pick.getZ()));
            return (pick.getZ());
        }

        else if (TL.getZ() > -1.0E37f)
        {
            // With BL also valid, one of TR or BR is missing, so the square is split along the
            // diagonal that avoids the missing corner.
            if (BL.getZ() > -1.0E37f)
            {
                dYRatio = (pick.getY() - BL.getY())/
                          (TL.getY() - BL.getY());
                dVL = BL.getZ() + dYRatio * (TL.getZ() - BL.getZ());
                if (TR.getZ() > -1.0E37f)
                {
                    // With BR missing, the diagonal runs from BL to TR. Its x at this height is
                    // dXDiag, and only points left of it lie in the valid triangle TL, BL, TR.
                    dXDiag = BL.getX() + dYRatio * (BR.getX() - BL.getX());
                    if (pick.getX() <= dXDiag)
                    {
                        dVDiag = BL.getZ() + dYRatio * (TR.getZ() - BL.getZ());
                        if (pick.getX() - dXDiag != 0.0)
                        {
                            pick.setZ(dVL + (pick.getX() - BL.getX())/
                                      (dXDiag - BL.getX()) * (dVDiag - dVL));
                        }
                        else
                        {
                            pick.setZ(dVDiag);
                        }
                        pick.setZ(fixAngle(pick.getZ()));
                        return (pick.getZ());
                    }
                    pick.setZ(-2.0E37f);
                    return (pick.getZ());
                }
                else if (BR.getZ() > -1.0E37f)
                {
                    // With TR missing, the diagonal runs from TL to BR: at the bottom it is at
                    // BR.x and at the top at BL.x.
                    dXDiag = BL.getX() +
                             (1.0 - dYRatio) * (BR.getX() - BL.getX());
                    if (pick.getX() <= dXDiag)
                    {
                        dVDiag = BR.getZ() + dYRatio * (TL.getZ() - BR.getZ());
                        if (pick.getX() - dXDiag != 0.0)
                        {
                            pick.setZ(dVL + (pick.getX() - BL.getX())/
                                      (dXDiag - BL.getX()) * (dVDiag - dVL));
                        }
                        else
                        {
                            pick.setZ(dVDiag);
                        }
                        pick.setZ(fixAngle(pick.getZ()));
                        return (pick.getZ());
                    }
                    pick.setZ(-2.0E37f);
                    return (pick.getZ());
                }
            }
            else if ((TR.getZ() > -1.0E37f)&&(BR.getZ() > -1.0E37f))
            {
                // BL missing: the valid triangle is TL, TR, BR, right of the TL to BR diagonal.
                dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
                dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
                dXDiag = BL.getX() + (1.0 - dYRatio) * (BR.getX() - BL.getX());
                if (pick.getX() >= dXDiag)
                {
                    dVDiag = BR.getZ() + dYRatio * (TL.getZ() - BR.getZ());
                    if (pick.getX() - dXDiag != 0.0)
                    {
                        pick.setZ(dVDiag + (pick.getX() - dXDiag)/
                                  (BR.getX() - dXDiag) * (dVR - dVDiag));
                    }
                    else
                    {
                        pick.setZ(dVDiag);
                    }
                    pick.setZ(fixAngle(pick.getZ()));
                    return ( pick.getZ());
                }
                else
                {
                    pick.setZ(-2.0E37f);
                    return (pick.getZ());
                }
            }
        }
        else if ((BL.getZ() > -1.0E37f)&&(TR.getZ() > -1.0E37f)&&(BR.getZ() > -1.0E37f))
        {
            // TL missing: the valid triangle BL, TR, BR lies right of the BL to TR diagonal.
            dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
            dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
            dXDiag = BL.getX() + dYRatio*(BR.getX() - BL.getX());
            if (pick.getX() >= dXDiag)
            {
                dVDiag = BL.getZ() + dYRatio*(TR.getZ() - BL.getZ());
                if (pick.getX() - dXDiag != 0.0)
                {
                    pick.setZ(dVDiag + (pick.getX() - dXDiag)/ (BR.getX() - dXDiag) * (dVR - dVDiag));
                }
                else
                {
                    pick.setZ(dVDiag);
                }
                pick.setZ(fixAngle(pick.getZ()));
                return (pick.getZ());
            }
            else
            {
                pick.setZ(-2.0E37f);
                return (pick.getZ());
            }
        }

        // Two or more corners are missing.
        pick.setZ(-2.0E37f);
        return (pick.getZ());
    }

    /**
     * Wraps once into 0..360: 370 becomes 10 and -10 becomes 350, while a value beyond one turn,
     * such as 725, only drops to 365.
     */
    double fixAngle(final double angle)
    {
        double fixedAngle;
        if (angle > 360.0)
        {
                fixedAngle = angle +(-1.0*360.0);
        }
        else if (angle < 0.0)
        {
                fixedAngle = angle + 360.0;
        }
        else fixedAngle = angle;

        return  fixedAngle;
    }


    /**
     * Plain counterpart of getCirclePnt, with no 360 wrapping. It interpolates bilinearly when all
     * four corners are valid and over a triangle when BL alone is missing; otherwise it takes the
     * nearest corner's value via findNearestNode. Writes the result into pick's Z, and the return
     * value is 0 on every path that sets it.
     */
    short getPnt(     final DirectPosition pick,
                    final DirectPosition TL,
                    final DirectPosition TR,
                    final DirectPosition BL,
                    final DirectPosition BR)
    {
        double    dYRatio;
        double    dXDiag;
        double    dVL;
        double    dVR;
        double    dVDiag;

        if ((TL.getZ() > -1.0E37f )&&
            (BL.getZ() > -1.0E37f) &&
            (TR.getZ() > -1.0E37f) &&
            (BR.getZ() > -1.0E37f))
        {
            // Standard bilinear: the left and right edges are taken at height dYRatio, then
            // blended by the x fraction. A pick midway between TL 0, TR 10, BL 20 and BR 30 gives
            // edges 10 and 20, then 15.
            dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
            dVL = BL.getZ() + dYRatio*(TL.getZ() - BL.getZ());
            dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
            pick.setZ(dVL + (pick.getX() - BL.getX())/
                    (BR.getX() - BL.getX())*(dVR - dVL));
            return 0;
        }

        else
        {
            // Counts valid corners among TL, TR and BR only. Since the all-valid case returned
            // above, a count of 3 means BL is the missing corner.
            int    i = 0;

            if (TL.getZ() > -1.0E37f) i++;
            if (TR.getZ() > -1.0E37f) i++;
            if (BR.getZ() > -1.0E37f) i++;

            if (i > 2)
            {
                if (TL.getZ() > -1.0E37f)
                {
                    if (BL.getZ() > -1.0E37f)
                    {
                        dYRatio = (pick.getY() - BL.getY())/
                                (TL.getY() - BL.getY());
                        dVL = BL.getZ() + dYRatio * (TL.getZ() - BL.getZ());
                        if (TR.getZ() > -1.0E37f)
                    {
                            dXDiag = BL.getX() + dYRatio * (BR.getX() - BL.getX());
                            if (pick.getX() <= dXDiag)
                        {
                                dVDiag = BL.getZ() + dYRatio * (TR.getZ() - BL.getZ());
                                if (pick.getX() - dXDiag != 0.0)
                            {
                                    pick.setZ(dVL + (pick.getX() - BL.getX())/
                                                (dXDiag - BL.getX()) * (dVDiag - dVL));
                            }
                            else
                            {
                                    pick.setZ(dVDiag);
                            }
                                return 0;
                            }

                            findNearestNode(pick,TL,TR,BL,BR);
                            return 0;
                        }
                        else if (BR.getZ() > -1.0E37f)
                    {
                            dXDiag = BL.getX() +
                                     (1.0 - dYRatio) * (BR.getX() - BL.getX());
                            if (pick.getX() <= dXDiag)
                        {
                                dVDiag = BR.getZ() + dYRatio * (TL.getZ() - BR.getZ());
                                if (pick.getX() - dXDiag != 0.0)
                            {
                                    pick.setZ(dVL + (pick.getX() - BL.getX())/
                                                (dXDiag - BL.getX()) * (dVDiag - dVL));
                            }
                            else
                            {
                                    pick.setZ(dVDiag);
                            }
                                return 0;
                            }

                            findNearestNode(pick,TL,TR,BL,BR);
                            return 0;
                        }

                     }
                    else
                    {
                        if ((TR.getZ() > -1.0E37f)&&(BR.getZ() > -1.0E37f))
                    {
                            dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
                            dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
                            dXDiag = BL.getX() + (1.0 - dYRatio) * (BR.getX() - BL.getX());
                            // Points right of the TL to BR diagonal lie in the valid triangle; the
                            // rest take the nearest corner's value.
                            if (pick.getX() >= dXDiag)
                        {
                                dVDiag = BR.getZ() + dYRatio * (TL.getZ() - BR.getZ());
                                if (pick.getX() - dXDiag != 0.0)
                            {
                                    pick.setZ(dVDiag + (pick.getX() - dXDiag)/
                                              (BR.getX() - dXDiag) * (dVR - dVDiag));
                            }
                            else
                            {
                                    pick.setZ(dVDiag);
                            }
                                return 0;
                            }

                            findNearestNode(pick,TL,TR,BL,BR);
                            return 0;
                        }
                    }
                }
                else
                {
                    if ((BL.getZ() > -1.0E37f)&&(TR.getZ() > -1.0E37f)&&(BR.getZ() > -1.0E37f))
                    {
                        dYRatio = (pick.getY() - BL.getY())/(TL.getY() - BL.getY());
                        dVR = BR.getZ() + dYRatio*(TR.getZ() - BR.getZ());
                        dXDiag = BL.getX() + dYRatio*(BR.getX() - BL.getX());
                        if (pick.getX() >= dXDiag)
                    {
                            dVDiag = BL.getZ() + dYRatio*(TR.getZ() - BL.getZ());
                            if (pick.getX() - dXDiag != 0.0)
                        {
                                pick.setZ(dVDiag + (pick.getX() - dXDiag)/
                                          (BR.getX() - dXDiag) * (dVR - dVDiag));
                        }
                        else
                        {
                                pick.setZ(dVDiag);
                        }
                            return 0;
                        }

                        findNearestNode(pick,TL,TR,BL,BR);
                        return 0;
                    }
                }
                pick.setZ(0.0);
                return 1;
            }
            else
            {
                // Two or more corners are missing, or one other than BL is; the nearest corner's
                // value is used whether or not it is valid.
                findNearestNode(pick,TL,TR,BL,BR);
                return 0;
            }
        }
    }

    /**
     * Sets pick's Z to that of the corner with the smallest squared distance, compared in the
     * order TL, TR, BL, BR. A tie between TL and TR goes to TR, while later corners replace the
     * current choice only when strictly nearer. Corner values are not checked for no-data. With TL
     * at (10, 20), BR at (20, 10) and pick at (12, 18), TL is at squared distance 8 and is chosen.
     */
    void findNearestNode(final DirectPosition pick,
                         final DirectPosition TL,
                         final DirectPosition TR,
                         final DirectPosition BL,
                         final DirectPosition BR)
{
    double    dDelX;
    double    dDelY;
    double    dDistTLsq;
    double    dDistTRsq;
    double    dDistBLsq;
    double    dDistBRsq;
    double    dDistMinsq;

    dDelX = pick.getX() - TL.getX();
    dDelY = pick.getY() - TL.getY();
    dDistTLsq = (dDelX * dDelX) + (dDelY * dDelY);

    dDelX = pick.getX() - TR.getX();
    dDelY = pick.getY() - TR.getY();
    dDistTRsq = (dDelX * dDelX) + (dDelY * dDelY);


    if (dDistTLsq < dDistTRsq)
    {
        dDistMinsq = dDistTLsq;
        pick.setZ(TL.getZ());
    }
    else
    {
        dDistMinsq = dDistTRsq;
            pick.setZ(TR.getZ());
    }

    dDelX = pick.getX() - BL.getX();
    dDelY = pick.getY() - BL.getY();
    dDistBLsq = (dDelX * dDelX) + (dDelY * dDelY);

    if (dDistBLsq < dDistMinsq)
    {
        dDistMinsq = dDistBLsq;
            pick.setZ(BL.getZ());
    }

    dDelX = pick.getX() - BR.getX();
    dDelY = pick.getY() - BR.getY();
    dDistBRsq = (dDelX * dDelX) + (dDelY * dDelY);

    if (dDistBRsq < dDistMinsq)
    {
            pick.setZ(BR.getZ());
    }
}

    /**
     * Reads the dictionary that follows the cell values: a 16-bit entry count, then for each entry
     * a 16-bit order code, one skipped byte, three colour bytes and one more skipped byte. These
     * are followed by either a 16-bit length and that many bytes of text decoded with m_encoding,
     * or an eight-byte double, depending on bit 16 of the value type.
     */
    DictionaryEntry[] GetDictionaries() throws IOException
    {
        if(!m_isOpen) throw new IOException("getDictionaries: grid not opened");

        int step = 1;
        if( isNumeric() )throw new IOException("getDictionaries: Invalid Grid Format");

        if (isCellTypeShort())  step = 2;
        else if (isCellTypeByte())  step = 1;
        else throw new IOException("getDictionaries: Wrong Data Type");

        final BufferedInputStream bfin = new BufferedInputStream(new FileInputStream(m_gridFile));
        // 1024 is the header size
        // m_cols*m_rows*step are the grid values size
        bfin.skip(1024L + (long) m_cols*m_rows*step);

        // The offset counts step bytes per cell, so a 100 by 50 short grid puts the count at byte
        // 1024 + 10000 = 11024.
        final int size = ReadLittleEndianUShort(bfin);
        final DictionaryEntry [] dict = new DictionaryEntry [size];

        for(int i = 0; i < dict.length; i++)
        {
            final int  order = ReadLittleEndianUShort(bfin);
            bfin.skip(1);
            // Java evaluates arguments left to right, so the three reads are taken as red, green
            // and blue in file order.
            final Color rgb = new Color(bfin.read(),bfin.read(),bfin.read());
            bfin.skip(1);
            if ((m_valueType & 16) == 0 )
            {
                final int len = ReadLittleEndianUShort(bfin);
                final byte [] arr = new byte [len];
                bfin.read(arr);
                final String value = new String(arr, m_encoding);
                dict[i] = new DictionaryEntry (order, rgb, value);
            }
            else
            {
                final double value = Double.longBitsToDouble(ReadLittleEndianLong(bfin));
                dict[i] = new DictionaryEntry (order, rgb, value);
            }
        }

        bfin.close();
        return dict;
    }

    /**
     * Sizes the cache once: 262144 / m_cols rows, at least 1 and at most m_rows, times the bytes
     * per cell. For example, 1000 columns of floats give 262 rows and 1,048,000 bytes.
     */
    private void InitiateBuffer()
    {
        buffer_depth = (int)((double)MAX_BUFFER_SIZE/m_cols);
        // Grids wider than 262144 columns still get one row.
        buffer_depth = buffer_depth>=1?buffer_depth:1;

        if(m_rows < buffer_depth) buffer_depth =  m_rows;

        int k = 2;
        if( isCellTypeByte() )
        {
            k = 1;
        }
        else if( isCellTypeFloat() || isCellTypeDouble() )
        {
            k = 4;
        }
        internal_buffer = new byte[m_cols*buffer_depth*k ];
        begin_row_index=0;
        // end_row_index below begin_row_index marks the cache as empty, so NeedUpdateBuffer
        // reports every row as missing until the first load.
        end_row_index = -1;

    }

    /**
     * Loads buffer_depth rows starting at startRow, clipped at the last row. With depth 262, 600
     * rows and startRow 500, rows 500 to 599 are read from byte 1024 + 500 * m_cols * k. The bytes
     * per cell k must match InitiateBuffer's, since both work on the same buffer.
     */
    private void UpdateBuffer(final int startRow) throws IOException
    {
        begin_row_index = startRow;
        end_row_index = startRow + buffer_depth - 1;
        end_row_index = end_row_index >= m_rows? m_rows - 1:end_row_index;

        int k = 2;
        if( isCellTypeByte() )
        {
            k = 1;
        }
        else if(isCellTypeFloat() || isCellTypeDouble())
        {
            k = 4;
        }

        final BufferedInputStream bfin = new BufferedInputStream( new FileInputStream(m_gridFile));

        // 1024 is the header size
        bfin.skip(1024L + (long) begin_row_index*m_cols*k);

        bfin.read(internal_buffer,0,(end_row_index - begin_row_index + 1)*m_cols*k);

        bfin.close();

    }

    /**
     * True when the row lies outside begin_row_index..end_row_index inclusive.
     */
    private boolean NeedUpdateBuffer(final int startRow)
    {
        return (startRow > end_row_index || startRow < begin_row_index);
    }

}
