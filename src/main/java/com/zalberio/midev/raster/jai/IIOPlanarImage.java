/*
 * Presents image 0 of an ImageReader as a JAI PlanarImage, without loading any pixels up front.
 * The constructor copies size, tile size and the sample and colour models from the reader. getTile
 * then fetches one tile from the reader on each request, and dispose releases the reader.
 */
package com.zalberio.midev.raster.jai;

import java.awt.image.Raster;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;

/**
 * ImageIO based image that reads its tiles from an ImageReader.
 */
public class IIOPlanarImage extends PlanarImage {

    final private ImageReader m_imageReader;
    
    public IIOPlanarImage(final ImageReader imageReader) throws IOException {
        m_imageReader = imageReader;
        // Uses the first image type the reader reports; next() throws NoSuchElementException when
        // there is none.
        final ImageTypeSpecifier its = imageReader.getImageTypes(0).next();
        setImageLayout(new ImageLayout(0, 0, imageReader.getWidth(0), imageReader.getHeight(0), 0, 0, 
                imageReader.getTileWidth(0), imageReader.getTileHeight(0), its.getSampleModel(), its.getColorModel()));
    }

    public Raster getTile(int tileX, int tileY) {
        try {
            return m_imageReader.readTileRaster(0, tileX, tileY);
        } catch (IOException e) {
            // getTile cannot throw checked exceptions, so read failures reach JAI as unchecked
            // ones.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Releases the reader, which the image owns from construction on.
     */
    public synchronized void dispose() {
        m_imageReader.dispose();
        super.dispose();
    }
}
