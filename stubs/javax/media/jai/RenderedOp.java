/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp (JAI is served by no registry).
 * The stand-in JAI works at once, so an operation node simply holds its finished image and
 * answers for it.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class RenderedOp implements RenderedImage {

    private final BufferedImage m_image;

    RenderedOp(BufferedImage image) {
        m_image = image;
    }

    public BufferedImage getAsBufferedImage() {
        return m_image;
    }

    @Override
    public Vector<RenderedImage> getSources() {
        return null;
    }

    @Override
    public Object getProperty(String name) {
        return m_image.getProperty(name);
    }

    @Override
    public String[] getPropertyNames() {
        return m_image.getPropertyNames();
    }

    @Override
    public ColorModel getColorModel() {
        return m_image.getColorModel();
    }

    @Override
    public SampleModel getSampleModel() {
        return m_image.getSampleModel();
    }

    @Override
    public int getWidth() {
        return m_image.getWidth();
    }

    @Override
    public int getHeight() {
        return m_image.getHeight();
    }

    @Override
    public int getMinX() {
        return m_image.getMinX();
    }

    @Override
    public int getMinY() {
        return m_image.getMinY();
    }

    @Override
    public int getNumXTiles() {
        return m_image.getNumXTiles();
    }

    @Override
    public int getNumYTiles() {
        return m_image.getNumYTiles();
    }

    @Override
    public int getMinTileX() {
        return m_image.getMinTileX();
    }

    @Override
    public int getMinTileY() {
        return m_image.getMinTileY();
    }

    @Override
    public int getTileWidth() {
        return m_image.getTileWidth();
    }

    @Override
    public int getTileHeight() {
        return m_image.getTileHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return m_image.getTileGridXOffset();
    }

    @Override
    public int getTileGridYOffset() {
        return m_image.getTileGridYOffset();
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        return m_image.getTile(tileX, tileY);
    }

    @Override
    public Raster getData() {
        return m_image.getData();
    }

    @Override
    public Raster getData(Rectangle rect) {
        return m_image.getData(rect);
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        return m_image.copyData(raster);
    }
}
