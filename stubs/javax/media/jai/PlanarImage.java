/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.PlanarImage (JAI is served by no
 * registry). Only what the SDK's tiled images use: the protected layout fields, setImageLayout,
 * getTile for subclasses to supply, dispose, and the RenderedImage views built from the tiles.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage {

    protected int minX;
    protected int minY;
    protected int width;
    protected int height;
    protected int tileGridXOffset;
    protected int tileGridYOffset;
    protected int tileWidth;
    protected int tileHeight;
    protected SampleModel sampleModel;
    protected ColorModel colorModel;

    public PlanarImage() {
    }

    /**
     * Takes the bounds, tile grid and models from the layout; a sample model of another size is
     * replaced by a compatible one of the tile size.
     */
    protected void setImageLayout(ImageLayout layout) {
        minX = layout.m_minX;
        minY = layout.m_minY;
        width = layout.m_width;
        height = layout.m_height;
        tileGridXOffset = layout.m_tileGridXOffset;
        tileGridYOffset = layout.m_tileGridYOffset;
        tileWidth = layout.m_tileWidth;
        tileHeight = layout.m_tileHeight;
        colorModel = layout.m_colorModel;
        sampleModel = layout.m_sampleModel;
        if (sampleModel != null && (sampleModel.getWidth() != tileWidth || sampleModel.getHeight() != tileHeight)) {
            sampleModel = sampleModel.createCompatibleSampleModel(tileWidth, tileHeight);
        }
    }

    @Override
    public abstract Raster getTile(int tileX, int tileY);

    /**
     * Releases the image's resources; the base image holds none.
     */
    public synchronized void dispose() {
    }

    @Override
    public Vector<RenderedImage> getSources() {
        return null;
    }

    @Override
    public Object getProperty(String name) {
        return Image.UndefinedProperty;
    }

    @Override
    public String[] getPropertyNames() {
        return null;
    }

    @Override
    public ColorModel getColorModel() {
        return colorModel;
    }

    @Override
    public SampleModel getSampleModel() {
        return sampleModel;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getMinX() {
        return minX;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getNumXTiles() {
        return Math.floorDiv(minX + width - 1 - tileGridXOffset, tileWidth) - getMinTileX() + 1;
    }

    @Override
    public int getNumYTiles() {
        return Math.floorDiv(minY + height - 1 - tileGridYOffset, tileHeight) - getMinTileY() + 1;
    }

    @Override
    public int getMinTileX() {
        return Math.floorDiv(minX - tileGridXOffset, tileWidth);
    }

    @Override
    public int getMinTileY() {
        return Math.floorDiv(minY - tileGridYOffset, tileHeight);
    }

    @Override
    public int getTileWidth() {
        return tileWidth;
    }

    @Override
    public int getTileHeight() {
        return tileHeight;
    }

    @Override
    public int getTileGridXOffset() {
        return tileGridXOffset;
    }

    @Override
    public int getTileGridYOffset() {
        return tileGridYOffset;
    }

    public Rectangle getBounds() {
        return new Rectangle(minX, minY, width, height);
    }

    @Override
    public Raster getData() {
        return getData(getBounds());
    }

    @Override
    public Raster getData(Rectangle rect) {
        return copyData(Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(rect.width, rect.height),
                new Point(rect.x, rect.y)));
    }

    /**
     * Copies the image's samples that fall inside the raster into it, tile by tile; a null
     * raster stands for one covering the whole image.
     */
    @Override
    public WritableRaster copyData(WritableRaster raster) {
        if (raster == null) {
            raster = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(width, height),
                    new Point(minX, minY));
        }
        Rectangle region = raster.getBounds().intersection(getBounds());
        if (region.isEmpty()) {
            return raster;
        }
        int firstTileX = Math.floorDiv(region.x - tileGridXOffset, tileWidth);
        int lastTileX = Math.floorDiv(region.x + region.width - 1 - tileGridXOffset, tileWidth);
        int firstTileY = Math.floorDiv(region.y - tileGridYOffset, tileHeight);
        int lastTileY = Math.floorDiv(region.y + region.height - 1 - tileGridYOffset, tileHeight);
        for (int tileY = firstTileY; tileY <= lastTileY; tileY++) {
            for (int tileX = firstTileX; tileX <= lastTileX; tileX++) {
                // Real JAI copies each tile at the bounds getTile gives it. This stub also accepts
                // a tile numbered from 0 and moves it to its grid place, (tileX * tileWidth +
                // tileGridXOffset, tileY * tileHeight + tileGridYOffset).
                Raster tile = placeTile(getTile(tileX, tileY), tileX, tileY);
                Rectangle part = tile.getBounds().intersection(region);
                if (!part.isEmpty()) {
                    raster.setRect(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
                }
            }
        }
        return raster;
    }

    /**
     * A tile read from a source that numbers each tile's pixels from 0 is moved to its place in
     * the tile grid.
     */
    private Raster placeTile(Raster tile, int tileX, int tileY) {
        int x = tileX * tileWidth + tileGridXOffset;
        int y = tileY * tileHeight + tileGridYOffset;
        if (tile.getMinX() == x && tile.getMinY() == y) {
            return tile;
        }
        return tile.createTranslatedChild(x, y);
    }
}
