package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * Entry in a serialized collection of shapes.
 */
final class Shape
{
    /**
     * An index into the figure list, not a byte position; -1 means the shape has no figures.
     */
    private final int m_FigureOffset;
    /**
     * An index into the shape list; -1 marks a shape with no parent.
     */
    private final int m_ParentOffset;
    private final GeometryType m_GeometryType;

    /** Constructor. 
     * @param parentOffset offset of the parent shape, use -1 is there is no parent (e.g., it is the top of the shapes list)
     * @param figureOffset offset of the first figure, use -1 if there are none (e.g, it is an empty geometry) 
     * @param geometryType the geometry type
     */
    Shape(int parentOffset, int figureOffset, GeometryType geometryType)
    {
        m_ParentOffset = parentOffset;
        m_FigureOffset = figureOffset;
        m_GeometryType = geometryType;
    }

    /** Offset of the first figure in the shape. -1 indicates that none exist.
     * 
     * @return offset of the first figure in the shape, -1 if none exist
     */
    int getFigureOffset()
    {
        return m_FigureOffset;
    }

    /** Offset of the shape's parent. -1 indicates that there is no parent.
     * 
     * @return the offset of the shape's parent, -1 if there is none
     */
    int getParentOffset()
    {
        return m_ParentOffset;
    }

    /** Returns true if the shape is empty, otherwise false.
     * 
     * @return true if the shape is empty, otherwise false.
     */
    boolean isEmpty()
    {
        // Emptiness is known only from the figure offset; the parent offset plays no part.
        return m_FigureOffset == -1;
    }

    /**Gets the geometry type of the shape
     * 
     * @return the geometry type of the shape
     */
    GeometryType getGeometryType()
    {
        return m_GeometryType;
    }


}
