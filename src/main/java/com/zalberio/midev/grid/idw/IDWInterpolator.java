package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.grid.Grid;
import com.zalberio.midev.grid.GridCell;
import com.zalberio.midev.grid.GridCellCollection;
import com.zalberio.midev.grid.IGridInterpolator;
import com.zalberio.midev.mapping.rendering.PixelMutatorFactory;
import com.zalberio.midev.mapping.rendering.geom.WrappedShapeFactory;
import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Dimension;
import java.awt.geom.Area;
import java.awt.image.DataBufferDouble;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interpolates the values in a GridCellCollection to produce a Grid of values.
 */
public final class IDWInterpolator implements IGridInterpolator
{
    /**
     * Histograms sample rows in strides once the grid has more rows than this.
     */
    private static final int LIMIT = 1024;
    private int m_maxPoints;
    private int m_searchRadius;
    private int m_exponent;
    private GridCellCollectionBuilder m_gridCellCollectionBuilder;
    private GridCellCollection m_gridCells;
    /**
     * Kept in step with the radius so that the neighbour search can compare squared distances
     * without a square root.
     */
    private long m_searchRadiusSquared;
    private IFeatureGeometry m_clipGeometry;

    /**
     * A candidate neighbour value; its natural ordering is by squared distance, nearest first.
     */
    private static final class GridCellWithDistance implements Comparable<GridCellWithDistance>
    {
        private final double m_value;
        private final double m_distanceSquared;

        private GridCellWithDistance(double value, double distanceSquared)
        {
            m_value = value;
            m_distanceSquared = distanceSquared;
        }

        public double getDistanceSquared()
        {
            return m_distanceSquared;
        }

        public double getValue()
        {
            return m_value;
        }


        @Override
        public int compareTo(GridCellWithDistance o)
        {
            return Double.compare(m_distanceSquared, o.m_distanceSquared);
        }
    }


    /**
     * Create a new IDWInterpolator.
     * @param maxPoints the maximum number of grid cell values to use.
     * @param searchRadius the radius surrounding the current grid cell to search for grid cell values.
     * @param exponent the lower the exponent, the more evenly all neighbouring values are weighted. The higher
     *                 the exponent the more weight the nearest neighbours have.
     * @param gridCellCollectionBuilder the builder of the grid cells. Must not be null.
     */
    public IDWInterpolator(int maxPoints, int searchRadius, int exponent, GridCellCollectionBuilder gridCellCollectionBuilder)
    {
        setMaxPoints(maxPoints);
        setSearchRadius(searchRadius);
        setExponent(exponent);
        setGridCellCollectionBuilder(gridCellCollectionBuilder);
    }

    public int getMaxPoints()
    {
        return m_maxPoints;
    }

    /**
     * The maximum number of grid cells to use when interpolating a value at any given point. Must be greater than or equal to 1.
     * @param maxPoints the maximum.
     */
    public void setMaxPoints(int maxPoints)
    {
        // A strict minimum of 1.0 is passed, so whether exactly 1 is accepted depends on
        // ArgumentValidator.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("maxPoints", maxPoints, 1.0);
        m_maxPoints = maxPoints;
    }

    public int getSearchRadius()
    {
        return m_searchRadius;
    }

    /**
     * Set the search radius. Must be greater than 1.
     * @param searchRadius the new search radius.
     */
    public void setSearchRadius(int searchRadius)
    {
        ArgumentValidator.assertNotOutOfRangeMinimum("searchRadius", searchRadius, 1.0);
        m_searchRadius = searchRadius;
        // The product is computed in int before widening, so a radius above 46340 overflows.
        m_searchRadiusSquared = m_searchRadius * m_searchRadius;
    }

    public int getExponent()
    {
        return m_exponent;
    }

    /**
     * The exponent controls how value neighbours should be weighted. The lower the exponent the more evenly all
     * neighbouring values are weighted. The higher the exponent the more weight the nearest neighbours have.
     * Must be greater than 1. Lower values are faster. Should be less than 10.
     * @param exponent the new exponent.
     */
    public void setExponent(int exponent)
    {
        // The range is 1 to 10, which matches the pow exponent used in createGrid().
        ArgumentValidator.assertNotOutOfRange("exponent", exponent, 1.0, 10.0);
        m_exponent = exponent;
    }

    public GridCellCollectionBuilder getGridCellCollectionBuilder()
    {
        return m_gridCellCollectionBuilder;
    }

    /**
     * Set the builder that provides the GridCellCollection. Must not be null.
     * @param gridCellCollectionBuilder the builder.
     */
    public void setGridCellCollectionBuilder(GridCellCollectionBuilder gridCellCollectionBuilder)
    {
        ArgumentValidator.assertNotNullReference("gridCellCollectionBuilder", gridCellCollectionBuilder);
        m_gridCellCollectionBuilder = gridCellCollectionBuilder;
    }

    /**
     * Limit the output of the grid to the interior of this geometry.
     * @param clipGeometry may be null.
     */
    @Override
    public void setClipGeometry(IFeatureGeometry clipGeometry)
    {
        // convert the geometry to the same co-ordinate system if necessary
        if (clipGeometry != null && m_gridCellCollectionBuilder.getEnvelope() != null) {
            // The grid's coordinate system is known here only from a fixed envelope; otherwise
            // the clip geometry is used as given.
            clipGeometry = GeometryUtilities.convertIfNecessary(
                    clipGeometry, m_gridCellCollectionBuilder.getEnvelope().getSpatialInfo().getCoordSys());
        }
        m_clipGeometry = clipGeometry;
    }

    /**
     * Interpolate the grid.
     * @return a non-null instance.
     */
    @Override
    public Grid createGrid()
    {
        // A fresh collection is built on every call, so table changes appear in each new grid.
        m_gridCells = m_gridCellCollectionBuilder.build();
        // create a buffer to hold that grid.
        int width = m_gridCells.getWidth();
        int height = m_gridCells.getHeight();
        Area clipArea;
        if (m_clipGeometry == null) {
            clipArea = null;
        } else {
            MapView mapView = new MapView(m_gridCells.getBounds(), new PaperDimension(width, height, PaperUnit.PIXEL));
            IDirectPositionMutator directPositionMutator = new PixelMutatorFactory(mapView).createDirectPositionMutator(m_clipGeometry.getSpatialInfo());
            clipArea = new Area(new WrappedShapeFactory().toShape(m_clipGeometry, directPositionMutator));
        }
        // NaN marks a cell that has no value yet; cells that are still NaN after interpolation
        // stay without data.
        double[] values = new double[width * height];
        Arrays.fill(values, Double.NaN);
        DataBufferDouble dataBuffer = new DataBufferDouble(values, values.length);
        for (GridCell gridCell : m_gridCells) {
            int index = gridCell.getRow() * width + gridCell.getCol();
            // Known cells outside the clip area are left as NaN.
            if (clipArea != null && !clipArea.contains(gridCell.getCol(), gridCell.getRow())) {
                continue;
            }
            dataBuffer.setElemDouble(index, gridCell.getValue().getDouble());
        }
        // interpolate the values based on neighbouring values.
        // All values at this point are in pixel space.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int y = 0; y < height; y++) {
            int rowIndex = y * width;
            for (int x = 0; x < width; x++) {
                if (clipArea != null && !clipArea.contains(x, y)) {
                    continue;
                }
                int index = rowIndex + x;
                // Cells already holding an aggregated value are kept as they are and are not
                // interpolated; they count in the min and max all the same.
                if (!Double.isNaN(dataBuffer.getElemDouble(index))) {
                    min = Math.min(min, dataBuffer.getElemDouble(index));
                    max = Math.max(max, dataBuffer.getElemDouble(index));
                    continue;
                }
                List<GridCellWithDistance> nearest = findNearest(x, y);
                if (nearest.isEmpty()) {
                    continue;
                }
                double sumOfValueOverDistance = 0;
                double sumOfInverseDistance = 0;

                for (GridCellWithDistance gridCellWithDistance : nearest) {
                    double distanceSquared = gridCellWithDistance.getDistanceSquared();
                    double gridValue = gridCellWithDistance.getValue();
                    // We calculated distance squared so if we want to use an exponent of 2
                    // then we can use that result directly and save the expensive pow call.
                    double denom = (m_exponent == 2) ? distanceSquared : Math.pow(distanceSquared, m_exponent / 2.0);
                    sumOfValueOverDistance += gridValue / denom;
                    sumOfInverseDistance += (1 / denom);
                }
                // A weighted mean: for neighbours with value 10 at distance 1 and value 20 at
                // distance 2, and an exponent of 2, the result is (10 + 5) / (1 + 0.25) = 12.
                double value = sumOfValueOverDistance / sumOfInverseDistance;
                dataBuffer.setElemDouble(index, value);
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        Histogram histogram = populateHistogram(min, max, height, dataBuffer);
        return new Grid(
                m_gridCells.getBounds(),
                new Dimension(m_gridCells.getWidth(), m_gridCells.getHeight()),
                dataBuffer,
                histogram
        );
    }

    /**
     * Find the nearest grid cell values.
     * @param x the grid column
     * @param y the grid row
     * @return a sorted list (sorted by distance) of the values.
     */
    private List<GridCellWithDistance> findNearest(int x, int y)
    {
        List<GridCellWithDistance> result = new ArrayList<GridCellWithDistance>();
        for (GridCell cell : m_gridCells) {
            int dx = x - cell.getCol();
            int dy = y - cell.getRow();
            // Every known cell is scanned for each empty cell, so the cost grows with grid area
            // times the number of known cells.
            double distanceSquared = dx * dx + dy * dy;
            if (distanceSquared <= m_searchRadiusSquared) {
                IAttributeValue cellValue = cell.getValue();
                if (!cellValue.isNull()) {
                    result.add(new GridCellWithDistance(cellValue.getDouble(), distanceSquared));
                }
            }
        }
        Collections.sort(result);
        // The view is cut to at most maxPoints entries, the nearest after sorting.
        return result.subList(0, (result.size() > m_maxPoints) ? m_maxPoints : result.size());
    }

    /**
     * Create the initial histogram for the given values.
     */
    private Histogram populateHistogram(double min, double max, int numberOfRows, DataBufferDouble gridCells)
    {
        int increment;
        if (numberOfRows > LIMIT) {
            // Example: 3000 rows gives a stride of 2, so every second element of the buffer is
            // sampled.
            increment = numberOfRows / LIMIT;
        } else {
            increment = 1;
        }

        Histogram result = new Histogram(min, max);

        int len = gridCells.getSize();
        for (int i = 0; i < len; i += increment) {
            double value = gridCells.getElemDouble(i);
            if (!Double.isNaN(value)) {
                result.add(value);
            }
        }
        return result;
    }
}
