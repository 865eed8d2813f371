package com.zalberio.midev.grid.idw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.grid.Grid;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.awt.Dimension;
import java.awt.image.DataBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class IDWInterpolatorTest {

    private static final SpatialInfo PLANE = SpatialInfo.create(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));

    /**
     * Points in a 10 x 10 m square gridded into 1 m cells: two points in one cell are averaged,
     * empty cells are weighted by inverse squared distance from the known cells within the
     * radius, and cells beyond it stay without a value.
     */
    @Test
    void interpolatesPointValuesIntoAGrid() {
        // The first two points share the top-left cell, so it holds (8 + 12) / 2 = 10. The third
        // point is two cells to the right.
        GridCellCollectionBuilder builder = builder(new double[][] {{0.5, 9.5, 8}, {0.7, 9.2, 12}, {2.5, 9.5, 20}});
        builder.setEnvelope(new Envelope(0, 0, 10, 10, PLANE));
        Grid grid = new IDWInterpolator(2, 3, 2, builder).createGrid();

        assertEquals(new Dimension(10, 10), grid.getDimension());
        DataBuffer cells = grid.getDataBuffer();
        // Cell indexes run row by row from the top-left: index 0 is the cell from x 0 to 1, y 9 to
        // 10.
        assertEquals(10.0, cells.getElemDouble(0), 1e-9);
        assertEquals(20.0, cells.getElemDouble(2), 1e-9);
        // Cell 1 is 1 cell from both known cells, so it gets equal weights: (10 + 20) / 2 = 15.
        assertEquals(15.0, cells.getElemDouble(1), 1e-9);
        // (0, 1): distance 1 from the 10 and sqrt 5 from the 20
        assertEquals((10 + 20 / 5.0) / (1 + 1 / 5.0), cells.getElemDouble(10), 1e-9);
        // Cell 99 is the bottom-right cell, beyond the reach of every known cell, so it stays NaN.
        assertTrue(Double.isNaN(cells.getElemDouble(99)));
    }

    /**
     * Without a fixed envelope the grid covers the points' bounds: the points on its left, right,
     * top and bottom edges fall in its edge cells.
     */
    @Test
    void pointsOnTheEdgesOfTheirBoundsFallInTheGrid() {
        Grid grid = new IDWInterpolator(2, 1, 2, builder(new double[][] {{0, 0, 10}, {10, 10, 20}, {5, 5, 15}})).createGrid();

        assertEquals(new Dimension(10, 10), grid.getDimension());
        DataBuffer cells = grid.getDataBuffer();
        // The point (0, 0) lands in the bottom row, first column: 9 x 10 + 0 = 90.
        assertEquals(10.0, cells.getElemDouble(90), 1e-9);
        // The point (10, 10) lies on the top and right edges, yet falls in cell 9, not in a column
        // 10 outside the grid.
        assertEquals(20.0, cells.getElemDouble(9), 1e-9);
        // The point (5, 5) is at row (10 - 5) / 1 = 5, column 5: index 55.
        assertEquals(15.0, cells.getElemDouble(55), 1e-9);
    }

    /**
     * A point in every cell: nothing is interpolated, and the grid's histogram spans the cell values.
     */
    @Test
    void theHistogramSpansTheCellsThatHoldPoints() {
        GridCellCollectionBuilder builder = builder(new double[][] {{0.5, 0.5, 10}, {1.5, 0.5, 20}});
        builder.setEnvelope(new Envelope(0, 0, 2, 1, PLANE));
        Grid grid = new IDWInterpolator(2, 1, 2, builder).createGrid();

        assertEquals(10.0, grid.getHistogram().getMin(), 1e-9);
        assertEquals(20.0, grid.getHistogram().getMax(), 1e-9);
        // Only the 2 cells holding points are counted.
        assertEquals(2, grid.getHistogram().size());
    }

    /**
     * A fixed envelope smaller than the data: the points beyond its left and right edges are left
     * out, so neither the last column nor a cell outside the grid takes their values.
     */
    @Test
    void pointsOutsideAFixedEnvelopeAreLeftOut() {
        GridCellCollectionBuilder builder = builder(new double[][] {{0.5, 0.5, 10}, {3.5, 0.5, 40}, {-1.5, 0.5, 50}});
        builder.setEnvelope(new Envelope(0, 0, 2, 1, PLANE));
        Grid grid = new IDWInterpolator(2, 1, 2, builder).createGrid();

        // Cell 1 is filled from cell 0 alone. The 40 at x 3.5 and the 50 at x -1.5 must not reach
        // it.
        assertEquals(10.0, grid.getDataBuffer().getElemDouble(1), 1e-9);
    }

    /**
     * A 1 m cell grid over a table of points (x, y, value) on a metre plane, cell values averaged.
     */
    private static GridCellCollectionBuilder builder(double[][] points) {
        FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", PLANE, true, false, null, null),
                AttributeDefinitionFactory.createDoubleAttributeDefinition("Value")));
        FeatureCollection features = new FeatureCollection("points", metadata);
        for (double[] point : points) {
            IFeature feature = new Feature(metadata);
            feature.setFeatureGeometry("Obj", new GeometryFactory(PLANE).newPoint(new DirectPosition(point[0], point[1])));
            feature.setDouble("Value", point[2]);
            features.add(feature);
        }
        Table table = new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(features)));
        // Builds 1 m cells from the "Obj" geometries, averaging the "Value" column within each
        // cell.
        return new GridCellCollectionBuilder(table, "Value", "Obj", new Length(1, LinearUnit.METER), new AvgAggregatorFactory());
    }
}
