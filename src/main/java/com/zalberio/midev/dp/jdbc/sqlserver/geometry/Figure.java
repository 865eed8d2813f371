package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * This class represents a Figure in a SQL Server geometry. It has attributes:
 * <p>
 * <ul>
 * <li>Start point offset of a figure
 * <li>Type of a figure
 * </ul>
 * <br>
 */

final class Figure
{
    /**
     * Index of the figure's first point in the serialized point array.
     */
    private final int m_pointOffset;
    private final FigureAttributes m_figureAttribute;

    Figure(int pointOffset, FigureAttributes figureAttribute)
    {
        m_pointOffset = pointOffset;        
        m_figureAttribute = figureAttribute;
    }

    /**
     * Returns the offset of a figure
     */
    int getPointOffset()
    {
        return m_pointOffset;
    }

    /**
     * Returns Attributes a figure.(Interior Ring,Exterior Ring and Stroke)
     */
    public FigureAttributes getFigureAttributes()
    {
        return m_figureAttribute;
    }
}
