package com.zalberio.midev.mapping.labeling;

/**
 * The spacing between the lines of a label, as a factor of the line height.
 */
public enum LineSpacing
{
    /**
     * Example: ONE_AND_A_HALF with a line height of 10 gives a spacing of 15.
     */
    SINGLE(1.0),
    ONE_AND_A_HALF(1.5),
    DOUBLE(2.0);

    private final double m_spacing;

    LineSpacing(double spacing)
    {
        m_spacing = spacing;
    }

    public double getSpacing()
    {
        return m_spacing;
    }
}
