package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ICopiable;

/**
 * Represents plot properties of a chart.
 * And provides flexibility for styling and grid properties of the chart.
 * For more information on grids, {@link Grid}
 */
public final class ChartPlot implements ICopiable<ChartPlot> {

    private boolean m_isOutlineVisible;
    private IStyle m_plotStyle;
    private Grid m_domainGrid;
    private Grid m_rangeGrid;


    /**
     * Creates a default chart plot object. The plot has no outline, no style and no grid.
     */
    public ChartPlot() {
        // The plot starts with no outline, no background style and no grids; a null grid means
        // that grid is not drawn.
        this(false, null, null, null);
    }

    /**
     * Private constructor.
     * @param isVisible whether plot outline is visible.
     * @param areaStyle AreaStyle of plot.
     * @param domGrid displays square grid at x-axis. Set it to {@code null}, if no grid is required.
     * @param rangeGrid  displays square grid at y-axis. Set it to {@code null}, if no grid is required.
     */
    private ChartPlot(boolean isVisible, IStyle areaStyle, Grid domGrid, Grid rangeGrid) {
        m_isOutlineVisible = isVisible;
        m_plotStyle = areaStyle;
        m_domainGrid = domGrid;
        m_rangeGrid = rangeGrid;
    }

    /**
     * Copy constructor.
     * @param cp the ChartPlot to copy.
     */
    private ChartPlot(ChartPlot cp) {
        // The style and both grids are copied individually, so changing a grid on the copy does
        // not alter the original; null members stay null.
        this(cp.m_isOutlineVisible, (cp.m_plotStyle == null) ? null : cp.m_plotStyle.getCopy(), (cp.m_domainGrid == null) ? null : cp.m_domainGrid.getCopy(),
             (cp.m_rangeGrid == null) ? null : cp.m_rangeGrid.getCopy());
    }

    /**
     * Returns a boolean value, which identifies whether plot outline is visible or not.
     * @return {@code true}, if plot outline is visible; {@code false}, otherwise.
     */
    public boolean isOutlineVisible() {
        return m_isOutlineVisible;
    }

    /**
     * Sets to true to make plot outline visible else false.
     * @param isOutlineVisible specifies the visibility status of the plot outline
     */
    public void setOutlineVisible(boolean isOutlineVisible) {
        m_isOutlineVisible = isOutlineVisible;
    }

    /**
     * Returns the area style for the chart plot area found at the back of the plot.
     * @return the area style of the plot.
     */
    public IStyle getPlotStyle() {
        return m_plotStyle;
    }

    /**
     * Sets the area style for the chart plot area found at the back of the plot.
     * @param plotStyle Defines background to this plot.
     */
    public void setPlotStyle(IStyle plotStyle) {
        m_plotStyle = plotStyle;
    }

    /**
     * Returns the shape of the square grid drawing at x-axis of the chart.
     * @return the shape of the square grid drawing at x-axis of the chart.
     */
    public Grid getDomainGrid() {
        return m_domainGrid;
    }

    /**
     * Sets the shape of the square grid drawing at x-axis of the chart.
     * Sets to {@code null}, if no grid is required.
     * @param domainGrid Defines shape of the square grid drawing at x-axis of the chart.
     */
    public void setDomainGrid(Grid domainGrid) {
        // Passing null removes the grid along the x-axis; a grid that is kept but hidden is set
        // with Grid.setVisible instead.
        m_domainGrid = domainGrid;
    }

    /**
     * Returns the shape of the square grid drawing at y-axis of the chart.
     * @return the shape of the square grid drawing at y-axis of the chart.
     */
    public Grid getRangeGrid() {
        return m_rangeGrid;
    }

    /**
     * Sets the shape of the square grid drawing at y-axis of the chart.
     * Sets to {@code null}, if no grid is required.
     * @param rangeGrid Defines shape of the square grid drawing at y-axis of the chart.
     */
    public void setRangeGrid(Grid rangeGrid) {
        // Passing null removes the grid along the y-axis.
        m_rangeGrid = rangeGrid;
    }

    @Override
    public ChartPlot getCopy() {
        return new ChartPlot(this);
    }
}
