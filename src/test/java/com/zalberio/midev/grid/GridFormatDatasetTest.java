/*
 * Tests drawing an in-memory 2 x 2 grid, once with a grid style and once without. A helper builds
 * the grid over a one-unit square and pairs it with red-to-blue inflections. The first test checks
 * the world-to-pixel transform and then samples one canvas pixel inside each grid cell. The second
 * shows that a null style falls back to the dataset's own inflections.
 */
package com.zalberio.midev.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.style.GridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferDouble;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GridFormatDatasetTest {

    /**
     * Value 10 lies halfway between 0 and 20. Halfway between 255 and 0 is 127.5, and the test
     * expects 127 for both red and blue.
     */
    private static final List<Inflection> RED_TO_BLUE = Arrays.asList(new Inflection(new InflectionValue(0), Color.RED),
            new Inflection(new InflectionValue(20), Color.BLUE));

    /**
     * An in-memory 2 x 2 grid (0 10 / null 20) over (100, 200)-(101, 201), the centre of its last
     * cell at pixel (1.5, 1.5), coloured from red at 0 to blue at 20, its null cell green, drawn
     * ten times larger.
     */
    @Test
    void drawsAnInMemoryGrid() {
        GridFormatDataset dataset = inMemoryGrid();

        // Each cell is 0.5 units wide. x: (100.75 - 100) / 0.5 = 1.5. y is counted down from the
        // top edge 201: (201 - 200.25) / 0.5 = 1.5.
        DirectPosition pixel = new DirectPosition(100.75, 200.25);
        // The same object is passed as source and destination, so the transform is done in place.
        dataset.transform(pixel, pixel);
        assertEquals(1.5, pixel.getX(), 1e-9);
        assertEquals(1.5, pixel.getY(), 1e-9);

        GridStyle style = new GridStyle();
        style.setInflectionList(RED_TO_BLUE);
        style.setNullColor(Color.GREEN);
        // With transparency off, the NaN cell is painted in the null colour instead of being left
        // clear.
        style.setNullTransparent(false);
        BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        // The 2 x 2 source cells map onto the 20 x 20 canvas, so each cell covers 10 x 10 pixels.
        // Values are row-major: top row 0 and 10, bottom row NaN and 20.
        dataset.render(g, new DoubleRect(0, 0, 2, 2), new DoubleRect(0, 0, 20, 20), style, RasterInterpolationMode.NEAREST);
        g.dispose();
        // Pixel (5, 5) is inside cell (0, 0), which holds value 0. Pixels (15, 5), (5, 15) and
        // (15, 15) fall in the cells holding 10, NaN and 20.
        assertEquals(Color.RED.getRGB(), canvas.getRGB(5, 5));
        assertEquals(new Color(127, 0, 127).getRGB(), canvas.getRGB(15, 5));
        assertEquals(Color.GREEN.getRGB(), canvas.getRGB(5, 15));
        assertEquals(Color.BLUE.getRGB(), canvas.getRGB(15, 15));
    }

    /**
     * Without a grid style the grid is coloured from the inflections given to the dataset.
     */
    @Test
    void drawsWithoutAGridStyle() {
        GridFormatDataset dataset = inMemoryGrid();

        BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        // With a null style, the colours come from the inflections the dataset was built with.
        dataset.render(g, new DoubleRect(0, 0, 2, 2), new DoubleRect(0, 0, 20, 20), null, RasterInterpolationMode.NEAREST);
        g.dispose();
        assertEquals(Color.RED.getRGB(), canvas.getRGB(5, 5));
        assertEquals(Color.BLUE.getRGB(), canvas.getRGB(15, 15));
    }

    /**
     * An in-memory 2 x 2 grid (0 10 / null 20) over (100, 200)-(101, 201), its inflections red at 0
     * to blue at 20.
     */
    private static GridFormatDataset inMemoryGrid() {
        // A non-earth coordinate system in metres, spanning one unit in x and one in y.
        Envelope bounds = new Envelope(100, 200, 101, 201, new SpatialInfo(
                CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\"")));
        // The NaN is the grid's null cell, bottom-left in row-major order.
        double[] values = {0, 10, Double.NaN, 20};
        // The histogram spans 0 to 20, the same range as the non-null values and the inflections.
        Grid grid = new Grid(bounds, new Dimension(2, 2), new DataBufferDouble(values, values.length), new Histogram(0, 20));
        return new GridFormatDataset(grid, RED_TO_BLUE);
    }
}
