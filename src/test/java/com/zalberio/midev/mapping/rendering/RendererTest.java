/*
 * Renders small maps onto the 100-pixel view from MapFixture, then checks single pixel colours to
 * confirm that layers, styles, symbols, charts, rasters and labels land where expected. Most tests
 * follow one path: features go into a MapFixture table, the table is wrapped in a layer, the layer
 * is added to a Map, Renderer draws the map into a BufferedImageMapCanvas, and rgb reads pixels
 * back. In these tests the y axis is flipped, so ground (x, y) appears at pixel (x, 100 - y). A
 * few tests skip the map and drive HalfPiePlot3D, TextLineBreaker or the canvas's raster drawing
 * directly.
 */
package com.zalberio.midev.mapping.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.GraduatedSymbolLayer;
import com.zalberio.midev.mapping.GroupLayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.LayerUtilities;
import com.zalberio.midev.mapping.Map;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.layers.linelinkage.LineLinkageLayer;
import com.zalberio.midev.mapping.layers.pie.PieChartType;
import com.zalberio.midev.mapping.layers.pie.PieLayer;
import com.zalberio.midev.mapping.layers.pie.WedgeRenderDirection;
import com.zalberio.midev.mapping.rendering.jfreechart.HalfPiePlot3D;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.mapping.thematics.FeatureStyleOverride;
import com.zalberio.midev.mapping.util.RenderUtilities;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.BitmapSymbol;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.LineStyle;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VectorSymbol;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RendererTest
{
    /**
     * Solid area fill whose border colour and border width are both null, so the expected pixel
     * colours are the fill colour alone.
     */
    static IStyle fill(Color color)
    {
        return StyleFactory.createAreaStyle(color, null, null);
    }

    /** A 10 pixel blue square symbol. */
    private static IStyle blueSquare()
    {
        VectorSymbol square = new VectorSymbol();
        // A unit square centred on the origin. setSize scales it, so the symbol reaches 5 pixels
        // either side of its point.
        square.setShape(new Rectangle2D.Double(-0.5, -0.5, 1, 1));
        square.setSize(new PaperLength(10, PaperUnit.PIXEL));
        square.setAreaStyle(StyleFactory.createAreaStyle(Color.BLUE, null, null));
        return new PointStyle(new ISymbol[] {square});
    }

    private static int rgb(BufferedImage image, int x, int y)
    {
        // Masks off the alpha byte so colours compare as 0xRRGGBB, whatever alpha the image type
        // carries.
        return image.getRGB(x, y) & 0xffffff;
    }

    /** A line style in interleave mode, one rendition per colour, each 2 pixels thinner than the one before. */
    private static CompositeStyle interleaved(Color... colours)
    {
        LineStyle lineStyle = new LineStyle();
        lineStyle.setDrawMode(ILineStyle.DrawMode.INTERLEAVE);
        for (int i = 0; i < colours.length; i++)
        {
            LineRendition rendition = new LineRendition();
            rendition.setStroke(colours[i]);
            // Widths are odd and shrink by 2. With two colours the first pass is 2*2+1 = 5 pixels
            // and the second 3; with four colours they are 9, 7, 5 and 3.
            rendition.setWidth(new PaperLength(2 * (colours.length - i) + 1, PaperUnit.PIXEL));
            lineStyle.add(rendition);
        }
        CompositeStyle style = new CompositeStyle();
        style.setLineStyle(lineStyle);
        return style;
    }

    /** A layer of one line across the middle of the view in the feature style given, under an override in the style given. */
    private static IMap interleavedLineUnderOverride(IStyle featureStyle, IStyle overrideStyle)
    {
        XYDirectPositionArray points = new XYDirectPositionArray(2);
        // A horizontal line at ground y 50, which is also pixel row 50, running across the whole
        // view.
        points.add(0, 50);
        points.add(100, 50);
        FeatureLayer layer = new FeatureLayer(new MapFixture().add(
                new MultiCurve(MapFixture.PLANE, new LineString(MapFixture.PLANE, points)), featureStyle, "l", 1).table());
        // Registers the override under key "o" in the layer's modifier list, so the renderer draws
        // its passes as well as the feature's own.
        layer.getFeatureStyleModifierList().add("o", new FeatureStyleOverride("o", overrideStyle));
        IMap map = new Map();
        map.getLayers().add(layer);
        return map;
    }

    @Test
    void memoryTableLayerOfAPolygonAndAPointIsDrawnOverTheBackground()
    {
        IMap map = new Map();
        map.getLayers().add(new FeatureLayer(new MapFixture()
                .add(MapFixture.square(10, 10, 50, 50), fill(Color.RED), "a", 1)
                .add(MapFixture.point(80, 80), blueSquare(), "b", 2)
                .table()));

        MapView view = MapFixture.view();
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(view);
        new Renderer(map).render(canvas);
        BufferedImage image = canvas.getBufferedImage();

        // A width of 100 shows that the canvas takes its size from the view.
        assertEquals(100, image.getWidth());
        // (30, 30) on the ground is pixel (30, 70): y runs down the image
        assertEquals(0xff0000, rgb(image, 30, 70));
        // The 10-pixel symbol at ground (80, 80) covers pixel (80, 20).
        assertEquals(0x0000ff, rgb(image, 80, 20));
        // Pixel (70, 70) is ground (70, 30), right of the square's 10..50 span, so the white
        // background shows through.
        assertEquals(0xffffff, rgb(image, 70, 70));
        // Pixel (30, 30) is ground (30, 70), above the square. It would be red if the y axis were
        // not flipped.
        assertEquals(0xffffff, rgb(image, 30, 30));
    }

    @Test
    void layerOfGeometriesIsDrawnWithTheStyleGiven()
    {
        IMap map = new Map();
        // createLayer builds a layer straight from a geometry list, a coordinate system and one
        // style, with no fixture table.
        map.getLayers().add(LayerUtilities.createLayer("l", List.of(MapFixture.square(10, 10, 50, 50)),
                MapFixture.PLANE.getCoordSys(), fill(Color.RED)));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 30, 70));
    }

    @Test
    void firstLayerIsOnTopAndRenderUtilitiesDrawsOnAGraphics()
    {
        IMap map = new Map();
        // Layers added first are drawn last: the green square, added first, must show over the red
        // square that fills the view.
        map.getLayers().add(new FeatureLayer(new MapFixture().add(MapFixture.square(40, 40, 60, 60), fill(Color.GREEN), "top", 1).table()));
        map.getLayers().add(new FeatureLayer(new MapFixture().add(MapFixture.square(0, 0, 100, 100), fill(Color.RED), "under", 1).table()));

        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        // RenderUtilities draws onto a plain Graphics2D instead of a map canvas. rgb strips the
        // alpha of this ARGB image.
        RenderUtilities.render(map, MapFixture.view(), g2);
        g2.dispose();

        assertEquals(0x00ff00, rgb(image, 50, 50));
        assertEquals(0xff0000, rgb(image, 10, 10));
    }

    @Test
    void aPolygonFarBeyondTheViewIsClippedAndStillFillsIt()
    {
        IMap map = new Map();
        // The corners at ±1e7 lie far outside the 0..100 view, and the lower edge at ground y 50
        // falls on pixel row 50. Rows above that edge must be red and rows below it white: (98,
        // 48) is ground y 52, while (50, 60) is ground y 40.
        map.getLayers().add(new FeatureLayer(new MapFixture().add(MapFixture.square(-1e7, 50, 1e7, 1e7), fill(Color.RED), "huge", 1).table()));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 1, 1));
        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 98, 48));
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 60));
    }

    @Test
    void hiddenLayersInAGroupAreSkippedAndAMapCopyHasItsOwnLayers()
    {
        IMap map = new Map();
        FeatureLayer hidden = new FeatureLayer(new MapFixture().add(MapFixture.square(0, 0, 100, 100), fill(Color.RED), "x", 1).table());
        // Only the child inside the group is made unrenderable. The group itself stays renderable,
        // so the check has to reach the child.
        hidden.setRenderable(false);
        GroupLayer group = new GroupLayer();
        group.add(hidden);
        map.getLayers().add(group);
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 50));

        // The copy is expected to hold its own layer list. Adding a group to the copy leaves the
        // source with one layer, yet looking up the hidden layer's id in the copy still finds it.
        IMap copy = map.getCopy();
        copy.getLayers().add(new GroupLayer());
        assertEquals(1, map.getLayers().size());
        assertEquals(2, copy.getLayers().size());
        assertEquals(hidden.getLayerId(), copy.getLayers().get(hidden.getLayerId()).getLayerId());
    }

    @Test
    void pieOfComputedCategoriesIsDrawnAtThePoint()
    {
        PieLayer pie = new PieLayer(new MapFixture().add(MapFixture.point(50, 50), null, "p", 1).table());
        // Categories are expressions. "Value * 3" is always three times "Value", so the wedges
        // split 1 to 3 whatever the feature's value.
        pie.getCategoryList().add("Value");
        pie.getCategoryList().add("Value * 3");
        IMap map = new Map();
        map.getLayers().add(pie);
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        // a quarter and three quarters of a 24 pixel pie, in two colours, around pixel (50, 50)
        Set<Integer> colours = new HashSet<Integer>();
        // Samples every 4 pixels, down column 50 and along row 50 from x 40 to 60. Both lines
        // cross both wedges. The white background is removed afterwards, so exactly two colours
        // should remain.
        for (int y = 40; y <= 60; y += 4)
        {
            colours.add(rgb(canvas.getBufferedImage(), 50, y));
            colours.add(rgb(canvas.getBufferedImage(), 40 + (y - 40), 50));
        }
        colours.remove(0xffffff);
        assertEquals(2, colours.size(), colours.toString());
        // Pixel (50, 20) is 30 pixels above the centre, well beyond the 12-pixel radius.
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 20));
    }

    @Test
    void graduatedSymbolIsDrawnAtThePoint()
    {
        // The size comes from the "Value" expression. The blue square set as the positive symbol
        // must cover the point's pixel.
        GraduatedSymbolLayer layer = new GraduatedSymbolLayer(new MapFixture().add(MapFixture.point(50, 50), null, "p", 4).table(), null, "Value");
        layer.setPositiveSymbol(blueSquare());
        IMap map = new Map();
        map.getLayers().add(layer);
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0x0000ff, rgb(canvas.getBufferedImage(), 50, 50));
    }

    @Test
    void bottomAlignedHalf3DPieLiesAboveItsPointEitherWay()
    {
        PieLayer pie = new PieLayer(new MapFixture().add(MapFixture.point(50, 50), null, "p", 1).table());
        pie.getCategoryList().add("Value");
        pie.setChartType(PieChartType.HALF);
        pie.setChartEffectType(ChartEffectType.AS3D);
        pie.setVerticalAlignment(VerticalAlignment.BOTTOM);
        IMap map = new Map();
        map.getLayers().add(pie);
        // For every wedge direction, pixel (50, 42), 8 above the point, must be coloured and pixel
        // (50, 58), 8 below it, must stay white.
        for (WedgeRenderDirection direction : WedgeRenderDirection.values())
        {
            pie.setWedgeRenderDirection(direction);
            // The layer is reused, but each direction gets a fresh canvas so that an earlier
            // drawing cannot hide a failure.
            BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
            new Renderer(map).render(canvas);

            assertNotEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 42), direction.name());
            assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 58), direction.name());
        }
    }

    /** A chart of a half 3D pie is told of no change when it is only drawn, so a chart panel does not draw it again. */
    @Test
    void drawingAChartOfAHalf3DPieChangesNothing()
    {
        DefaultPieDataset dataset = new DefaultPieDataset();
        dataset.setValue("a", 1);
        HalfPiePlot3D plot = new HalfPiePlot3D();
        plot.setDataset(dataset);
        JFreeChart chart = new JFreeChart(plot);
        List<ChartChangeEvent> events = new ArrayList<>();
        // Collects every ChartChangeEvent raised while drawing. An empty list afterwards means
        // drawing fired none.
        chart.addChangeListener(events::add);
        Graphics2D g2 = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
        chart.draw(g2, new Rectangle2D.Double(0, 0, 100, 100));
        g2.dispose();

        assertEquals(List.of(), events);
    }

    /** A half 3D pie labels only its own sections, each with its share of the whole pie. */
    @Test
    void aHalf3DPieLabelsItsOwnSectionsOnly()
    {
        DefaultPieDataset dataset = new DefaultPieDataset();
        dataset.setValue("a", 1);
        // Values 1 and 3 make shares of 25% and 75% of the whole.
        dataset.setValue("b", 3);
        HalfPiePlot3D plot = new HalfPiePlot3D();
        plot.setDataset(dataset);
        List<String> labels = new ArrayList<>();
        // In "{0} {2}", {0} is the section key and {2} its percentage. The subclass records each
        // label the plot asks for.
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} {2}", Locale.ENGLISH)
        {
            @Override
            public String generateSectionLabel(PieDataset pieDataset, Comparable key)
            {
                String label = super.generateSectionLabel(pieDataset, key);
                labels.add(label);
                return label;
            }
        });
        Graphics2D g2 = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics();
        // The plot is drawn without a chart, with null anchor, parent state and rendering info;
        // only the recorded labels are checked.
        plot.draw(g2, new Rectangle2D.Double(0, 0, 200, 200), null, null, null);
        g2.dispose();

        // The labels are compared as a set, so a label that is asked for more than once still
        // counts as one.
        assertEquals(Set.of("a 25%", "b 75%"), new HashSet<>(labels));
    }

    /** A 20 pixel square symbol with a 6 pixel border shows the whole border on its left and right as on its top and bottom. */
    @Test
    void borderOfAVectorSymbolIsDrawnOnEverySide()
    {
        VectorSymbol square = new VectorSymbol();
        square.setShape(new Rectangle2D.Double(-0.5, -0.5, 1, 1));
        square.setSize(new PaperLength(20, PaperUnit.PIXEL));
        // The 20-pixel square spans pixels 40..60 around (50, 50). Pixels 8 from the centre, at 42
        // and 58, lie 2 inside the edge and so fall within the 6-pixel black border.
        square.setAreaStyle(StyleFactory.createAreaStyle(Color.BLUE, Color.BLACK, new PaperLength(6, PaperUnit.PIXEL)));
        IMap map = new Map();
        map.getLayers().add(LayerUtilities.createLayer("l", List.of(MapFixture.point(50, 50)),
                MapFixture.PLANE.getCoordSys(), new PointStyle(new ISymbol[] {square})));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0x000000, rgb(canvas.getBufferedImage(), 50, 42));
        assertEquals(0x000000, rgb(canvas.getBufferedImage(), 42, 50));
        assertEquals(0x000000, rgb(canvas.getBufferedImage(), 58, 50));
    }

    /** A red bitmap symbol scaled from 4 to 20 pixels stays red up to its edges. */
    @Test
    void scaledBitmapSymbolKeepsTheEdgeColour(@TempDir Path dir) throws IOException
    {
        // A 4 x 4 all-red PNG is written to the temporary folder so that BitmapSymbol can load it
        // by URI.
        BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 4, 4);
        File file = dir.resolve("red.png").toFile();
        ImageIO.write(png, "png", file);
        BitmapSymbol symbol = new BitmapSymbol();
        symbol.setURI(file.toURI());
        // A height of 20 in PIXEL units scales the 4-pixel image 5 times. It then covers pixels
        // 40..59 around the point (50, 50).
        symbol.setHeight(20);
        symbol.setUnit(PaperUnit.PIXEL);
        IMap map = new Map();
        map.getLayers().add(LayerUtilities.createLayer("l", List.of(MapFixture.point(50, 50)),
                MapFixture.PLANE.getCoordSys(), new PointStyle(new ISymbol[] {symbol})));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 40, 40));
        // Pixel 59 is the last pixel covered, so it checks that the far edge keeps the image's
        // colour.
        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 59, 59));
    }

    /** A 2 x 2 raster, red left column and blue right, registered over the view draws both columns. */
    @Test
    void rasterIsDrawnToItsLastColumn(@TempDir Path dir) throws IOException
    {
        BufferedImage png = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 2; y++)
        {
            png.setRGB(0, y, 0xff0000);
            png.setRGB(1, y, 0x0000ff);
        }
        File file = dir.resolve("raster.png").toFile();
        ImageIO.write(png, "png", file);
        // Pairs ground positions with image pixels. Ground (0, 100) is pixel (0, 0), ground (100,
        // 100) is pixel (2, 0) and ground (0, 0) is pixel (0, 2), so each image pixel spans 50
        // ground units and image y runs downward.
        RasterRegistrationInfo registration = new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 100), new DirectPosition(100, 100), new DirectPosition(0, 0)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(2, 0), new DirectPosition(0, 2)));

        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        // The canvas draws the raster directly, with no map, after being given an empty
        // CompositeStyle.
        canvas.setStyle(new CompositeStyle());
        canvas.drawRaster(RasterDatasetFactory.getInstance(MapFixture.PLANE.getCoordSys(), registration, file, null));

        // Pixel (25, 75) falls in the red left column and pixel (75, 25) in the blue right column,
        // so the last column must be drawn as well as the first.
        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 25, 75));
        assertEquals(0x0000ff, rgb(canvas.getBufferedImage(), 75, 25));
    }

    /** A raster TAB layer, red left pixel and blue right, registered over the lower half of the view, is drawn there. */
    @Test
    void rasterTabLayerIsDrawnWhereItIsRegistered(@TempDir Path dir) throws IOException
    {
        BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, 0xff0000);
        png.setRGB(1, 0, 0x0000ff);
        ImageIO.write(png, "png", dir.resolve("photo.png").toFile());
        Path tab = dir.resolve("photo.tab");
        // The TAB pairs ground (0,50) with pixel (0,0), ground (100,50) with (2,0) and ground
        // (0,0) with (0,1). The single row of pixels therefore covers ground y 0..50, which is the
        // lower half of the view.
        Files.write(tab, ("!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n  File \"photo.png\"\n"
                + "  Type \"RASTER\"\n  (0,50) (0,0) Label \"Pt 1\",\n  (100,50) (2,0) Label \"Pt 2\",\n"
                + "  (0,0) (0,1) Label \"Pt 3\"\n  CoordSys NonEarth Units \"m\"\n").getBytes(StandardCharsets.ISO_8859_1));
        IMap map = new Map();
        // The raster table is rendered through an ordinary FeatureLayer, like any vector table.
        map.getLayers().add(new FeatureLayer(new Table(NativeDataProvider.getInstance().openTable(tab.toFile(), false))));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0xff0000, rgb(canvas.getBufferedImage(), 25, 75));
        assertEquals(0x0000ff, rgb(canvas.getBufferedImage(), 75, 75));
        // Pixel (50, 25) is ground y 75, above the registered area, so it stays white.
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 25));
    }

    /** A grid TAB layer over the view: its cells are drawn in their ramp colours, its null cell is left empty. */
    @Test
    void gridTabLayerIsDrawnInItsRampColours(@TempDir Path dir) throws IOException
    {
        IMap map = new Map();
        // MapFixture.gridTable writes the grid TAB into the temporary folder. The expected colours
        // come from that grid's ramp.
        map.getLayers().add(new FeatureLayer(MapFixture.gridTable(dir)));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        assertEquals(0xf2000c, rgb(canvas.getBufferedImage(), 15, 25));
        assertEquals(0xb2004c, rgb(canvas.getBufferedImage(), 85, 75));
        // Pixel (15, 75) lies on the null cell, so the background must show.
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 15, 75));
    }

    /** The feature's own later interleaved pass is still drawn, after the override's. */
    @Test
    void interleavedPassesOfTheFeatureAreDrawnAfterThoseOfAnOverride()
    {
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        // The feature's passes are black (5 px) then yellow (3 px), and the override's are red (5
        // px) then green (3 px). Yellow at the line's centre means the feature's last pass is
        // drawn after all of the override's passes.
        new Renderer(interleavedLineUnderOverride(interleaved(Color.BLACK, Color.YELLOW), interleaved(Color.RED, Color.GREEN))).render(canvas);

        assertEquals(0xffff00, rgb(canvas.getBufferedImage(), 50, 50));
    }

    /** An override with more interleaved passes than twice the feature's is drawn to its last pass. */
    @Test
    void anOverrideWithManyMoreInterleavedPassesIsDrawn()
    {
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        // The override has four passes, 9, 7, 5 and 3 pixels wide, against the feature's two. Cyan
        // at the centre means its fourth pass, beyond twice the feature's count, is reached and
        // drawn last.
        new Renderer(interleavedLineUnderOverride(interleaved(Color.BLACK, Color.YELLOW),
                interleaved(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN))).render(canvas);

        assertEquals(0x00ffff, rgb(canvas.getBufferedImage(), 50, 50));
    }

    /** A label of two runs in one font, the first empty, is broken at a character limit. */
    @Test
    void textWhoseFirstRunIsEmptyIsBrokenAtACharacterLimit()
    {
        FontImpl font = new FontImpl();
        // The first run is empty and the second is "ab cd". With a limit of 3 characters the break
        // falls at the space, which leaves "cd" as the first run of the second line.
        StyledText[][] lines = new TextLineBreaker().breakString(new StyledText[] {
                new StyledText("", font, Locale.ENGLISH), new StyledText("ab cd", font, Locale.ENGLISH)}, 3, null, null);

        assertEquals(2, lines.length);
        assertEquals("cd", lines[1][0].getText());
    }

    @Test
    void lineLinkageLayerDrawsALineBetweenTheLinkedPoints()
    {
        // Each link row names a source point and a destination point by name, together with an
        // amount.
        FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition("Src", 5),
                AttributeDefinitionFactory.createStringAttributeDefinition("Dst", 5),
                AttributeDefinitionFactory.createDoubleAttributeDefinition("Amount")));
        Feature link = new Feature(metadata);
        link.setString("Src", "a");
        link.setString("Dst", "b");
        link.setDouble("Amount", 1);
        FeatureCollection links = new FeatureCollection("links", metadata);
        links.add(link);
        Table linkTable = new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(links)));
        IMap map = new Map();
        // Point "a" at (20, 50) and point "b" at (80, 50) are joined by the link row a to b. The
        // column arguments are the points' "Name" and the link table's "Src", "Dst" and "Amount".
        map.getLayers().add(new LineLinkageLayer(new MapFixture().add(MapFixture.point(20, 50), null, "a", 1)
                .add(MapFixture.point(80, 50), null, "b", 1).table(), linkTable, "Name", "Src", "Dst", "Amount"));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(MapFixture.view());
        new Renderer(map).render(canvas);

        // The black line runs along row 50 between x 20 and x 80. x 10 is before its start, and
        // row 45 is 5 pixels off the line.
        assertEquals(0x000000, rgb(canvas.getBufferedImage(), 50, 50));
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 10, 50));
        assertEquals(0xffffff, rgb(canvas.getBufferedImage(), 50, 45));
    }

    /** A line linkage layer given another geometry table names that table's geometry column. */
    @Test
    void lineLinkageLayerTakesTheGeometryColumnOfANewGeometryTable()
    {
        FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Location", MapFixture.PLANE),
                AttributeDefinitionFactory.createStringAttributeDefinition("Name", 5)));
        Table places = new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(new FeatureCollection("places", metadata))));
        Table table = new MapFixture().add(MapFixture.point(20, 50), null, "a", 1).table();
        // The fixture table serves as both the point table and the link table. setGeometryTable
        // then swaps in places, so the reference expression must follow to its "Location" column.
        LineLinkageLayer layer = new LineLinkageLayer(table, table, "Name", "Name", "Name", "Value");
        layer.setGeometryTable(places);

        assertEquals("Location", layer.getReferenceGeometryExpression());
    }
}
