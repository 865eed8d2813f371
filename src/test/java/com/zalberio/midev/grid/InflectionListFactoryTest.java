/*
 * Checks where EqualRangeInflectionListFactory and EqualCountInflectionListFactory put the
 * inflection values over a histogram, and that the inflections are coloured from the start colour
 * to the end colour.
 */
package com.zalberio.midev.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.style.Inflection;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class InflectionListFactoryTest {

    /**
     * Values crowded at the low end of 0..100: equal ranges split the range evenly, equal counts
     * put the middle inflection where half the values lie (rounded to tens).
     */
    @Test
    void equalRangesAndEqualCounts() {
        Histogram histogram = new Histogram(0, 100);
        for (double value : new double[] {11, 12, 13, 14, 15, 16, 17, 18, 19, 95}) {
            histogram.add(value);
        }

        List<Inflection> ranges = new EqualRangeInflectionListFactory(Color.RED, Color.BLUE, 3, histogram).build();
        // Three inflections over 0..100 split the range evenly, putting the middle one at 50.
        assertEquals(50.0, ranges.get(1).getValue().getDouble());
        assertEquals(Color.RED, ranges.get(0).getColor());
        assertEquals(Color.BLUE, ranges.get(2).getColor());

        EqualCountInflectionListFactory counts = new EqualCountInflectionListFactory(Color.RED, Color.BLUE, 3, histogram);
        // Inflection values are rounded to multiples of 10.
        counts.setRoundBy(10);
        List<Inflection> inflections = counts.build();
        // The ends sit at the histogram bounds 0 and 100, not at the data's 11 and 95.
        assertEquals(0.0, inflections.get(0).getValue().getDouble());
        // Five of the ten values (11 to 15) lie below 16, and rounding to tens gives 20.
        assertEquals(20.0, inflections.get(1).getValue().getDouble());
        assertEquals(100.0, inflections.get(2).getValue().getDouble());
        // Each inflection is named after its value's text.
        assertEquals("20.0", inflections.get(1).getName());
    }
}
