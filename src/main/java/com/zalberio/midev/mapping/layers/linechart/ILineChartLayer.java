package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;

/**
 * Describes a thematic layer that renders line chart symbols for a list of values 
 * corresponding to the given category list at desired reference locations.
 * The theme reference locations can be specified either by table's spatial column or by spatial expression. 
 */
public interface ILineChartLayer extends IObjectThemeLayer<String> {

    /** {@inheritDoc} */

    ILineChartLayer getCopy();

    /** 
     * Returns the line style of this line chart object.
     * @return the line style.
     */
    IStyle getLineStyle();

    /**
     * Sets the line style of the line chart object.
     * @param lineStyle Defines line style of the line chart.
     */
    void setLineStyle(IStyle lineStyle);

    public HorizontalAlignment getHorizontalAlignment();

    public VerticalAlignment getVerticalAlignment();

    public String getReferenceGeometryExpression();

    CategoryList getCategoryList();

    /**
     * Chart size is defined in paper units, as it is for bar charts.
     */
    PaperLength getChartWidth();

    /**
     * Sets the chart width.
     */
    void setChartWidth(PaperLength width);

    PaperLength getChartHeight();

    /**
     * Sets the vertical size of each line chart, in paper units.
     */
    void setChartHeight(PaperLength hieght);

    Number getOpacity();

    void setOpacity(Number opacity);

    /**
     * When true, chart size is taken relative to the map scale set through setMapScale.
     */
    boolean isUseScale();

    void setUseScale(boolean useScale);

    /**
     * Reference map scale that size and scale settings refer to when isUseScale is true.
     */
    void setMapScale(double mapScale);

    double getMapScale();

    /**
     * Returns the definitions of the domain axis of the line chart plot.
     * <p>
     * This axis applies to every line chart drawn in the plot.
     *
     * @return the domain axis of the plot
     */
    ChartAxis getDomainAxis();

    /**
     * Returns the definitions of the range Axis associated with the line chart plot.
     * This axis behavior is consistent across the line chart in the plot.
     * <p>
     * @return the range axis of the line chart plot
     */
    ChartAxis getRangeAxis();

    /**
     * Allows external definition of the domain axis.
     * This axis applies to every line chart drawn in the plot.
     * <p>
     * @param domainAxis the domain axis for the plot
     */
    void setDomainAxis(ChartAxis domainAxis);

    /**
     * Allows external definition of the range axis used in the plot's line charts.
     * This axis behavior is consistent across the line charts in the plot.
     * <p>
     * @param rangeAxis the range axis to apply to the plot
     */
    void setRangeAxis(ChartAxis rangeAxis);

    /**
     * Returns the properties of the plot including the grid and background style.
     * <p>
     * @return the grid and background style of the plot
     */
    ChartPlot getPlot();

    /**
     * Allows external definition of the grid and background of the line chart plot.
     * <p>
     * @param plot the definition of the plot appearance for the plot of line charts
     */
    void setPlot(ChartPlot plot);

    /**
     * Sets the horizontal alignment of this line chart layer to map coordinates.
     * @param alignment horizontal alignment of this line chart layer
     */
    void setHorizontalAlignment(HorizontalAlignment alignment);

    void setVerticalAlignment(VerticalAlignment alignment);

}
