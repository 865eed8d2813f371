/*
 * Exposes an NitfImageReader as a JAI PlanarImage: the layout comes from image 0's size, its tile
 * size and the first reported image type, and each tile is fetched on demand from the reader.
 * dispose also disposes the reader.
 */
package com.zalberio.midev.raster.nitf;

import java.awt.image.Raster;
import java.io.IOException;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;

public class NitfPlanarImage extends PlanarImage {

    private final NitfImageReader m_imageReader;

    public NitfPlanarImage(NitfImageReader imageReader) throws IOException {
        this.m_imageReader = imageReader;
        final ImageTypeSpecifier its = (ImageTypeSpecifier)imageReader.getImageTypes().next();
        setImageLayout(new ImageLayout(
                0, 0, imageReader.getWidth(0), imageReader.getHeight(0),
                0, 0, imageReader.getTileWidth(0), imageReader.getTileHeight(0),
                its.getSampleModel(), its.getColorModel()));
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        try {
            // The raster is moved to its place in the grid; with 256-pixel tiles and zero offsets,
            // tile (2,1) starts at (512,256). IOException is wrapped because getTile cannot throw
            // it.
            return m_imageReader.readTile(0, tileX, tileY).getData()
                    .createTranslatedChild(tileX * tileWidth + tileGridXOffset, tileY * tileHeight + tileGridYOffset);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void dispose() {
        m_imageReader.dispose();
        super.dispose();
    }
}
