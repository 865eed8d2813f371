package com.zalberio.midev.mapping.layers.bar;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.FeatureLayer;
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
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;
import java.util.Map;

/**
 * The BarLayer associates an ITable to a thematic layer for rendering a bar chart on each feature object.
 */
public final class BarLayer implements IBarLayer, ICacheable {

    /**
     * The logger is keyed to FeatureLayer rather than BarLayer, so messages from this layer appear
     * under that category.
     */
    private static final Logger LOG = Logger.getInstance(FeatureLayer.class);

    /**
     * Layer specific information
     */
    private final ChartLayerSupport<String> m_layerSupport;

    /**
     * Type of the bar chart {@link #getChartType()} 
     */
    private BarChartType m_chartType = BarChartType.MULTIPLE;

    /**
     * Effect type used for the chart rendering {@link #setChartEffectType(ChartEffectType)} 
     */
    private ChartEffectType m_chartEffectType = ChartEffectType.FLAT;

    /**
     * Boolean to specify whether bars are rendered with in-dependent scale. {@link #setIndependentScale}
     */
    private boolean m_isIndependentScale = false;

    /**
     * The bar chart width.
     */
    private PaperLength m_chartWidth = new PaperLength(1.0 / 4.0, PaperUnit.INCH);

    /**
     * The x-offset defined between two charts.
     */
    private double m_xOffset = 2.0;
    /**
     * The y-offset defined between two charts.
     */
    private double m_yOffset = 2.0;
    /**
     *  Define true if the chart size is to be taken relative to the reference scale,
     *  else false
     */
    private boolean m_useScale = true;

    /**
     * Reference map scale for which chart offsets and scales are defined.
     */
    private double m_refMapScale = 0.0;

    /**
     * Constructs a thematic bar chart layer for a specific table.
     *
     * @param table  the table on which the thematic layer needs to be created
     */
    public BarLayer(ITable table) {
        // A null layer ID makes the three-argument constructor generate one with the "BarLayer_"
        // prefix.
        this(table, null);
    }

    /**
     * Constructs a thematic bar chart layer for a specific table.
     *
     * @param table  the table on which the thematic layer needs to be created
     * @param layerId the input layerID for theme layer. If null it will be internally generated
     */
    public BarLayer(ITable table, String layerId) {
        // A null geometry expression is passed through to ChartLayerSupport unchanged.
        this(table, layerId, null);
    }

    /**
     * Constructs a thematic bar chart layer for a specific table.
     *
     * @param table  the ITable on which the thematic layer needs to be created
     * @param layerId the input layerID for theme layer. If null it will be internally generated
     * @param   gemotryExpr spatial column expression, which defines reference geometry for the chart.
     */
    public BarLayer(ITable table, String layerId, String gemotryExpr) {
        // Only the table is required; the layer ID and the geometry expression may both be null.
        ArgumentValidator.assertNotNullReference("table", table);
        if (layerId == null) {
            // Generated IDs carry the "BarLayer_" prefix so they can be told apart from
            // caller-supplied IDs.
            layerId = LayerSupport.createID("BarLayer_");
        }
        // Everything shared with other chart layers (name, ID, table, styles, category list,
        // legend settings) is held by this support object, so most accessors below just delegate
        // to it.
        m_layerSupport = new ChartLayerSupport<>(LOG, this, layerId, table, gemotryExpr);
    }

    /**
     * Private copy constructor for cloning.
     * @param toCopy the theme layer to copy.
     */
    private BarLayer(BarLayer toCopy) {
        // The support object gets its own copy, so changes to the clone's shared chart settings do
        // not reach the original.
        m_layerSupport = toCopy.m_layerSupport.getCopy();
        m_chartEffectType = toCopy.m_chartEffectType;
        m_chartType = toCopy.m_chartType;
        m_isIndependentScale = toCopy.m_isIndependentScale;
        // The width object is shared between original and copy rather than duplicated.
        m_chartWidth = toCopy.m_chartWidth;
        m_xOffset = toCopy.m_xOffset;
        m_yOffset = toCopy.m_yOffset;
        m_useScale = toCopy.m_useScale;
        // Every field declared in this class is listed here; a new field must be added too or
        // clones will fall back to its default.
        m_refMapScale = toCopy.m_refMapScale;
    }

    /**
     * @return a copy of this theme layer. It will copy all properties and settings.
     */
    public IBarLayer getCopy() {
        return new BarLayer(this);
    }

    public String getDescription() {
        return m_layerSupport.getName();
    }

    public void setDescription(String name) {
        m_layerSupport.setName(name);
    }

    public String getLayerId() {
        return m_layerSupport.getId();
    }

    public void setLayerId(String layerId) {
        m_layerSupport.setId(layerId);
    }

    public void addVetoableChangeListener(VetoableChangeListener listener) {
        m_layerSupport.addVetoableChangeListener(listener);
    }

    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    public IStyle getBorderStyle() {
        return m_layerSupport.getBorderStyle();
    }

    public void setBorderStyle(IStyle style) {
        m_layerSupport.setBorderStyle(style);
    }

    public BarChartType getChartType() {
        return m_chartType;
    }

    public void setChartType(BarChartType chartType) {
        // Null is rejected, so the chart type is always MULTIPLE or STACKED, and the default is
        // MULTIPLE.
        ArgumentValidator.assertNotNullReference("chartType", chartType);

        m_chartType = chartType;
    }

    public ITable getTable() {
        return m_layerSupport.getTable();
    }

    public boolean isGraduated() {
        return m_layerSupport.isGraduated();
    }

    public void setGraduated(boolean graduated) {
        m_layerSupport.setGraduated(graduated);
    }

    public GraduationMethod getGraduationMethod() {
        return m_layerSupport.getGraduationMethod();
    }

    public void setGraduationMethod(GraduationMethod method) {
        m_layerSupport.setGraduationMethod(method);
    }

    public String getReferenceGeometryExpression() {
        return m_layerSupport.getSpatialExpression();
    }


    public CategoryList getCategoryList() {
        return m_layerSupport.getCategoryList();
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return m_layerSupport.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        m_layerSupport.setHorizontalAlignment(alignment);
    }

    public VerticalAlignment getVerticalAlignment() {
        return m_layerSupport.getVerticalAlignment();
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
        m_layerSupport.setVerticalAlignment(alignment);
    }

    public void setSumForSize(double sum) {
        m_layerSupport.setSumForSize(sum);
    }

    public double getSumForSize() {
        return m_layerSupport.getSumForSize();
    }

    /**
     * @return the chart width.
     */
    public PaperLength getChartWidth() {
        return m_chartWidth;
    }

    /**
     * Sets the chart width. The width must be greater than zero.
     */
    public void setChartWidth(PaperLength width) {
        ArgumentValidator.assertNotNullReference("width", width);
        // The minimum is strict, so a width of zero fails as well as a negative one; the default
        // is a quarter inch.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("width", width.getValue(), 0.0D);

        m_chartWidth = width;
    }

    public boolean isIndependentScale() {
        return m_isIndependentScale;
    }

    public void setIndependentScale(boolean isIndependentScale) {
        m_isIndependentScale = isIndependentScale;
    }


    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    public void setRenderable(boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    public ChartEffectType getChartEffectType() {
        return m_chartEffectType;
    }

    public void setChartEffectType(ChartEffectType chartEffectType) {
        // Null is rejected, so the effect type is never unset; the default is FLAT.
        ArgumentValidator.assertNotNullReference("chartEffectType", chartEffectType);

        m_chartEffectType = chartEffectType;
    }


    /**
     * Gets the chart height.
     */
    public PaperLength getChartHeight() {
        // The height is the shared chart size kept by the support object, while the width is a
        // field of this class.
        return m_layerSupport.getChartSize();
    }

    /**
     * Specifies the chart height.
     */
    public void setChartHeight(PaperLength height) {

        // The height gets none of the checks applied to the width here; any validation is left to
        // the support object.
        m_layerSupport.setChartSize(height);
    }

    /**
     * Get the x-offset defined between two charts
     */
    public double getXOffSet() {
        return m_xOffset;
    }

    /**
     * Get the y-offset defined between two charts
     */
    public double getYOffSet() {
        return m_yOffset;
    }

    /**
     * Sets the x-offset between two charts.
     */
    public void setXOffset(double xOffset) {
        // The offsets are stored as given, with no range check, and both default to 2.0.
        m_xOffset = xOffset;
    }

    /**
     * Sets the y-offset between two charts.
     */
    public void setYOffset(double yOffset) {
        m_yOffset = yOffset;
    }

    /** Returns the opacity of the rendered bars of the IBarLayer.*/
    public Number getOpacity() {
        return m_layerSupport.getOpacity();
    }

    /** Specifies the opacity of the rendered bars of the IBarLayer.*/
    public void setOpacity(Number opacity) {
        m_layerSupport.setOpacity(opacity);
    }

    /**
     * Define true if the chart size is to be taken relative to the reference scale,
     * else false
     */
    public boolean isUseScale() {
        return m_useScale;
    }

    /**
     * Define true if the chart size is to be taken relative to the reference scale,
     * else false
     */
    public void setUseScale(boolean useScale) {
        // The default is true, which means chart size is taken relative to the reference map
        // scale.
        m_useScale = useScale;
    }

    /**
     * {@inheritDoc}
     * @return true if the ITable associated with this layer has been closed.
     */
    @Override
    public boolean isModified() {
        // Modified here means only that the backing table has been closed; changes to the layer's
        // own properties do not count.
        return m_layerSupport.getTable().isClosed();
    }

    /**
     * Returns legend row override of this bar layer that specifies the legend to be appeared for queried category.
     * @return map of category name and legend row override objects
     */
    public Map<String, LegendRowOverride> getLegendRowOverride() {
        return m_layerSupport.getLegendRowOverride();
    }

    /**
     * Returns geometry column name, specified by user for this layer.
     * @return geometry column name
     */

    public String getGeometryColumn() {
        return m_layerSupport.getGeometryColumn();
    }


    /**
     * Specifies reference map scale for the display
     */
    public void setMapScale(double mapScale) {
        // Any value is accepted; the default of 0.0 means no reference scale has been set.
        m_refMapScale = mapScale;
    }
    
    /** Returns Map scale for which the graphics was created
     */
    public double getMapScale() {
        return m_refMapScale;
    }

    /**
     * Specifies legend row order for the chart.
     * @param legendRowOrder the legend row order
     */
    public void setLegendRowOrder(LegendRowOrder legendRowOrder) {
        this.m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    /**
     * Returns the legend order of this chart theme.
     * @return legend order
     */
    public LegendRowOrder getLegendRowOrder() {
        return this.m_layerSupport.getLegendRowOrder();
    }
    /**
     * Sets the ref ID of the theme layer
     * @param id the string id.
     */
    public void setRefId(String id) {
        m_layerSupport.setRefId(id);
    }

    /**
     * Gets the ref ID of the theme layer
     * @return id the string id.
     */

    public String getRefId() {
        return m_layerSupport.getRefId();
    }

}
