package com.zalberio.midev.raster.mrr;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contains the M&amp;RR info for a specific raster.
 *
 */
public final class MRRRasterInfo
{
    // The grid size x (the number of "columns" of pixels)
    private final double m_gridSizeX;

    // The grid size y (the number of "rows" of pixels)
    private final double m_gridSizeY;

    // The list of field infos
    private final List<FieldInfo> m_fieldInfos;

    /**
     * @param gridSizeX the SizeX (number of pixels)
     * @param gridSizeY the SizeY (number of pixels)
     * @param fieldInfos the (possibly empty) list of FieldInfo objects.
     */
    public MRRRasterInfo(final double gridSizeX, final double gridSizeY,
                         final List<FieldInfo> fieldInfos)
    {
        m_gridSizeX = gridSizeX;
        m_gridSizeY = gridSizeY;
        // A null field list is replaced by an empty list so getFieldInfos never returns null; a
        // non-null list is stored as given, so later changes to it show through this instance.
        m_fieldInfos = fieldInfos != null ? fieldInfos : new ArrayList<>();
    }

    /**
     * Returns the grid (or x) size (the number of pixels across) of the raster.
     *
     * @return the grid (or x) size (the number of pixels across) of the raster.
     */
    public double getGridSizeX()
    {
        return m_gridSizeX;
    }

    /**
     * Returns the grid (or y) size (the number of pixels down) of the raster.
     *
     * @return the grid (or y) size (the number of pixels down) of the raster.
     */
    public double getGridSizeY()
    {
        return m_gridSizeY;
    }

    /**
     * Returns the list of FieldInfos in the raster.
     *
     * @return the list of FieldInfos in the raster.  The list may be empty.
     */
    public List<FieldInfo> getFieldInfos()
    {
        // The stored list itself is returned, so callers can change the contents of this instance
        // and its equality and hash code with it.
        return m_fieldInfos;
    }

    /**
     * Returns true if the two instance have the same attributes.
     *
     * @param o the object to compare with this instance.
     *
     * @return true if the two instance have the same attributes.
     */
    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        final MRRRasterInfo that = (MRRRasterInfo) o;
        // Double.compare is used instead of == so that NaN sizes compare equal to each other,
        // keeping equals consistent with hashCode.
        return Double.compare(that.m_gridSizeX, m_gridSizeX) == 0 &&
               Double.compare(that.m_gridSizeY, m_gridSizeY) == 0 && Objects.equals(m_fieldInfos, that.m_fieldInfos);
    }

    /**
     * Returns the hash code for this instance.
     *
     * @return the associated hash code.
     */
    @Override
    public int hashCode()
    {
        // The same three attributes as equals are hashed, so equal instances always produce equal
        // hash codes.
        return Objects.hash(m_gridSizeX, m_gridSizeY, m_fieldInfos);
    }

    /**
     * @return a multi-line text representation of the grid sizes and field infos.
     */
    @Override
    public String toString()
    {
        return "RasterInfo{" + "\n" +
               "m_gridSizeX=" + m_gridSizeX + "\n" +
               ", m_gridSizeY=" + m_gridSizeY + "," +
               " m_fieldInfos=" + "\n" + m_fieldInfos +
               '}';
    }
}
