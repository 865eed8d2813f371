package com.zalberio.midev.mapping.thematics;

/**
 * Represents an enumeration of 3D effect types for a {@link ChartThematicLayer} or {@link ChartThematicLayerAdvanced}.
 */
public enum ChartEffectType {
    /**
     * Selects a flat or three-dimensional look for the charts of a chart thematic layer.
     */
    FLAT, AS3D
}
