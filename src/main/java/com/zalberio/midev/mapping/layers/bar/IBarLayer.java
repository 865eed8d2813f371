package com.zalberio.midev.mapping.layers.bar;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.layers.pie.IChartLayer;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;

/**
 * Defines bar charts which are displayed at reference locations.
 * The theme reference locations can be specified either by table's spatial column or by spatial expression.
 */
public interface IBarLayer extends IChartLayer {

	/** {@inheritDoc} */
	IBarLayer getCopy();
	/**
	 * Returns the border around the bar.
	 */
	IStyle getBorderStyle();

	/**
	 * Sets the border around the bar.
	 */
	void setBorderStyle(IStyle style);

	/**
	 * Returns the chart type multiple bar chart or stacked bar chart. Multiple bar
	 * chart is the default chart type.
	 */
	BarChartType getChartType();

	/**
	 * Sets the chart type multiple bar chart or stacked bar chart.
	 */
	void setChartType(BarChartType barChartType);

	/** Returns the effect type of the chart. */
	ChartEffectType getChartEffectType();

	/**
	 * Sets the effect type of the chart. FLAT is the default.
	 */
	void setChartEffectType(ChartEffectType chartEffectType);

	/** Returns the ITable associated with the theme.
	 */
	ITable getTable();

	/**
	* Is layer graduated
	*/
	boolean isGraduated();

	/**
	* Set if the layer is graduated
	*/
	void setGraduated(boolean isGraduated);

	/**
	* Returns the graduation method defined for the theme.
	*/
	GraduationMethod getGraduationMethod();

	/**
	* Sets the graduation method for the theme.
	*/
	void setGraduationMethod(GraduationMethod method);

	/**
	 * The expression specifying the spatial column which defines reference geometry location for the theme.
	 */
	String getReferenceGeometryExpression();

	/**
	 * Returns the currently active category list of the object theme layer.
	 *
	 * @return the current category list
	 */

	CategoryList getCategoryList();

	/**
	 * Alignment of each chart relative to its reference location.
	 */
	HorizontalAlignment getHorizontalAlignment();

	void setHorizontalAlignment(HorizontalAlignment alignment);

	VerticalAlignment getVerticalAlignment();

	/**
	 * Vertical alignment of each chart relative to its reference location.
	 */
	void setVerticalAlignment(VerticalAlignment alignment);

	/**
	* Sets the sum of the values used to build up the chart size.
	*/
	void setSumForSize(double sum);

	/**
	* Gets the sum of the values used to build up the chart size.
	*/
	double getSumForSize();

	/**
	 * @return the chart width.
	 */
	PaperLength getChartWidth();

	/**
	* Sets the chart width.
	*/
	void setChartWidth(PaperLength width);

	/**
	 * Returns the chart height.
	 */
	PaperLength getChartHeight();

	/**
	 *  Specifies the chart height.
	 */
	void setChartHeight(PaperLength height);

	/** Is this bar independent w.r.t other bars */
	boolean isIndependentScale();

	/**
	* Sets whether each chart is scaled independently.
	*/
	void setIndependentScale(boolean isIndependentScale);

	/**
	 * Get the x-offset defined between two charts
	 */
	double getXOffSet();

	/**
	 * Sets the x-offset between two charts.
	 */
	void setXOffset(double xOffset);

	/**
	 * Get the y-offset defined between two charts
	 */
	double getYOffSet();

	/**
	* Sets the y-offset between two charts.
	*/
	void setYOffset(double yOffset);

	/** Get the opacity of the rendered bars of the IBarLayer*/
	Number getOpacity();

	/** Sets the opacity of the rendered bars of the IBarLayer*/
	void setOpacity(Number opacity);

	/**
	 * Define true if the chart size is to be taken relative to the reference scale,
	 * else false
	 */
	boolean isUseScale();

	/**
	 * Define true if the chart size is to be taken relative to the reference scale,
	 * else false
	 */
	void setUseScale(boolean useScale);


	/** Set Map scale for which the graphics was created   
	 */
	void setMapScale(double mapScale);
	
	/** get map reference Scale  */
	double getMapScale();

}
