package com.zalberio.midev.grid.core;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Graphics2D;
import java.util.List;

/**
 * The IGridFormatDataset interface defines the basic operations that are supported on a Grid.
 */
public interface IGridFormatDataset extends IRasterDataset {

    /**
     * Gets the value of the cell on the above grid at specified X and Y
     * value may be object with appropriate type depends on grid type
     *
     * @param x - Integer specifying X to find in grid dataset
     * @param y - Integer specifying Y to find in grid dataset
     * @return GridData the value of the specified cell
     */
    GridData getCellValue(int x, int y);

    /**
     * Gets the value of the cell on the above grid at specified X and Y
     * value may be object with appropriate type depends on grid type of value
     *
     * @param x - Integer specifying X to find in grid dataset
     * @param y - Integer specifying Y to find in grid dataset
     * @param field - Integer specifying the field number
     * @param band - Integer specifying the band number
     * @return GridData the value of the specified cell
     */
    GridData getCellValue(int x, int y, int field, int band);


    /**
     * Gets the value of the least valued cell on the above grid.
     *
     * @return GridData the value of the specified cell
     */
    default GridData getMinCellValue() {
        return findExtremeCellValue(-1, -1, false);
    }

    /**
     * Gets the value of the least-valued cell of one field and band of the above grid (the grid
     * functions pass the field and band here).
     *
     * @param field the field number
     * @param band the band number
     * @return GridData the least value of the field and band
     */
    default GridData getMinCellValue(int field, int band) {
        return findExtremeCellValue(field, band, false);
    }

    /**
     * Gets the value of the most-valued cell on the above grid.
     *
     * @return GridData the value of the specified cell
     */
    default GridData getMaxCellValue() {
        return findExtremeCellValue(-1, -1, true);
    }

    /**
     * Gets the value of the greatest-valued cell of one field and band of the above grid (the grid
     * functions pass the field and band here).
     *
     * @param field the field number
     * @param band the band number
     * @return GridData the greatest value of the field and band
     */
    default GridData getMaxCellValue(int field, int band) {
        return findExtremeCellValue(field, band, true);
    }

    /**
     * Renders the grid into the supplied Graphics2D object.
     * Extra options such as brightness, contrast, display in real value or status values can be passed in Grid's Properties in IGridStyle object.
     *
     * @param graphics - Graphics2D object to render into
     * @param worldWindow - DoubleRect to render into in world coordinate
     * @param rasterWindow - DoubleRect to render into in pixel coordinate
     * @param style - IGridStyle for settings of this grid dataset
     * @param interMode - RasterInterpolationMode to use for rendering
     */
    void render(Graphics2D graphics, DoubleRect worldWindow, DoubleRect rasterWindow, IGridStyle style, RasterInterpolationMode interMode);

    /**
     * Determine whether the grid dataset is numeric or not.  True if it is numeric; false if it is text (string).
     *
     * @return true if the grid dataset is numeric
     */
    boolean isNumeric();

    /**
     * Transforms (de-warps) a coordinate specified in pixel coordinates into world coordinates.
     * The CoordSys of the DirectPosition specifying the input point must be NonEarthCoordSys.
     * If a coordSys value of World is specified for the metadata source, the transform option value is disregarded
     * and the input point is assumed to be in world coordinates and is simply converted to raw coordinates as specified.
     *
     * @param source the coordinates
     */
    void transform(DirectPosition source, DirectPosition def);

    /**
     * Transforms (de-warps) a coordinate specified in pixel coordinates into world coordinates.
     * The CoordSys of the DirectPosition specifying the input point must be NonEarthCoordSys.
     * If a coordSys value of World is specified for the metadata source, the transform option value is disregarded
     * and the input point is assumed to be in world coordinates and is simply converted to raw coordinates as specified.
     *
     * @param source the coordinates
     */
    default void transform(DirectPosition source, DirectPosition def, Integer condition) {
        transform(source, def);
    }

    /**
     * Checks whether a point fits within the grid envelope
     *
     * @param x the x-coordinate value to check
     * @param y the y-coordinate value to check
     * @return boolean flag whether fall into the envelope
     */
    default boolean isPointWithinGridEnvelope(double x, double y) {
        DirectPosition pixel = new DirectPosition(x, y);
        transform(pixel, pixel);
        return pixel.getX() >= 0 && pixel.getY() >= 0
                && pixel.getX() < getDimension().getWidth() && pixel.getY() < getDimension().getHeight();
    }

    /**
     * Checks whether a point fits within the grid envelope
     *
     * @param x the x-coordinate value to check
     * @param y the y-coordinate value to check
     * @return boolean flag whether fall into the envelope
     */
    default boolean isPointWithinGridEnvelope(double x, double y, Integer direction) {
        return isPointWithinGridEnvelope(x, y);
    }

    /**
     * the inflection list of this grid format dataset
     *
     */
    List<Inflection> getInflections(IGridStyle gridStyle);

    /**
     * Scans every cell for the least or greatest value; numbers compare by value and strings in
     * their natural order. With a field below 0 the plain cell values are read, otherwise those of
     * the field and band.
     *
     * @return the extreme value, or null when every cell is null
     */
    private GridData findExtremeCellValue(int field, int band, boolean greatest) {
        GridData result = null;
        int width = getDimension().width;
        int height = getDimension().height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                GridData value = field < 0 ? getCellValue(x, y) : getCellValue(x, y, field, band);
                if (value == null || value.isNull()) {
                    continue;
                }
                if (result == null) {
                    result = value;
                } else {
                    int comparison = value.getType() == GridData.GridDataType.STRING
                            ? value.getString().compareTo(result.getString())
                            : Double.compare(toDouble(value), toDouble(result));
                    if (greatest ? comparison > 0 : comparison < 0) {
                        result = value;
                    }
                }
            }
        }
        return result;
    }

    private static double toDouble(GridData value) {
        switch (value.getType()) {
            case BYTE:
                return value.getByte();
            case INT:
                return value.getInt();
            default:
                return value.getDouble();
        }
    }
}
