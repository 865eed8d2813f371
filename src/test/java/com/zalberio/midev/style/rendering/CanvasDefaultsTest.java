/*
 * Checks that getDefaultAreaStyle hands out a new object on each call: clearing the interior and
 * recolouring the border of one leaves later results untouched, and two fresh results stay equal.
 */
package com.zalberio.midev.style.rendering;

import com.zalberio.midev.style.IAreaStyle;
import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class CanvasDefaultsTest {

    @Test
    void eachCallHandsOutAnIndependentEqualDefault() {
        IAreaStyle changed = CanvasDefaults.getDefaultAreaStyle();
        changed.getInterior().clear();
        changed.getBorder().setColor(Color.MAGENTA);

        assertNotEquals(changed, CanvasDefaults.getDefaultAreaStyle());
        assertEquals(CanvasDefaults.getDefaultAreaStyle(), CanvasDefaults.getDefaultAreaStyle());
    }
}
