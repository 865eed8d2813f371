package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.GraduatedSymbolLayer;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.layers.bar.BarChartType;
import com.zalberio.midev.mapping.layers.bar.BarLayer;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.linechart.LineChartLayer;
import com.zalberio.midev.mapping.layers.pie.IPieLayer;
import com.zalberio.midev.mapping.layers.pie.PieChartType;
import com.zalberio.midev.mapping.layers.pie.PieLayer;
import com.zalberio.midev.mapping.layers.pie.WedgeRenderDirection;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.mws.RepositoryResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deserializes object theme layers from xml
 *
 */
public final class ObjectThemeLayerReader {
    // Namespace of the MXP elements
    private static final String MXP_XMLNS = "http://www.zalberio.com/mxp";

    private final DataSourceDefinitionSet m_dataSourceDefinitionSet;

    /**
     * Constructs the reader.
     * Takes a DataSourceDefinitionSet that contains the data sources from the layers
     *
     * @param dataSourceDefinitionSet The DataSourceDefinitionSet for a MapDefinitionSet.
     */
    public ObjectThemeLayerReader(DataSourceDefinitionSet dataSourceDefinitionSet) {
        m_dataSourceDefinitionSet = dataSourceDefinitionSet;
    }

    /**
     * Parses an object theme layer from xml
     *
     * @param r xml reader
     * @return parsed layer
     */
    public IObjectThemeLayer parseObjectThemeLayer(final IXmlReader r) {
        //read in the render characteristics
        CommonLayerProperties commonLayerProperties = CommonReader.parseCommonLayerAttributes(r);
        r.readStartElement("ObjectThemeLayer", MXP_XMLNS);
        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);
        //LayerDisplayConditionsSet is not supported, skip it
        if (r.isStartElement("LayerDisplayConditionsSet")) {
            r.skip();
        }
        //read in themed layer, do some light cleanup on the layer, then apply the common layers
        ITable table = m_dataSourceDefinitionSet.parseDataSourceRef(r);//this moves the read to the beginning of the theme tag
        IObjectThemeLayer l;
        if (r.isStartElement("FeatureGraduatedSymbolTheme", MXP_XMLNS)) {
            l = parseGraduatedSymbolLayer(r, table);
        } else if (r.isStartElement("FeaturePieTheme", MXP_XMLNS)) {
            l = parsePieLayer(r, table);
        } else if (r.isStartElement("FeatureBarTheme", MXP_XMLNS)) {
            l = parseBarLayer(r, table);
        } else if (r.isStartElement("FeatureLineChartTheme", MXP_XMLNS)) {
            l = parseLineChartLayer(r, table);
        } else {
            // Any theme element other than the four handled above ends parsing here; the layer is
            // never partially built for an unknown type.
            throw new PersistenceException("UnsupportedObjectThemeLayerType", r.getLocalName());
        }

        //cleanup
        l.setDescription(commonLayerProperties.getName());

        // Visibility is optional; when absent the layer keeps its default renderable state and
        // gets no visibility constraint.
        if (visibilityProperties != null) {
            l.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
                l.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
        }

        // Closes ObjectThemeLayer, so each theme parser must consume exactly its own element,
        // leaving the reader on this end tag.
        r.readEndElement();
        return l;
    }

    /**
     * Parses a graduated symbol layer
     *
     * @param r xml reader
     * @param table table
     * @return parsed graduated symbol layer
     */
    public IGraduatedSymbolLayer parseGraduatedSymbolLayer(final IXmlReader r, final ITable table) {
        // Attributes are read before readStartElement because afterwards the reader has moved past
        // the element that carries them.
        final String id = r.getAttribute("id");

        r.readStartElement("FeatureGraduatedSymbolTheme", MXP_XMLNS);

        // alignment is not used here. We just want to skip it.
        CommonReader.parseAlignment(r);

        // useScale is read from the current element after alignment parsing; a missing attribute
        // gives false, since Boolean.valueOf(null) is false.
        final boolean useScale = Boolean.valueOf(r.getAttribute("useScale"));

        // Element order inside SymbolBaseSize is fixed: MapScale, DataValueAtSize, PositiveSymbol,
        // optional NegativeSymbol, then the graduation type. Reordering these reads breaks parsing
        // of valid files.
        r.readStartElement("SymbolBaseSize", MXP_XMLNS);
        final double mapScale = XmlConvert.parseDouble(r.readElementString("MapScale", MXP_XMLNS));
        final double valueAtSize = XmlConvert.parseDouble(r.readElementString("DataValueAtSize", MXP_XMLNS));

        r.readStartElement("PositiveSymbol", MXP_XMLNS);
        final IStyle positiveSymbolStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
        r.readEndElement();

        boolean showNegativeSymbol = false;
        IStyle negativeSymbolStyle = null;

        if (r.isStartElement("NegativeSymbol", MXP_XMLNS)) {
            // The visible attribute is read before entering NegativeSymbol; when the attribute is
            // absent a present negative symbol counts as shown.
            showNegativeSymbol = XmlReaderUtilities.readBooleanAttribute(r, "visible", true);
            r.readStartElement("NegativeSymbol", MXP_XMLNS);
            negativeSymbolStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            r.readEndElement();
        }

        // The graduation type is read while still inside SymbolBaseSize, so it must come before
        // the end tag below.
        GraduationMethod gradMethod = ModifierReader.parseGraduationType(r);

        r.readEndElement();//SymbolBaseSize

        // Eat the symbol layout info. It is not used.
        r.readStartElement("SymbolLayout", MXP_XMLNS);
        // SymbolBaselineAngle is optional and discarded, but SymbolLayout itself is required.
        if (r.isStartElement("SymbolBaselineAngle", MXP_XMLNS)) {
            r.skip();
        }
        r.readEndElement(); //SymbolLayout

        CommonReader.ExpressionInfo expressionInfo = CommonReader.parseNumericValueExpression(r);

        // Get the legend row overrides.
        Map<Integer, LegendRowOverride> legendRowOverrideMap = new HashMap<>();
        // Overrides are optional; an absent set leaves the map empty, so the putAll below adds
        // nothing.
        if (r.isStartElement("SymbolLegendRowOverrideSet", MXP_XMLNS)) {
            legendRowOverrideMap.putAll(parseSymbolLegendRowOverrideSet(r));
        }
        r.readEndElement(); //FeatureGraduatedSymbolTheme

        // Only valueAtSize is given here; the reference scale and its enabled flag are set
        // afterwards from mapScale and useScale.
        IGraduatedSymbolLayer l = new GraduatedSymbolLayer(table, null, expressionInfo.getExpression(), valueAtSize);
        l.setPositiveSymbol(positiveSymbolStyle);
        l.setNegativeSymbolVisible(showNegativeSymbol);

        // Without a NegativeSymbol element the layer keeps its default negative style, though
        // visibility is still set to false above.
        if (negativeSymbolStyle != null) {
            l.setNegativeSymbol(negativeSymbolStyle);
        }

        l.setGraduationMethod(gradMethod);

        // A null value on the expression turns on ignoring, so features with that value get no
        // symbol.
        if (expressionInfo.getNullValue() != null) {
            l.setIgnoreEnabled(true);
            l.setIgnoredValue(expressionInfo.getNullValue());
        }

        //apply legend row overrides to the map
        l.getLegendRowOverride().putAll(legendRowOverrideMap);
        l.setReferenceScale(mapScale);
        l.setReferenceScaleEnabled(useScale);
        l.setRefId(id);
        return l;
    }

    // The legend row overrides are put in a map with their row as the key.
    /**
     * Parses symbol legend row overrides
     * Similar to parsing a category list.
     *
     * @param r xml reader
     * @return map of integers to parsed legend row overrides
     */
    public Map<Integer, LegendRowOverride> parseSymbolLegendRowOverrideSet(final IXmlReader r) {
        // Keys are the row attribute values; a repeated row replaces the earlier override, and a
        // missing or non-numeric row throws NumberFormatException.
        Map<Integer, LegendRowOverride> legendRowOverrideMap = new HashMap<>();
        r.readStartElement("SymbolLegendRowOverrideSet", MXP_XMLNS);
        LegendRowOverride override = null;
        Integer row = null;
        while (r.isStartElement("SymbolLegendRowOverride", MXP_XMLNS)) {
            //parse out attributes
            row = Integer.valueOf(r.getAttribute("row"));
            override = new LegendRowOverride();
            // A missing visible attribute yields false, hiding the row.
            override.setVisible(Boolean.valueOf(r.getAttribute("visible")));
            //parse out description text
            r.readStartElement("SymbolLegendRowOverride", MXP_XMLNS);
            // Text is optional; without it the override keeps no description.
            if (r.isStartElement("Text"))
                override.setDescription(r.readElementString("Text", MXP_XMLNS));
            legendRowOverrideMap.put(row, override);
            r.readEndElement();
        }
        r.readEndElement();
        return legendRowOverrideMap;
    }

    /**
     * Parses a pie layer
     *
     * @param r xml reader
     * @param table table
     * @return parsed pie layer
     */
    public IPieLayer parsePieLayer(final IXmlReader r, final ITable table) {
        final String id = r.getAttribute("id");

        r.readStartElement("FeaturePieTheme", MXP_XMLNS);

        final CommonReader.Alignment alignment = CommonReader.parseAlignment(r);

        // As with the graduated symbol theme, useScale is read from the element the reader sits on
        // after alignment.
        final boolean useScale = Boolean.valueOf(r.getAttribute("useScale"));

        r.readStartElement("PieBaseSize", MXP_XMLNS);

        final double mapScale = XmlConvert.parseDouble(r.readElementString("MapScale", MXP_XMLNS));
        final double valueAtSize = XmlConvert.parseDouble(r.readElementString("DataValueAtSize", MXP_XMLNS));

        // Diameter is optional, so this may be null and is passed to the layer as such.
        final PaperLength diameter = parsePaperLength(r, "Diameter");
        final GraduationMethod gradMethod = ModifierReader.parseGraduationType(r);

        r.readEndElement(); //PieBaseSize

        // graduatedSize belongs to PieLayout and must be read before entering it; absent means
        // graduated.
        final boolean graduatedSize = XmlReaderUtilities.readBooleanAttribute(r, "graduatedSize", true);
        r.readStartElement("PieLayout", MXP_XMLNS);

        final String uom = r.getAttribute("uom");
        AngularUnit fromUnit = null;
        try {
            // An unrecognised uom, or one that makes the lookup throw IllegalArgumentException, is
            // treated as degrees so the start angle is used as written.
            fromUnit = MapInfoCodespaceHandler.toAngularUnit(uom);
        } catch (IllegalArgumentException iae) {
            //unknown unit, fall back to degrees
            fromUnit = AngularUnit.DEGREE;
        }

        double startAngle = XmlConvert.parseDouble(r.readElementString("PieStartAngle", MXP_XMLNS));

        // The layer stores degrees; for example 1.5708 in radians becomes about 90.
        if (fromUnit != AngularUnit.DEGREE) {
            startAngle = AngularUnit.convert(startAngle, fromUnit, AngularUnit.DEGREE);
        }

        WedgeRenderDirection renderDirection = null;
        final String dir = r.readElementString("PieDirection", MXP_XMLNS);

        // Any value other than counterClockwise, including an unexpected spelling, maps to
        // clockwise.
        if (dir.equals("counterClockwise")) {
            renderDirection = WedgeRenderDirection.COUNTER_CLOCKWISE;

        } else {
            renderDirection = WedgeRenderDirection.CLOCKWISE;
        }

        PieChartType chartType = null;
        final String pieArea = r.readElementString("PieArea", MXP_XMLNS);

        // Any value other than half yields a full pie.
        if (pieArea.equals("half")) {
            chartType = PieChartType.HALF;
        } else {
            chartType = PieChartType.FULL;
        }

        final ChartEffectType chartEffectType = parseChartEffectType(r);

        Double depthFactor = null;

        // DepthFactor is optional; when absent the layer keeps its default depth.
        if (r.isStartElement("DepthFactor", MXP_XMLNS)) {
            depthFactor = XmlConvert.parseDouble(r.readElementString("DepthFactor", MXP_XMLNS));
        }

        r.readEndElement(); //PieLayout

        // Parse the wedge definitions. Also does legend row overrides.

        LegendRowOverrideAndCategoryContainer legendRowOverrideAndCategoryContainer = parseChartSections(r, "WedgeDefinitionList", "WedgeDefinition");
        List<Category> wedgeDefinitions = legendRowOverrideAndCategoryContainer.getCategories();

        r.readEndElement(); //FeaturePieTheme

        // The layer is built only after the theme element is fully read, so a parse failure leaves
        // no partly filled layer.
        IPieLayer l = new PieLayer(table);

        CategoryList wedgeDefs = l.getCategoryList();

        for (Category wedgeDef : wedgeDefinitions) {
            wedgeDefs.add(wedgeDef);
        }

        // This is optional, so don't set it if we don't have it.
        if (chartEffectType != null) {
            l.setChartEffectType(chartEffectType);
        }

        l.setChartType(chartType);
        if (depthFactor != null) {
            l.setDepthFactor(depthFactor);
        }

        l.setDiameter(diameter);
        l.setGraduated(graduatedSize);
        l.setGraduationMethod(gradMethod);
        l.setHorizontalAlignment(alignment.getHorizontalAlignment());
        l.setStartAngle(startAngle);
        // DataValueAtSize becomes the sum of wedge values that gives the base diameter.
        l.setSumForDiameter(valueAtSize);
        l.setVerticalAlignment(alignment.getVerticalAlignment());
        l.setWedgeRenderDirection(renderDirection);

        //apply legend row overrides to the map
        l.getLegendRowOverride().putAll(legendRowOverrideAndCategoryContainer.getLegendRowOverrideMap());
        l.setUseScale(useScale);
        l.setMapScale(mapScale);
        l.setRefId(id);
        return l;
    }

    /**
     * Parses a bar layer
     *
     * @param r xml reader
     * @param table table
     * @return parsed bar layer
     */
    public IBarLayer parseBarLayer(final IXmlReader r, final ITable table) {
        final String id = r.getAttribute("id");

        r.readStartElement("FeatureBarTheme", MXP_XMLNS);

        final CommonReader.Alignment alignment = CommonReader.parseAlignment(r);
        final boolean useScale = Boolean.valueOf(r.getAttribute("useScale"));

        r.readStartElement("BarBaseSize", MXP_XMLNS);

        final double mapScale = XmlConvert.parseDouble(r.readElementString("MapScale", MXP_XMLNS));
        final double valueAtSize = XmlConvert.parseDouble(r.readElementString("DataValueAtSize", MXP_XMLNS));

        final PaperLength chartHeight = parsePaperLength(r, "Height");
        final PaperLength chartWidth = parsePaperLength(r, "Width");
        final GraduationMethod gradMethod = ModifierReader.parseGraduationType(r);

        r.readEndElement(); //BarBaseSize

        r.readStartElement("BarLayout", MXP_XMLNS);

        // The baseline angle is read past and ignored.
        if (r.isStartElement("BarBaselineAngle", MXP_XMLNS)) {
            r.skip();
        }


        // Figure out which type of chart we have, along with its type-specific attribute.
        BarChartType barChartType = null;
        // These defaults apply when neither bar style element is present, which leaves
        // barChartType null when passed to the layer.
        boolean sideBySideIndependentScale = false;
        boolean graduatedStack = true;

        if (r.isStartElement("SideBySideBars", MXP_XMLNS)) {
            barChartType = BarChartType.MULTIPLE;
            // Only the attribute is used; skip discards the element body.
            sideBySideIndependentScale = XmlReaderUtilities.readBooleanAttribute(r, "independentSize", false);
            r.skip();
        } else if (r.isStartElement("StackedBars", MXP_XMLNS)) {
            barChartType = BarChartType.STACKED;
            graduatedStack = XmlReaderUtilities.readBooleanAttribute(r, "graduatedSize", false);
            r.skip();
        }

        final ChartEffectType chartEffectType = parseChartEffectType(r);

        r.readEndElement(); //BarLayout

        IStyle frameStyle = null;

        // The frame is optional; without it the layer keeps its default border.
        if (r.isStartElement("BarFrame", MXP_XMLNS)) {
            r.readStartElement("BarFrame", MXP_XMLNS);
            frameStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            r.readEndElement();
        }

        // Parse the bar definitions. Also does legend row overrides.

        LegendRowOverrideAndCategoryContainer legendRowOverrideAndCategoryContainer = parseChartSections(r, "BarDefinitionList", "BarDefinition");
        List<Category> barDefinitions = legendRowOverrideAndCategoryContainer.getCategories();


        r.readEndElement(); //FeatureBarTheme

        IBarLayer l = new BarLayer(table);

        if (frameStyle != null) {
            l.setBorderStyle(frameStyle);
        }

        CategoryList barDefs = l.getCategoryList();

        for (Category barDef : barDefinitions) {
            barDefs.add(barDef);
        }

        // This is optional, so don't set it if we don't have it.
        if (chartEffectType != null) {
            l.setChartEffectType(chartEffectType);
        }

        l.setChartHeight(chartHeight);
        l.setChartType(barChartType);
        l.setChartWidth(chartWidth);
        l.setGraduated(graduatedStack);
        l.setGraduationMethod(gradMethod);
        l.setHorizontalAlignment(alignment.getHorizontalAlignment());
        l.setIndependentScale(sideBySideIndependentScale);
        // DataValueAtSize becomes the total that maps to the base chart size.
        l.setSumForSize(valueAtSize);
        l.setVerticalAlignment(alignment.getVerticalAlignment());

        //apply legend row overrides to the map
        l.getLegendRowOverride().putAll(legendRowOverrideAndCategoryContainer.getLegendRowOverrideMap());
        l.setUseScale(useScale);
        l.setMapScale(mapScale);
        l.setRefId(id);
        return l;
    }

    /**
     * Parses a line chart layer
     *
     * @param r xml reader
     * @param table table
     * @return parsed line chart layer
     */
    public ILineChartLayer parseLineChartLayer(final IXmlReader r, final ITable table) {
        final String id = r.getAttribute("id");
        r.readStartElement("FeatureLineChartTheme", MXP_XMLNS);
        final CommonReader.Alignment alignment = CommonReader.parseAlignment(r);
        // parseBoolean treats a missing attribute as false, the same as valueOf above.
        final boolean useScale = Boolean.parseBoolean(r.getAttribute("useScale"));
        r.readStartElement("ChartBaseSize", MXP_XMLNS);
        final double mapScale = XmlConvert.parseDouble(r.readElementString("MapScale", MXP_XMLNS));

        final PaperLength chartHeight = parsePaperLength(r, "Height");
        final PaperLength chartWidth = parsePaperLength(r, "Width");

        r.readEndElement(); //ChartBaseSize
        //ChartLayout and its attributes are optional
        boolean isPlotOutlineVisible = false;
        // Defaults used when ChartLayout is absent: no outline and fully opaque.
        double opacity = 1;
        IStyle plotStyle = null;

        if (r.isStartElement("ChartLayout", MXP_XMLNS)) {
            isPlotOutlineVisible = XmlReaderUtilities.readBooleanAttribute(r, "visibleOutline", false);
            // Attributes must be read before entering ChartLayout, since they sit on its start
            // tag.
            opacity = XmlReaderUtilities.readDoubleAttribute(r, "opacity", 1);
            r.readStartElement("ChartLayout", MXP_XMLNS);
            if (r.isStartElement())
                plotStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            r.readEndElement();
        }

        //ChartLine is optional, default style is used if not present
        IStyle lineStyle = null;

        if (r.isStartElement("ChartLine", MXP_XMLNS)) {
            r.readStartElement("ChartLine", MXP_XMLNS);
            lineStyle = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            r.readEndElement();
        }

        //walk LineChartDefinitions
        LegendRowOverrideAndCategoryContainer legendRowOverrideAndCategoryContainer = parseChartSections(r, "LineChartDefinitionList", "LineChartDefinition");
        List<Category> lineChartDefinitions = legendRowOverrideAndCategoryContainer.getCategories();
        r.readEndElement(); //FeatureLineChartTheme

        //initialize layer
        ILineChartLayer lineChartLayer = new LineChartLayer(table);

        lineChartLayer.getPlot().setOutlineVisible(isPlotOutlineVisible);

        if (plotStyle != null) {
            lineChartLayer.getPlot().setPlotStyle(plotStyle);
        }

        lineChartLayer.setOpacity(opacity);

        if (lineStyle != null) {
            lineChartLayer.setLineStyle(lineStyle);
        }

        CategoryList lineChartDefs = lineChartLayer.getCategoryList();

        for (Category lineChartDefinition : lineChartDefinitions) {
            lineChartDefs.add(lineChartDefinition);
        }

        lineChartLayer.setChartHeight(chartHeight);
        lineChartLayer.setChartWidth(chartWidth);

        //apply legend row overrides to the map
        lineChartLayer.getLegendRowOverride().putAll(legendRowOverrideAndCategoryContainer.getLegendRowOverrideMap());

        lineChartLayer.setUseScale(useScale);
        lineChartLayer.setMapScale(mapScale);

        //keep the layer's default alignment where none is provided
        if (alignment != null) {

            HorizontalAlignment horizontalAlignment = alignment.getHorizontalAlignment();
            if (horizontalAlignment != null)
                lineChartLayer.setHorizontalAlignment(horizontalAlignment);

            VerticalAlignment verticalAlignment = alignment.getVerticalAlignment();
            if (verticalAlignment != null)
                lineChartLayer.setVerticalAlignment(verticalAlignment);
        }

        lineChartLayer.setRefId(id);
        return lineChartLayer;
    }

    /**
     * Parses paper length
     *
     * Returns null if the element is not present.
     *
     * @param r xml reader
     * @param elem element
     * @return paper length
     */
    private PaperLength parsePaperLength(final IXmlReader r, final String elem) {
        PaperLength len = null;

        if (r.isStartElement(elem, MXP_XMLNS)) {
            final String uom = r.getAttribute("uom");
            final double heightVal = XmlConvert.parseDouble(r.readElementString(elem, MXP_XMLNS));
            // The uom is read before readElementString consumes the element holding it.
            len = new PaperLength(heightVal, MapInfoCodespaceHandler.toPaperUnit(uom));
        }

        return len;
    }

    /**
     * Parses a chart effect type.
     * This is used in bar and pie charts.
     *
     * @param r xml reader
     * @return chart effect type
     */
    private ChartEffectType parseChartEffectType(final IXmlReader r) {
        // Null means the element was absent, and callers then keep the layer's default effect.
        ChartEffectType chartEffectType = null;

        if (r.isStartElement("ChartEffectType", MXP_XMLNS)) {
            final String effectType = r.readElementString("ChartEffectType", MXP_XMLNS);

            // The effectType string in the files corresponds to the name of the
            // ChartEffectType entry in upper case.
            chartEffectType = ChartEffectType.valueOf(effectType.toUpperCase());
        }

        return chartEffectType;
    }

    /**
     * Parses chart sections.
     * This method is used in several other methods in this class and takes advantage of the similarities in certain repeated xml node involving sections.
     *
     * @param r xml reader
     * @param listElem the name of the element that all sections will be contained within
     * @param sectionElem the name of the element for a section
     * @return categories and legend overrides for those categories
     */
    private LegendRowOverrideAndCategoryContainer parseChartSections(final IXmlReader r, final String listElem, final String sectionElem) {
        List<Category> sections = new ArrayList<>();
        // Keys are the section expressions; two sections with the same expression keep only the
        // last override, while both categories are still added.
        final Map<String, LegendRowOverride> legendRowOverrideMap = new HashMap<>();
        r.readStartElement(listElem, MXP_XMLNS); //eg. BarDefinitionList

        while (r.isStartElement(sectionElem, MXP_XMLNS)) { //eg. BarDefinition
            r.readStartElement(sectionElem, MXP_XMLNS);
            CommonReader.ExpressionInfo expressionInfo = CommonReader.parseNumericValueExpression(r);
            // Just a default style in case we don't find one in the stream.
            final IInterior interior = SimpleStyleFactory.createBrush(2, Color.WHITE, Color.WHITE, 1.0, 1.0);
            IStyle style = new AreaStyle(SimpleStyleFactory.createPen(2, new PaperLength(2.0, PaperUnit.PIXEL), Color.BLACK), interior);

            // Only AreaStyle or NamedStyleRef is taken as a style here; otherwise the default
            // stays.
            if (r.isStartElement("AreaStyle", MXP_XMLNS)
                || r.isStartElement("NamedStyleRef", MXP_XMLNS)) {

                style = StyleReader.parseStyle(r, RepositoryResourceResolver.INSTANCE);
            }

            // The override must follow the style, matching the element order in the section.
            if (r.isStartElement("LegendRowOverride", MXP_XMLNS)) {
                legendRowOverrideMap.put(expressionInfo.getExpression(), ModifierReader.parseLegendRowOverride(r));
            }

            sections.add(new Category(expressionInfo.getExpression(), style));
            r.readEndElement();
        }

        r.readEndElement(); //eg. BarDefinitionList
        return new LegendRowOverrideAndCategoryContainer(sections, legendRowOverrideMap);
    }

    /**
     * Pairs the categories from parseChartSections with their overrides keyed by expression; the
     * collections are held as given, not copied.
     */
    class LegendRowOverrideAndCategoryContainer {
        private final List<Category> m_categories;
        private final Map<String, LegendRowOverride> m_legendRowOverrideMap;

        public LegendRowOverrideAndCategoryContainer(final List<Category> categories, final Map<String, LegendRowOverride> legendRowOverrideMap) {
            m_categories = categories;
            m_legendRowOverrideMap = legendRowOverrideMap;
        }

        public List<Category> getCategories() {
            return m_categories;
        }

        public Map<String, LegendRowOverride> getLegendRowOverrideMap() {
            return m_legendRowOverrideMap;
        }
    }
}
