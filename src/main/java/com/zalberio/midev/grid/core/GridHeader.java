package com.zalberio.midev.grid.core;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;

/**
 * The facts read from a grid file's header; subclasses fill the fields from their format.
 */
public abstract class GridHeader
{
    protected double m_minCellValue;
    protected double m_maxCellValue;
    protected DoubleRect m_boundingRect;
    protected int m_columns;
    protected int m_rows;
    /**
     * Null when null cells are transparent.
     */
    protected Color m_nullColor;
    /**
     * Subclasses set these fields. Until they do, the getters return null for the references and 0
     * for the numbers.
     */
    protected CoordSys m_coordSys;
    /**
     * Public: the image producers of the formats read it straight from the header.
     */
    public InflectionTable m_inflectionTable;

    public double getMinCellValue()
    {
        return m_minCellValue;
    }

    public double getMaxCellValue()
    {
        return m_maxCellValue;
    }

    /**
     * @return the grid's extent in map coordinates.
     */
    public DoubleRect getBoundingRect()
    {
        return m_boundingRect;
    }

    public int getNumberOfColumns()
    {
        return m_columns;
    }

    public int getNumberOfRows()
    {
        return m_rows;
    }

    public Color getNullColor()
    {
        return m_nullColor;
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    /**
     * Returns the same object as the public field, so a subclass or caller that reassigns the
     * field changes what this returns.
     */
    public InflectionTable getInflectionTable()
    {
        return m_inflectionTable;
    }
}
