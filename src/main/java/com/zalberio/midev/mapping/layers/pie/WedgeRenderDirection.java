package com.zalberio.midev.mapping.layers.pie;

public enum WedgeRenderDirection {
    /**
     * Draw wedges in clockwise direction.
     */
    CLOCKWISE,
    /**
     * Draw wedges in counter clockwise direction.
     */
    COUNTER_CLOCKWISE
}
