package com.zalberio.midev.mapping;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.ChartLayerSupport;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Color;
import java.beans.VetoableChangeListener;
import java.util.Arrays;

/**
 * Initial implementation of {@link IGraduatedSymbolLayer}
 */
public final class GraduatedSymbolLayer implements IGraduatedSymbolLayer, ICacheable {
    private static final Logger LOG = Logger.getInstance(GraduatedSymbolLayer.class);

    /**
     * Shared default for positive values. The copy constructor copies styles with getCopy, so
     * copied layers hold their own style instances while new layers share this one.
     */
    private static final IPointStyle DEFAULT_POSITIVE_STYLE = new PointStyle(new ISymbol[]{
        SimpleStyleFactory.create30CompatibleSymbol(34, Color.RED, 36)
    });

    /**
     * Shared default for negative values. isNegativeSymbolStyleNonDefault compares against this
     * instance with equals, so replacing it changes what counts as a non-default negative style.
     */
    private static final IPointStyle DEFAULT_NEGATIVE_STYLE = new PointStyle(new ISymbol[]{
        SimpleStyleFactory.create30CompatibleSymbol(34, Color.BLUE, 36)
    });

    private final ITable m_table;
    private final ChartLayerSupport<Integer> m_layerSupport;
    private final String m_valueExpression;
    private final String m_spatialExpression;

    private Number m_valueAtSize;

    private IStyle m_positiveSymbol;
    private boolean m_showPositiveSymbol;

    private IStyle m_negativeSymbol;
    private boolean m_showNegativeSymbol;

    private double m_ignoredValue;
    private boolean m_ignoreValueEnabled;

    private GraduationMethod m_graduationMethod;

    private double m_referenceScale;
    private boolean m_referenceScaleEnabled;

    /**
     * Constructor
     *
     * @param table           the table to be used by the layer
     * @param layerId         the id of the layer or {@code null} to generate an id
     * @param valueExpression the misql expression that results in a numeric field used to graduate the symbol size
     */
    public GraduatedSymbolLayer(ITable table, String layerId, String valueExpression) {
        // The cast picks the Double overload, so a null value at size is read from the table data
        // rather than taken as given.
        this(table, layerId, valueExpression, (Double) null);
    }

    /**
     * Constructor
     *
     * @param table            the table to be used by the layer
     * @param layerId          the id of the layer or {@code null} to generate an id
     * @param valueExpression  the misql expression that results in a numeric field used to graduate the symbol size
     * @param spatialExpression the misql expression that results in a spatial field used for geometry
     */
    public GraduatedSymbolLayer(ITable table, String layerId, String valueExpression, String spatialExpression) {
        // The null value at size means the size and negative visibility come from the table, as in
        // the three-argument constructor.
        this(table, layerId, valueExpression, (Double) null, spatialExpression);
    }

    /**
     * Constructor
     *
     * @param table       the table to be used by the layer
     * @param layerId     the id of the layer or {@code null} to generate an id
     * @param valueExpression      the misql expression that results in a numeric field used to graduate the symbol size
     * @param valueAtSize the default value at size
     */
    public GraduatedSymbolLayer(ITable table, String layerId, String valueExpression, Double valueAtSize) {
        this(table, layerId, valueExpression, valueAtSize, null);
    }

    /**
     * Constructor
     *
     * @param table            the table to be used by the layer
     * @param layerId          the id of the layer or {@code null} to generate an id
     * @param valueExpression    the misql expression that results in a numeric field used to graduate the symbol size
     * @param valueAtSize      the value of the value at size
     * @param spatialExpression the misql expression that results in a spatial field used for geometry
     * @throws MapInfoRuntimeException if the value expression does not evaluate to numeric
     */
    public GraduatedSymbolLayer(ITable table, String layerId, String valueExpression, Number valueAtSize, String spatialExpression) {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("valueExpression", valueExpression);

        // check the value expression is valid and numeric
        final ExpressionResolver resolver = new ExpressionResolver(Arrays.asList(new IResolver[]{
            table,
            new PseudocolumnResolver(table.getMetadata().getAttributeDefinitions(), table.getMetadata().getPrimaryKeyMetadata()),
            new PrimaryKeyColumnResolver(table.getMetadata().getPrimaryKeyMetadata())}));
        IExpression parsedValueExpression = MISqlParser.parseExpression(valueExpression);
        parsedValueExpression = resolver.resolve(parsedValueExpression);
        // The value expression must resolve to a numeric type, otherwise construction fails before
        // any state is set.
        if (!parsedValueExpression.getValueType().isNumeric()) {
            throw new MapInfoRuntimeException("Specified expression does not result in expected numeric result.");
        }
        // A null spatial expression skips this check; a non-null one must resolve exactly to
        // FEATURE_GEOMETRY.
        if (spatialExpression != null) {
            IExpression parsedSpatialExpression = MISqlParser.parseExpression(spatialExpression);
            parsedSpatialExpression = resolver.resolve(parsedSpatialExpression);
            if (parsedSpatialExpression.getValueType() != AttributeType.FEATURE_GEOMETRY) {
                throw new MapInfoRuntimeException("Specified expression does not result in expected spatial result.");
            }
        }

        if (layerId == null) {
            layerId = LayerSupport.createID("GraduatedSymbolLayer_");
        }
        // The layer support receives the spatial expression as passed, which may be null, while
        // m_spatialExpression below falls back to "Obj".
        m_layerSupport = new ChartLayerSupport<Integer>(LOG, this, layerId, table, spatialExpression);
        m_table = table;
        m_valueExpression = valueExpression;

        // getBounds and getSpatialExpression always read "Obj" when no spatial expression was
        // given.
        m_spatialExpression = spatialExpression==null ? "Obj" : spatialExpression;

        // With no value at size given, the size is taken from the data: index 0 of the result is
        // the minimum and index 1 the maximum used as the value at size.
        if (valueAtSize == null) {
            final double[] minAndMax = LayerUtilities.calculateValueAtSize(table, valueExpression);
            if (minAndMax == null) {
                //Null could mean no data or all null
                m_valueAtSize = 36.0;
                m_showNegativeSymbol = false;
            } else {
                final double min = minAndMax[0];
                m_valueAtSize = minAndMax[1];
                // Negative symbols are shown only when the data minimum is below zero; otherwise
                // the field keeps its default of false. For a minimum of -5 and a maximum of 120,
                // the value at size is 120 and negative symbols are shown.
                if (Double.compare(min, 0.0) < 0) {
                    m_showNegativeSymbol = true;
                }
            }
        } else {
            // A caller-supplied value at size is stored unchecked, so the strict minimum of zero
            // enforced by setValueAtSize does not apply here.
            m_valueAtSize = valueAtSize;
            m_showNegativeSymbol = false;
        }
        // Positive symbols start visible in every constructor path; the ignore value and reference
        // scale settings start at false and 0.0.
        m_showPositiveSymbol = true;

        m_positiveSymbol = DEFAULT_POSITIVE_STYLE;
        m_negativeSymbol = DEFAULT_NEGATIVE_STYLE;
        m_graduationMethod = GraduationMethod.SQUARE_ROOT;
    }

    /**
     * Copies every field. The layer support and both styles are copied with getCopy, and the table
     * and expressions are shared with the source layer.
     */
    private GraduatedSymbolLayer(final GraduatedSymbolLayer graduatedSymbolLayer) {
        m_table = graduatedSymbolLayer.m_table;
        m_layerSupport = graduatedSymbolLayer.m_layerSupport.getCopy();
        m_valueExpression = graduatedSymbolLayer.m_valueExpression;
        m_spatialExpression = graduatedSymbolLayer.m_spatialExpression;
        m_valueAtSize = graduatedSymbolLayer.m_valueAtSize;
        m_positiveSymbol = graduatedSymbolLayer.m_positiveSymbol.getCopy();
        m_showPositiveSymbol = graduatedSymbolLayer.m_showPositiveSymbol;
        m_negativeSymbol = graduatedSymbolLayer.m_negativeSymbol.getCopy();
        m_showNegativeSymbol = graduatedSymbolLayer.m_showNegativeSymbol;
        m_ignoredValue = graduatedSymbolLayer.m_ignoredValue;
        m_ignoreValueEnabled = graduatedSymbolLayer.m_ignoreValueEnabled;
        m_graduationMethod = graduatedSymbolLayer.m_graduationMethod;
        m_referenceScale = graduatedSymbolLayer.m_referenceScale;
        m_referenceScaleEnabled = graduatedSymbolLayer.m_referenceScaleEnabled;
    }

    public Envelope getBounds() {
        return m_table.getMetadata().getEnvelope(m_spatialExpression);
    }

    public double getReferenceScale() {
        return m_referenceScale;
    }

    public void setReferenceScale(final double referenceScale) {
        m_referenceScale = referenceScale;
    }

    public boolean isReferenceScaleEnabled() {
        return m_referenceScaleEnabled;
    }

    public void setReferenceScaleEnabled(final boolean referenceScaleEnabled) {
        m_referenceScaleEnabled = referenceScaleEnabled;
    }

    public ITable getTable() {
        return m_table;
    }

    public String getValueExpression() {
        return m_valueExpression;
    }

    public String getSpatialExpression() {
        return m_spatialExpression;
    }

    public void setValueAtSize(final double value) {
        // The value must be strictly greater than 0.0, so zero is rejected.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("value", value, 0.0);
        m_valueAtSize = value;
    }

    public double getValueAtSize() {
        // Never null after construction, because every constructor path assigns it.
        return m_valueAtSize.doubleValue();
    }

    public IStyle getPositiveSymbol() {
        return m_positiveSymbol;
    }

    public void setPositiveSymbol(final IStyle style) {
        ArgumentValidator.assertNotNullReference("style", style);
        m_positiveSymbol = style;
    }

    public boolean isPositiveSymbolVisible() {
        return m_showPositiveSymbol;
    }

    public void setPositiveSymbolVisible(final boolean showPositiveSymbol) {
        m_showPositiveSymbol = showPositiveSymbol;
    }

    public IStyle getNegativeSymbol() {
        return m_negativeSymbol;
    }

    public void setNegativeSymbol(final IStyle style) {
        ArgumentValidator.assertNotNullReference("style", style);
        m_negativeSymbol = style;
    }

    public boolean isNegativeSymbolVisible() {
        return m_showNegativeSymbol;
    }

    public void setNegativeSymbolVisible(final boolean showNegativeSymbol) {
        m_showNegativeSymbol = showNegativeSymbol;
    }

    public boolean isNegativeSymbolStyleNonDefault() {
        // Uses equals against the shared default, so a style equal to the default but set through
        // setNegativeSymbol still counts as default.
        return !DEFAULT_NEGATIVE_STYLE.equals(m_negativeSymbol);
    }

    public double getIgnoredValue() {
        return m_ignoredValue;
    }

    public void setIgnoredValue(final double ignoredValue) {
        m_ignoredValue = ignoredValue;
    }

    public boolean isIgnoreEnabled() {
        return m_ignoreValueEnabled;
    }

    public void setIgnoreEnabled(final boolean enable) {
        m_ignoreValueEnabled = enable;
    }

    public void setGraduationMethod(GraduationMethod graduationMethod) {
        ArgumentValidator.assertNotNullReference("graduationMethod", graduationMethod);
        m_graduationMethod = graduationMethod;
    }

    public GraduationMethod getGraduationMethod() {
        return m_graduationMethod;
    }

    public void setRenderable(final boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    public String getLayerId() {
        return m_layerSupport.getId();
    }

    public void setLayerId(final String layerId) {
        m_layerSupport.setId(layerId);
    }

    public void addVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    public IGraduatedSymbolLayer getCopy() {
        return new GraduatedSymbolLayer(this);
    }

    public String getDescription() {
        return m_layerSupport.getName();
    }

    public void setDescription(final String description) {
        m_layerSupport.setName(description);
    }

    public boolean isModified() {
        // Reports the layer as modified exactly when its table is closed.
        return m_table.isClosed();
    }

    public java.util.Map<Integer, LegendRowOverride> getLegendRowOverride() {
        return m_layerSupport.getLegendRowOverride();
    }

    public String getGeometryColumn() {
        return m_layerSupport.getGeometryColumn();
    }

    /**
     * Returns the legendRowOrder.
     *
     * @return the legendRowOrder.
     */
    public LegendRowOrder getLegendRowOrder() {
        return m_layerSupport.getLegendRowOrder();
    }

    /**
     * @param legendRowOrder the legendRowOrder to set.
     */
    public void setLegendRowOrder(final LegendRowOrder legendRowOrder) {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    public String getRefId() {
        return m_layerSupport.getRefId();
    }

    public void setRefId(String refId) {
        m_layerSupport.setRefId(refId);
    }

}
