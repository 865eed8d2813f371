package com.zalberio.midev.mapping.layers.pie;

/**
 * Chooses between a full pie and a half pie for each chart.
 */
public enum PieChartType {
    /**
     * Draw Full Pie.
     */
    FULL,
    /**
     * Draw Half Pie.
     */
    HALF
}
