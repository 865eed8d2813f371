package com.zalberio.midev.mapping.legend;

/**
 * Represents the different types of LegendData.
 */
public enum LegendType {
    /**
     * Cartographic legend.
     */
    CARTOGRAPHIC,
    /**
     * Ranged theme.
     */
    RANGED_THEME,
    /**
     * Individual value theme.
     */
    INDIVIDUAL_VALUE_THEME,
    /**
     * Feature style override.
     */
    FEATURE_STYLE_OVERRIDE,
    /**
     * CHART: pie theme.
     */
    PIE_THEME,
    /**
     * BAR_THEME.
     */
    BAR_THEME,
    /**
     * LINE_CHART_THEME.
     */
    LINE_CHART_THEME,
    /**
     * GRADUATED_SYMBOL_THEME.
     */
    GRADUATED_SYMBOL_THEME,
    /**
     * LINELINKAGE.
     */
    LINELINKAGE,
    /**
     * GRID data .
     */
    GRID,
    /**
     * RASTER data.
     */
    RASTER,

    /**
     * DOT_DENSITY_THEME.
     */
    DOT_DENSITY_THEME


}
