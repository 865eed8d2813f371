/*
 * Checks that the diverging colour series, in RGB and in HSV, run from the start colour through
 * the inflection colour to the end colour over the requested number of steps.
 */
package com.zalberio.midev.graphics.color;

import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MXTDivergingSeriesTest {

    @Test
    void rampsRunFromStartThroughTheInflectionToTheEnd() {
        MXTDivergingRGBSeries rgb = new MXTDivergingRGBSeries(Color.RED, Color.BLUE, 5, true, 2, Color.WHITE);
        MXTDivergingHSVSeries hsv = new MXTDivergingHSVSeries(Color.RED, Color.GREEN, 3, false, 1, Color.WHITE);

        assertEquals(Color.RED, rgb.get(0));
        // Five steps with the inflection at index 2: red to white takes two steps, so index 1 is
        // halfway, 255 and 127.5 rounded to 128.
        assertEquals(new Color(255, 128, 128), rgb.get(1));
        assertEquals(Color.WHITE, rgb.get(2));
        assertEquals(Color.BLUE, rgb.get(4));
        // red to green in HSV passes through yellow, not through the muddy RGB midpoint
        assertEquals(Color.YELLOW, hsv.get(1));
        // The series holds exactly the requested count of colours.
        assertEquals(3, hsv.size());
    }
}
