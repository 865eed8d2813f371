package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.dbf.DBFColumn;
import com.zalberio.midev.dbf.DBFHeader;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MVL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Metadata of a shapefile table: the geometry attribute ("Obj" unless a geometry hint names it)
 * followed by the .dbf columns; the record number is the key; bounds and geometry kind come from
 * the .shp header.
 */
final class ShapeTableMetadata extends AbstractTableMetadata
{
    static final String DEFAULT_GEOMETRY_NAME = "Obj";

    private final AttributeDefinitionCollection m_attributes;
    private final String m_geometryName;
    private final List<ColumnHint> m_hints;
    private final Envelope m_bounds;
    private final GeometryType m_geometryType;
    private final long m_count;
    private final Map<String, Envelope> m_defaultViews = new CaseInsensitiveMap<String, Envelope>();

    ShapeTableMetadata(ShapeTableDefinition definition, SpatialInfo spatialInfo, ShapeFileGroup group)
    {
        super(true, definition.getName());
        m_hints = definition.getHints();
        String geometryName = DEFAULT_GEOMETRY_NAME;
        IStyle style = null;
        for (ColumnHint hint : m_hints)
        {
            if (hint.getAttributeType() == AttributeType.FEATURE_GEOMETRY)
            {
                geometryName = hint.getName();
                style = hint.getStyle();
                break;
            }
        }
        m_geometryName = geometryName;
        final List<IAttributeDefinition> attributes = new ArrayList<IAttributeDefinition>();
        attributes.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(geometryName, spatialInfo,
                true, true, style, null));
        final DBFHeader dbfHeader = group.getDBFHeader();
        if (dbfHeader != null)
        {
            for (DBFColumn column : dbfHeader.getColumnList())
            {
                attributes.add(AttributeDefinitionFactory.createAttributeDefinition(column.getName(), toType(column),
                        true, false, column.getLength(), column.getDecimalCount(), true, null));
            }
        }
        m_attributes = new AttributeDefinitionCollection(attributes);
        m_count = dbfHeader == null ? -1 : dbfHeader.getRecordCount();
        m_bounds = group.getShapeHeader().getBounds();
        m_geometryType = toGeometryType(group.getShapeHeader().getShapeType());
    }

    /**
     * For each of the given attributes, its 1-based .dbf column, or 0 for the geometry.
     */
    int[] getColumns(AttributeDefinitionCollection attributes)
    {
        final int[] columns = new int[attributes.size()];
        for (int i = 0; i < columns.length; i++)
        {
            columns[i] = m_attributes.indexOf(attributes.get(i).getName());
        }
        return columns;
    }

    String getGeometryName()
    {
        return m_geometryName;
    }

    private static AttributeType toType(DBFColumn column)
    {
        switch (column.getType())
        {
            case DATE:
                return AttributeType.DATE;
            case LOGICAL:
                return AttributeType.BOOLEAN;
            case NUMERIC:
                return column.getDecimalCount() == 0 ? AttributeType.LONG_INTEGER : AttributeType.DOUBLE;
            case FLOAT:
                return AttributeType.DOUBLE;
            default:
                return AttributeType.STRING;
        }
    }

    private static GeometryType toGeometryType(int shapeType)
    {
        switch (shapeType % 10)
        {
            case 1:
                return GeometryType.POINT;
            case 3:
                return GeometryType.MULTI_CURVE;
            case 5:
                return GeometryType.MULTI_POLYGON;
            case 8:
                return GeometryType.MULTI_POINT;
            default:
                return null;
        }
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return SearchUtilities.SEARCH_SUPPORTED_LANGUAGES;
    }

    public boolean isIndexed(String attributeName)
    {
        final ColumnHint hint = ColumnHint.getColumnHint(m_hints, attributeName);
        return hint != null && hint.isIndexColumn();
    }

    public CharSet getCharSet(String attributeName)
    {
        return null;
    }

    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        m_defaultViews.put(geometryAttributeName, view);
    }

    public boolean isCountKnown()
    {
        return m_count >= 0;
    }

    public long getCount()
    {
        if (m_count < 0)
        {
            throw new UnsupportedOperationException("No .dbf: the record count is not known.");
        }
        return m_count;
    }

    public Envelope getEnvelope(String geometryAttributeName)
    {
        return m_bounds;
    }

    public Envelope getDefaultView(String geometryAttributeName)
    {
        final Envelope view = m_defaultViews.get(geometryAttributeName);
        return view != null ? view : m_bounds;
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        return m_geometryType != null;
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        return m_geometryType;
    }

    public MVL hasPointGeometries(String geometryAttributeName)
    {
        return has(GeometryType.POINT, GeometryType.MULTI_POINT);
    }

    public MVL hasLineGeometries(String geometryAttributeName)
    {
        return has(GeometryType.MULTI_CURVE, null);
    }

    public MVL hasAreaGeometries(String geometryAttributeName)
    {
        return has(GeometryType.MULTI_POLYGON, null);
    }

    public MVL hasTextGeometries(String geometryAttributeName)
    {
        return m_geometryType == null ? MVL.UNKNOWN : MVL.FALSE;
    }

    private MVL has(GeometryType type, GeometryType other)
    {
        if (m_geometryType == null)
        {
            return MVL.UNKNOWN;
        }
        return m_geometryType == type || m_geometryType == other ? MVL.TRUE : MVL.FALSE;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributes;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return PrimaryKeyMetadata.create(KeyType.IMPLICIT);
    }
}
