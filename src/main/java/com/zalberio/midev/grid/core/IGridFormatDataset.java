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
     * @param width - Integer specifying width of grid dataset
     * @param height - Integer specifying height of grid dataset
     * @return GridData the value of the specified cell
     */
    GridData getCellValue(int x, int y, int width, int height);


    /**
     * Gets the value of the least valued cell on the above grid.
     *
     * @return GridData the value of the specified cell
     */
    GridData getMinCellValue();

    /**
     * Gets the value of the least-valued cell on the above grid which has a value greater than minCellValue.
     *
     * @param minCellValue Integer specifying the smallest value to consider when determining the smallest value for the above grid.
     * @return GridData the next to the least value of the specified cell
     */
    GridData getMinCellValue(int minCellValue, int condition);

    /**
     * Gets the value of the most-valued cell on the above grid.
     *
     * @return GridData the value of the specified cell
     */
    GridData getMaxCellValue();

    /**
     * Gets the value of the greatest-valued cell on the above grid which has a value less than maxCellValue.
     *
     * @param maxCellValue Integer specifying the largest value to consider when determining the greatest value for the above grid.
     * @return GridData the maximum value of the specified cell
     */
    GridData getMaxCellValue(int maxCellValue, int condition);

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
    void transform(DirectPosition source, DirectPosition def, Integer condition);

    /**
     * Checks whether a point fits within the grid envelope
     *
     * @param x the x-coordinate value to check
     * @param y the y-coordinate value to check
     * @return boolean flag whether fall into the envelope
     */
    boolean isPointWithinGridEnvelope(double x, double y);

    /**
     * Checks whether a point fits within the grid envelope
     *
     * @param x the x-coordinate value to check
     * @param y the y-coordinate value to check
     * @return boolean flag whether fall into the envelope
     */
    boolean isPointWithinGridEnvelope(double x, double y, Integer direction);

    /**
     * the inflection list of this grid format dataset
     *
     */
    List<Inflection> getInflections(IGridStyle gridStyle);
}
