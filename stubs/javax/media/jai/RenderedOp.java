/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp (JAI is served by no registry).
 * The stand-in JAI works at once, so an operation node simply holds its finished image and
 * answers for it, at the place the operation put it: its pixels start at (minX, minY), as after
 * a JAI Crop or Translate.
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

/**
 * Forwards properties, colour and sample models and size to the held image, and shifts only the
 * rasters and tile grid by the stored origin.
 */
public class RenderedOp implements RenderedImage {

    private final BufferedImage m_image;
    private final int m_minX;
    private final int m_minY;

    RenderedOp(BufferedImage image) {
        this(image, 0, 0);
    }

    RenderedOp(BufferedImage image, int minX, int minY) {
        m_image = image;
        m_minX = minX;
        m_minY = minY;
    }

    /**
     * @return the image's pixels, numbered from (0, 0).
     */
    public BufferedImage getAsBufferedImage() {
        return m_image;
    }

    @Override
    public Vector<RenderedImage> getSources() {
        // Gives null, where JAI's RenderedOp returns the vector of the node's sources.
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
        return m_minX;
    }

    @Override
    public int getMinY() {
        return m_minY;
    }

    /**
     * The whole image is one tile here, whatever tile layout JAI would give it.
     */
    @Override
    public int getNumXTiles() {
        return 1;
    }

    @Override
    public int getNumYTiles() {
        return 1;
    }

    @Override
    public int getMinTileX() {
        return 0;
    }

    @Override
    public int getMinTileY() {
        return 0;
    }

    @Override
    public int getTileWidth() {
        return m_image.getWidth();
    }

    @Override
    public int getTileHeight() {
        return m_image.getHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return m_minX;
    }

    @Override
    public int getTileGridYOffset() {
        return m_minY;
    }

    /**
     * Ignores both indices and returns the single tile, where JAI returns the tile at those
     * indices.
     */
    @Override
    public Raster getTile(int tileX, int tileY) {
        return getData();
    }

    @Override
    public Raster getData() {
        return m_image.getRaster().createTranslatedChild(m_minX, m_minY);
    }

    @Override
    public Raster getData(Rectangle rect) {
        return m_image.getData(new Rectangle(rect.x - m_minX, rect.y - m_minY, rect.width, rect.height))
                .createTranslatedChild(rect.x, rect.y);
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = m_image.getRaster().createCompatibleWritableRaster(m_image.getWidth(), m_image.getHeight())
                    .createWritableTranslatedChild(m_minX, m_minY);
        }
        Rectangle region = raster.getBounds().intersection(new Rectangle(m_minX, m_minY, getWidth(), getHeight()));
        if (!region.isEmpty()) {
            raster.setRect(getData().createChild(region.x, region.y, region.width, region.height, region.x, region.y, null));
        }
        return raster;
    }
}
