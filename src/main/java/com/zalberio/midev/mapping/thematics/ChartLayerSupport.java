/*
 * Holds the shared state of a chart thematic layer. General layer properties are delegated to a
 * LayerSupport: name, id, renderability, visibility constraints, veto listeners, legend rows and
 * ref id. Chart settings such as alignment, graduation, size, border and opacity are kept here.
 * The constructor fixes the geometry column once, either from a supplied spatial expression that
 * must resolve to a feature geometry, or from the table's reference geometry expression. It then
 * creates an empty CategoryList whose generated categories are filled from an individual-value
 * color chain. getCopy returns a separate instance that shares the table.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.LayerSupport;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.FillRenditionProvider;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.InteriorProvider;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.Map;

/**
 * An abstraction of the {@link IThematicLayer} API to centralize functional support for {@link IThematicLayer}
 * implementations.
 * 
 * @param <T> the key type of the {@link LegendRowOverride LegendRowOverrides} map.
 */
public final class ChartLayerSupport<T> {
    /**
     * Together with MAX_OPACITY, these are the bounds setOpacity clamps into.
     */
    private static final double MIN_OPACITY = 0.0;
    private static final double MAX_OPACITY = 1.0;

    private final LayerSupport<T> m_layerSupport;
    /**
     * Exposed directly by getCategoryList, so callers edit the categories in place.
     */
    private final CategoryList m_list;
    private final ITable m_table;
    /**
     * Holds the caller's expression, or the reference geometry expression when the caller passed
     * null.
     */
    private final String m_spatialExpression;
    /**
     * The column taken out of the resolved expression. It can be null if no feature-valued leaf is
     * found.
     */
    private final String m_geometryColumn;
    private GraduationMethod m_graduationMethod = GraduationMethod.SQUARE_ROOT;
    /**
     * Has no default and may stay null. The copy constructor handles null.
     */
    private IStyle m_borderStyle;
    private HorizontalAlignment m_horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment m_verticalAlignment = VerticalAlignment.MIDDLE;
    private boolean m_graduated = true;
    /**
     * Defaults to a quarter inch; setChartSize only accepts a strictly positive value.
     */
    private PaperLength m_chartSize = new PaperLength(0.25, PaperUnit.INCH);
    /**
     * Stored without validation and defaults to 0.0.
     */
    private double m_sumForSize;
    /**
     * setOpacity keeps this within 0.0 to 1.0.
     */
    private Number m_opacity = 1.0;

    /**
     * Construct a ChartLayerSupport.
     * 
     * @param logger the {@link Logger} to use.
     * @param layer the {@link ILayer} being supported.
     * @param id the machine-readable identifier of the {@link ILayer}.
     * @param table the {@link ITable} to render.
     * @param spatialExpression a spatial {@code IExpression} on {@code table} such that it results in an
     *        {@link AttributeType#FEATURE_GEOMETRY} value, or {@code null} to use the reference geometry expression of
     *        the {@link ITable}.
     * @throws MapInfoRuntimeException if {@code spatialExpression} does not result in an {@link AttributeType#FEATURE_GEOMETRY}.
     * @throws MappingRuntimeException if {@code spatialExpression} is not specified and {@code table} has no geometry
     *         column.
     * @throws NullPointerException if {@code table} is {@code null}.
     */
    public ChartLayerSupport(final Logger logger, final ILayer layer, final String id, final ITable table,
            String spatialExpression) {
        // Checked first, because building the resolver reads the table's metadata.
        ArgumentValidator.assertNotNullReference("table", table);
        // Names in the spatial expression are resolved against the table, against pseudocolumns
        // built from its attribute definitions and primary key metadata, and against its primary
        // key columns.
        final ExpressionResolver resolver = new ExpressionResolver(//
                Arrays.<IResolver> asList(//
                        table, //
                        new PseudocolumnResolver(table.getMetadata().getAttributeDefinitions(), table.getMetadata().getPrimaryKeyMetadata()), //
                        new PrimaryKeyColumnResolver(table.getMetadata().getPrimaryKeyMetadata())//
                        ));
        // Created before the branch, because the null-expression path asks it for the reference
        // geometry expression.
        m_layerSupport = new LayerSupport<T>(logger, layer, id);
        
        // Geometry column is required
        String geoColumn = spatialExpression;
        if(geoColumn != null) {
            // Parsing and then resolving gives the expression a known value type, which the next
            // check relies on.
            final IExpression parsedSpatialExpression = MISqlParser.parseExpression(geoColumn);
            final IExpression resolvedSpatialExpression = resolver.resolve(parsedSpatialExpression);
            if(resolvedSpatialExpression.getValueType() != AttributeType.FEATURE_GEOMETRY) {
                throw new MapInfoRuntimeException("Specified expression does not result in expected spatial result.");
            }
            // Reduces the full expression to the single geometry column it refers to.
            geoColumn = extractGeometryColumn(resolvedSpatialExpression);
        }
        else {
            geoColumn = m_layerSupport.getReferenceGeometryExpression(table);
            if(geoColumn == null) {
                throw new MappingRuntimeException("MapEx_TableNoGeometryColumn");
            }
            // Lets getSpatialExpression report the expression that was actually used, never a null
            // input.
            spatialExpression = geoColumn;
        }
        m_geometryColumn = geoColumn;
        m_spatialExpression = spatialExpression;
        m_table = table;
        // Each color becomes a fill rendition, then an interior, which the CategoryList places in
        // the area styles of generated categories.
        m_list = new CategoryList(table, new InteriorProvider(new FillRenditionProvider(new MIProIndividualValueColorProvider())));
    }

    private static String extractGeometryColumn(final IExpression parsedSpatialExpression) {
        // A null expression yields null.
        if (parsedSpatialExpression == null) {
            return null;
        }
        // Returns the first feature-valued leaf, descending into the first composite child found.
        for (final IExpression child : parsedSpatialExpression.getChildren()) {
            // A leaf that is not feature-valued is skipped. A composite child ends the search with
            // its own result, null included, so later siblings are not examined.
            if (child.getChildren().size() == 0) {
                if (child.getExpressionType() == ExpressionType.FEATURE_VALUED) {
                    return child.toString();
                }
            } else {
                return extractGeometryColumn(child);
            }
        }
        return null;
    }

    /**
     * The LayerSupport and category list come from their getCopy, and the border style is copied
     * only when non-null. The table and the remaining fields are assigned from the source as they
     * are.
     */
    private ChartLayerSupport(ChartLayerSupport<T> toCopy) {
        this.m_layerSupport = toCopy.m_layerSupport.getCopy();
        this.m_list = toCopy.getCategoryList().getCopy();
        this.m_table = toCopy.m_table;
        this.m_graduationMethod = toCopy.m_graduationMethod;
        this.m_borderStyle = toCopy.m_borderStyle == null ? null : toCopy.m_borderStyle.getCopy();
        this.m_horizontalAlignment = toCopy.m_horizontalAlignment;
        this.m_verticalAlignment = toCopy.m_verticalAlignment;
        this.m_graduated = toCopy.m_graduated;
        this.m_spatialExpression = toCopy.m_spatialExpression;
        this.m_geometryColumn = toCopy.m_geometryColumn;
        this.m_chartSize = toCopy.m_chartSize;
        this.m_sumForSize = toCopy.m_sumForSize;
        this.m_opacity = toCopy.m_opacity;

    }

    public ChartLayerSupport<T> getCopy() {
        return new ChartLayerSupport<T>(this);
    }

    public String getName() {
        return m_layerSupport.getDescription();
    }

    public void setName(final String name) {
        m_layerSupport.setDescription(name);
    }

    public String getId() {
        return m_layerSupport.getId();
    }

    public void setId(final String id) {
        m_layerSupport.setId(id);
    }

    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    public void setRenderable(final boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    public void removeVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    public void addVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.addVetoableChangeListener(listener);
    }

    public IStyle getBorderStyle() {
        return m_borderStyle;
    }

    public void setBorderStyle(final IStyle style) {
        m_borderStyle = style;
    }

    public ITable getTable() {
        return m_table;
    }

    public boolean isGraduated() {
        return m_graduated;
    }

    public void setGraduated(final boolean graduated) {
        m_graduated = graduated;
    }

    public GraduationMethod getGraduationMethod() {
        return m_graduationMethod;
    }

    public void setGraduationMethod(final GraduationMethod method) {
        // A null method is rejected and the previous method is kept.
        ArgumentValidator.assertNotNullReference("method", method);
        m_graduationMethod = method;
    }

    public String getSpatialExpression() {
        return m_spatialExpression;
    }

    public CategoryList getCategoryList() {
        return m_list;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return m_horizontalAlignment;
    }

    public void setHorizontalAlignment(final HorizontalAlignment alignment) {
        ArgumentValidator.assertNotNullReference("alignment", alignment);
        m_horizontalAlignment = alignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return m_verticalAlignment;
    }

    public void setVerticalAlignment(final VerticalAlignment alignment) {
        ArgumentValidator.assertNotNullReference("alignment", alignment);
        m_verticalAlignment = alignment;
    }

    public void setSumForSize(final double value) {
        m_sumForSize = value;
    }

    public double getSumForSize() {
        return m_sumForSize;
    }

    public PaperLength getChartSize() {
        return m_chartSize;
    }

    public void setChartSize(final PaperLength size) {
        ArgumentValidator.assertNotNullReference("size", size);
        // Only the numeric value is checked, not the unit: it must be greater than 0.0, so 0
        // inches fails.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("size", size.getValue(), 0.0);
        m_chartSize = size;
    }

    public Number getOpacity() {
        return m_opacity;
    }

    /**
     * Out-of-range values are clamped rather than rejected: 1.5 gives 1.0, -0.2 gives 0.0, and 0.4
     * keeps the Number object passed in.
     */
    public void setOpacity(final Number opacity) {
        ArgumentValidator.assertNotNullReference("opacity", opacity);
        if (opacity.doubleValue() < MIN_OPACITY) {
            m_opacity = MIN_OPACITY;
        } else if (opacity.doubleValue() > MAX_OPACITY) {
            m_opacity = MAX_OPACITY;
        } else {
            m_opacity = opacity;
        }
    }

    public Map<T, LegendRowOverride> getLegendRowOverride() {
        return m_layerSupport.getLegendRowOverride();
    }

    public String getGeometryColumn() {
        return m_geometryColumn;
    }

    public LegendRowOrder getLegendRowOrder() {
        return m_layerSupport.getLegendRowOrder();
    }

    public void setLegendRowOrder(final LegendRowOrder legendRowOrder) {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    public String getRefId() {
        return m_layerSupport.getRefId();
    }

    public void setRefId(final String refId) {
        m_layerSupport.setRefId(refId);
    }
}
