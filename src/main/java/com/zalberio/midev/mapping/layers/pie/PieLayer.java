/*
 * Implements a pie-chart thematic layer by splitting its state in two: a ChartLayerSupport holds
 * the table, id, name, styling, graduation, sizing, opacity, legend and alignment settings, while
 * a few pie-only fields live here (wedge direction, start angle, full or half pie, effect, depth
 * factor and the scale options). Each public constructor rejects a null table and, when no id is
 * given, gets one from LayerSupport.createID with a "PieLayer_" prefix before building the support
 * object. getCopy goes through a private constructor that asks the support for its own copy and
 * then copies each pie-only field, so a new field must be added there too or copies will silently
 * fall back to its default.
 */
package com.zalberio.midev.mapping.layers.pie;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.LayerSupport;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.mapping.thematics.ChartLayerSupport;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;
import java.util.Map;

/**
 * Implementation of IPieLayer.
 */
public final class PieLayer implements IPieLayer, ICacheable {


    /**
     * Passed into the support object so that its log output is attributed to PieLayer.
     */
    private static final Logger LOG = Logger.getInstance(PieLayer.class);
    /**
     * Holds every setting not kept in the fields below; most interface methods are one-line
     * delegations to it, so its state is the part getCopy must duplicate through
     * ChartLayerSupport.getCopy.
     */
    private final ChartLayerSupport<String> m_layerSupport;

    /**
     * Defaults for a new layer: wedges run clockwise starting at 180 degrees, drawn as a flat full
     * pie.
     */
    private WedgeRenderDirection m_wedgeRenderDirection = WedgeRenderDirection.CLOCKWISE;
    private double m_startAngle = 180.0;
    private PieChartType m_chartType = PieChartType.FULL;
    private ChartEffectType m_chartEffectType = ChartEffectType.FLAT;
    /**
     * Ratio of icon height to width for 3D pies, so with 0.12 an icon 100 units wide is 12 units
     * deep.
     */
    private double m_depthFactor = 0.12;
    private boolean m_useScale = true;
    /**
     * Stays 0.0 until setMapScale is called; the value is only stored and returned here, with no
     * range check.
     */
    private double m_refMapScale = 0.0;

    /**
     * Creates a pie layer.
     *
     * @param table data from which the pie chart will be generated
     */
    public PieLayer(ITable table) {
        // Passes a null id so that the two-argument constructor generates one; the reference
        // geometry expression is also left null.
        this(table, null);
    }

    /**
     * Creates a pie layer.
     *
     * @param table   data from which the pie chart will be generated
     * @param layerId the layer id; an id is generated when null
     */
    public PieLayer(ITable table, String layerId) {
        // Fails fast on a null table, before any id is generated or support object is built.
        ArgumentValidator.assertNotNullReference("table", table);

        if (layerId == null) {
            // Only null triggers generation; any non-null id is kept exactly as given.
            layerId = LayerSupport.createID("PieLayer_");
        }

        // The reference geometry expression is null here, so getReferenceGeometryExpression
        // returns whatever the support holds for a null expression.
        m_layerSupport = new ChartLayerSupport<>(PieLayer.LOG, this, layerId, table, null);
    }

    /**
     * Creates a pie layer.
     *
     * @param table             data from which the pie chart will be generated
     * @param layerId           the layer id; an id is generated when null
     * @param geometryReference the spatial expression of the reference geometry
     */
    public PieLayer(ITable table, String layerId, String geometryReference) {
        ArgumentValidator.assertNotNullReference("table", table);

        if (layerId == null) {
            layerId = LayerSupport.createID("PieLayer_");
        }

        // Same steps as the two-argument constructor, except that geometryReference is handed to
        // the support and later read back by getReferenceGeometryExpression.
        m_layerSupport = new ChartLayerSupport<>(PieLayer.LOG, this, layerId, table, geometryReference);
    }

    /**
     * Private constructor used for copying.
     */
    private PieLayer(PieLayer toCopy) {
        // The support copy is taken first; the remaining fields are enums and primitives, so plain
        // assignment is enough to keep them independent of the source layer.
        m_layerSupport = toCopy.m_layerSupport.getCopy();
        m_wedgeRenderDirection = toCopy.m_wedgeRenderDirection;
        m_startAngle = toCopy.m_startAngle;
        m_chartType = toCopy.m_chartType;
        m_chartEffectType = toCopy.m_chartEffectType;
        m_depthFactor = toCopy.m_depthFactor;
        m_useScale = toCopy.m_useScale;
        m_refMapScale = toCopy.m_refMapScale;
    }

    /**
     * How far the support settings are kept apart between the two layers depends on what
     * ChartLayerSupport.getCopy duplicates.
     */
    public IPieLayer getCopy() {
        return new PieLayer(this);
    }

    @Override
    public String getDescription() {
        // The interface's description maps onto the support's name, so setDescription and
        // getDescription read and write that same value.
        return m_layerSupport.getName();
    }

    @Override
    public void setDescription(String name) {
        m_layerSupport.setName(name);
    }

    @Override
    public void setRenderable(boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    @Override
    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    @Override
    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    @Override
    public String getLayerId() {
        // The id can be replaced later through setLayerId, so it need not keep the generated
        // "PieLayer_" form.
        return m_layerSupport.getId();
    }

    @Override
    public void setLayerId(String layerId) {
        m_layerSupport.setId(layerId);
    }

    @Override
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        // Listeners are held by the support; the pie-only setters in this class assign their
        // fields directly and notify no listener.
        m_layerSupport.addVetoableChangeListener(listener);
    }

    @Override
    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    @Override
    public WedgeRenderDirection getWedgeRenderDirection() {
        return this.m_wedgeRenderDirection;
    }

    @Override
    public void setWedgeRenderDirection(WedgeRenderDirection wedgeRenderDirection) {
        // Rejects null so that getWedgeRenderDirection always returns a value, starting from
        // CLOCKWISE.
        ArgumentValidator.assertNotNullReference("wedgeRenderDirection", wedgeRenderDirection);
        this.m_wedgeRenderDirection = wedgeRenderDirection;
    }

    @Override
    public double getStartAngle() {
        return this.m_startAngle;
    }

    @Override
    public void setStartAngle(double startAngle) {
        // Any double is accepted, including negative values or values above 360, and stored as
        // given.
        this.m_startAngle = startAngle;
    }

    @Override
    public IStyle getBorderStyle() {
        return this.m_layerSupport.getBorderStyle();
    }

    @Override
    public void setBorderStyle(IStyle style) {
        this.m_layerSupport.setBorderStyle(style);
    }

    @Override
    public PieChartType getChartType() {
        return this.m_chartType;
    }

    @Override
    public void setChartType(PieChartType chartType) {
        // Null is rejected here as well, so getChartType always returns FULL or HALF.
        ArgumentValidator.assertNotNullReference("chartType", chartType);
        this.m_chartType = chartType;
    }

    @Override
    public ChartEffectType getChartEffectType() {
        return this.m_chartEffectType;
    }

    @Override
    public void setChartEffectType(ChartEffectType chartEffectType) {
        this.m_chartEffectType = chartEffectType;
    }

    @Override
    public ITable getTable() {
        return this.m_layerSupport.getTable();
    }

    @Override
    public boolean isGraduated() {
        return this.m_layerSupport.isGraduated();
    }

    @Override
    public void setGraduated(boolean graduated) {
        this.m_layerSupport.setGraduated(graduated);
    }

    @Override
    public GraduationMethod getGraduationMethod() {
        return this.m_layerSupport.getGraduationMethod();
    }

    @Override
    public void setGraduationMethod(GraduationMethod method) {
        this.m_layerSupport.setGraduationMethod(method);
    }

    @Override
    public String getReferenceGeometryExpression() {
        return this.m_layerSupport.getSpatialExpression();
    }

    @Override
    public CategoryList getCategoryList() {
        return this.m_layerSupport.getCategoryList();
    }

    @Override
    public HorizontalAlignment getHorizontalAlignment() {
        return this.m_layerSupport.getHorizontalAlignment();
    }

    @Override
    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        this.m_layerSupport.setHorizontalAlignment(alignment);
    }

    @Override
    public VerticalAlignment getVerticalAlignment() {
        return this.m_layerSupport.getVerticalAlignment();
    }

    @Override
    public void setVerticalAlignment(VerticalAlignment alignment) {
        this.m_layerSupport.setVerticalAlignment(alignment);
    }

    @Override
    public void setSumForDiameter(double sizeInToolkitUnits) {
        // Stored as the support's sum-for-size setting and returned unchanged by
        // getSumForDiameter.
        this.m_layerSupport.setSumForSize(sizeInToolkitUnits);
    }

    @Override
    public double getSumForDiameter() {
        return this.m_layerSupport.getSumForSize();
    }

    @Override
    public PaperLength getDiameter() {
        // The diameter is the support's chart size, so setDiameter and getDiameter share that
        // single value.
        return this.m_layerSupport.getChartSize();
    }

    @Override
    public void setDiameter(PaperLength diameter) {
        this.m_layerSupport.setChartSize(diameter);
    }

    @Override
    public Number getOpacity() {
        return this.m_layerSupport.getOpacity();
    }

    @Override
    public void setOpacity(Number opacity) {
        this.m_layerSupport.setOpacity(opacity);
    }


    @Override
    public double getDepthFactor() {
        return this.m_depthFactor;
    }

    @Override
    public void setDepthFactor(double value) {
        // Stored without a range check; negative values or zero are kept as given.
        this.m_depthFactor = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isModified() {
        return m_layerSupport.getTable().isClosed();
    }

    @Override
    public Map<String, LegendRowOverride> getLegendRowOverride() {
        return m_layerSupport.getLegendRowOverride();
    }

    @Override
    public String getGeometryColumn() {
        return m_layerSupport.getGeometryColumn();
    }

    @Override
    public boolean isUseScale() {
        return m_useScale;
    }

    @Override
    public void setUseScale(boolean useScale) {
        // Only stored here; this class does not itself read the flag or the map scale when
        // producing any value.
        m_useScale = useScale;
    }

    @Override
    public void setMapScale(double mapScale) {
        m_refMapScale = mapScale;
    }

    @Override
    public double getMapScale() {
        return m_refMapScale;
    }

    @Override
    public LegendRowOrder getLegendRowOrder() {
        return m_layerSupport.getLegendRowOrder();
    }

    @Override
    public void setLegendRowOrder(LegendRowOrder legendRowOrder) {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    @Override
    public String getRefId() {
        return m_layerSupport.getRefId();
    }


    @Override
    public void setRefId(String refId) {
        m_layerSupport.setRefId(refId);
    }


}
