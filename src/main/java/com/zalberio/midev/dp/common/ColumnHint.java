/*
 * Collects what is known about one table column in a mutable bean that providers fill in from
 * several sources, keyed by a name that cannot be null. getColumnHint finds a hint in a list by
 * name ignoring case, and merge folds a second hint into the first so that set values override and
 * flags accumulate. Equality compares every field including the metadata, while the hash uses only
 * the name and a few fields, so equal hints still hash alike.
 */
package com.zalberio.midev.dp.common;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.List;
import java.util.Objects;

/**
 * What a caller or a data source knows about one column of a table: its type, spatial
 * information, extents, style and flags. Unset values are null (or false for the X/Y/index flags).
 */
public final class ColumnHint
{
    private final String m_name;
    private AttributeType m_attributeType;
    private SpatialInfo m_spatialInfo;
    private Envelope m_extents;
    private Envelope m_defaultView;
    /**
     * Defaults are nullable true, read-only and unique false, and width and decimals 0; the other
     * object fields start null.
     */
    private Boolean m_nullable = Boolean.TRUE;
    private Boolean m_readOnly = Boolean.FALSE;
    private Boolean m_unique = Boolean.FALSE;
    private Integer m_width = 0;
    private Integer m_decimals = 0;
    private Integer m_precision;
    private IStyle m_style;
    private String m_styleColumn;
    private StyleType m_styleType;
    private String m_srid;
    private boolean m_xColumn;
    private boolean m_yColumn;
    private boolean m_indexColumn;
    private final Metadata m_metadata = new Metadata();

    public ColumnHint(String name)
    {
        // Rejecting null here lets getColumnHint, equals and hashCode use the name without
        // checking it.
        ArgumentValidator.assertNotNullReference("name", name);
        m_name = name;
    }

    /**
     * Returns the hint in the list whose name matches (ignoring case), or null.
     */
    public static ColumnHint getColumnHint(List<ColumnHint> hints, String name)
    {
        // A null list or a null name gives null rather than an exception.
        if (hints == null || name == null)
        {
            return null;
        }
        // Scans in list order and returns the first match, so with hints "Geom" and "GEOM" a
        // search for "geom" gets "Geom".
        for (ColumnHint hint : hints)
        {
            if (hint.getName().equalsIgnoreCase(name))
            {
                return hint;
            }
        }
        return null;
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeType getAttributeType()
    {
        return m_attributeType;
    }

    public void setAttributeType(AttributeType attributeType)
    {
        m_attributeType = attributeType;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }

    public void setSpatialInfo(SpatialInfo spatialInfo)
    {
        m_spatialInfo = spatialInfo;
    }

    public Envelope getExtents()
    {
        return m_extents;
    }

    public void setExtents(Envelope extents)
    {
        m_extents = extents;
    }

    public Envelope getDefaultView()
    {
        return m_defaultView;
    }

    public void setDefaultView(Envelope defaultView)
    {
        m_defaultView = defaultView;
    }

    public Boolean getNullable()
    {
        return m_nullable;
    }

    public void setNullable(Boolean nullable)
    {
        m_nullable = nullable;
    }

    public Boolean getReadOnly()
    {
        return m_readOnly;
    }

    public void setReadOnly(Boolean readOnly)
    {
        m_readOnly = readOnly;
    }

    public Boolean getUnique()
    {
        return m_unique;
    }

    public void setUnique(Boolean unique)
    {
        m_unique = unique;
    }

    public Integer getWidth()
    {
        return m_width;
    }

    public void setWidth(Integer width)
    {
        m_width = width;
    }

    public Integer getDecimals()
    {
        return m_decimals;
    }

    public void setDecimals(Integer decimals)
    {
        m_decimals = decimals;
    }

    /**
     * The precision of a geohash index column, or null.
     */
    public Integer getPrecision()
    {
        return m_precision;
    }

    public void setPrecision(Integer precision)
    {
        m_precision = precision;
    }

    public IStyle getStyle()
    {
        return m_style;
    }

    public void setStyle(IStyle style)
    {
        m_style = style;
    }

    public String getStyleColumn()
    {
        return m_styleColumn;
    }

    public void setStyleColumn(String styleColumn)
    {
        m_styleColumn = styleColumn;
    }

    public StyleType getStyleType()
    {
        return m_styleType;
    }

    public void setStyleType(StyleType styleType)
    {
        m_styleType = styleType;
    }

    public String getSrid()
    {
        return m_srid;
    }

    public void setSrid(String srid)
    {
        m_srid = srid;
    }

    public boolean isXColumn()
    {
        return m_xColumn;
    }

    public void setXColumn(boolean xColumn)
    {
        m_xColumn = xColumn;
    }

    public boolean isYColumn()
    {
        return m_yColumn;
    }

    public void setYColumn(boolean yColumn)
    {
        m_yColumn = yColumn;
    }

    public boolean isIndexColumn()
    {
        return m_indexColumn;
    }

    public void setIndexColumn(boolean indexColumn)
    {
        m_indexColumn = indexColumn;
    }

    /**
     * Takes in the other hint's settings: each value it sets (a width or decimals above 0) replaces
     * this one's; read-only, unique and the X/Y/index roles are added, not-nullable is added.
     */
    public void merge(ColumnHint other)
    {
        // Each object value from other replaces this one's only when it is non-null, so a partly
        // filled hint can overlay a fuller one without erasing anything.
        m_attributeType = other.m_attributeType != null ? other.m_attributeType : m_attributeType;
        m_spatialInfo = other.m_spatialInfo != null ? other.m_spatialInfo : m_spatialInfo;
        m_extents = other.m_extents != null ? other.m_extents : m_extents;
        m_defaultView = other.m_defaultView != null ? other.m_defaultView : m_defaultView;
        m_precision = other.m_precision != null ? other.m_precision : m_precision;
        m_style = other.m_style != null ? other.m_style : m_style;
        m_styleColumn = other.m_styleColumn != null ? other.m_styleColumn : m_styleColumn;
        m_styleType = other.m_styleType != null ? other.m_styleType : m_styleType;
        m_srid = other.m_srid != null ? other.m_srid : m_srid;
        // Width and decimals count as set only above 0: a width of 10 merged with other's 0 stays
        // 10, and with other's 20 becomes 20; a null, zero or negative value never replaces.
        m_width = other.m_width != null && other.m_width > 0 ? other.m_width : m_width;
        m_decimals = other.m_decimals != null && other.m_decimals > 0 ? other.m_decimals : m_decimals;
        // Nullable ends false if either side is FALSE; null counts as not false, so null merged
        // with null gives TRUE, and the result is never null.
        m_nullable = !Boolean.FALSE.equals(m_nullable) && !Boolean.FALSE.equals(other.m_nullable);
        // Read-only and unique become TRUE when either side is TRUE and FALSE otherwise, nulls
        // included, so a merge never clears one once set.
        m_readOnly = Boolean.TRUE.equals(m_readOnly) || Boolean.TRUE.equals(other.m_readOnly);
        m_unique = Boolean.TRUE.equals(m_unique) || Boolean.TRUE.equals(other.m_unique);
        // Role flags are ORed, so a column marked as X, Y or index by either hint keeps that role;
        // the name and the metadata are not merged.
        m_xColumn |= other.m_xColumn;
        m_yColumn |= other.m_yColumn;
        m_indexColumn |= other.m_indexColumn;
    }

    /**
     * Data source specific values (such as "columnDataType"); the returned object is live.
     */
    public Metadata getMetadata()
    {
        return m_metadata;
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
        final ColumnHint that = (ColumnHint) o;
        // Attribute and style types are compared by reference; every other field, the metadata
        // too, must be equal, so two hints with the same name can still be unequal.
        return m_xColumn == that.m_xColumn
                && m_yColumn == that.m_yColumn
                && m_indexColumn == that.m_indexColumn
                && m_name.equals(that.m_name)
                && m_attributeType == that.m_attributeType
                && Objects.equals(m_spatialInfo, that.m_spatialInfo)
                && Objects.equals(m_extents, that.m_extents)
                && Objects.equals(m_defaultView, that.m_defaultView)
                && Objects.equals(m_nullable, that.m_nullable)
                && Objects.equals(m_readOnly, that.m_readOnly)
                && Objects.equals(m_unique, that.m_unique)
                && Objects.equals(m_width, that.m_width)
                && Objects.equals(m_decimals, that.m_decimals)
                && Objects.equals(m_precision, that.m_precision)
                && Objects.equals(m_style, that.m_style)
                && Objects.equals(m_styleColumn, that.m_styleColumn)
                && m_styleType == that.m_styleType
                && Objects.equals(m_srid, that.m_srid)
                && m_metadata.equals(that.m_metadata);
    }

    @Override
    public int hashCode()
    {
        // Hashes only fields that equals also compares, so equal hints always share a hash; hints
        // that differ only in flags, widths or style collide.
        return Objects.hash(m_name, m_attributeType, m_spatialInfo, m_extents, m_styleColumn, m_srid);
    }

    @Override
    public String toString()
    {
        // Shows only the name and the attribute type, so two hints that print alike may still be
        // unequal.
        return "ColumnHint[" + m_name + ", " + m_attributeType + "]";
    }
}
