package com.zalberio.midev.dp.shape;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.IFileTableDefinition;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A shapefile table: the .shp file, the coordinate system of its coordinates, the .dbf character
 * set (null: ISO-8859-1), whether a missing .qix index is built on open, whether the table is
 * reopened when its files change, and column hints (a geometry hint names the geometry column
 * and gives its style; a hint's index flag marks the column indexed).
 */
public final class ShapeTableDefinition implements IFileTableDefinition, IHasVolatility
{
    private final File m_file;
    private final CoordSys m_coordSys;
    private final Charset m_charset;
    private final boolean m_generateSpatialIndex;
    private final boolean m_isVolatile;
    private final List<ColumnHint> m_hints;

    public ShapeTableDefinition(File file, CoordSys coordSys, Charset charset, boolean generateSpatialIndex,
                                boolean isVolatile, List<ColumnHint> hints)
    {
        // Only the file is required; coordSys and charset may be null.
        ArgumentValidator.assertNotNullReference("file", file);
        m_file = file;
        m_coordSys = coordSys;
        m_charset = charset;
        m_generateSpatialIndex = generateSpatialIndex;
        m_isVolatile = isVolatile;
        // A null list becomes empty. Otherwise the caller's list is wrapped, not copied, so later
        // changes to it show through this view.
        m_hints = hints == null ? Collections.<ColumnHint>emptyList() : Collections.unmodifiableList(hints);
    }

    public File getFile()
    {
        return m_file;
    }

    public File getDirectory()
    {
        // Null when the file was given without a parent path.
        return m_file.getParentFile();
    }

    public String getFileName()
    {
        return m_file.getName();
    }

    /** The file name without its extension. */
    public String getName()
    {
        final String name = m_file.getName();
        final int dot = name.lastIndexOf('.');
        // The dot > 0 test keeps a name whole when its only dot is the first character:
        // "roads.shp" gives "roads", "a.b.shp" gives "a.b", and ".shp" stays ".shp".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public IDataProvider getDataProvider()
    {
        return ShapeDataProvider.getInstance();
    }

    public CoordSys getCoordSys()
    {
        return m_coordSys;
    }

    public Charset getCharset()
    {
        return m_charset;
    }

    public boolean generateSpatialIndex()
    {
        return m_generateSpatialIndex;
    }

    public boolean isVolatile()
    {
        return m_isVolatile;
    }

    public List<ColumnHint> getHints()
    {
        return m_hints;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final ShapeTableDefinition that = (ShapeTableDefinition) o;
        return m_generateSpatialIndex == that.m_generateSpatialIndex
                && m_isVolatile == that.m_isVolatile
                && m_file.equals(that.m_file)
                && Objects.equals(m_coordSys, that.m_coordSys)
                && Objects.equals(m_charset, that.m_charset)
                && m_hints.equals(that.m_hints);
    }

    @Override
    public int hashCode()
    {
        // Hashes a subset of the fields that equals compares, so equal definitions still hash
        // alike. The coordSys and hints are left out.
        return Objects.hash(m_file, m_charset, m_generateSpatialIndex, m_isVolatile);
    }
}
