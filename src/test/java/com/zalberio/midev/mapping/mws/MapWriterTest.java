/*
 * Round-trips maps through the workspace XML writer and reader. writeAndRead wires one MapWriter
 * from shared parts: one XML writer over a byte buffer, ID and name generators, common, style and
 * table writers, and a writer per layer kind. It writes the map with the fixture view and parses
 * the UTF-8 text back with MapReader against the same data source definitions. Most tests build
 * one layer of a different kind, send it through that helper and check the fields that must
 * survive. The last test drives MapLegendReader directly on hand-written XML to see where it
 * leaves the reader.
 */
package com.zalberio.midev.mapping.mws;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.Map;
import com.zalberio.midev.mapping.MapAndView;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.labeling.FeatureLabelInfoBuilder;
import com.zalberio.midev.mapping.labeling.FeatureLabelSource;
import com.zalberio.midev.mapping.labeling.LabelLayer;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.linechart.LineChartLayer;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.mapping.layers.linelinkage.LineLinkageLayer;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.mapping.thematics.DefaultIndividualStyleProvider;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.mapping.thematics.MXTStyleSpreader;
import com.zalberio.midev.mapping.thematics.RangeTheme;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.DataSourceDefinitionEx;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.mws.TableWriter;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MapWriterTest
{
    /** Writes the map with the fixture view and reads it back, the table named "squares". */
    private static IMapAndView writeAndRead(IMap map, ITable table)
    {
        // The fixture view supplies the zoom and centre that the first test expects back, a 100 m
        // zoom and a centre y of 50.
        MapView view = MapFixture.view();
        // One definition ties the name "squares" and the id "ds1" to the table, and the same set
        // goes to TableWriter and to MapReader so the written reference resolves back to this
        // table.
        DataSourceDefinitionSet definitions = new DataSourceDefinitionSet(
                List.of(new DataSourceDefinitionEx("squares", table, null, "ds1")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every part writer shares this one XML writer, so their output lands in a single document
        // in the order the writers run.
        IXmlWriter w = new XmlWriterImpl(out);
        // Both generators are single instances handed to every layer writer, so all writers draw
        // ids and names from the same two sequences.
        IDGenerator ids = new IDGenerator("id");
        IDGenerator names = new IDGenerator("name");
        CommonWriter common = new CommonWriter(w);
        StyleWriter styles = new StyleWriter(w);
        TableWriter tables = new TableWriter(w, definitions);
        new MapWriter(w, ids, names, common, styles,
                new FeatureLayerWriter(w, ids, names, common, styles, tables),
                new LabelLayerWriter(w, ids, names, styles, tables),
                new ObjectThemeLayerWriter(w, ids, names, common, styles, tables),
                new LineLinkageLayerWriter(w, ids, names, common, styles, tables)).write(new MapAndView(map, view));
        // The buffer is turned into text only after close, once the writer has finished its
        // output.
        w.close();
        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8);

        // The result carries both the map and the view parsed back from the XML.
        return new MapReader(null, new TableDepot(), definitions).parseMapDefinition(XmlReaderUtilities.getReader(xml));
    }

    @Test
    void mapWithARangeThemedLayerIsWrittenAndReadBack()
    {
        // Two squares with values 10 and 90, the two ends of the ranges built below.
        ITable table = new MapFixture()
                .add(MapFixture.square(0, 0, 30, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "a", 10)
                .add(MapFixture.square(70, 0, 100, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "b", 90)
                .table();
        FeatureLayer layer = new FeatureLayer(table, "squares");
        layer.setDescription("Squares");
        // A spreader for 2 styles running from blue to red, one style per range.
        MXTStyleSpreader spreader = new MXTStyleSpreader(2);
        spreader.setAreaStartColor(Color.BLUE);
        spreader.setAreaEndColor(Color.RED);
        // Two equal ranges over Value; the read-back expects the second bin's upper bound to be
        // 90, the largest value in the table.
        layer.getFeatureStyleModifierList().add("byValue", new RangeTheme("by value", new EqualRangesBuilder(table, "Value", 2), spreader, 2));
        IMap map = new Map();
        map.setName("Squares map");
        map.getLayers().add(layer);

        IMapAndView read = writeAndRead(map, table);

        assertEquals("Squares map", read.getMap().getName());
        // Zoom is compared in metres and centre y against the fixture view, which shows that the
        // view is written and read along with the map.
        assertEquals(100, read.getView().getZoom().getValue(LinearUnit.METER), 1e-6);
        assertEquals(50, read.getView().getCenter().getY(), 1e-6);
        IFeatureLayer readLayer = (IFeatureLayer) read.getMap().getLayers().get(0);
        assertEquals("squares", readLayer.getLayerId());
        assertEquals("Squares", readLayer.getDescription());
        // The first modifier of the read layer is cast to RangeTheme, so the reader must rebuild
        // the same kind of theme, not a generic one.
        RangeTheme theme = (RangeTheme) readLayer.getFeatureStyleModifierList().get(0);
        assertEquals(2, theme.getRangeStyleBinList().size());
        assertEquals(90, theme.getRangeStyleBinList().get(1).getUpperBound().getDouble(), 1e-9);
        assertEquals("Value", theme.getRangesBuilder().getExpression());
        // a solid brush comes back in its bin's colour, not in the black start colour
        RangeTheme written = (RangeTheme) layer.getFeatureStyleModifierList().get(0);
        assertEquals(written.getRangeStyleBinList().get(0).getStyle(), theme.getRangeStyleBinList().get(0).getStyle());
    }

    @Test
    void lineChartLayerWithoutAPlotStyleIsReadBack()
    {
        // A single point feature with no style; the line chart, line linkage and label tests all
        // use this one-row table.
        ITable table = new MapFixture().add(MapFixture.point(50, 50), null, "p", 1).table();
        LineChartLayer layer = new LineChartLayer(table);
        // Categories are given as expressions, and the second, an arithmetic one, is expected back
        // word for word as "Value * 2".
        layer.getCategoryList().add("Value");
        layer.getCategoryList().add("Value * 2");
        IMap map = new Map();
        map.getLayers().add(layer);

        // No plot style is set on the layer before writing, so the write and read must both cope
        // with its absence.
        ILineChartLayer read = (ILineChartLayer) writeAndRead(map, table).getMap().getLayers().get(0);

        assertEquals(2, read.getCategoryList().size());
        assertEquals("Value * 2", read.getCategoryList().get(1).getExpression());
    }

    @Test
    void lineLinkageLayerWithoutPointStylesIsReadBackWithItsArrow()
    {
        ITable table = new MapFixture().add(MapFixture.point(50, 50), null, "p", 1).table();
        IMap map = new Map();
        // Both point-style arguments are null, as the test name says; the read-back checks the id
        // "links", the metric expression "Value" and the arrow flag set by true.
        map.getLayers().add(new LineLinkageLayer(table, table, null, null, "Name", "Name", "Name", "Value", true, "links"));

        ILineLinkageLayer read = (ILineLinkageLayer) writeAndRead(map, table).getMap().getLayers().get(0);

        assertEquals("links", read.getLayerId());
        assertEquals("Value", read.getMetricExpression());
        assertEquals(true, read.isDirectionArrowOn());
    }

    @Test
    void labelLayerIsReadBackWithBothLabelOffsets()
    {
        ITable table = new MapFixture().add(MapFixture.point(50, 50), null, "p", 1).table();
        FeatureLabelSource source = new FeatureLabelSource(table, new FeatureLabelInfoBuilder("Name", null));
        TextLabelProperties properties = new TextLabelProperties();
        // The two offsets use different paper units, points and pixels, so each conversion is
        // checked on the way back.
        properties.setXOffset(new PaperLength(2, PaperUnit.POINT));
        properties.setYOffset(new PaperLength(4, PaperUnit.PIXEL));
        source.setBaseProperties(properties);
        LabelLayer layer = new LabelLayer();
        layer.getLabelSources().add(source);
        IMap map = new Map();
        map.getLayers().add(layer);

        LabelLayer read = (LabelLayer) writeAndRead(map, table).getMap().getLayers().get(0);

        LabelProperties readProperties = ((FeatureLabelSource) read.getLabelSources().get(0)).getBaseProperties();
        // The x offset, already in points, is expected back unchanged.
        assertEquals(new PaperLength(2, PaperUnit.POINT), readProperties.getXOffset());
        // 4 pixels at 96 per inch are 3 points, the shared unit
        assertEquals(new PaperLength(3, PaperUnit.POINT), readProperties.getYOffset());
    }

    @Test
    void individualValueThemeWithABinForNullIsReadBack()
    {
        ITable table = new MapFixture().add(MapFixture.square(0, 0, 30, 30), null, "a", 10).table();
        // The map holds two bins: one for an AllType built with no value, the bin for null that
        // the test name refers to, and one for "a".
        AttributeMap<IStyle> bins = new AttributeMap<IStyle>();
        bins.put(new AllType(), StyleFactory.createAreaStyle(Color.GRAY, null, null));
        bins.put(new AllType("a"), StyleFactory.createAreaStyle(Color.RED, null, null));
        FeatureLayer layer = new FeatureLayer(table, "squares");
        // The prepared bins go in as the theme's third argument next to the factory over the Name
        // column.
        layer.getFeatureStyleModifierList().add("byName", new IndividualValueTheme("by name",
                new BinMapFactory<IStyle>(table, "Name", new DefaultIndividualStyleProvider()), bins));
        IMap map = new Map();
        map.getLayers().add(layer);

        IFeatureLayer read = (IFeatureLayer) writeAndRead(map, table).getMap().getLayers().get(0);

        // Both bins, including the one for null, must survive the round trip, giving a size of 2.
        assertEquals(2, ((IndividualValueTheme) read.getFeatureStyleModifierList().get(0)).getValueBinMap().size());
    }

    @Test
    void legendSetWithTwoLegendsIsReadToItsEnd()
    {
        String mxp = "http://www.zalberio.com/mxp";
        // Two legends in one set, followed by a sibling After element that marks where parsing
        // should stop.
        IXmlReader reader = XmlReaderUtilities.getReader("<Map xmlns=\"" + mxp + "\"><MapLegendSet>"
                + "<MapLegend><MapLegendTitle>one</MapLegendTitle></MapLegend>"
                + "<MapLegend><MapLegendTitle>two</MapLegendTitle></MapLegend>"
                + "</MapLegendSet><After/></Map>");
        // The reader is moved inside Map, so the next element is the legend set that
        // parseMapLegend consumes.
        reader.readStartElement("Map", mxp);

        MapLegendReader.getInstance().parseMapLegend(reader, Collections.emptyList());

        // Landing on After shows the parser consumed both legends and the closing set tag, not
        // just the first legend.
        assertEquals(true, reader.isStartElement("After", mxp));
    }
}
