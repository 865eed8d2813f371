/*
 * Renders small themed layers to an image and checks pixel colours, and checks how themes are
 * built. threeSquares gives three grey squares side by side, with Names b, a, b and Values 10, 50,
 * 90. render puts one layer in a map, draws it on a canvas over the fixture view and returns the
 * image, and rgb reads a pixel without alpha. Pixels at y 85 fall inside the squares' rows 70 to
 * 100; x 15, 50 and 85 sample the left, middle and right squares.
 */
package com.zalberio.midev.mapping.thematics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.Map;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.rendering.BufferedImageMapCanvas;
import com.zalberio.midev.mapping.rendering.Renderer;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ThematicsTest
{
    private static Table threeSquares()
    {
        // The two "b" squares sit at the ends and hold the extreme values, so the name theme and
        // the value themes group them differently.
        return new MapFixture()
                .add(MapFixture.square(0, 0, 30, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "b", 10)
                .add(MapFixture.square(35, 0, 65, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "a", 50)
                .add(MapFixture.square(70, 0, 100, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "b", 90)
                .table();
    }

    private static BufferedImage render(FeatureLayer layer)
    {
        IMap map = new Map();
        map.getLayers().add(layer);
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);
        return canvas.getBufferedImage();
    }

    private static int rgb(BufferedImage image, int x, int y)
    {
        return image.getRGB(x, y) & 0xffffff;
    }

    @Test
    void rangeThemeSpreadsFromStartToEndColourOverEqualRanges()
    {
        Table table = threeSquares();
        // Three styles spread from blue to red over three equal ranges of Value, which runs from
        // 10 to 90.
        MXTStyleSpreader spreader = new MXTStyleSpreader(3);
        spreader.setAreaStartColor(Color.BLUE);
        spreader.setAreaEndColor(Color.RED);
        RangeTheme theme = new RangeTheme("value", new EqualRangesBuilder(table, "Value", 3), spreader, 3);
        // The bins exist right after construction, before anything is rendered.
        assertEquals(3, theme.getRangeStyleBinList().size());

        FeatureLayer layer = new FeatureLayer(table);
        layer.getFeatureStyleModifierList().add("theme", theme);
        BufferedImage image = render(layer);

        // Value 10 falls in the lowest range and takes the start colour; value 90 falls in the
        // highest and takes the end colour.
        assertEquals(0x0000ff, rgb(image, 15, 85));
        assertEquals(0xff0000, rgb(image, 85, 85));
        int middle = rgb(image, 50, 85);
        // The middle square must be neither end colour nor the unthemed grey 0x808080, which shows
        // it got a colour between them; the hex goes into the failure message.
        assertEquals(true, middle != 0x0000ff && middle != 0xff0000 && middle != 0x808080, Integer.toHexString(middle));
    }

    @Test
    void rangeThemeExpressionMayNameTheGeometryByItsPseudocolumn()
    {
        // "Object" stands for the geometry column, here named Obj
        RangeTheme theme = new RangeTheme("area", new EqualRangesBuilder(threeSquares(), "MI_Area(Object, 'sq m', 'Cartesian')", 3),
                new MXTStyleSpreader(3), 3);
        // The expression text is rewritten so that Object becomes the actual geometry column name
        // Obj, with the rest kept as written.
        assertEquals("MI_Area(Obj, 'sq m', 'Cartesian')", theme.getExpressions().get(0).toString());
    }

    @Test
    void individualValueThemeGivesEachValueItsOwnStyleInValueOrder()
    {
        Table table = threeSquares();
        IndividualValueTheme theme = new IndividualValueTheme("name",
                new BinMapFactory<com.zalberio.midev.style.IStyle>(table, "Name", new DefaultIndividualStyleProvider()));
        FeatureLayer layer = new FeatureLayer(table);
        layer.getFeatureStyleModifierList().add("theme", theme);
        BufferedImage image = render(layer);

        // values in ascending order take the MIPro colours: "a" red, "b" green
        assertEquals(0xff0000, rgb(image, 50, 85));
        assertEquals(0x00ff00, rgb(image, 15, 85));
        assertEquals(0x00ff00, rgb(image, 85, 85));
    }

    @Test
    void dotDensityThemeDrawsMoreDotsForALargerValueInsideItsRegion()
    {
        FeatureLayer layer = new FeatureLayer(threeSquares());
        // The cast on null picks the constructor overload that takes a LegendRowOverride.
        layer.getFeatureStyleModifierList().add("dots", new DotDensityTheme("dots", "Value", 1, (LegendRowOverride) null));
        BufferedImage image = render(layer);

        // dots are symbols at points inside the squares (pixel rows 70 to 100), so they may reach a
        // few pixels past the edges
        int[] dark = new int[3];
        for (int y = 0; y < 100; y++)
        {
            for (int x = 0; x < 100; x++)
            {
                // The packed RGB is compared as one number, so this mostly tests that the red byte
                // is below 0x40.
                if (rgb(image, x, y) < 0x404040)
                {
                    // Any dark pixel above row 65 fails with its coordinates, as dots must stay
                    // near the squares' rows.
                    assertEquals(true, y >= 65, x + "," + y);
                    // x / 35 maps columns 0 to 34, 35 to 69 and 70 to 99 to the three squares, so
                    // a dot spilling over a boundary counts with its neighbour.
                    dark[x / 35]++;
                }
            }
        }
        // Counts must rise strictly with the values 10, 50 and 90, and the first must not be zero.
        assertEquals(true, 0 < dark[0] && dark[0] < dark[1] && dark[1] < dark[2], java.util.Arrays.toString(dark));
    }

    @Test
    void rangeThemeRestylesWhenTheBuilderGaveFewerRangesThanAsked()
    {
        EqualRangesBuilder builder = new EqualRangesBuilder(threeSquares(), "Value", 4);
        // of four equal ranges from 10 to 90 the second (30 to 50) holds no value and is left out
        builder.setAllowEmptyRanges(false);
        // Asked for four bins, the theme holds three because the empty range was dropped.
        RangeTheme theme = new RangeTheme("value", builder, new MXTStyleSpreader(4), 4);
        assertEquals(3, theme.getRangeStyleBinList().size());

        // Recomputing with a four-style spreader over only three bins must still give the last bin
        // a style rather than leave it null.
        theme.recomputeStyles();

        assertEquals(true, theme.getRangeStyleBinList().get(2).getStyle() != null);
    }

    @Test
    void individualValueThemeWithoutAnInitialMapBuildsItOnFirstLookup()
    {
        Table table = threeSquares();
        IndividualValueTheme theme = new IndividualValueTheme("name",
                new BinMapFactory<com.zalberio.midev.style.IStyle>(table, "Name", new DefaultIndividualStyleProvider()), null);
        FeatureLayer layer = new FeatureLayer(table);
        layer.getFeatureStyleModifierList().add("theme", theme);

        assertEquals(0xff0000, rgb(render(layer), 50, 85));
    }
}
