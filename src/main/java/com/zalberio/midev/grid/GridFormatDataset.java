/*
 * Adapts an in-memory Grid to the grid dataset interface by colouring its cells into an image and
 * passing that image to a JAI raster dataset for drawing. On each render call, a GridPlanarImage
 * is built from the style's inflections and the grid style is converted into a raster style. The
 * image is then handed to a JaiRasterDataset together with the grid's coordinate system and
 * registration. Position transforms use the same registration's map-to-raster transform, so
 * drawing and coordinate lookup agree. The constructor checks that the grid and the inflection
 * list are non-null through ArgumentValidator.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.jai.JaiRasterDataset;
import com.zalberio.midev.style.GridStyle;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.RenderedImage;
import java.util.List;

public final class GridFormatDataset implements IGridFormatDataset {

    /**
     * Supplies the cell values, the dimension, the bounds that carry the coordinate system and the
     * raster registration.
     */
    private final Grid m_grid;
    /**
     * Used to colour the image only when render gets a null style, and returned by getInflections
     * whatever style is passed.
     */
    private final List<Inflection> m_inflectionList;

    public GridFormatDataset(Grid grid, List<Inflection> inflectionList) {
        ArgumentValidator.assertNotNullReference("grid", grid);
        ArgumentValidator.assertNotNullReference("inflectionList", inflectionList);
        m_grid = grid;
        m_inflectionList = inflectionList;
    }

    public GridData getCellValue(int col, int row){
        throw new UnsupportedOperationException();
    }

    public GridData getCellValue(int x, int y, int field, int band){
        throw new UnsupportedOperationException();
    }

    @Override
    public void render(Graphics2D g, DoubleRect sourceRect, DoubleRect destRect, IGridStyle gridStyle, RasterInterpolationMode rasterInterpolationMode) {
        // The image is coloured from the inflections of gridStyle; only a null gridStyle colours it
        // from the list passed to the constructor.
        IGridStyle imageStyle = gridStyle;
        if (imageStyle == null) {
            imageStyle = new GridStyle();
            imageStyle.setInflectionList(m_inflectionList);
        }
        // A new image is built on every call, so the colour raster it caches lasts only for this
        // render.
        RenderedImage image = new GridPlanarImage(imageStyle, m_grid);
        // Converts the original gridStyle, not imageStyle, so a null style gives a null raster
        // style while the image still gets the stored inflections.
        IRasterStyle rasterStyle = toRasterStyle(gridStyle);
        new JaiRasterDataset(getCoordSys(), getRasterRegistrationInfo(), image, getFileName()).render(g, sourceRect, destRect, rasterStyle, rasterInterpolationMode);
    }

    /**
     * The grid's null colour becomes the raster's transparent colour, so NaN cells, which
     * GridPlanarImage paints in that colour, are hidden when isNullTransparent is set; a null
     * style maps to a null raster style.
     */
    private static IRasterStyle toRasterStyle(IGridStyle gridStyle) {
        RasterStyle style;
        if (gridStyle == null) {
            style = null;
        } else {
            style = new RasterStyle();
            style.setBrightness(gridStyle.getBrightness());
            style.setContrast(gridStyle.getContrast());
            style.setOpacity(gridStyle.getOpacity());
            style.setTransparentColor(gridStyle.getNullColor());
            style.setTransparentColorEnabled(gridStyle.isNullTransparent());
            style.setRenderGrayscale(gridStyle.getGrayscale());
        }
        return style;
    }

    public CoordSys getCoordSys() {
        return m_grid.getBounds().getSpatialInfo().getCoordSys();
    }

    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_grid.getRasterRegistrationInfo();
    }

    public String getFileName() {
        return null;
    }

    public Dimension getDimension() {
        return m_grid.getDimension();
    }

    public void dispose() {}

    public boolean isNumeric() {
        return true;
    }

    /**
     * Writes into destination the raster position of the map position source, using the
     * registration's map-to-raster transform.
     */
    public void transform(DirectPosition source, DirectPosition destination) {
        getRasterRegistrationInfo().getMapToRasterTransform().transform(source, destination);
    }

    /**
     * The style argument is ignored; the result is always the list given to the constructor.
     */
    @Override
    public List<Inflection> getInflections(IGridStyle gridStyle) {
        return m_inflectionList;
    }
}
