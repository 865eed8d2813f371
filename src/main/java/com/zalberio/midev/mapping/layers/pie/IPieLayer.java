package com.zalberio.midev.mapping.layers.pie;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;

/**
 * This represent a thematic layer that renders pie (or half pie) charts on a map.
 */
public interface IPieLayer extends IChartLayer {

    /**
     * Gets a deep copy of this layer.
     *
     * @return copy of this layer
     */
    public IPieLayer getCopy();

    /**
     * Gets the direction in which the wedges in the pie chart are rendered.
     *
     * @return the order in which wedges in the pie chart are drawn
     */
    public WedgeRenderDirection getWedgeRenderDirection();

    /**
     * Sets the direction in which the wedges in the pie chart are rendered.
     *
     * @param wedgeRenderDirection the order in which wedges in the pie chart are drawn
     */
    public void setWedgeRenderDirection(WedgeRenderDirection wedgeRenderDirection);

    /**
     * Gets the start angle (where the first wedge segment begins), in degrees.
     */
    public double getStartAngle();

    /**
     * Sets the start angle (where the first wedge segment begins), in degrees.
     *
     * @param startAngle The new start angle.
     */
    public void setStartAngle(double startAngle);

    /**
     * Gets the border style to apply to the various wedges in the chart.
     *
     * @return current border Style
     */
    public IStyle getBorderStyle();

    /**
     * Sets the border style to apply to the various wedges in the chart.
     *
     * @param style the new border Style
     */
    public void setBorderStyle(IStyle style);

    /**
     * Gets the type of PieChart this is
     */
    public PieChartType getChartType();

    /**
     * Sets the type of PieChart this is
     */
    public void setChartType(PieChartType chartType);

    /**
     * Gets the chart type to use.
     *
     * @return the chart type to use.
     */
    public ChartEffectType getChartEffectType();

    /**
     * Sets the chart type to use.
     *
     * @param chartEffectType the chart type to use.
     */
    public void setChartEffectType(ChartEffectType chartEffectType);

    /**
     * Gives public access to the data behind a Mapping Layer.
     */
    public ITable getTable();

    /**
     * Gets whether this pie layer is graduated or simple.
     */
    public boolean isGraduated();

    /**
     * Sets whether this pie layer is graduated or simple.
     */
    public void setGraduated(boolean graduated);

    /**
     * Gets the graduation method used by this pie layer.
     *
     * @return the graduation method.
     */
    public GraduationMethod getGraduationMethod();

    /**
     * Sets the graduation method used by this pie layer.
     *
     * @param method the graduation method.
     */
    public void setGraduationMethod(GraduationMethod method);

    /**
     * gets the reference geometry expression
     */
    public String getReferenceGeometryExpression();

    /**
     * Gets the horizontal alignment to be used when this layer is rendered.
     */
    public HorizontalAlignment getHorizontalAlignment();

    /**
     * Sets the horizontal alignment to be used when this layer is rendered.
     */
    public void setHorizontalAlignment(HorizontalAlignment alignment);

    /**
     * Gets the vertical alignment to be used when this layer is rendered.
     */
    public VerticalAlignment getVerticalAlignment();

    /**
     * Sets the vertical alignment to be used when this layer is rendered.
     */
    public void setVerticalAlignment(VerticalAlignment alignment);

    /**
     * Sets the size of the pie chart graph for the diameter if the widest pie chart diameter is the sum of this layer.
     */
    public void setSumForDiameter(double value);

    /**
     * Gets the size of the pie chart graph for the diameter if the widest pie chart diameter is the sum of this layer.
     *
     * @return the sum corresponding to the pie layer diameter
     */
    public double getSumForDiameter();

    /**
     * Gets the fixed diameter to use for each individual pie chart in this layer.
     * <p>The diameter may either the sum of values for each chart in this layer or the diameter
     * is constant. The sum of values for each chart so chart size is proportional to total :
     * the value of a "sum" field.</p>
     *
     * @return the pie layer diameter
     */
    public PaperLength getDiameter();

    /**
     * Sets the fixed diameter to use for each individual pie chart in this layer.
     */
    public void setDiameter(PaperLength diameter);

    /**
     * Gets the opacity for this layer.
     */
    public Number getOpacity();

    /**
     * Sets the opacity for this layer.
     */
    public void setOpacity(Number opacity);

    /**
     * Gets the depth factor of a 3d pie layer.
     * The depth factor is the ratio of the pie layer icon height to width.
     * This is the value used with Pie Layer 3d.
     */
    public double getDepthFactor();

    /**
     * Sets the depth factor of a 3d pie layer.
     * The depth factor is the ratio of the pie layer icon height to width.
     */
    public void setDepthFactor(double depth);

    /**
     * Sets the Layer to use the scale to ChartSize the Pie Layer.
     *
     * @param useScale controls whether the Pie Layer uses the scale
     */
    public void setUseScale(boolean useScale);

    /**
     * Gets whether the Layer uses the scale.
     *
     * @return whether the Pie Layer uses the scale.
     */
    public boolean isUseScale();

    /**
     * Sets the scale which will be used to size the Pie Layer.
     * Generally this is the MapScale the Pie Layers are created at.
     *
     * @param mapScale scale of map
     */
    void setMapScale(double mapScale);

    /**
     * Gets the scale which will be used to size the Pie Layer.
     *
     * @return the mapscale
     */
    double getMapScale();
}
