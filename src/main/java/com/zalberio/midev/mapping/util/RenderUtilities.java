package com.zalberio.midev.mapping.util;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.rendering.Graphics2DMapCanvas;
import com.zalberio.midev.mapping.rendering.Renderer;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Graphics2D;

/**
 * General purpose and convenience methods for mapping rendering.
 */
public final class RenderUtilities {
    private RenderUtilities() {
    }

    /**
     * Render a map onto a Graphics2D, using the specified MapView.
     * @param map The map to render.
     * @param view MapView used to render map.
     * @param g2 Graphics2D used to render map.
     */
    public static void render(IMap map, MapView view, Graphics2D g2) {
        ArgumentValidator.assertNotNullReference("map", map);
        ArgumentValidator.assertNotNullReference("view", view);
        ArgumentValidator.assertNotNullReference("g2", g2);

        // A new canvas and renderer are built per call; nothing is kept between calls.
        Graphics2DMapCanvas canvas = new Graphics2DMapCanvas(g2, view);
        new Renderer(map).render(canvas);
    }
}
