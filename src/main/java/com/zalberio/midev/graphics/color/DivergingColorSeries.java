package com.zalberio.midev.graphics.color;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ISeries;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * A color ramp from a start to an end color. An inflected ramp passes through an inflection
 * color at the inflection index (0-based, clamped to the series): from the start color to the
 * inflection color, then on to the end color. How two colors are blended is up to the subclass.
 */
abstract class DivergingColorSeries implements ISeries<Color> {

    private final Color[] m_colors;

    DivergingColorSeries(Color startColor, Color endColor, int count, boolean inflected, int inflectionIndex,
                         Color inflectionColor) {
        ArgumentValidator.assertNotNullReference("startColor", startColor);
        ArgumentValidator.assertNotNullReference("endColor", endColor);
        if (count < 1) {
            throw new IllegalArgumentException("count must be at least 1: " + count);
        }
        m_colors = new Color[count];
        // The inflection is used only with a non-null inflection color and at least three colors.
        // With two colors it is ignored and the ramp runs straight from start to end.
        if (inflected && inflectionColor != null && count > 2) {
            // Clamps the index into the series: with count 5, index 9 becomes 4 and index -2
            // becomes 0.
            int middle = Math.max(0, Math.min(count - 1, inflectionIndex));
            // The middle position is written by both fills. The second fill sets it last, to the
            // inflection color, or to the end color when the middle is the last position.
            fill(startColor, inflectionColor, 0, middle);
            fill(inflectionColor, endColor, middle, count - 1);
        } else {
            fill(startColor, endColor, 0, count - 1);
        }
    }

    /**
     * Fills the positions from first to last, both included, with the ramp between two colors.
     */
    private void fill(Color from, Color to, int first, int last) {
        // A single position has no fraction to compute. It takes the from color at index 0 and the
        // to color anywhere else.
        if (first == last) {
            m_colors[first] = first == 0 ? from : to;
            return;
        }
        for (int i = first; i <= last; i++) {
            // Fractions run from 0 to 1 over the span: first 0 and last 4 give 0, 0.25, 0.5, 0.75
            // and 1.
            m_colors[i] = blend(from, to, (float) (i - first) / (float) (last - first));
        }
    }

    /**
     * @param fraction 0 gives {@code from}, 1 gives {@code to}.
     */
    abstract Color blend(Color from, Color to, float fraction);

    @Override
    public Color get(int index) {
        return m_colors[index];
    }

    @Override
    public int size() {
        return m_colors.length;
    }

    @Override
    public Iterator<Color> iterator() {
        // The iterator is read-only, so remove throws UnsupportedOperationException.
        return Collections.unmodifiableList(Arrays.asList(m_colors)).iterator();
    }
}
