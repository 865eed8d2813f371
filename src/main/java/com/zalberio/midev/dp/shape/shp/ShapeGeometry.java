package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * One record of a .shp file: its 1-based record number and its geometry (null for a null shape).
 */
public final class ShapeGeometry
{
    /**
     * The record number as stored in the record header, not a byte position.
     */
    private final int m_id;
    private final IFeatureGeometry m_geometry;

    public ShapeGeometry(int id, IFeatureGeometry geometry)
    {
        m_id = id;
        m_geometry = geometry;
    }

    public int getID()
    {
        return m_id;
    }

    public IFeatureGeometry getGeometry()
    {
        return m_geometry;
    }
}
