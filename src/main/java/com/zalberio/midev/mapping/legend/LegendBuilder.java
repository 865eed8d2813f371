/*
 * Turns a map layer into a list of LegendData, each holding LegendRow entries that pair a small
 * rendered swatch with text and an ordering value. buildLegends dispatches on the layer's
 * interface to a builder per kind: feature layers (plain cartographic, theme modifiers, or raster
 * and grid), chart layers, graduated symbols, line linkage, user-draw and group layers. Every
 * swatch is made by the drawImage overloads, which size a transparent ARGB image, adapt the style
 * to the theme's applied style part and paint one point, line, region or text sample. Builders
 * apply LegendRowOverride visibility and text, then sortLegendRows orders the rows.
 */
package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.IGroupLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.layers.IUserDrawLayer;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.linechart.ChartAxis;
import com.zalberio.midev.mapping.layers.linechart.ChartPlot;
import com.zalberio.midev.mapping.layers.linechart.DataPoint;
import com.zalberio.midev.mapping.layers.linechart.Grid;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.mapping.layers.pie.IPieLayer;
import com.zalberio.midev.mapping.rendering.FontMetricsImpl;
import com.zalberio.midev.mapping.rendering.Graphics2DCanvas;
import com.zalberio.midev.mapping.rendering.Graphics2DCanvasTextSupport;
import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.IFontMetrics;
import com.zalberio.midev.mapping.rendering.PointStyleDrawSupport;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.mapping.thematics.AllOthers;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.FeatureStyleOverride;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.mapping.thematics.RangeTheme;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.mrr.IMRRGridRasterDataset;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.ContinuousMarkerList;
import com.zalberio.midev.style.FontImpl;
import com.zalberio.midev.style.FontSymbol;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IMarkerPlacement;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;
import com.zalberio.midev.style.MarkerContinuousPlacement;
import com.zalberio.midev.style.MarkerFixedPlacement;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.style.StyleUtilities;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.table.TableUtilities;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The LegendBuilder is a helper class used to build the list of LegendData
 */
public final class LegendBuilder {
    /**
     * Font family given to a lone font symbol that has neither characters nor a family, so an
     * individual value point swatch still has a glyph to draw.
     */
    private static final String MAPINFO_SYMBOLS_FONT_FAMILY = "MapInfo Symbols";

    /**
     * Used only by the static initializer below, to report a failed icon load.
     */
    private static final Logger LOG = Logger.getInstance(LegendBuilder.class);

    /**
     * The pattern used for drawing the icon when showing raster legend
     */
    private static final Paint RASTER_ICON_PATTERN;

    static {
        //we should be able to safely load the resource otherwise there is a defect.
        InputStream is = LegendBuilder.class.getResourceAsStream("rasterIcon.png");
        Paint paint;
        // If the resource is absent, getResourceAsStream returns null and ImageIO.read throws. Any
        // failure here falls back to solid black, so raster swatches still paint and class loading
        // never fails.
        try {
            BufferedImage icon = ImageIO.read(is);
            paint = new TexturePaint(icon, new Rectangle(0, 0, icon.getWidth(), icon.getHeight()));
        }
        catch (Exception x) {
            paint = Color.BLACK;
            LOG.error("Failed to load raster icon", x);
        }
        finally {
            // closeQuietly tolerates a null stream, so this also holds when the resource was not
            // found.
            IOUtils.closeQuietly(is);
        }
        RASTER_ICON_PATTERN = paint;
    }

    /**
     * build list of legend data for a layer and an image size
     *
     * @param layer     the layer
     * @param imageSize the image size
     * @return the list of legend data
     */
    public static List<LegendData> buildLegends(ILayer layer, PaperDimension imageSize) {
        // A null resolution is replaced by the default DPI further down. Passing false means rows
        // hidden by overrides stay out.
        return buildLegends(layer, imageSize, null, false);
    }

    /**
     * build list of legend data for a layer and an image size
     *
     * @param layer                          the layer
     * @param imageSize                      the image size
     * @param mapResolution                  the resolution
     * @param ignoreLegendRowOverrideVisibility if true , ignore the legend row overrides visibility when building legend data
     * @return the list of legend data
     */
    public static List<LegendData> buildLegends(ILayer layer, PaperDimension imageSize, Integer mapResolution, boolean ignoreLegendRowOverrideVisibility) {
        // With no view and no description column, a feature legend covers every row of the table
        // and takes its row text from geometry kinds or themes rather than from a column.
        return buildLegends(layer, null, null, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
    }

    public static List<LegendData> buildLegends(ILayer layer, Envelope view, String descriptionColumn, PaperDimension imageSize, Integer mapResolution, boolean ignoreLegendRowOverrideVisibility) {
        // Every builder below takes a primitive int resolution, so the null case must be resolved
        // before dispatch.
        if (mapResolution == null) {
            mapResolution = PaperUnit.DEFAULT_DPI;
        }
        List<LegendData> result;
        // Order matters here: a layer implementing several of these interfaces takes the first
        // matching branch, and any other ILayer type throws UnsupportedOperationException. view
        // and descriptionColumn reach only feature, user-draw and group layers.
        if (layer instanceof IFeatureLayer) {
            IFeatureLayer featureLayer = (IFeatureLayer) layer;
            // A raster column takes precedence over vector styling, so such a layer never gets
            // theme legends. Its modifiers are only consulted for a grid style.
            if (featureLayer.getRasterColumn() != null) {
                result = buildRasterLegend(featureLayer, imageSize);
            } else {
                result = buildCartographicLegendV2(featureLayer, view, descriptionColumn, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
            }
        } else if (layer instanceof IUserDrawLayer) {
            result = ((IUserDrawLayer) layer).createLegend(view, imageSize);
        } else if (layer instanceof IPieLayer) {
            IPieLayer pieLayer = (IPieLayer) layer;
            result = buildChartLegend(pieLayer, pieLayer.getCategoryList(), LegendType.PIE_THEME, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else if (layer instanceof IBarLayer) {
            IBarLayer barLayer = (IBarLayer) layer;
            result = buildChartLegend(barLayer, barLayer.getCategoryList(), LegendType.BAR_THEME, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else if (layer instanceof IGraduatedSymbolLayer) {
            result = buildGraduatedSymbolLegend((IGraduatedSymbolLayer) layer, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else if (layer instanceof ILineLinkageLayer) {
            result = buildLineLinkageLegend((ILineLinkageLayer) layer, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else if (layer instanceof ILineChartLayer) {
            ILineChartLayer lineChartLayer = (ILineChartLayer) layer;
            result = buildChartLegend(lineChartLayer, lineChartLayer.getCategoryList(), LegendType.LINE_CHART_THEME, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else if (layer instanceof IGroupLayer) {
            result = buildGroupLayerLegend((IGroupLayer) layer, view, descriptionColumn, imageSize, mapResolution, ignoreLegendRowOverrideVisibility);
        } else {
            throw new UnsupportedOperationException("ILayer " + layer);
        }
        return result;
    }

    private static List<LegendData> buildGroupLayerLegend(IGroupLayer layer, Envelope view, String descriptionColumn, PaperDimension imageSize, Integer mapResolution, boolean ignoreLegendRowOverrideVisibility) {
        List<LegendData> legendData = new ArrayList<>();
        // Children are visited in the group's iteration order and their lists are concatenated.
        // Nested groups recurse through buildLegends, so the result is one flat list.
        for (ILayer childLayer : layer) {
            legendData.addAll(buildLegends(childLayer, view, descriptionColumn, imageSize, mapResolution, ignoreLegendRowOverrideVisibility));
        }
        return legendData;
    }

    /**
     * Builds one LegendData for pie, bar and line chart layers. Each category becomes a row unless
     * the override found under the category expression hides it. The row text comes from the
     * override, else from the category description, which also becomes the ordering value. Pie and
     * bar swatches are borderless regions filled with the category fill's interior. Line charts
     * draw the category's data point style instead.
     */
    private static List<LegendData> buildChartLegend(IObjectThemeLayer<String> themeLayer, CategoryList categoryList, LegendType type, PaperDimension imageSize, int resolution, boolean ignoreLegendRowOverrideVisibility) {
        String description = themeLayer.getDescription();
        Map<String, LegendRowOverride> legendRowOverrideMap = themeLayer.getLegendRowOverride();
        List<LegendRow> legendRows = new ArrayList<>(categoryList.size());
        for (Category category : categoryList) {
            LegendRowOverride legendRowOverride = legendRowOverrideMap.get(category.getExpression());
            boolean showCategory = true;
            String legendText = null;
            if (legendRowOverride != null) {
                showCategory = legendRowOverride.isVisible();
                legendText = legendRowOverride.getDescription();
            }
            if (ignoreLegendRowOverrideVisibility || showCategory) {
                LegendGeometryType legendGeometryType;
                IStyle style;
                if (!(themeLayer instanceof ILineChartLayer)) {
                    // region geometry type
                    legendGeometryType = LegendGeometryType.REGION;
                    // The line style NONE leaves the swatch without a border, so only the category
                    // interior copied in the next line paints.
                    style = new AreaStyle(ILineStyle.NONE, null);
                    ((IAreaStyle) style).setInterior(CanvasSupport.getAreaStyle(category.getFill()).getInterior());
                } else {
                    //point geometry type
                    legendGeometryType = LegendGeometryType.POINT;
                    DataPoint dp = category.getDataPoint();
                    style = dp != null ? dp.getDataPointStyle() : null;
                }
                // A line chart category whose data point is null has no style and gets no row,
                // even when visibility is ignored.
                if (style != null) {
                    RenderedImage image = drawImage(legendGeometryType, style, imageSize, resolution);
                    if (legendText == null) {
                        legendText = category.getDescription();
                    }
                    legendRows.add(new LegendRow(image, legendText, null, new AllType(category.getDescription())));
                }
            }
        }
        // Line charts get extra rows after the categories: one for the series line, then one for
        // each visible axis and grid. These rows never consult overrides, and they are sorted
        // together with the category rows below.
        if (themeLayer instanceof ILineChartLayer) {
            ILineChartLayer layer = (ILineChartLayer) themeLayer;

            ILineStyle lineStyle = CanvasSupport.getLineStyle(layer.getLineStyle());
            String legendText = "Line";
            RenderedImage image = drawImage(LegendGeometryType.LINE, lineStyle, imageSize, resolution);
            legendRows.add(new LegendRow(image, legendText));

            ChartAxis axis = layer.getDomainAxis();
            if (axis != null && axis.isAxisVisible()) {
                lineStyle = CanvasSupport.getLineStyle(axis.getAxisStyle());
                legendText = "DomainAxis";
                image = drawImage(LegendGeometryType.LINE, lineStyle, imageSize, resolution);
                legendRows.add(new LegendRow(image, legendText));
            }
            axis = layer.getRangeAxis();
            if (axis != null && axis.isAxisVisible()) {
                lineStyle = CanvasSupport.getLineStyle(axis.getAxisStyle());
                legendText = "RangeAxis";
                image = drawImage(LegendGeometryType.LINE, lineStyle, imageSize, resolution);
                legendRows.add(new LegendRow(image, legendText));
            }

            ChartPlot plot = layer.getPlot();
            if (plot != null) {
                Grid grid = plot.getDomainGrid();
                if (grid != null && grid.isVisible()) {
                    lineStyle = CanvasSupport.getLineStyle(grid.getGridStyle());
                    legendText = "DomainGrid";
                    image = drawImage(LegendGeometryType.LINE, lineStyle, imageSize, resolution);
                    legendRows.add(new LegendRow(image, legendText));
                }
                grid = plot.getRangeGrid();
                if (grid != null && grid.isVisible()) {
                    lineStyle = CanvasSupport.getLineStyle(grid.getGridStyle());
                    legendText = "RangeGrid";
                    image = drawImage(LegendGeometryType.LINE, lineStyle, imageSize, resolution);
                    legendRows.add(new LegendRow(image, legendText));
                }
            }
        }
        List<LegendData> legendData = new ArrayList<>();
        // Sorting happens before wrapping. The title is built from the layer description, and the
        // same description is used as the layer name.
        sortLegendRows(legendRows, themeLayer.getLegendRowOrder());
        legendData.add(new LegendData("Legend for " + description, description, legendRows, type));
        return legendData;
    }

    /**
     * build cartographic legend for the provided parameter.  This method use ITable.getLegendMetadata when possible
     * otherwise it builds the legend in a different way
     */
    private static List<LegendData> buildCartographicLegend(IFeatureLayer layer,
                                                            Envelope view,
                                                            String descriptionColumn,
                                                            PaperDimension imageSize,
                                                            int resolution) {
        // Tries the table's precomputed LegendMetadata first. Tables that throw
        // UnsupportedOperationException instead get a full scan in the catch block. Both paths
        // yield a single LegendData, wrapped in an immutable singleton list.
        ITable table = layer.getTable();
        LegendData legendData;

        try {
            LegendMetadata legendMetadata = table.getLegendMetadata(descriptionColumn, view);
            legendData = buildCartographicLegend(legendMetadata, layer, imageSize, resolution);
        }
        // Not all ITable implementations will support getLegendMetadata
        catch (UnsupportedOperationException e) {

            table = layer.getTable();
            // To help performance, only select the geometry column and styleOverride column if it exists
            List<QueryAttribute> queryAttributes = new ArrayList<>(2);
            // The select list holds at most three columns: geometry, the style column when the
            // layer has one, and the description column only when the table defines it. Otherwise
            // the cursor's index lookup later yields -1, and rows fall back to the geometry kind's
            // display text.
            queryAttributes.add(new QueryAttribute(layer.getGeometryColumn()));
            if (layer.getStyleColumn() != null) {
                queryAttributes.add(new QueryAttribute(layer.getStyleColumn()));
            }

            int descriptionIndex = table.getMetadata().getAttributeDefinitions().indexOf(descriptionColumn);
            if (descriptionIndex != -1) {
                queryAttributes.add(new QueryAttribute(descriptionColumn));
            }

            SelectList searchColumns = new SelectList(queryAttributes);
            // A null view means no spatial filter, so every row of the table is scanned.
            EnvelopeFilter envelopeFilter = view == null ? null : new EnvelopeFilter(layer.getGeometryColumn(), view);
            ICursor cursor = table.search(new FilterSearch(searchColumns, envelopeFilter, null));

            try {
                legendData = buildCartographicLegend(cursor, layer, descriptionColumn, layer.getStyleColumn(), layer.getGeometryColumn(), imageSize, resolution);
            } finally {
                // Released in finally, so the cursor is disposed even when building the legend
                // throws.
                cursor.dispose();
            }
        }
        return Collections.singletonList(legendData);
    }

    /**
     * Without style modifiers this returns the plain cartographic legend. With modifiers, it first
     * works out which geometry kinds the layer holds, because non-colour themes are drawn once per
     * kind. The kinds come from base table metadata, else from LegendMetadata aggregates, else
     * from a scan of features in the view. That set then drives buildModifierLegend.
     */
    private static List<LegendData> buildCartographicLegendV2(IFeatureLayer layer,
                                                              Envelope view,
                                                              String descriptionColumn,
                                                              PaperDimension imageSize,
                                                              int resolution,
                                                              boolean ignoreLegendRowOverrideVisibility) {
        UniqueIDCollection<IFeatureStyleModifier> featureStyleModifierList = layer.getFeatureStyleModifierList();
        if (featureStyleModifierList.isEmpty()) {
            return buildCartographicLegend(layer, view, descriptionColumn, imageSize, resolution);
        }

        ITable table = layer.getTable();
        ITableMetadata metadata = table.getBaseTable().getMetadata();

        String geometryAttributeName = TableUtilities.getGeometryAttributeName(null, table);
        Set<LegendGeometryType> legendGeometryTypes = populateLegendGeometryType(metadata, geometryAttributeName);

        // The set is empty when the metadata answered UNKNOWN for some kind, or FALSE for all of
        // them. Either way, the aggregates are tried next.
        if (legendGeometryTypes.isEmpty()) {
            try {

                LegendMetadata legendMetadata = table.getLegendMetadata(descriptionColumn, view);
                for (LegendAggregate legendAggregate : legendMetadata) {
                    GeometryType geometryType = legendAggregate.getGeometryType();
                    // A mixed-geometry aggregate cannot be reduced to one kind here. The throw
                    // routes control to the same catch used by tables without legend metadata. Any
                    // kinds already added are discarded when the scan result replaces the set.
                    if (geometryType == GeometryType.MULTI_FEATURE_GEOMETRY) {
                        throw new UnsupportedOperationException(); // default to table scanning mechanism
                    }
                    LegendGeometryType type = LegendGeometryType.from(legendAggregate.getGeometryType());
                    legendGeometryTypes.add(type);
                }
            } catch (UnsupportedOperationException e) {
                // Not all ITable implementations will support getLegendMetadata
                legendGeometryTypes = createLegendGeometryTypes(layer, view);
            }
        }

        return buildModifierLegend(layer, featureStyleModifierList, legendGeometryTypes, imageSize, resolution, ignoreLegendRowOverrideVisibility);
    }

    /**
     * Asks the table metadata, kind by kind, whether point, line, area and text geometries exist.
     * TRUE adds the kind and FALSE skips it. A single UNKNOWN abandons the whole answer by
     * returning an empty set, so a partial answer never reaches the caller. Example: TRUE, FALSE,
     * UNKNOWN for point, line and area gives an empty set, not {POINT}.
     */
    private static Set<LegendGeometryType> populateLegendGeometryType(ITableMetadata metadata, String geometryAttributeName) {
        Set<LegendGeometryType> legendGeometryTypes = EnumSet.noneOf(LegendGeometryType.class);
        MVL mvl = metadata.hasPointGeometries(geometryAttributeName);
        if (MVL.TRUE == mvl) {
            legendGeometryTypes.add(LegendGeometryType.POINT);
        }
        else if (MVL.UNKNOWN == mvl) {
            return EnumSet.noneOf(LegendGeometryType.class);
        }

        mvl = metadata.hasLineGeometries(geometryAttributeName);
        if (MVL.TRUE == mvl) {
            legendGeometryTypes.add(LegendGeometryType.LINE);
        } else if (MVL.UNKNOWN == mvl) {
            return EnumSet.noneOf(LegendGeometryType.class);
        }

        mvl = metadata.hasAreaGeometries(geometryAttributeName);
        if (MVL.TRUE == mvl) {
            legendGeometryTypes.add(LegendGeometryType.REGION);
        } else if (MVL.UNKNOWN == mvl) {
            return EnumSet.noneOf(LegendGeometryType.class);
        }

        mvl = metadata.hasTextGeometries(geometryAttributeName);
        if (MVL.TRUE == mvl) {
            legendGeometryTypes.add(LegendGeometryType.LEGACY_TEXT);
        }
        else if (MVL.UNKNOWN == mvl) {
            return EnumSet.noneOf(LegendGeometryType.class);
        }
        return legendGeometryTypes;
    }

    /**
     * Scans features in the view, reading only the geometry column, and collects legend kinds. The
     * scan stops early once all four reachable kinds (point, line, region, text) are seen, because
     * a mixed geometry is expanded before from is called. Null geometries are skipped.
     */
    private static Set<LegendGeometryType> createLegendGeometryTypes(IFeatureLayer layer, Envelope view) {
        // To help performance: only select the geometry column
        SelectList searchColumns = new SelectList(new String[]{layer.getGeometryColumn()});
        EnvelopeFilter envelopeFilter = view == null ? null : new EnvelopeFilter(layer.getGeometryColumn(), view);
        FilterSearch search = new FilterSearch(searchColumns, envelopeFilter, null);
        ITable table = layer.getTable();
        ICursor cursor = table.search(search);
        try {
            Set<LegendGeometryType> legendGeometryTypes = EnumSet.noneOf(LegendGeometryType.class);
            String geometryColumn = layer.getGeometryColumn();
            // Checked before each next call, so a cursor over many features stops reading once the
            // set is full.
            while (cursor.hasNext() && legendGeometryTypes.size() < 4) {
                IFeature feature = cursor.next();
                if (feature.isNull(geometryColumn)) {
                    continue;
                }
                IFeatureGeometry featureGeometry = feature.getFeatureGeometry(geometryColumn);
                GeometryType geometryType = featureGeometry.getType();
                if (geometryType == GeometryType.MULTI_FEATURE_GEOMETRY) {
                    addMultiFeatureGeometryTypes(legendGeometryTypes, (IMultiFeatureGeometry) featureGeometry);
                    continue;
                }

                LegendGeometryType type = LegendGeometryType.from(geometryType);
                if (type != LegendGeometryType.UNKNOWN) {
                    legendGeometryTypes.add(type);
                }
            }
            return legendGeometryTypes;
        } finally {
            // The finally block disposes the cursor on both normal and exceptional exits.
            cursor.dispose();
        }
    }

    /**
     * Maps the member counts of a mixed geometry to kinds: points or multipoints give POINT,
     * multicurves give LINE, multipolygons give REGION. Member types not queried here add nothing.
     */
    private static void addMultiFeatureGeometryTypes(Set<LegendGeometryType> legendGeometryTypes, IMultiFeatureGeometry geometry) {
        if (geometry.getCount(GeometryType.POINT) > 0
                || geometry.getCount(GeometryType.MULTI_POINT) > 0) {
            legendGeometryTypes.add(LegendGeometryType.POINT);
        }
        if (geometry.getCount(GeometryType.MULTI_CURVE) > 0) {
            legendGeometryTypes.add(LegendGeometryType.LINE);
        }
        if (geometry.getCount(GeometryType.MULTI_POLYGON) > 0) {
            legendGeometryTypes.add(LegendGeometryType.REGION);
        }
    }

    /**
     * Produces legends for each modifier in collection order. A dot density theme gives one legend
     * whatever the geometry. A theme applied to colour only gives a single legend, matching
     * drawImage, which draws colour swatches as region squares for point, line and region kinds.
     * Other style parts give one legend per kind, in EnumSet declaration order. Example: a
     * size-based range theme on a layer with {POINT, LINE} adds two LegendData entries, the point
     * one first.
     */
    private static List<LegendData> buildModifierLegend(final IFeatureLayer layer,
                                                        final UniqueIDCollection<IFeatureStyleModifier> featureStyleModifierList,
                                                        final Set<LegendGeometryType> legendGeometryTypes, final PaperDimension imageSize, final int resolution,
                                                        boolean ignoreLegendRowOverrideVisibility) {
        List<LegendData> result = new ArrayList<>();
        String layerName = layer.getDescription();

        for (IFeatureStyleModifier modifier : featureStyleModifierList) {
            if (modifier instanceof DotDensityTheme) {
                result.add(buildDotDensityLegend(layerName, (DotDensityTheme) modifier, imageSize, resolution, ignoreLegendRowOverrideVisibility));
            } else {
                ApplyStylePart stylePart = modifier.getThemeStylePart();
                if (stylePart == ApplyStylePart.COLOR) {
                    LegendGeometryType type;
                    // Priority is point, then line, then region. Only the chosen kind matters for
                    // text swatches, because colour-only squares replace the other three anyway.
                    if (legendGeometryTypes.contains(LegendGeometryType.POINT)) {
                        type = LegendGeometryType.POINT;
                    } else if (legendGeometryTypes.contains(LegendGeometryType.LINE)) {
                        type = LegendGeometryType.LINE;
                    } else if (legendGeometryTypes.contains(LegendGeometryType.REGION)) {
                        type = LegendGeometryType.REGION;
                    } else {
                        // Reached when the set holds none of the three, including when the set is
                        // empty.
                        type = LegendGeometryType.LEGACY_TEXT;
                    }
                    buildModifierLegend(modifier, type, layerName, imageSize,
                            resolution, result, ignoreLegendRowOverrideVisibility);
                } else {
                    for (LegendGeometryType legendGeometryType : legendGeometryTypes) {
                        buildModifierLegend(modifier, legendGeometryType, layerName, imageSize,
                                resolution, result, ignoreLegendRowOverrideVisibility);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds legends for every modifier with one fixed kind, as line linkage layers need. Dot
     * density themes are not handled on this path, and they make the dispatcher below throw
     * UnsupportedOperationException.
     */
    private static List<LegendData> buildModifierLegend(final UniqueIDCollection<IFeatureStyleModifier> featureStyleModifierList,
                                                        final LegendGeometryType type, final String layerName, final PaperDimension imageSize, final int resolution,
                                                        boolean ignoreLegendRowOverrideVisibility) {
        List<LegendData> result = new ArrayList<>();
        for (IFeatureStyleModifier modifier : featureStyleModifierList) {
            buildModifierLegend(modifier, type, layerName, imageSize, resolution, result, ignoreLegendRowOverrideVisibility);
        }
        return result;
    }

    /**
     * Appends exactly one LegendData to result per call. Range and individual value themes honour
     * the visibility flag. The feature style override legend never consults row overrides. Any
     * other modifier type throws.
     */
    private static void buildModifierLegend(IFeatureStyleModifier modifier, LegendGeometryType type, String layerName, PaperDimension imageSize, int resolution, List<LegendData> result,
                                            boolean ignoreLegendRowOverrideVisibility) {
        if (modifier instanceof RangeTheme) {
            result.add(buildRangedThemeLegend(type, layerName, (RangeTheme) modifier, imageSize, resolution, modifier.getLegendRowOrder(), ignoreLegendRowOverrideVisibility));
        } else if (modifier instanceof IndividualValueTheme) {
            result.add(buildIndividualValueThemeLegend(type, layerName, (IndividualValueTheme) modifier, imageSize, resolution, modifier.getLegendRowOrder(), ignoreLegendRowOverrideVisibility));
        } else if (modifier instanceof FeatureStyleOverride) {
            result.add(buildFeatureStyleOverrideLegend(type, layerName, (FeatureStyleOverride) modifier, imageSize, resolution, modifier.getLegendRowOrder()));
        } else {
            throw new UnsupportedOperationException("IFeatureStyleModifier: " + modifier);
        }
    }

    /**
     * Draws one sample square sprinkled with 25 dots of the theme's point style. The override map
     * is keyed by that point style itself, so an override applies only while the style equals its
     * key. When the row is hidden, the LegendData is still returned, with no rows.
     */
    private static LegendData buildDotDensityLegend(String layerName, DotDensityTheme theme, PaperDimension imageSize, int resolution, boolean ignoreLegendRowOverrideVisibility) {
        boolean showLegend = true;
        String description = null;
        IStyle style = theme.getPointStyle();
        Map<IStyle, LegendRowOverride> legendRowOverrideMap = theme.getLegendRowOverride();
        LegendRowOverride legendRowOverride = legendRowOverrideMap.get(style);
        if (legendRowOverride != null) {
            showLegend = legendRowOverride.isVisible();
            description = legendRowOverride.getDescription();
        }
        List<LegendRow> legendRows = new ArrayList<>(1);

        if (ignoreLegendRowOverrideVisibility || showLegend) {
            // BufferedImage dimensions are whole pixels, so the size is converted at this
            // resolution first. The casts below drop fractional pixels.
            imageSize = PaperDimension.convert(imageSize, PaperUnit.PIXEL, resolution);
            double width = imageSize.getWidth();
            double height = imageSize.getHeight();
            BufferedImage image = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            try {
                Graphics2DWithDPI g2dwDPI = new Graphics2DWithDPI(g2, resolution);
                ILineRendition lineRendition = CanvasDefaults.getDefaultLineRendition();
                // The offset is the default line rendition's width in pixels. The border rectangle
                // is shrunk by it at the right and bottom so its stroke stays inside the image,
                // and dots keep the same margin from the edges.
                double offset = CanvasSupport.getWidth(lineRendition).getValue(PaperUnit.PIXEL, g2dwDPI.getDPI());
                Graphics2DCanvas canvas = new Graphics2DCanvas(g2dwDPI, imageSize);
                canvas.setStyle(style);
                Rectangle2D rect = new Rectangle2D.Double(0, 0, width - offset, height - offset);
                List<PaperPoint> paperPoints = getPointsForDotDensityLegend(style, rect, offset);
                for (PaperPoint paperPoint : paperPoints) {
                    canvas.drawSymbol(paperPoint);
                }
                canvas.draw(rect, PaperUnit.PIXEL);
                if (description == null) {
                    description = theme.getDefaultLegendText();
                }
                // The text falls back to the theme's default legend text only when the override
                // gave none.
                legendRows.add(new LegendRow(image, description, style));
            } finally {
                g2.dispose();
            }

        }

        return new LegendData(theme.getDescription(), layerName, legendRows, LegendType.DOT_DENSITY_THEME);
    }

    /**
     * Assumes the style is an IPointStyle whose first symbol is a FontSymbol with a Color paint;
     * anything else fails with ClassCastException. Seeding Random with the colour's RGB value
     * makes the dot layout repeat for the same colour across calls. Points are sampled and
     * rejected until 25 fall strictly inside the margin.
     */
    private static List<PaperPoint> getPointsForDotDensityLegend(IStyle style, Rectangle2D rect, double offset) {
        List<PaperPoint> paperPoints = new ArrayList<>();
        int width = (int) rect.getWidth();
        int height = (int) rect.getHeight();
        ISymbol symbol = ((IPointStyle) style).get(0);
        IFont font = ((FontSymbol) symbol).getFont();
        int seed = ((Color) font.getPaint()).getRGB();
        Random random = new Random(seed);
        int count = 0;
        while (count < 25) {
            // rect is already the image size minus offset. With a 20x20 image and offset 1, width
            // is 19, so nextInt(18) gives 0 to 17 and only 2 to 17 is kept. nextInt needs a
            // positive bound, so width and height must exceed the offset.
            int randIntX = random.nextInt((int) (width - offset));
            int randIntY = random.nextInt((int) (height - offset));
            if (randIntX > offset && randIntY > offset) {
                PaperPoint paperPoint = new PaperPoint(randIntX, randIntY, PaperUnit.PIXEL);
                paperPoints.add(paperPoint);
                count++;
            }
        }
        return paperPoints;
    }

    /**
     * Builds one row group per precomputed aggregate, drawing from a getCopy of each non-null
     * style. A mixed-geometry aggregate expands into three rows through buildLegendRows. The layer
     * description serves as both the title and the layer name.
     */
    private static LegendData buildCartographicLegend(LegendMetadata legendMetadata,
                                                      ILayer layer,
                                                      PaperDimension imageSize,
                                                      int resolution) {
        List<LegendRow> legendRows = new ArrayList<>();

        for (LegendAggregate legendAggregate : legendMetadata) {
            IStyle style = legendAggregate.getStyle();
            if (style != null) {
                style = style.getCopy();
            }

            String description = legendAggregate.getDescription();
            LegendGeometryType type = LegendGeometryType.from(legendAggregate.getGeometryType());

            legendRows.addAll(buildLegendRows(style, imageSize, resolution, description, type));
        }

        // Sorting uses the layer's row order, because no theme is involved here.
        sortLegendRows(legendRows, layer.getLegendRowOrder());

        return new LegendData(layer.getDescription(), layer.getDescription(), legendRows, LegendType.CARTOGRAPHIC);
    }

    /**
     * Makes one row per range bin. Overrides are looked up with a new Range built from the bin's
     * bounds, so the match relies on Range equality over those bounds. The default text joins the
     * two bounds' display strings with " to ", and the lower bound becomes the row's ordering
     * value.
     */
    private static LegendData buildRangedThemeLegend(LegendGeometryType type, String layerName, RangeTheme theme, PaperDimension imageSize, int resolution, LegendRowOrder legendRowOrder,
                                                     boolean ignoreLegendRowOverrideVisibility) {
        List<LegendRow> result = new ArrayList<>();

        ApplyStylePart stylePart = theme.getThemeStylePart();
        // Size applied to regions has nothing to show, so the legend is returned with no rows.
        if (type == LegendGeometryType.REGION && stylePart == ApplyStylePart.SIZE) {
            return new LegendData(theme.getDescription(), layerName, result, LegendType.RANGED_THEME);
        }

        //get legend row override
        Map<Range, LegendRowOverride> legendRowOverrideMap = theme.getLegendRowOverride();
        for (RangeBin<IStyle> bin : theme.getRangeStyleBinList()) {
            IStyle style = bin.getStyle();
            String description = null;
            boolean showLegend = true;

            LegendRowOverride legendRowOverride = legendRowOverrideMap.get(new Range(bin.getLowerBound(), bin.getUpperBound()));
            if (legendRowOverride != null) {
                showLegend = legendRowOverride.isVisible();
                description = legendRowOverride.getDescription();
            }
            if (ignoreLegendRowOverrideVisibility || showLegend) {
                IAttributeValue lowerBound = bin.getLowerBound();
                if (description == null) {
                    String legendOrderValue = getDisplayString(lowerBound);
                    description = legendOrderValue + " to " + getDisplayString(bin.getUpperBound());
                }
                // The swatch reflects only the theme's style part, for example a colour square
                // when the theme sets colour.
                result.add(new LegendRow(drawImage(type, style, stylePart, imageSize, resolution, 1), description, null, lowerBound));
            }
        }
        // sort bins, do others bin last
        if (legendRowOrder != null && legendRowOrder.getCustomOrder() == null) {
            sortLegendRows(result, legendRowOrder);
        }

        buildAllOthersLegend(theme.getAllOthers(), type, stylePart, imageSize, resolution, result, ignoreLegendRowOverrideVisibility);

        //custom ordering needs to sort everything including all others
        if (legendRowOrder != null && legendRowOrder.getCustomOrder() != null) {
            sortLegendRows(result, legendRowOrder);
        }

        return new LegendData(theme.getDescription(), layerName, result, LegendType.RANGED_THEME);
    }

    /**
     * Adds the catch-all row only when the theme has an all-others entry with a style. Its
     * visibility and text come from its own override rather than from the theme's map. Without an
     * override, it shows and is labelled "all others".
     */
    private static void buildAllOthersLegend(AllOthers allOthers,
                                             LegendGeometryType type,
                                             ApplyStylePart stylePart,
                                             PaperDimension imageSize,
                                             int resolution,
                                             List<LegendRow> result,
                                             boolean ignoreLegendRowOverrideVisibility) {
        if (allOthers != null && allOthers.getStyle() != null) {
            boolean visible;
            LegendRowOverride rowOverride = allOthers.getLegendRowOverride();
            visible = ignoreLegendRowOverrideVisibility || rowOverride == null || rowOverride.isVisible();
            if (visible) {
                result.add(new LegendRow(drawImage(type, allOthers.getStyle(), stylePart, imageSize, resolution, 1), getAllOthersDescription(rowOverride)));
            }
        }
    }

    private static String getAllOthersDescription(LegendRowOverride rowOverride) {
        if ((rowOverride == null) || (rowOverride.getDescription() == null)) {
            return "all others";
        }
        return rowOverride.getDescription();
    }

    /**
     * Makes one row per value-to-style entry, in the map's iteration order. Overrides are keyed by
     * the attribute value itself. The default text is the value's display string, and the value is
     * the ordering key.
     */
    private static LegendData buildIndividualValueThemeLegend(LegendGeometryType type, String layerName, IndividualValueTheme theme, PaperDimension imageSize, int resolution,
                                                              LegendRowOrder legendRowOrder, boolean ignoreLegendRowOverrideVisibility) {
        List<LegendRow> result = new ArrayList<>();

        ApplyStylePart stylePart = theme.getThemeStylePart();
        if (type == LegendGeometryType.REGION && stylePart == ApplyStylePart.SIZE) {
            return new LegendData(theme.getDescription(), layerName, result, LegendType.INDIVIDUAL_VALUE_THEME);
        }

        AttributeMap<IStyle> styleMap = theme.getValueBinMap();
        //get legend row override
        Map<IAttributeValue, LegendRowOverride> legendRowOverrideMap = theme.getLegendRowOverride();
        for (Map.Entry<IAttributeValue, IStyle> e : styleMap.entrySet()) {
            IStyle style = e.getValue();
            // Gives a lone font symbol with no characters and no family a default glyph and
            // family, so the point swatch is not blank. This writes into the style held by the
            // theme's value map.
            if (type == LegendGeometryType.POINT) {
                // ensure style font symbol isn't empty for values with no styleoverride
                fixNullFontSymbol(style);
            }
            IAttributeValue attributeValue = e.getKey();

            String description = null;
            boolean showLegend = true;

            LegendRowOverride legendRowOverride = legendRowOverrideMap.get(attributeValue);
            if (legendRowOverride != null) {
                showLegend = legendRowOverride.isVisible();
                description = legendRowOverride.getDescription();
            }
            if (ignoreLegendRowOverrideVisibility || showLegend) {
                if (description == null) {
                    description = getDisplayString(attributeValue);
                }
                result.add(new LegendRow(drawImage(type, style, stylePart, imageSize, resolution, 1), description, null, attributeValue));
            }
        }

        // sort bins, do others bin last
        if (legendRowOrder != null && legendRowOrder.getCustomOrder() == null) {
            sortLegendRows(result, legendRowOrder);
        }

        buildAllOthersLegend(theme.getAllOthers(), type, stylePart, imageSize, resolution, result, ignoreLegendRowOverrideVisibility);

        //custom ordering needs to sort everything including all others
        if (legendRowOrder != null && legendRowOrder.getCustomOrder() != null) {
            sortLegendRows(result, legendRowOrder);
        }

        return new LegendData(theme.getDescription(), layerName, result, LegendType.INDIVIDUAL_VALUE_THEME);
    }

    /**
     * Draws the override's single style, labelled with the theme description. Mixed geometry
     * yields three rows. Row overrides are never consulted; only the row order applies.
     */
    private static LegendData buildFeatureStyleOverrideLegend(LegendGeometryType type, String layerName, FeatureStyleOverride theme, PaperDimension imageSize, int resolution,
                                                              LegendRowOrder legendRowOrder) {
        IStyle style = theme.getStyle();

        List<LegendRow> legendRows = buildLegendRows(style, imageSize, resolution, theme.getDescription(), type);
        sortLegendRows(legendRows, legendRowOrder);

        return new LegendData(theme.getDescription(), layerName, legendRows, LegendType.FEATURE_STYLE_OVERRIDE);
    }

    /**
     * Reads only the first feature, selecting just its style and raster columns. Grid datasets
     * give one row per inflection colour. Other rasters, and grids with no inflections, get a
     * single tiled "Raster" icon row. An empty table yields an empty list.
     */
    private static List<LegendData> buildRasterLegend(IFeatureLayer layer, PaperDimension imageSize) {
        List<LegendData> result = new ArrayList<>();

        ITable table = layer.getTable();

        // Only select the styleOverride and Grid column for performance
        FilterSearch filterSearch = new FilterSearch(new String[]{layer.getStyleColumn(), layer.getRasterColumn()});
        ICursor cursor = table.search(filterSearch);

        List<LegendRow> legendRows = new ArrayList<>();
        try {
            if (cursor.hasNext()) {
                IFeature feature = cursor.next();

                IStyle style = feature.getStyle(layer.getStyleColumn());
                String legendDesc = "Legends for " + layer.getDescription();

                LegendData legendData;

                IRasterDataset rasterDataset = feature.getRasterDataset(layer.getRasterColumn());
                if (rasterDataset instanceof IGridFormatDataset) {
                    // build grid style
                    boolean isMRR = rasterDataset instanceof IMRRGridRasterDataset;
                    IGridFormatDataset gridDataset = (IGridFormatDataset) rasterDataset;
                    // A grid style from the layer's first FeatureStyleOverride wins. Otherwise it
                    // is derived from the feature's own style column. Whether the MRR variant is
                    // used depends on the dataset type.
                    IGridStyle gridStyle = getGridStyle(layer, isMRR);
                    if (gridStyle == null) {
                        gridStyle = isMRR ? CanvasSupport.getMRRGridStyle(style) : CanvasSupport.getGridStyle(style);
                    }

                    List<Inflection> inflectionList;
                    try {
                        // A dataset that cannot compute inflections for the style throws
                        // UnsupportedOperationException, and the style's own list is used instead.
                        // When that list is empty, the icon legend is returned at once and the
                        // sort below is skipped, while finally still disposes the cursor.
                        inflectionList = gridDataset.getInflections(gridStyle);
                    } catch (UnsupportedOperationException e) {
                        inflectionList = gridStyle.getInflectionList();
                        if (inflectionList.isEmpty()) {
                            LegendData legendData1 = getRasterLegendData(legendDesc, layer.getDescription(), legendRows, imageSize);
                            result.add(legendData1);
                            return result;
                        }
                    }
                    // The LegendData is created over legendRows before the grid rows are appended
                    // to that same list.
                    legendData = new LegendData(legendDesc, layer.getDescription(), legendRows, LegendType.GRID);
                    createGridLegendRows(inflectionList, legendRows, imageSize, gridStyle);
                } else {// not grid
                    legendData = getRasterLegendData(legendDesc, layer.getDescription(), legendRows, imageSize);
                }

                result.add(legendData);
            }
        } finally {
            cursor.dispose();
        }
        // Runs after the cursor is released, on the rows appended to the lists already held by the
        // LegendData.
        sortLegendRows(legendRows, layer.getLegendRowOrder());

        return result;
    }

    /**
     * Only the first FeatureStyleOverride in the modifier list counts. Its style is converted to
     * the MRR or plain grid style. Returns null when the layer has no such modifier.
     */
    private static IGridStyle getGridStyle(IFeatureLayer layer, boolean isMRR) {
        UniqueIDCollection<IFeatureStyleModifier> featureStyleModifierList = layer.getFeatureStyleModifierList();
        for (IFeatureStyleModifier modifier : featureStyleModifierList) {
            if (modifier instanceof FeatureStyleOverride) {
                FeatureStyleOverride styleOverride = (FeatureStyleOverride) modifier;
                IStyle style = styleOverride.getStyle();
                return isMRR ? CanvasSupport.getMRRGridStyle(style) : CanvasSupport.getGridStyle(style);
            }
        }
        return null;
    }

    /**
     * Appends a single tiled icon row labelled "Raster" to the caller's list and wraps that list
     * as a RASTER legend.
     */
    private static LegendData getRasterLegendData(String legendDesc, String layerDesc, List<LegendRow> legendRows, PaperDimension imageSize) {
        LegendData legendData;// for rasters we show just one legend
        legendData = new LegendData(legendDesc, layerDesc, legendRows, LegendType.RASTER);
        BufferedImage rasterIcon = createRasterIcon(imageSize);
        legendRows.add(new LegendRow(rasterIcon, "Raster"));
        return legendData;
    }

    /**
     * Each inflection gets a solid colour swatch, passed through the raster style when one can be
     * derived: an IRasterStyle is used as is, an IGridStyle is converted. The text is the
     * inflection name, else its value; a double 12.5 gives "12.5" and a null string gives empty
     * text. Inflections of any other value type produce no row.
     */
    private static void createGridLegendRows(List<Inflection> inflectionList, List<LegendRow> legendRows, PaperDimension imageSize, IStyle style) {
        IRasterStyle rasterStyle = null;

        if (style instanceof IRasterStyle) {
            rasterStyle = (IRasterStyle) style;
        } else if (style instanceof IGridStyle) {
            rasterStyle = StyleUtilities.convertToRasterStyle((IGridStyle) style);
        }

        for (Inflection inflection : inflectionList) {
            RenderedImage image;
            image = drawImage(inflection.getColor(), imageSize);
            if (rasterStyle != null) {
                image = RasterHandlerUtilities.applyRasterStyle(image, rasterStyle);
            }
            String description = inflection.getName();

            InflectionValue inflectionValue = inflection.getValue();
            InflectionValue.InflectionValueType valueType = inflectionValue.getType();
            switch (valueType) {
                case DOUBLE:
                    double doubleVal = inflectionValue.getDouble();
                    if (description == null) {
                        description = Double.toString(doubleVal);
                    }
                    legendRows.add(new LegendRow(image, description, null, new AllType(doubleVal)));
                    break;
                case STRING:
                    String strVal = inflectionValue.getString() != null ? inflectionValue.getString() : "";
                    if (description == null) {
                        description = strVal;
                    }
                    legendRows.add(new LegendRow(image, description, null, new AllType(strVal)));
                    break;
                default:
                    break;
            }
        }
    }

    private static BufferedImage createRasterIcon(PaperDimension imageSize) {
        BufferedImage img = new BufferedImage((int) imageSize.getWidth(), (int) imageSize.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        try {
            // The pattern is the tiled icon from the static initializer, or plain black if that
            // load failed.
            g.setPaint(RASTER_ICON_PATTERN);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        finally {
            g.dispose();
        }
        return img;
    }

    /**
     * Fills the whole image with one opaque colour. The int casts truncate fractional sizes.
     */
    private static RenderedImage drawImage(Color color, PaperDimension size) {
        BufferedImage image = new BufferedImage((int) size.getWidth(), (int) size.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        try {
            g2.setColor(color);
            g2.fillRect(0, 0, (int) size.getWidth(), (int) size.getHeight());
        } finally {
            g2.dispose();
        }
        return image;
    }

    /**
     * Builds one legend with up to six rows: the rounded reference value, its half and its tenth
     * for the positive symbol (rows 1 to 3), then the negated tenth, half and full value for the
     * negative symbol (rows 4 to 6). Each row number is the override key. If the layer uses
     * neither positive nor negative values, the legend comes back with no rows.
     */
    private static List<LegendData> buildGraduatedSymbolLegend(IGraduatedSymbolLayer layer, PaperDimension imageSize, int resolution, boolean ignoreLegendRowOverrideVisibility) {
        List<LegendData> legendData = new ArrayList<>();
        List<LegendRow> legendRows = new ArrayList<>();

        legendData.add(new LegendData("Legend for " + layer.getDescription(), layer.getDescription(), legendRows, LegendType.GRADUATED_SYMBOL_THEME));

        if (!RendererUtilities.usingPositiveValues(layer) && !RendererUtilities.usingNegativeValues(layer)) {
            return legendData;
        }

        ICompositeStyle compositeStyle = new CompositeStyle();

        compositeStyle.setPointStyle(CanvasSupport.getPointStyle(layer.getPositiveSymbol()));

        double valueAtSize = layer.getValueAtSize();
        // Example: valueAtSize 1234 rounds to 1300, giving rows 1300, 650 and 130. Each scale
        // factor is computed from its displayed magnitude together with the unrounded valueAtSize.
        double roundedValueAtSize = roundOff(layer.getValueAtSize());
        GraduationMethod graduationMethod = layer.getGraduationMethod();
        double scale = RendererUtilities.calculateGraduationScaleFactor(graduationMethod, Math.abs(roundedValueAtSize), valueAtSize);
        double halfScale = RendererUtilities.calculateGraduationScaleFactor(graduationMethod, Math.abs(roundedValueAtSize / 2.0), valueAtSize);
        double oneTenthScale = RendererUtilities.calculateGraduationScaleFactor(graduationMethod, Math.abs(roundedValueAtSize / 10.0), valueAtSize);

        //get legend row override
        Map<Integer, LegendRowOverride> legendRowOverrideMap = layer.getLegendRowOverride();
        if (layer.isPositiveSymbolVisible()) {
            legendRows.add(addGraduatedSymbolLegendRow(1, roundedValueAtSize, scale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
            legendRows.add(addGraduatedSymbolLegendRow(2, roundedValueAtSize / 2.0, halfScale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
            legendRows.add(addGraduatedSymbolLegendRow(3, roundedValueAtSize / 10.0, oneTenthScale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
        }

        if (layer.isNegativeSymbolVisible()) {
            // Positive rows are rendered into images as they are created, so replacing the
            // composite's point style here affects only the negative rows that follow.
            compositeStyle.setPointStyle(CanvasSupport.getPointStyle(layer.getNegativeSymbol()));
            legendRows.add(addGraduatedSymbolLegendRow(4, -roundedValueAtSize / 10.0, oneTenthScale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
            legendRows.add(addGraduatedSymbolLegendRow(5, -roundedValueAtSize / 2.0, halfScale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
            legendRows.add(addGraduatedSymbolLegendRow(6, -roundedValueAtSize, scale, imageSize, resolution, compositeStyle, legendRowOverrideMap,ignoreLegendRowOverrideVisibility));
        }
        // in case a legend row(s) was not created (override with visible false)
        legendRows.removeAll(Collections.singleton((LegendRow) null));
        sortLegendRows(legendRows, layer.getLegendRowOrder());
        return legendData;
    }

    /**
     * Returns null when the override for this row number hides it and visibility is not being
     * ignored. The default text is the numeric value, which createLegendRow then reformats.
     */
    private static LegendRow addGraduatedSymbolLegendRow(int row, double value, double scale, PaperDimension imageSize, int resolution, ICompositeStyle style,
                                                          Map<Integer, LegendRowOverride> legendRowOverrideMap, boolean ignoreLegendRowOverrideVisibility) {
        LegendRowOverride legendRowOverride = legendRowOverrideMap.get(row);
        boolean showLegendRow = true;
        String description = null;
        if (legendRowOverride != null) {
            showLegendRow = legendRowOverride.isVisible();
            description = legendRowOverride.getDescription();
        }
        //don't make the legend row if its override hides it
        if(!ignoreLegendRowOverrideVisibility && !showLegendRow){
            return null;
        }

        if (description == null) {
            description = String.valueOf(value);
        }
        return createLegendRow(description, scale, imageSize, resolution, style, new AllType(value));
    }

    /**
     * Source and destination point styles give rows when they are set and not NONE. Without
     * modifiers, the line row is a fixed black 2-pixel line. With modifiers, every modifier legend
     * is built as lines and its rows are flattened into this single legend, leaving their own
     * titles behind.
     */
    private static List<LegendData> buildLineLinkageLegend(ILineLinkageLayer layer, PaperDimension imageSize, int resolution, boolean ignoreLegendRowOverrideVisibility) {
        List<LegendData> result = new ArrayList<>();
        List<LegendRow> legendRows = new ArrayList<>();
        result.add(new LegendData("Legend for " + layer.getDescription(), layer.getDescription(), legendRows, LegendType.LINELINKAGE));

        IStyle style = layer.getSourcePointStyle();
        if (style != null && style != PointStyle.NONE) {
            legendRows.add(createLegendRow(style, imageSize, resolution, "Source", LegendGeometryType.POINT));
        }

        style = layer.getDestinationPointStyle();
        if (style != null && style != PointStyle.NONE) {
            legendRows.add(createLegendRow(style, imageSize, resolution, "Destination", LegendGeometryType.POINT));
        }

        UniqueIDCollection<IFeatureStyleModifier> modifiers = layer.getFeatureStyleModifierList();
        if (modifiers.isEmpty()) {
            ILineStyle lineStyle = StyleFactory.createLineStyle(Color.BLACK, new PaperLength(2.0d, PaperUnit.PIXEL));
            legendRows.add(createLegendRow(lineStyle, imageSize, resolution, "Line Linkage", LegendGeometryType.LINE));
        } else {
            LegendGeometryType type = LegendGeometryType.LINE;
            String layerName = layer.getDescription();
            List<LegendData> modifierLegends = buildModifierLegend(modifiers, type, layerName,
                    imageSize, resolution, ignoreLegendRowOverrideVisibility);
            for (LegendData modifierLegend : modifierLegends) {
                for (LegendRow legendRow : modifierLegend) {
                    legendRows.add(legendRow);
                }
            }
        }

        sortLegendRows(legendRows, layer.getLegendRowOrder());

        return result;
    }

    /**
     * A null description falls back to "Text" for legacy text and to the kind's display string
     * otherwise, such as "Region". The style is stored on the row, which is what isDuplicateStyle
     * compares against.
     */
    private static LegendRow createLegendRow(IStyle style, PaperDimension imageSize, int resolution,
                                             String description, LegendGeometryType type) {
        if (description == null) {
            if (LegendGeometryType.LEGACY_TEXT == type) {
                description = "Text";
            } else {
                description = type.getDisplayString();
            }
        }
        RenderedImage image = drawImage(type, style, imageSize, resolution);
        return new LegendRow(image, description, style);
    }

    /**
     * Draws the point style scaled by the graduation factor, then reformats numeric text. Values
     * strictly between -100 and 100 keep the Double.toString form ("65.0"); others are truncated
     * to whole numbers ("1300.0" becomes "1300", "-650.5" becomes "-650"). Non-numeric override
     * text passes through unchanged. The row gets a null style.
     */
    private static LegendRow createLegendRow(String description, double scale,
                                             PaperDimension imageSize, int resolution,
                                             ICompositeStyle style, IAttributeValue legendOrderValue) {

        RenderedImage image = drawImage(LegendGeometryType.POINT, style, imageSize, resolution, scale);
        //if the description is a number , round it
        try {
            double value = Double.valueOf(description);
            description = value > -100 && value < 100 ? Double.toString(value) : Long.toString((long) value);
        } catch (NumberFormatException e) {
            // not a number
        }
        return new LegendRow(image, description, null, legendOrderValue);
    }

    /**
     * Rounds values above 100 to two leading digits, rounding up when any dropped digit except the
     * last two is nonzero. Values at or below 100, including every negative, return unchanged.
     * Example: 1234 leaves the loop with tens 1000, which becomes 100; 1234/100 is 12, bumped to
     * 13, giving 1300. 1200 stays 1200 and 101 becomes 110.
     */
    private static double roundOff(double value) {
        if (value <= 100) {
            return value;
        }
        // first round the double to a long
        long origValue = Math.round(value);
        long newValue = origValue;
        long tens = 1L;
        boolean addOne = false;
        while (newValue / 10 != 0) {
            tens *= 10;

            // The flag is only raised while more than two digits remain, so it looks at the digits
            // that the final division discards.
            if (newValue > 100 && (newValue % 10 != 0)) {
                addOne = true;
            }
            newValue /= 10;
        }

        tens = tens / 10;
        newValue = (origValue / tens);

        if (addOne) {
            ++newValue;
        }

        newValue = newValue * tens;
        return newValue;
    }

    private static RenderedImage drawImage(LegendGeometryType type, IStyle style, PaperDimension size, int resolution) {
        return drawImage(type, style, size, resolution, 1);
    }

    /**
     * Applies every style part, giving ordinary swatches without theme adaptation.
     */
    private static RenderedImage drawImage(LegendGeometryType type, IStyle style, PaperDimension size, int resolution, double graduationScaleFactor) {
        return drawImage(type, style, ApplyStylePart.ALL, size, resolution, graduationScaleFactor);
    }

    /**
     * Renders one swatch. Point swatches, unless colour-only, first grow the image to fit the
     * scaled symbol. Colour-only themes turn point, line and region swatches into a region square
     * in the theme colour; size-only themes graft the size part onto a default symbol or line. The
     * kind then decides what is drawn: a centred symbol, a horizontal mid line, a square, or
     * sample text. Mixed geometry is drawn as a region.
     */
    private static RenderedImage drawImage(LegendGeometryType type, IStyle style, ApplyStylePart stylePart, PaperDimension size, int resolution, double graduationScaleFactor) {
        BufferedImage image = new BufferedImage((int) size.getWidth(), (int) size.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        try {
            Graphics2DWithDPI g2dwDPI = new Graphics2DWithDPI(g2, resolution);

            if (type == LegendGeometryType.POINT && stylePart != ApplyStylePart.COLOR) {
                IPointStyle pointStyle = CanvasSupport.getPointStyle(style);
                if (pointStyle != null && pointStyle != PointStyle.NONE) {
                    PointStyleDrawSupport pointStyleDrawSupport = new PointStyleDrawSupport(g2dwDPI, pointStyle.getCopy());
                    Rectangle2D rectangle2D = pointStyleDrawSupport.getBaseBound2D();
                    AffineTransform scale = AffineTransform.getScaleInstance(graduationScaleFactor, graduationScaleFactor);
                    rectangle2D = scale.createTransformedShape(rectangle2D).getBounds2D(); // apply graduation scale factor if present
                    int width = (int) Math.round(rectangle2D.getWidth());
                    int height = (int) Math.round(rectangle2D.getHeight());
                    // The image only grows. With a 16x16 request and a 10x10 symbol bound scaled
                    // by 2 (20x20), the image becomes 20x20 and the graphics are recreated for it.
                    if (width > image.getWidth() || height > image.getHeight()) {
                        // create a new image with the width and height of the base bound 2d of the point style
                        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                        g2.dispose();
                        g2 = image.createGraphics();
                        g2dwDPI = new Graphics2DWithDPI(g2, resolution);
                    }
                }
                // adjust the size of the image
                size = new PaperDimension(image.getWidth(), image.getHeight(), PaperUnit.PIXEL);
            }

            if (type == LegendGeometryType.POINT || type == LegendGeometryType.LINE || type == LegendGeometryType.REGION) {
                if (stylePart == ApplyStylePart.COLOR) {
                    style = createStyleForColorPart(type, style);
                    // Colour-only swatches are always drawn as squares, whatever the original
                    // kind.
                    type = LegendGeometryType.REGION;
                }
                else if (stylePart == ApplyStylePart.SIZE) {
                    style = createStyleForSizePart(type, style);
                }
            }

            Graphics2DCanvas canvas = new Graphics2DCanvas(g2dwDPI, size);
            canvas.setStyle(style);

            switch (type) {
                case POINT:
                    canvas.drawSymbol(new PaperPoint(size.getWidth() / 2, size.getHeight() / 2, PaperUnit.PIXEL), graduationScaleFactor);
                    break;
                case LINE:
                    double y = size.getHeight() / 2;
                    canvas.draw(new Line2D.Double(0, y, size.getWidth(), y), PaperUnit.PIXEL);
                    break;
                case REGION:
                case MULTI_FEATURE_GEOMETRY:
                    int linePattern = -1;
                    ILineStyle lineStyle = CanvasSupport.getBorder(CanvasSupport.getAreaStyle(style));
                    if (lineStyle != null && lineStyle != ILineStyle.NONE && lineStyle.getPattern() != null) {
                        linePattern = lineStyle.getPattern();
                    }
                    // Border patterns 0 and 1 fill the full square without stroking it. Anything
                    // else, including no border at all (-1), fills and strokes a square inset by
                    // calculateOffset, so the border and its markers stay inside the image.
                    if (linePattern == 0 || linePattern == 1) {
                        Rectangle2D shape = new Rectangle2D.Double(0, 0, size.getWidth(), size.getHeight());
                        canvas.fill(shape, PaperUnit.PIXEL);
                    } else {
                        double offset = calculateOffset(lineStyle, g2dwDPI.getDPI());
                        double width = size.getWidth();
                        double height = size.getHeight();
                        //in case the width is smaller , reduce the offset
                        if (offset > width / 4) {
                            offset = width / 4;
                        } else if (offset > height / 4) {
                            offset = height / 4;
                        }
                        width -= offset * 2;
                        height -= offset * 2;
                        Rectangle2D shape = new Rectangle2D.Double(offset, offset, width, height);
                        canvas.fillAndDraw(shape, PaperUnit.PIXEL);
                    }
                    break;

                case LEGACY_TEXT:
                    IFont font = CanvasSupport.getTextStyle(style).getFont();
                    //this will ensure font fits within the bounds of the image
                    font.setSize(new PaperLength(size.getHeight() - 2, PaperUnit.PIXEL));

                    Font g2dFont = g2dwDPI.toJavaFont(font);
                    IFontMetrics fontMetrics = new FontMetricsImpl(g2dwDPI.getGraphics(), g2dFont, 1);
                    double fontWidth = fontMetrics.stringWidth("A");

                    // Two glyphs plus 2 pixels must fit the width. Example: height 20 gives 18
                    // pixels; if "A" measures 12, then 26 exceeds a width of 20, the ratio is 1.5,
                    // and the new size is (20 - 2) / 2 * 1.5 = 13.5 pixels.
                    if ((fontWidth * 2 + 2) > size.getWidth()) {
                        double ratio = ((font.getSize().getValue() / fontWidth));
                        double adjustedFontHight = ((size.getWidth() - 2) / 2) * ratio;
                        font.setSize(new PaperLength(adjustedFontHight, PaperUnit.PIXEL));
                    }

                    g2dwDPI.getGraphics().setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    g2dwDPI.getGraphics().setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

                    Graphics2DCanvasTextSupport canvasTextSupport = new Graphics2DCanvasTextSupport((g2dwDPI));
                    // The sample "Aa" is centred horizontally and anchored a quarter of the way
                    // down the image.
                    canvasTextSupport.render("Aa", font, new DirectPosition(size.getWidth() / 2, size.getHeight() / 4), null, null, true);
                    break;
                default:
                    throw new RuntimeException("Unknown Geometry: " + type);
            }
        } finally {
            g2.dispose();
        }
        return image;
    }

    /**
     * Returns how far a border reaches into a square, in pixels. This is the larger of marker size
     * plus half the widest rendition, and the magnitude of the most negative rendition offset plus
     * that same half width. Width starts at 1 and offset at 0, so positive offsets have no effect.
     * Example: one rendition 3 pixels wide at offset -2 with no markers gives max(1.5, 3.5) = 3.5.
     */
    private static double calculateOffset(ILineStyle lineStyle, int dpi) {
        if (lineStyle == null || lineStyle == ILineStyle.NONE || lineStyle.isEmpty()) {
            return 0;
        }
        double lineOffset = 0;
        double lineWidth = 1;
        double marker = 0;

        for (ILineRendition lineRenditionObj : lineStyle) {
            if (lineRenditionObj == null || lineRenditionObj == ILineRendition.NONE) {
                continue;
            }
            double lineOffsetTemp = CanvasSupport.getOffset(lineRenditionObj).getValue(PaperUnit.PIXEL, dpi);
            if (lineOffset > lineOffsetTemp) {
                lineOffset = lineOffsetTemp;
            }

            double width = CanvasSupport.getWidth(lineRenditionObj).getValue(PaperUnit.PIXEL, dpi);
            if (lineWidth < width) {
                lineWidth = width;
            }
            //get marker size
            IMarkerPlacement markerPlacement = CanvasSupport.getMarkerPlacement(lineRenditionObj.getMarkerPlacement());
            // Each rendition with markers overwrites the marker size, so the last such rendition
            // decides it.
            if (markerPlacement == IMarkerPlacement.NONE) {
                continue;
            }
            if (markerPlacement instanceof MarkerContinuousPlacement) {
                ContinuousMarkerList markerList = ((MarkerContinuousPlacement) markerPlacement).getMarkerList();
                if (markerList.size() > 0) {
                    marker = getLength(markerList.get(0).getPointStyle(), dpi);
                }
            } else if (markerPlacement instanceof MarkerFixedPlacement) {
                marker = getLength((MarkerFixedPlacement) markerPlacement, dpi);
            } else {
                // Only continuous and fixed placements are measured; any other placement type
                // throws.
                throw new UnsupportedOperationException("IMarkerPlacement : " + markerPlacement.getClass().getName());
            }
        }

        double markerOffset = marker + (lineWidth / 2);
        lineOffset = Math.abs(lineOffset) + (lineWidth / 2);

        return markerOffset > lineOffset ? markerOffset : lineOffset;
    }

    /**
     * Picks one colour from the style: for points, the paint of the last font symbol; for lines,
     * the line colour; for regions, the colour of the last fill rendition. The result is an area
     * style with that paint and the default border stroke and width. It is null when no colour was
     * found, for example a point style with only vector symbols.
     */
    private static IAreaStyle createStyleForColorPart(LegendGeometryType type, IStyle style) {
        Object fillPaint = null;
        switch (type){
            case POINT:
                IPointStyle pointStyle = CanvasSupport.getPointStyle(style);
                for (ISymbol symbol : pointStyle) {
                    if (symbol instanceof IFontSymbol) {
                        fillPaint = CanvasSupport.getPaint(CanvasSupport.getFont((IFontSymbol) symbol));
                    }
                }
                break;
            case LINE:
                ILineStyle lineStyle = CanvasSupport.getLineStyle(style);
                fillPaint = lineStyle.getColor();
                break;
            case REGION:
                IAreaStyle areaStyle = CanvasSupport.getAreaStyle(style);
                for (IFillRendition fillRendition : areaStyle.getInterior()) {
                    fillPaint = StyleMergeUtilities.getFillColor(fillRendition);
                }
                break;
            default:
                break;
        }
        if (fillPaint != null) {
            return StyleFactory.createAreaStyle(fillPaint, CanvasSupport.DEFAULT_LINE_RENDITION.getStroke(), CanvasSupport.DEFAULT_LINE_RENDITION.getWidth());
        } else {
            return null;
        }
    }

    /**
     * Points merge the size part of the theme style onto a fixed black symbol, and lines merge it
     * onto the default line style, so only size varies between swatches. Other kinds return the
     * style unchanged.
     */
    private static IStyle createStyleForSizePart(LegendGeometryType type, IStyle style) {
        switch (type) {
            case POINT:
                IPointStyle source = StyleMergeUtilities.applyThemeModifierPart(ApplyStylePart.SIZE, CanvasSupport.getPointStyle(style));
                IPointStyle target = new PointStyle(new ISymbol[]{
                        SimpleStyleFactory.createSymbol(40, 12, Color.BLACK)});

                return StyleMergeUtilities.merge(target, source);
            case LINE:
                return StyleMergeUtilities.applyThemeModifierPart(ApplyStylePart.SIZE, CanvasSupport.getLineStyle(style), CanvasDefaults.getDefaultLineStyle());
            default:
                return style;
        }
    }

    /**
     * Returns the largest of the node, start and end marker lengths.
     */
    private static double getLength(MarkerFixedPlacement placement, int dpi) {
        double length = getLength(placement.getNodes(), dpi);
        double tempLength = getLength(placement.getStart(), dpi);
        if (tempLength > length) {
            length = tempLength;
        }

        tempLength = getLength(placement.getEnd(), dpi);
        if (tempLength > length) {
            length = tempLength;
        }

        return length;
    }

    /**
     * Only the first symbol is measured, because the loop breaks after one pass. Vector symbols
     * count half their size, font symbols their full font size, and bitmap symbols their height in
     * pixels, or 0 when that height is null.
     */
    private static double getLength(IPointStyle pointStyle, int dpi) {
        double length = 0;
        if (pointStyle == IPointStyle.NONE) {
            return length;
        }
        for (Iterator<ISymbol> symbolIterator = pointStyle.iterator(); symbolIterator.hasNext(); ) {
            ISymbol symbol = symbolIterator.next();
            if (symbol instanceof IVectorSymbol) {
                length = ((IVectorSymbol) symbol).getSize().getValue(PaperUnit.PIXEL, dpi) / 2;
            } else if (symbol instanceof IFontSymbol) {
                length = ((IFontSymbol) symbol).getFont().getSize().getValue(PaperUnit.PIXEL, dpi);
            } else if (symbol instanceof IBitmapSymbol) {
                IBitmapSymbol bitmapSymbol = (IBitmapSymbol) symbol;
                IBitmapSymbol.Length height = bitmapSymbol.getHeight();
                if (height != null) {
                    PaperLength bitmapLength = new PaperLength(height.getLength(), bitmapSymbol.getUnit());
                    length = bitmapLength.getValue(PaperUnit.PIXEL, dpi);
                }
            }
            break;
        }
        return length;
    }

    /**
     * Returns null for a null value. Callers then use their own fallback text, or string
     * concatenation shows it as "null".
     */
    private static String getDisplayString(IAttributeValue val) {
        if (val.isNull()) {
            return null;
        }
        return val.getString();
    }

    private static LegendData buildCartographicLegend(ICursor cursor,
                                                      ILayer layer,
                                                      String descriptionColumn,
                                                      String styleColumn,
                                                      String geometryColumn,
                                                      PaperDimension imageSize,
                                                      int resolution) {
        // Starts with no known kinds, so the first feature of each kind always yields a row
        // candidate.
        Set<LegendGeometryType> legendGeometryTypes = EnumSet.noneOf(LegendGeometryType.class);
        return buildCartographicLegend(cursor, layer, descriptionColumn, styleColumn, geometryColumn, imageSize, resolution, legendGeometryTypes);
    }

    /**
     * Walks the cursor once and records a candidate for each new style or new geometry kind. Rows
     * are then drawn for candidates whose style is not already on a row, sorted by the layer's
     * order, and wrapped as one cartographic legend named after the layer.
     */
    private static LegendData buildCartographicLegend(ICursor cursor,
                                                      ILayer layer,
                                                      String descriptionColumn,
                                                      String styleColumn,
                                                      String geometryColumn,
                                                      PaperDimension imageSize,
                                                      int resolution,
                                                      Set<LegendGeometryType> legendGeometryTypes) {
        Set<IStyle> styles = new HashSet<>();

        // The index is -1 when the cursor lacks the description column; getDescription then
        // returns null and the row text falls back to the kind.
        int descriptionIndex = cursor.getAttributeDefinitions().indexOf(descriptionColumn);
        IGeometryAttributeDefinition geometryAttributeDefinition =
                (IGeometryAttributeDefinition) cursor.getAttributeDefinitions().get(geometryColumn);

        IStyle defaultStyle = geometryAttributeDefinition.getDefaultStyle();

        List<LegendInfo> legendList = new ArrayList<>();
        while (cursor.hasNext()) {
            IFeature feature = cursor.next();
            // Each feature's style starts empty, then the column default and the feature's own
            // override are merged in that order.
            IStyle style = new CompositeStyle();
            if (defaultStyle != null) {
                style = StyleMergeUtilities.merge(style, defaultStyle);
            }
            if (styleColumn != null && !feature.isNull(styleColumn)) {
                style = StyleMergeUtilities.merge(style, feature.getStyle(styleColumn));
            }
            if (feature.isNull(geometryColumn)) {
                continue;
            }
            GeometryType geometryType = feature.getFeatureGeometry(geometryColumn).getType();
            LegendGeometryType type = LegendGeometryType.from(geometryType);
            if (type == LegendGeometryType.UNKNOWN) {
                continue;
            }
            // A candidate is kept when either its style or its kind is new, so the first feature
            // with a given style supplies the label. HashSet membership relies on IStyle equals
            // and hashCode.
            boolean isNewGeometryType = legendGeometryTypes.add(type);
            IStyle styleCopy = style.getCopy();
            boolean isNewStyle = styles.add(styleCopy);
            if(isNewStyle || isNewGeometryType){
                String description = getDescription(feature, descriptionIndex);
                legendList.add(new LegendInfo(styleCopy, description, type));
            }
        }

        List<LegendRow> legendRows = new ArrayList<>();
        for (LegendInfo legend : legendList) {
            // Only the first candidate per equal style produces rows. A later candidate with the
            // same style but a new kind is dropped here.
            if (!isDuplicateStyle(legend.getStyle(), legendRows)) {
                legendRows.addAll(buildLegendRows(legend.getStyle(), imageSize, resolution, legend.getDescription(), legend.getGeometryType()));
            }
        }

        sortLegendRows(legendRows, layer.getLegendRowOrder());

        return new LegendData(layer.getDescription(), layer.getDescription(), legendRows, LegendType.CARTOGRAPHIC);
    }

    /**
     * With index -1 no column is read and the result is null.
     */
    private static String getDescription(IFeature feature, int desciptionIndex) {
        String description = null;
        if (desciptionIndex != -1) {
            description = getDisplayString(new FeatureAttributeValue(feature, desciptionIndex));
        }
        return description;
    }

    /**
     * Mixed geometry becomes three rows, one per drawable kind, each labelled with its kind name;
     * for example "Roads" gives "Roads Point", "Roads Line" and "Roads Region". A null description
     * uses "Multi Feature Geometry" as the prefix. Other kinds give a single row.
     */
    private static List<LegendRow> buildLegendRows(IStyle style, PaperDimension imageSize, int resolution, String description, LegendGeometryType type) {
        List<LegendRow> legendRows = new ArrayList<>(3);
        if (type == LegendGeometryType.MULTI_FEATURE_GEOMETRY) {
            if (description == null) {
                description = type.getDisplayString();
            }
            String tempDescription = description + ' ' + LegendGeometryType.POINT.getDisplayString();
            legendRows.add(createLegendRow(style, imageSize, resolution, tempDescription, LegendGeometryType.POINT));
            tempDescription = description + ' ' + LegendGeometryType.LINE.getDisplayString();
            legendRows.add(createLegendRow(style, imageSize, resolution, tempDescription, LegendGeometryType.LINE));
            tempDescription = description + ' ' + LegendGeometryType.REGION.getDisplayString();
            legendRows.add(createLegendRow(style, imageSize, resolution, tempDescription, LegendGeometryType.REGION));
        } else {
            legendRows.add(createLegendRow(style, imageSize, resolution, description, type));
        }
        return legendRows;
    }

    /**
     * Gives a lone font symbol a visible default. A null font becomes a new FontImpl, and when
     * both the characters and the family are empty, the characters become "!" and the family
     * becomes the symbol font family constant. For a composite style, its point style is examined
     * instead. Styles with more than one symbol, or with a non-font symbol, are left alone.
     */
    protected static void fixNullFontSymbol(IStyle style) {
        //if it is a composite style then get the point style
        if (style instanceof ICompositeStyle) {
            style = ((ICompositeStyle) style).getPointStyle();
        }

        // make sure this is an instance of point style and has only one font symbol where the chars and family are empty
        if (style instanceof IPointStyle) {
            IPointStyle pointStyle = (IPointStyle) style;
            if (pointStyle.size() == 1) {
                ISymbol symbol = pointStyle.get(0);
                if (symbol instanceof IFontSymbol) {
                    IFontSymbol fontSymbol = (IFontSymbol) symbol;
                    if (fontSymbol.getFont() == null) {
                        fontSymbol.setFont(new FontImpl());
                    }
                    if (StringUtils.isEmpty(fontSymbol.getChars()) && StringUtils.isEmpty(fontSymbol.getFont().getFamily())) {
                        char EXCL_MARK_CHAR = '!';
                        fontSymbol.setChars(String.valueOf(EXCL_MARK_CHAR));
                        fontSymbol.getFont().setFamily(MAPINFO_SYMBOLS_FONT_FAMILY);
                    }
                }
            }
        }
    }

    /**
     * A null order leaves rows as built. A custom index list takes precedence over ascending or
     * descending comparison through LegendRowComparator.
     */
    private static void sortLegendRows(List<LegendRow> legendRows, LegendRowOrder rowOrder) {
        if (rowOrder != null) {
            if (rowOrder.getCustomOrder() != null) {
                sortLegendRowsInCustomOrder(legendRows, rowOrder.getCustomOrder());
            } else {
                Collections.sort(legendRows, new LegendRowComparator(rowOrder.isAscending()));
            }
        }
    }

    /**
     * Rebuilds the list from the given indices into its previous order. Rows whose index is absent
     * are dropped, repeated indices repeat rows, and an index beyond the list throws
     * IndexOutOfBoundsException. Example: rows [a, b, c] with [2, 0] become [c, a].
     */
    public static void sortLegendRowsInCustomOrder(List<LegendRow> legendRows, List<Integer> binIdxList) {
        List<LegendRow> temp = new ArrayList<>(legendRows.size());
        for (Integer binIndex : binIdxList) {
            temp.add(legendRows.get(binIndex));
        }
        legendRows.clear();
        legendRows.addAll(temp);
    }

    /**
     * True when a row already carries a style equal to style1. A null style1 is never a duplicate,
     * and rows holding a null style never match.
     */
    public static boolean isDuplicateStyle(IStyle style1, List<LegendRow> legendList) {
        if (legendList.isEmpty()) {
            return false;
        }

        for (LegendRow legendRow : legendList) {
            IStyle style2 = legendRow.getStyle();
            if (style1 != null && style1.equals(style2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kinds a swatch can be drawn as, each carrying the text used as fallback row description.
     */
    private enum LegendGeometryType {
        POINT("Point"),
        LINE("Line"),
        REGION("Region"),
        LEGACY_TEXT("LegacyText"),
        UNKNOWN("Unknown"),
        MULTI_FEATURE_GEOMETRY("Multi Feature Geometry");

        private final String m_displayString;

        LegendGeometryType(String displayString) {
            m_displayString = displayString;
        }

        /**
         * Converts a GeometryType to LegendGeometryType
         *
         * @param geometryType geometryType to be converted
         * @return LegendGeometryType for input geometryType
         */
        public static LegendGeometryType from(GeometryType geometryType) {
            // from never returns UNKNOWN; any GeometryType not listed throws
            // UnsupportedOperationException instead.
            switch (geometryType) {
                case RECTANGLE:
                case ROUNDED_RECTANGLE:
                case POLYGON:
                case ELLIPSE:
                case MULTI_POLYGON:
                    return REGION;
                case MULTI_CURVE:
                case LINE_STRING:
                case CURVE:
                case LEGACY_ARC:
                case RING:
                    return LINE;
                case MULTI_POINT:
                case POINT:
                    return POINT;
                case LEGACY_TEXT:
                    return LEGACY_TEXT;
                case MULTI_FEATURE_GEOMETRY:
                    return MULTI_FEATURE_GEOMETRY;
                default:
                    throw new UnsupportedOperationException("Unknown GeometryType: " + geometryType);
            }
        }

        /**
         * Returns geometry type display string
         *
         * @return the display string
         */
        public String getDisplayString() {
            return m_displayString;
        }
    }

    /**
     * Holds one candidate row from the feature scan until rows are rendered: the copied style, the
     * description of the first feature that introduced it, and its geometry kind.
     */
    private static class LegendInfo {
        private final IStyle m_style;
        private final String m_description;
        private final LegendGeometryType m_geometryType;

        LegendInfo(IStyle style, String description, LegendGeometryType geometryType) {
            m_style = style;
            m_description = description;
            m_geometryType = geometryType;
        }

        public IStyle getStyle() {
            return m_style;
        }

        public String getDescription() {
            return m_description;
        }

        public LegendGeometryType getGeometryType() {
            return m_geometryType;
        }
    }
}
