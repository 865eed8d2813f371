package com.zalberio.midev.mapping.layers.bar;

/**
 * This enumerator defines type of the bar chart to be rendered.
 */

public enum BarChartType {
	/**
	 * All the bars from same group are placed next to each other.
	 */
	MULTIPLE,
	/**
	 * All the bars from same group are stacked.
	 */
	STACKED
}
