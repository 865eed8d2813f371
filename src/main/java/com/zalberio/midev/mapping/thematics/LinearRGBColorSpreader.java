package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Spread a number of Colors across a start and end color using a linear step and using RGB color spreading.
 */
public final class LinearRGBColorSpreader implements IColorSpreader
{
    private final Color[] m_colorList;

    /**
     * Construct a color spreader for the specified number of steps.
     * 
     * @param startColor the start color. Can not be {@code null}.
     * @param endColor the end color, Can not be {@code null}.
     * @param stops the number of stops.
     */
    public LinearRGBColorSpreader(final Color startColor, final Color endColor, final int stops)
    {
        ArgumentValidator.assertNotNullReference("startColor", startColor);
        ArgumentValidator.assertNotNullReference("endColor", endColor);

        // Each channel, alpha included, is spread on its own, so the gradient is linear per
        // channel in RGB space.
        int[] red = spread(startColor.getRed(), endColor.getRed(), stops);
        int[] green = spread(startColor.getGreen(), endColor.getGreen(), stops);
        int[] blue = spread(startColor.getBlue(), endColor.getBlue(), stops);
        int[] alpha = spread(startColor.getAlpha(), endColor.getAlpha(), stops);

        // stops must be at least 2; a value of 1 makes spread divide by zero, and a value of 0
        // makes values[stops - 1] index out of range.
        m_colorList = new Color[stops];
        for (int n = 0; n < stops; n++)
        {
            m_colorList[n] = new Color(red[n], green[n], blue[n], alpha[n]);
        }
    }

    @Override
    public Color get(final int index)
    {
        return m_colorList[index];
    }

    /**
     * Gets the collection size.
     * 
     * @return the size of the underlying color spread collection.
     */
    public int size()
    {
        return this.m_colorList.length;
    }

    /**
     * Iterates the collection.
     * 
     * @return an iterator over the collection.
     */
    @Override
    public Iterator<Color> iterator()
    {
        return Collections.unmodifiableList(Arrays.asList(m_colorList)).iterator();
    }

    /**
     * Spreads each discrete color value.
     * 
     * @param start start value, not negative.
     * @param end end value, not negative.
     * @param stops number of points including start and end.
     * @return the spreaded colors.
     */
    private static int[] spread(final int start, final int end, final int stops)
    {
        int[] values;
        // Two stops need no interpolation and return the end points exactly.
        if (stops == 2)
        {
            values = new int[] { start, end };
        }
        else
        {
            values = new int[stops];
            // Worked example: start 0, end 255 and 4 stops give a delta of 85, so the values are
            // 0, 85, 170 and 255.
            float delta = (float)(end - start) / (float)(stops - 1);
            values[0] = start;
            for (int n = 1; n < values.length - 1; n++)
            {
                values[n] = Math.round(start + (delta * n));
            }
            // The last value is set exactly rather than computed, so float rounding can never move
            // it off the end value.
            values[stops - 1] = end;
        }

        return values;
    }

}
