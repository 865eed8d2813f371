/*
 * Exposes an NW grid file as a grid-format dataset. The constructor opens a temporary
 * NWGridImageProducer to read the size, the numeric flag and the inflections, then disposes it,
 * and wraps any failure in a RasterRuntimeException. Each render and getCellValue call opens a new
 * producer on the file and disposes it in a finally block, so no file is held open between calls.
 * render rasterizes the requested source window into an ARGB image through the AWT Toolkit and
 * passes it to JaiRasterDataset, which draws it into the destination rectangle.
 */
package com.zalberio.midev.raster.nwgrid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.raster.jai.JaiRasterDataset;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * IRasterDataset implementation around NW grids.
 *
 */
final class NWGridRasterDataset implements IGridFormatDataset
{

    /**
     * A method to construct an NWGridRasterDataset
     *
     * @param coordSys the coord sys
     * @param rasterRegistrationInfo a raster registration info instance.
     * @param file a file containing the data
     * @param encoding character encoding to be used, may be null.
     */
    NWGridRasterDataset( CoordSys coordSys, 
                         RasterRegistrationInfo rasterRegistrationInfo, 
                         File file, 
                         Charset encoding)
    {
        m_coordSys = coordSys;
        m_rasterRegistrationInfo = rasterRegistrationInfo;
        m_gridFile = file;
        NWGridImageProducer imageReader = null;
        try
        {
            // Opening the producer reads the grid header and inflections, so an unreadable file
            // fails here instead of at render time.
            imageReader = new NWGridImageProducer(file, encoding);
            m_dimension = new Dimension(imageReader.getImageWidth(),
                                         imageReader.getImageHeight());
            m_isNumeric = imageReader.isNumeric();
            
            m_inflections = imageReader.getInflections();               
            
        } 
        catch (Throwable e)
        {
            // Catches Throwable, so errors as well as exceptions are reported with the file path.
            throw new RasterRuntimeException("Error reading raster file: " + file.getPath(),e);
        } finally
        {
            if (imageReader != null)
            {
                // Closes the grid file whether or not reading succeeded; only the values copied
                // into fields are kept.
                imageReader.dispose();
            }
        }
        // The resolved encoding is kept for the producers that getCellValue creates later.
        m_encoding = encoding == null?
                        Charset.defaultCharset() : encoding;
    }


    public CoordSys getCoordSys( )
    {
        return m_coordSys;
    }

    public RasterRegistrationInfo getRasterRegistrationInfo( )
    {
        return m_rasterRegistrationInfo;
    }


    public Dimension getDimension()
    {
        return m_dimension;
    }

    public void render( Graphics2D g, DoubleRect sourceRect, DoubleRect destRect, IGridStyle gridStyle, RasterInterpolationMode mode )
    {
            DoubleRect shiftedSourceRect = RasterHandlerUtilities.stretchSourceRect( sourceRect );
            NWGridImageProducer grid;
            try
            {
                // The rectangle from stretchSourceRect has its origin truncated and its size
                // rounded; a minimum X of 10.7 and a width of 20.4 give x = 10 and width = 20.
                grid = new NWGridImageProducer((int)shiftedSourceRect.getMinX(), (int)shiftedSourceRect.getMinY(),
                                               (int)Math.round(shiftedSourceRect.width()),
                                               (int)Math.round(shiftedSourceRect.height()),
                                               m_gridFile,
                                               gridStyle,
                                               null);
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            RenderedImage renderedImage;
            try
            {
                // The toolkit pulls pixel rows from the producer, and the result is converted to
                // TYPE_INT_ARGB so that the style's alpha survives.
                Image image = ImageUtilities.waitForImage( m_toolkit.createImage( grid ) );
                renderedImage = ImageUtilities.toBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
            } finally
            {
                // Disposed in finally so the grid file is closed even if image creation throws.
                grid.dispose();
            }

            // The style has already been applied through the alpha channel, so the JAI dataset
            // gets a null style and the original, unstretched source rectangle.
            JaiRasterDataset jaiRasterDataset = new JaiRasterDataset( m_coordSys,
                    m_rasterRegistrationInfo,
                    renderedImage,
                    m_gridFile.getAbsolutePath());

            jaiRasterDataset.render(g, sourceRect,
                    destRect, null,
                    mode );
    }


    public GridData getCellValue( int x, int y )
    {
        NWGridImageProducer grid = null;
        try
        {
            // Opens and parses the file on every call; coordinates outside the image give null.
            grid = new NWGridImageProducer( m_gridFile, m_encoding );
            return grid.getCellValue( x, y );
        }
        catch ( IOException e )
        {
            throw new RuntimeException( e );
        } finally
        {
            if (grid != null)
            {
                grid.dispose();
            }
        }
    }


    public GridData getCellValue( int x, int y, int field, int band )
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Nothing to release, because each operation closes its own producer.
     */
    public void dispose()
    {
    }


    public String getFileName()
    {
        return m_gridFile.getName();
    }


    public boolean isNumeric()
    {
        return m_isNumeric;
    }
    
    /**
     * Converts map coordinates to raster coordinates through the registration info.
     */
    public void transform( DirectPosition source, DirectPosition destination )
    {
        m_rasterRegistrationInfo.getMapToRasterTransform().transform(source, destination);
    }
    
    /**
     * Returns the inflections captured at construction for every style.
     */
    public List<Inflection> getInflections(IGridStyle style)
    {
        // the style is not used
        return m_inflections; 
    }

    private final Toolkit m_toolkit;
    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    private final File m_gridFile;
    private final Dimension m_dimension;
    private final boolean m_isNumeric;
    private final Charset m_encoding;        
    private final List<Inflection> m_inflections;
  
    {
        // Every instance takes the default AWT toolkit, which render uses to build images from
        // producers.
        m_toolkit = Toolkit.getDefaultToolkit();
    }
}
