/*
 * Turns an NWGrid file into ARGB pixel rows for the GridImageProducer base class and answers
 * lookups of single cell values. The constructor opens the grid, builds an NWGridHeader from it,
 * and calls requestRect, which sizes the output window and allocates one row buffer matching the
 * cell type. fillBuffer refills that buffer only when the requested row moves into a different
 * buffer, then maps each cell to a color. Byte and short cells must match an inflection value
 * exactly, with 0 as no data, while float cells are clamped to the first and last inflections and
 * linearly interpolated between neighbouring ones. dispose closes the grid file.
 */
package com.zalberio.midev.raster.nwgrid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.GridImageProducer;
import com.zalberio.midev.grid.core.InflectionTable;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * NWGrid ImageProducer.
 */
class NWGridImageProducer extends GridImageProducer
{

   /**
    * Constructor that takes a grid file.
    */
    public NWGridImageProducer(File gridFile, Charset encoding) throws IOException
    {
        // Width and height of -1 make requestRect use the full image size.
        this(0, 0, -1, -1, gridFile, encoding);
    }

   /**
    * Constructor that takes a requested rectangle and a grid file.
    */
    public NWGridImageProducer(int x, int y, int width, int height, File gridFile, Charset encoding) throws IOException
    {
        // A null style makes the constructor use the fully opaque default alpha.
        this(x, y, width, height, gridFile, null, encoding);
    }

   /**
    * Constructor that takes a requested rectangle, a grid file and a style.
    */
    public NWGridImageProducer(int x, int y, int width, int height, File gridFile, IGridStyle gridStyle, Charset encoding) throws IOException
    {
        // A null encoding falls back to the platform default charset.
        if (encoding == null)
        {
            encoding = Charset.defaultCharset();
        }

        // Number of rows read per buffer.
        m_preferredBuffer = 1;

        // Order matters: the header reads from the open grid, and requestRect below needs the
        // image size and the cell type, so it must run after these fields are set.
        m_gridRaster = new NWGrid(gridFile, encoding);
        m_gridHeader = new NWGridHeader(m_gridRaster);
        m_numberOfInflections = m_gridHeader.getNumberOfInflections();
        m_imageWidth = m_gridHeader.getNumberOfColumns();
        m_imageHeight = m_gridHeader.getNumberOfRows();
        m_isNumeric = m_gridRaster.isNumeric();
        requestRect(x, y, width, height);
        
    	if (gridStyle != null)
    	{   		
    		// Opacity is scaled to 0..255, truncated, and placed in the top byte; for example an
    		// opacity of 0.5 gives 127, so the alpha is 0x7F000000.
    		m_alpha = ((int)(RasterHandlerUtilities.getOpacity(gridStyle) * 255.0F)) << 24;
    	}
    	else
    	{
    		m_alpha = DEFAULT_ALPHA;
    	}    	
    }

    @Override
	public int getImageWidth()
    {
        return m_imageWidth;
    }

    @Override
	public int getImageHeight()
    {
        return m_imageHeight;
    }

    @Override
	protected void dispose()
    {
        try {
			// Closes the file opened in the constructor; any failure is swallowed so that disposal
			// never throws.
			m_gridRaster.close();
		} catch (Exception e) {
			// just ignore, not much we can do here.
		}
    }

    @Override
	protected void fillBuffer(int x, int y, int pixels[])
    {
        // Works out which buffer holds row y relative to the window top and where the row sits in
        // it; with m_y = 10, one row per buffer and y = 13, this is buffer 3 at offset 0.
        int val = y - m_y;
        int whichBuffer = val / m_bufferSize;
        int whichOffset = val % m_bufferSize;
        // A read happens only when the buffer index changes; requestRect resets m_currentBuffer to
        // -1, so the first row after it always reads.
        if(whichBuffer != m_currentBuffer)
        {
            try
            {
                if(m_gridRaster.isCellTypeByte())
                {
                    m_gridRaster.getBytes(m_gridDataByte, m_returnedWidth, x, y, m_returnedWidth, m_bufferSize);
                } else
                if(m_gridRaster.isCellTypeShort())
                {
                    m_gridRaster.getUShorts(m_gridDataShort, m_returnedWidth, x, y, m_returnedWidth, m_bufferSize);
                } else
                if(m_gridRaster.isCellTypeFloat() || m_gridRaster.isCellTypeFloatAsShort())
                {
                    m_gridRaster.getFloats(m_gridDataFloat, m_returnedWidth, x, y, m_returnedWidth, m_bufferSize);
                }
                m_currentBuffer = whichBuffer;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Even after a failed read the buffer is marked current, so this row is colored
                // from whatever the buffer already held and is not read again.
                m_currentBuffer = whichBuffer;
            }
        }
        // The row starts at whichOffset times the window width inside the buffer.
        if(m_gridRaster.isCellTypeByte())
        {
            getColorValues(m_gridDataByte, whichOffset * m_returnedWidth, pixels);
        } else
        if(m_gridRaster.isCellTypeShort())
        {
            getColorValues(m_gridDataShort, whichOffset * m_returnedWidth, pixels);
        } else
        if(m_gridRaster.isCellTypeFloat() || m_gridRaster.isCellTypeFloatAsShort())
        {
            getColorValues(m_gridDataFloat, whichOffset * m_returnedWidth, pixels);
        }
    }

    /**
     * Return a GridData object representing the cell at the image
     * coordinate (x,y).  If this is out of bounds then null will be
     * returned. 
     * 
     * @param x x position of cell
     * @param y y position of cell
     * @return GridData object corresponding to cell, null if x, y is out of bounds.
     * @throws IOException
     */
    public GridData getCellValue(int x, int y) throws IOException
    {
    	// Bounds are checked against the whole image, not against the window set by requestRect.
    	if (x < 0 || x >= m_imageWidth || y < 0 || y >= m_imageHeight)
    	{
    		return null;
    	}
    	
        // Double cells at or below the no-data threshold return an empty DOUBLE GridData; other
        // values return the value itself.
        if(m_gridRaster.isCellTypeDouble())
        {
            double value[]= new double[1];
            m_gridRaster.getDoubles(value, 1, x, y, 1, 1);
            if(value[0] <= -1.9999999867631625E+037D)
            {
                return new GridData(GridData.GridDataType.DOUBLE);
            } else
            {
                return new GridData(value[0]);
            }
        }
        // Float cells use a -1e37 no-data threshold and also return an empty DOUBLE GridData for
        // no data.
        if(m_gridRaster.isCellTypeFloat() || m_gridRaster.isCellTypeFloatAsShort())
        {
            float value[]= new float[1];
            m_gridRaster.getFloats(value, 1, x, y, 1, 1);
            if(value[0] <= -1E+037F)
            {
                return new GridData(GridData.GridDataType.DOUBLE);
            } else
            {
                return new GridData(value[0]);
            }
        }
        // Short cells are read as unsigned values, where 0 means no data; any other value is
        // returned as the name of the matching inflection.
        if(m_gridRaster.isCellTypeShort())
        {
            int value[] = new int[1];
            m_gridRaster.getUShorts(value, 1, x, y, 1, 1);
            if(value[0] == 0)
            {
                return new GridData(GridData.GridDataType.INT);
            }
            InflectionTable table = m_gridHeader.getInflectionTable();
            for(int i = 0; i < table.size(); i++)
            {
               Inflection entry = table.get(i);
                // The inflection value is truncated to 16 bits and read as unsigned, so an
                // inflection of 65535.0 matches a cell of 65535; a cell with no matching
                // inflection falls through to the exception at the end.
                if(value[0] == (((short)(int)entry.getValue().getDouble()) & 0xFFFF))
                {
                    return new GridData(entry.getName());
                }
            }

        }
        if(m_gridRaster.isCellTypeByte())
        {
            byte value[] = new byte[1];
            m_gridRaster.getBytes(value, 1, x, y, 1, 1);
            if(value[0] == 0)
            {
                return new GridData(GridData.GridDataType.BYTE);
            }
            InflectionTable table = m_gridHeader.getInflectionTable();
            for(int i = 0; i < table.size(); i++)
            {
                Inflection entry = table.get(i);
                // Both sides are signed bytes, so an inflection of 200 becomes -56 and matches a
                // stored byte read as -56.
                if(value[0] == (byte)(int)entry.getValue().getDouble())
                {
                    return new GridData(entry.getName());
                }
            }

        }
        // Reached for any other cell type and for class cells whose value matches no inflection.
        throw new RuntimeException("Unknown grid cell type.");
    }

    /**
     * Colors one row of short cells: the row length is the buffer size divided by rows per buffer,
     * which is the window width.
     */
    private void getColorValues(int gridData[], int offset, int pixels[])
    {
        InflectionTable table = m_gridHeader.getInflectionTable();
        int length = gridData.length / m_bufferSize;
        for(int j = 0; j < length; j++)
        {
            // A nonzero cell takes the color of the first inflection whose value equals it
            // exactly; if none matches, pixels[j] keeps whatever it held before.
            if(gridData[j + offset] != 0)
            {
                for(int i = 0; i < table.size(); i++)
                {
                    Inflection entry = table.get(i);
                    if(gridData[j + offset] != entry.getValue().getDouble())
                    {
                        continue;
                    }
                    pixels[j] = createPixelColor(entry.getColor().getRed(), entry.getColor().getGreen(), entry.getColor().getBlue());
                    break;
                }

            } else
            if(m_gridHeader.getNullColor() == null)
            {
                pixels[j] = 0;
            } else
            {
                pixels[j] = m_gridHeader.getNullColor().getRGB();
            }
        }

    }

    /**
     * Colors one row of byte cells in the same way as the short version.
     */
    private void getColorValues(byte gridData[], int offset, int pixels[])
    {
        InflectionTable table = m_gridHeader.getInflectionTable();
        int length = gridData.length / m_bufferSize;
        for(int j = 0; j < length; j++)
        {
            if(gridData[j + offset] != 0)
            {
                for(int i = 0; i < table.size(); i++)
                {
                    Inflection entry = table.get(i);
                    // Uses the same signed-byte truncation as getCellValue, so inflection values
                    // above 127 still match.
                    if(gridData[j + offset] != (byte)(int)entry.getValue().getDouble())
                    {
                        continue;
                    }
                    pixels[j] = createPixelColor(entry.getColor().getRed(), entry.getColor().getGreen(), entry.getColor().getBlue());
                    break;
                }

            } else
            if(m_gridHeader.getNullColor() == null)
            {
                pixels[j] = 0;
            } else
            {
                pixels[j] = m_gridHeader.getNullColor().getRGB();
            }
        }

    }

    /**
     * Colors one row of float cells by piecewise linear interpolation between adjacent
     * inflections, which are expected in ascending order.
     */
    private void getColorValues(float gridData[], int offset, int pixels[])
    {
        int length = gridData.length / m_bufferSize;
        for(int i = 0; i < length; i++)
        {
            // Float no-data cells, at or below -1e37, get the null color or transparent 0 and are
            // not interpolated.
            if(gridData[i + offset] <= -1E+037F)
            {
                if(m_gridHeader.getNullColor() == null)
                {
                    pixels[i] = 0;
                } else
                {
                    pixels[i] = m_gridHeader.getNullColor().getRGB();
                }
                continue;
            }
            // Values at or below the first stop are clamped to its color.
            if(gridData[i + offset] <= m_gridHeader.getInflectionTable().get(0).getValue().getDouble())
            {
                pixels[i] = createPixelColor(m_gridHeader.getInflectionTable().get(0).getColor().getRed(), m_gridHeader.getInflectionTable().get(0).getColor().getGreen(), m_gridHeader.getInflectionTable().get(0).getColor().getBlue());
                continue;
            }
            // Values at or above the last stop are clamped to its color; m_numberOfInflections - 1
            // is the last index.
            if(gridData[i + offset] >= m_gridHeader.getInflectionTable().get(m_numberOfInflections - 1).getValue().getDouble())
            {
                pixels[i] = createPixelColor(m_gridHeader.getInflectionTable().get(m_numberOfInflections - 1).getColor().getRed(), m_gridHeader.getInflectionTable().get(m_numberOfInflections - 1).getColor().getGreen(), m_gridHeader.getInflectionTable().get(m_numberOfInflections - 1).getColor().getBlue());
                continue;
            }
            boolean found = false;
            // Finds the interval (first, second] that holds the value; if the stops are not
            // ascending, no interval may match and the pixel keeps its previous content.
            for(int j = 0; j < m_numberOfInflections - 1 && !found; j++)
            {
                Inflection first = m_gridHeader.getInflectionTable().get(j);
                Inflection second = m_gridHeader.getInflectionTable().get(j + 1);
                if(gridData[i + offset] > first.getValue().getDouble() && gridData[i + offset] <= second.getValue().getDouble())
                {
                    found = true;
                    // distance becomes the fraction of the way from first to second; with stops 0
                    // and 250 and a value of 125 it is 0.5.
                    double distance = second.getValue().getDouble() - first.getValue().getDouble();
                    distance = (gridData[i + offset] - first.getValue().getDouble()) / distance;
                    int red = calculateColor(first.getColor().getRed(), second.getColor().getRed(), distance);
                    int green = calculateColor(first.getColor().getGreen(), second.getColor().getGreen(), distance);
                    int blue = calculateColor(first.getColor().getBlue(), second.getColor().getBlue(), distance);
                    pixels[i] = createPixelColor(red, green, blue);
                }
            }

        }

    }

    /**
     * Interpolates one channel and truncates the result toward zero; from blue (0,0,255) to red
     * (255,0,0) at 0.5, red gives 0 + 255 * 0.5 = 127 and blue takes the falling branch, 255 * 0.5
     * + 0 = 127.5, which gives 127.
     */
    private int calculateColor(int color, int nextColor, double distance)
    {
        double theColor = (double)nextColor - (double)color;
        if(color == nextColor)
        {
            theColor = color;
        } else
        if(theColor < 0.0D)
        {
            // A falling channel is measured back from nextColor, using 1 - distance, which gives
            // the same straight line as the rising case.
            theColor = -1.0D * theColor * (1.0D - distance) + (double)nextColor;
        } else
        {
            theColor = (double)color + theColor * distance;
        }
        return (int)theColor;
    }

    /**
     * Assumes each channel is 0..255, so adding the shifted values equals OR-ing them under the
     * alpha byte.
     */
    private int createPixelColor(int red, int green, int blue)
    {        
        return m_alpha +
               ( red << 16) +
               ( green << 8 ) +
               blue;
    }

    @Override
	public CoordSys getCoordSys()
    {
        return m_gridHeader.getCoordSys();
    }

    /**
     * Sets the output window, clipped to the image; a start beyond the image ignores the request
     * and leaves the previous window and buffers in place.
     */
    @Override
	public void requestRect(int x, int y, int width, int height)
    {
        if(x > m_imageWidth || y > m_imageHeight)
        {
            return;
        }
        // Negative origins are clamped to 0, and a size of -1 means the full image size before
        // clipping.
        m_x = x >= 0 ? x : 0;
        m_y = y >= 0 ? y : 0;
        m_requestedWidth = width != -1 ? width : m_imageWidth;
        m_requestedHeight = height != -1 ? height : m_imageHeight;
        // Clipped to what remains past the origin; for a 100-wide image with x = 80 and width -1,
        // the returned width is 20.
        m_returnedWidth = m_requestedWidth <= m_imageWidth - m_x ? m_requestedWidth : m_imageWidth - m_x;
        m_returnedHeight = m_requestedHeight <= m_imageHeight - m_y ? m_requestedHeight : m_imageHeight - m_y;
        m_pixels = new int[m_returnedWidth];
        // Forces the next fillBuffer call to read, since the old buffer content belongs to the
        // previous window.
        m_currentBuffer = -1;
        // Uses at most m_preferredBuffer rows, and fewer when the window is shorter.
        if(m_returnedHeight < m_preferredBuffer)
        {
            m_bufferSize = m_returnedHeight;
        } else
        {
            m_bufferSize = m_preferredBuffer;
        }
        // Only the array for the current cell type is allocated; double grids get none, because
        // only getCellValue reads them.
        if(m_gridRaster.isCellTypeByte())
        {
            m_gridDataByte = new byte[m_bufferSize * m_returnedWidth];
        } else
        if(m_gridRaster.isCellTypeShort())
        {
            m_gridDataShort = new int[m_bufferSize * m_returnedWidth];
        } else
        if(m_gridRaster.isCellTypeFloat() || m_gridRaster.isCellTypeFloatAsShort())
        {
            m_gridDataFloat = new float[m_bufferSize * m_returnedWidth];
        }
    }

    public List<Inflection> getInflections()
    {
        return m_gridHeader.getInflectionTable().getInflections();
    }
    
    public DoubleRect getBounds()
    {
        return m_gridHeader.getBoundingRect();
    }
    

    public boolean isNumeric()
    {
        return m_isNumeric;
    }
    
    // Fully opaque alpha
    private static final int DEFAULT_ALPHA = 0xff000000;

    /**
     * One row buffer per cell type; only the one matching the grid's cell type is allocated by
     * requestRect.
     */
    private float m_gridDataFloat[];
    private int m_gridDataShort[];
    private byte m_gridDataByte[];
    private final int m_imageWidth;
    private final int m_imageHeight;   
    private final NWGrid m_gridRaster;
    private final NWGridHeader m_gridHeader;
    /**
     * Stays equal to the header's table size and gives the last index used for clamping in the
     * float coloring.
     */
    private int m_numberOfInflections;
    /**
     * Rows per buffer, set to 1 in the constructor.
     */
    private final int m_preferredBuffer;
    /**
     * Index of the buffer whose rows are loaded; -1 means none are loaded yet.
     */
    private int m_currentBuffer = -1;
    private int m_bufferSize;
    /**
     * Alpha already shifted into the top byte and added to each pixel built by createPixelColor.
     */
    private int m_alpha;
    private boolean m_isNumeric;    
}
