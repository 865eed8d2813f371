/*
 * Checks the legends that LegendBuilder.buildLegends makes for a feature layer. Each test builds a
 * small table from MapFixture, or writes a raster or grid file into a JUnit temporary directory.
 * It attaches a theme where needed and asks for legends with 16 by 16 pixel swatches. It then
 * picks the legend it wants by title, type or position and compares each row's description, and in
 * two cases the colour at the centre of the row's swatch image.
 */
package com.zalberio.midev.mapping.legend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.mapping.thematics.DefaultIndividualStyleProvider;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegendBuilderTest
{
    @Test
    void individualValueThemeLegendHasARowWithASwatchPerValue()
    {
        // Two grey squares whose Name values are "b" then "a", so the legend order can be told
        // apart from the order the rows were added.
        Table table = new MapFixture()
                .add(MapFixture.square(0, 0, 30, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "b", 1)
                .add(MapFixture.square(40, 0, 70, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "a", 2)
                .table();
        FeatureLayer layer = new FeatureLayer(table);
        layer.setDescription("squares");
        // The theme bins the Name column through the default individual style provider, and its
        // title "by name" is how the loop below finds its legend among all those returned.
        layer.getFeatureStyleModifierList().add("theme", new IndividualValueTheme("by name",
                new BinMapFactory<IStyle>(table, "Name", new DefaultIndividualStyleProvider())));

        // The 16 by 16 pixel paper dimension sets the swatch size, which is why pixel (8, 8) is
        // read below as the swatch centre.
        List<LegendData> legends = LegendBuilder.buildLegends(layer, new PaperDimension(16, 16, PaperUnit.PIXEL));

        // If no legend carries the title, theme stays null and the loop over its rows fails the
        // test with a NullPointerException.
        LegendData theme = null;
        for (LegendData legend : legends)
        {
            if ("by name".equals(legend.getTitle()))
            {
                theme = legend;
            }
        }
        List<String> rows = new ArrayList<String>();
        List<Integer> centres = new ArrayList<Integer>();
        for (LegendRow row : theme)
        {
            rows.add(row.getDescription());
            // Masking with 0xffffff drops the alpha byte, so only the RGB of the swatch centre is
            // compared.
            centres.add(((BufferedImage) row.getImage()).getRGB(8, 8) & 0xffffff);
        }
        // Rows are expected in ascending value order, "a" before "b", not in the order the
        // features were added.
        assertEquals(List.of("a", "b"), rows);
        // The first value's swatch is expected pure red and the second pure green, the same
        // colours ThematicsTest expects when rendering with this provider.
        assertEquals(List.of(0xff0000, 0x00ff00), centres);
    }

    @Test
    void dotDensityLegendTellsTheValuePerDotLastSet()
    {
        Table table = new MapFixture()
                .add(MapFixture.square(0, 0, 30, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "a", 50)
                .table();
        FeatureLayer layer = new FeatureLayer(table);
        // setValuePerDot(5) is called after construction, and the expected text "1 dot = 5" shows
        // that the legend reports that last setting.
        DotDensityTheme theme = new DotDensityTheme("dots", "Value", 1, (LegendRowOverride) null);
        theme.setValuePerDot(5);
        layer.getFeatureStyleModifierList().add("dots", theme);

        List<LegendData> legends = LegendBuilder.buildLegends(layer, new PaperDimension(16, 16, PaperUnit.PIXEL));

        String description = null;
        for (LegendData legend : legends)
        {
            // The dot density legend is picked by its LegendType rather than its title, and only
            // its first row is read.
            if (legend.getType() == LegendType.DOT_DENSITY_THEME)
            {
                description = legend.iterator().next().getDescription();
            }
        }
        assertEquals("1 dot = 5", description);
    }

    @Test
    void rasterTableLegendHasTheRasterRow(@TempDir Path dir) throws Exception
    {
        // A blank 4 by 2 pixel PNG is enough, as only the legend row's description is checked.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("photo.png").toFile());
        Path tab = dir.resolve("photo.tab");
        // The TAB text names the PNG as a raster and pairs three map points with the image corners
        // (0,0), (4,0) and (4,2), in a non-earth system in metres; it is plain ASCII, so
        // ISO-8859-1 bytes read the same under the declared charset.
        Files.write(tab, ("!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n  File \"photo.png\"\n"
                + "  Type \"RASTER\"\n  (20,60) (0,0) Label \"1\",\n  (60,60) (4,0) Label \"2\",\n  (60,40) (4,2) Label \"3\"\n"
                + "  CoordSys NonEarth Units \"m\"\n  Units \"m\"\n").getBytes(StandardCharsets.ISO_8859_1));
        FeatureLayer layer = new FeatureLayer(new Table(NativeDataProvider.getInstance().openTable(tab.toFile(), false)));

        List<LegendData> legends = LegendBuilder.buildLegends(layer, new PaperDimension(16, 16, PaperUnit.PIXEL));

        // The first legend of a raster layer is expected to have "Raster" as the description of
        // its first row.
        assertEquals("Raster", legends.get(0).iterator().next().getDescription());
    }

    /** A grid TAB layer's legend has a row for each inflection of the grid, in its colour. */
    @Test
    void gridTableLegendHasARowPerInflection(@TempDir Path dir) throws Exception
    {
        FeatureLayer layer = new FeatureLayer(MapFixture.gridTable(dir));

        // The grid layer is expected to yield its GRID legend first, so index 0 is taken without
        // searching.
        LegendData legend = LegendBuilder.buildLegends(layer, new PaperDimension(16, 16, PaperUnit.PIXEL)).get(0);

        assertEquals(LegendType.GRID, legend.getType());
        List<String> rows = new ArrayList<String>();
        for (LegendRow row : legend)
        {
            // Each row becomes its description plus the full ARGB hex of the swatch centre, alpha
            // included, which is why the expected strings start with ff.
            rows.add(row.getDescription() + " " + Integer.toHexString(((BufferedImage) row.getImage()).getRGB(8, 8)));
        }
        // The inflections at 0 and 20 are expected in that order, the first red and the second
        // blue.
        assertEquals(List.of("0.0 ffff0000", "20.0 ff0000ff"), rows);
    }
}
