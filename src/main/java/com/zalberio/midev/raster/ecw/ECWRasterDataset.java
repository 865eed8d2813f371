/*
 * Wraps an ECW image reader to draw a requested source region of the image into a destination
 * rectangle on a Graphics2D. The constructor opens the reader and caches the full image size. Each
 * render call asks the reader to fill an int RGB buffer for the region at a chosen output size,
 * applies an optional raster style, upscales with JAI when it read at source resolution, and then
 * translates the result to the destination origin. The reader stays open across render calls until
 * dispose closes it.
 */
package com.zalberio.midev.raster.ecw;

import com.zalberio.dp.ecw.ECWException;
import com.zalberio.dp.ecw.ECWImageReader;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;

/**
 * This class provides access to an ECW (Enhanced Compression Wavelet) format image.
 */
class ECWRasterDataset implements IRasterFormatDataset {

    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    /**
     * Opened in the constructor and used by every render call until dispose.
     */
    private final ECWImageReader m_imageReader;
    private final Dimension m_dimension;
    private final String m_rasterFileName;

    /**
     * This creates an ECWRasterDataset from a raster file.  
     * @param coordSys contains the coordinate system for the requested image. 
     * @param rasterRegistrationInfo contains the GeoReference information for the image. 
     * @param file contains the ECW file location
     * @throws RasterRuntimeException if there is a problem reading the raster file.
     */
    public ECWRasterDataset(CoordSys coordSys,
               RasterRegistrationInfo rasterRegistrationInfo, File file) {

        m_coordSys = coordSys;
        m_rasterRegistrationInfo = rasterRegistrationInfo;
        m_rasterFileName = file.getName();
        try {
            m_imageReader = ECWImageReader.getReader(file.getPath());
            m_dimension = new Dimension(m_imageReader.getWidth(0),
                                        m_imageReader.getHeight(0));
        } catch (Throwable e) {
            throw new RasterRuntimeException("Error reading raster file: " + file.getPath(),e);
        }
    }
    
    public CoordSys getCoordSys() {
        return m_coordSys;
    }
    
    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_rasterRegistrationInfo;
    }
    
    public Dimension getDimension() {
        return m_dimension;
    }

    public void render(Graphics2D g,
                       DoubleRect sourceRect,
                       DoubleRect destRect,
                       IRasterStyle rasterStyle,
                       RasterInterpolationMode rasterInterpolationMode) throws IOException {
        
        // Rounds the destination outward to whole pixels: the minimum corner is truncated and the
        // maximum corner is rounded up.
        destRect = new DoubleRect((int)destRect.getMinX(), (int)destRect.getMinY(), 
                Math.ceil(destRect.getMaxX()), Math.ceil(destRect.getMaxY()));
        
        int destWidth = (int)destRect.width();
        int destHeight = (int)destRect.height();

        // The source region is widened the same way, e.g. minX 2.5 and maxX 7.2 give x=2, x2=8 and
        // sourceWidth 6.
        int x = (int)sourceRect.getMinX();
        int y = (int)sourceRect.getMinY();
        int x2 = (int)Math.ceil(sourceRect.getMaxX());
        int y2 = (int)Math.ceil(sourceRect.getMaxY());
        int sourceWidth = x2-x;
        int sourceHeight = y2-y;
        boolean scale = false;
        double scaleX = 1;
        double scaleY = 1;
        
        // When either axis is shown at or above source resolution, the region is read at source
        // size and scaled afterwards. For example, source 100x100 and destination 400x200 give
        // scaleX 4, scaleY 2 and a 100x100 buffer. Otherwise the reader resamples straight to the
        // destination size. If only one axis qualifies, that axis's factor is below 1.
        if (sourceWidth <= destWidth || sourceHeight <= destHeight) {
            // read at source resolution and scale the image afterwards
            scaleX = (double)destWidth / (double)sourceWidth;
            scaleY = (double)destHeight / (double)sourceHeight;
            destWidth = sourceWidth;
            destHeight = sourceHeight;
            scale = true;
        }

        // The masks put red in the low byte and blue in bits 16-23, so each int the reader writes
        // is read as 0x00BBGGRR, with no alpha.
        DirectColorModel cm = new DirectColorModel(24, 
                                    0xff,   // Red 
                                    0xff00, // Green 
                                    0xff0000); // Blue

        WritableRaster wr =
                    cm.createCompatibleWritableRaster(destWidth, destHeight);
                               
        try {
            // The raster's backing int array is passed in, so the reader writes pixels directly
            // into the image without a copy. It reads the span x..x2, y..y2 at destWidth by
            // destHeight.
            m_imageReader.fillBuffer(x, y, x2, y2, destWidth, destHeight,
                    ((DataBufferInt)wr.getDataBuffer()).getData());
        } catch (ECWException e) {
            throw new RasterRuntimeException("Error reading raster file: " + m_rasterFileName, e);
        }

        RenderedImage image = new BufferedImage(cm, wr, false, null);
        // A null style leaves the pixels as read.
        if (rasterStyle != null) {
            image = RasterHandlerUtilities.applyRasterStyle(image, rasterStyle);
        }

        if( scale ) {
            ParameterBlock pb = ImageUtilities.createScaleParameterBlock(scaleX, scaleY, rasterInterpolationMode, image);
            // Border copy repeats the edge pixels, so scaling does not sample outside the image at
            // its edges.
            RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));
            image = JAI.create("scale", pb, rh);
        }
        
        // The image so far starts at 0,0. Translating it to the rounded destination minimum places
        // it, so it can be drawn with an identity transform.
        image = JAI.create("translate", image, (float)destRect.getMinX(), (float)destRect.getMinY());
        g.drawRenderedImage(image, new AffineTransform());
    }
    
    public void dispose() {
        // Releases the reader opened in the constructor.
        m_imageReader.close();
    }

    public String getFileName() {
        return m_rasterFileName;
    }
}
