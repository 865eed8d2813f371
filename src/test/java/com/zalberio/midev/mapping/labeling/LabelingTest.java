/*
 * Tests label text, priority and styling in two ways: reading labels through the label iterator,
 * and rendering them to an image to measure where red pixels land. Each label source takes a table
 * and an expression builder. Base properties set a red 12 point font so drawn text can be found,
 * and modifiers on the source's list change text or colour per feature. The fixture view maps one
 * metre to one pixel, so pixel bounds compare directly with map positions.
 */
package com.zalberio.midev.mapping.labeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.Map;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.labeling.thematics.LabelStyleOverride;
import com.zalberio.midev.mapping.labeling.thematics.MXTTextLabelPropertiesSpreader;
import com.zalberio.midev.mapping.labeling.thematics.RangeLabelTheme;
import com.zalberio.midev.mapping.rendering.BufferedImageMapCanvas;
import com.zalberio.midev.mapping.rendering.Renderer;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.TextStyle;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class LabelingTest
{
    /**
     * Returns new properties on each call, so a test may change them without affecting other
     * tests.
     */
    private static TextLabelProperties red()
    {
        FontImpl font = new FontImpl();
        font.setFamily("DejaVu Sans");
        font.setSize(new PaperLength(12, PaperUnit.POINT));
        font.setPaint(Color.RED);
        TextStyle style = new TextStyle();
        style.setFont(font);
        TextLabelProperties properties = new TextLabelProperties();
        properties.setStyle(style);
        return properties;
    }

    /** The bounds of the red pixels of the image, or null. */
    private static Rectangle redBounds(BufferedImage image)
    {
        Rectangle bounds = null;
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                int p = image.getRGB(x, y);
                // A pixel counts as red when it is not transparent, its red channel exceeds 200,
                // and green and blue are both below 80. Antialiased red edges pass, while black
                // text and the white background fail; for example 0xFFFF2020 passes.
                if ((p >>> 24) > 0 && ((p >> 16) & 0xff) > 200 && ((p >> 8) & 0xff) < 80 && (p & 0xff) < 80)
                {
                    if (bounds == null)
                    {
                        // The first match starts a 1 by 1 rectangle, and later matches grow it.
                        bounds = new Rectangle(x, y, 1, 1);
                    }
                    else
                    {
                        bounds.add(x, y);
                    }
                }
            }
        }
        // Null when no pixel matched, which the callers treat as nothing drawn.
        return bounds;
    }

    /** The bounds of the red pixels of a map of a label layer of the source. */
    private static Rectangle renderRed(FeatureLabelSource source)
    {
        // The source is placed alone in a label layer on a new map and drawn over the fixture
        // view's white background.
        LabelLayer layer = new LabelLayer();
        layer.getLabelSources().add(source);
        IMap map = new Map();
        map.getLayers().add(layer);
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);
        return redBounds(canvas.getBufferedImage());
    }

    @Test
    void featureLabelIsPlacedOnItsPointWithTheExpressionText()
    {
        Table table = new MapFixture().add(MapFixture.point(50, 50), null, "Hello", 1).table();
        // The label expression concatenates the Name value with an exclamation mark.
        FeatureLabelSource source = new FeatureLabelSource(table, new FeatureLabelInfoBuilder("Name + '!'", null));
        source.setBaseProperties(red());
        // The iterator is disposed once the single label has been read.
        ILabelInfoIterator labels = source.getLabels(MapFixture.view());
        ILabelInfo label = labels.next();
        labels.dispose();
        // The first text line carries the evaluated expression.
        assertEquals("Hello!", ((TextLabelInfo) label).getText()[0].getText());

        Rectangle text = renderRed(source);
        // The text must be at least 15 pixels wide and overlap the 40 by 40 box centred on the
        // point at 50, 50.
        assertTrue(text != null && text.width > 15 && text.intersects(new Rectangle(30, 30, 40, 40)), String.valueOf(text));
    }

    @Test
    void labelOverrideWithItsOwnExpressionChangesTheLabelText()
    {
        Table table = new MapFixture().add(MapFixture.point(50, 50), null, "Hello", 1).table();
        FeatureLabelSource source = new FeatureLabelSource(table, new FeatureLabelInfoBuilder("Name", null));
        source.setBaseProperties(red());
        TextLabelProperties override = new TextLabelProperties();
        // The override carries its own expression, which replaces the base expression Name for
        // matching features.
        override.setExpression("Name + '!'");
        source.getFeatureLabelModifierList().add("override", new LabelStyleOverride("override", override, null));
        ILabelInfoIterator labels = source.getLabels(MapFixture.view());
        ILabelInfo label = labels.next();
        labels.dispose();
        assertEquals("Hello!", ((TextLabelInfo) label).getText()[0].getText());
    }

    @Test
    void overlappingLabelsKeepTheOneOfHigherPriority()
    {
        Table table = new MapFixture()
                .add(MapFixture.point(50, 50), null, "low", 1)
                .add(MapFixture.point(51, 50), null, "high", 9)
                .table();
        // Each label's priority is taken from its Value column.
        FeatureLabelSource source = new FeatureLabelSource(table, new FeatureLabelInfoBuilder("Name", new LabelPriorityExpression("Value", null)));
        TextLabelProperties properties = red();
        // Overlap is disallowed, so only one of the two labels one metre apart can be drawn.
        properties.setAllowOverlap(false);
        source.setBaseProperties(properties);

        List<LabelPriority> priorities = new java.util.ArrayList<LabelPriority>();
        ILabelInfoIterator labels = source.getLabels(MapFixture.view());
        while (labels.hasNext())
        {
            priorities.add(labels.next().getPriority());
        }
        assertEquals(2, priorities.size());
        // The second label, with Value 9, ranks above the first, with Value 1, under the
        // comparator.
        assertTrue(LabelPriority.COMPARATOR.compare(priorities.get(1), priorities.get(0)) > 0);

        Rectangle text = renderRed(source);
        // only "high" is drawn: wider than one short word, narrower than both overlapping
        assertTrue(text != null && text.width < 40, String.valueOf(text));
    }

    @Test
    void rangeLabelThemeColoursEachLabelByItsValue()
    {
        Table table = new MapFixture()
                .add(MapFixture.point(10, 50), null, "low", 1)
                .add(MapFixture.point(60, 50), null, "high", 9)
                .table();
        FeatureLabelSource source = new FeatureLabelSource(table, new FeatureLabelInfoBuilder("Name", null));
        source.setBaseProperties(red());
        // two bins spread from black to red
        source.getFeatureLabelModifierList().add("byValue",
                new RangeLabelTheme("by value", new EqualRangesBuilder(table, "Value", 2), new MXTTextLabelPropertiesSpreader(2), 2));

        Rectangle text = renderRed(source);
        // Only the label at x 60 comes out red, so the red bounds start at 55 or beyond, and the
        // label at 10 takes the black end.
        assertTrue(text != null && text.x >= 55, String.valueOf(text));
    }

    @Test
    void rangeLabelThemeStylesTheBinsWhenTheBuilderGivesFewerRangesThanAsked()
    {
        Table table = new MapFixture()
                .add(MapFixture.point(10, 50), null, "low", 1)
                .add(MapFixture.point(30, 50), null, "mid", 2)
                .add(MapFixture.point(60, 50), null, "high", 10)
                .table();
        // Values 1, 2 and 10 give three equal ranges of width (10 − 1) / 3 = 3.
        EqualRangesBuilder builder = new EqualRangesBuilder(table, "Value", 3);
        // the middle of three equal ranges (4 to 7) holds no value and is left out
        builder.setAllowEmptyRanges(false);

        RangeLabelTheme theme = new RangeLabelTheme("by value", builder, new MXTTextLabelPropertiesSpreader(3), 3);

        // Two bins remain once the empty range is dropped.
        assertEquals(2, theme.getRangeLabelBinList().size());
        // The last remaining bin still gets a style even though the spreader was sized for three.
        assertNotNull(theme.getRangeLabelBinList().get(1).getStyle());
    }

    @Test
    void eachTextStylesProviderKeepsItsOwnBaseStyle()
    {
        TextStylesProvider first = new TextStylesProvider();
        first.setBaseStyle(red());
        TextLabelProperties blue = red();
        ((FontImpl) blue.getStyle().getFont()).setPaint(Color.BLUE);
        // A second provider gets a blue base style after the first was set to red.
        new TextStylesProvider().setBaseStyle(blue);

        TextLabelProperties next = (TextLabelProperties) first.next();

        // The first provider still yields red, so each provider holds its own base style rather
        // than sharing one.
        assertEquals(Color.RED, next.getStyle().getFont().getPaint());
    }
}
