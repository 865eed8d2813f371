package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dbf.DBFReader;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Builds features with the given attributes: the geometry attribute (if listed) takes the record's
 * geometry, the others the record's .dbf values.
 */
final class ShapeFeatureBuilder implements IFeatureBuilder
{
    private final FeatureMetadata m_metadata;
    private final DBFReader m_dbfReader;
    /** For each attribute, its 1-based .dbf column, or 0 for the geometry. */
    private final int[] m_columns;

    /**
     * @param columns for each attribute, its 1-based .dbf column, or 0 for the geometry
     * @param dbfReader the .dbf, or null if no attribute reads it
     */
    ShapeFeatureBuilder(ShapeTableMetadata tableMetadata, AttributeDefinitionCollection attributes, int[] columns,
                        DBFReader dbfReader)
    {
        m_metadata = new FeatureMetadata(attributes, tableMetadata.getPrimaryKeyMetadata());
        m_columns = columns;
        m_dbfReader = dbfReader;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_metadata.getAttributeDefinitions();
    }

    public IFeature build(int id, IFeatureGeometry geometry)
    {
        // Record numbers are 1-based and shared by the .shp and the .dbf. Without a .dbf, no
        // record counts as deleted.
        if (m_dbfReader != null && m_dbfReader.isDeleted(id))
        {
            return null;
        }
        final ShapeFeature feature = new ShapeFeature(m_metadata, id);
        for (int i = 0; i < m_columns.length; i++)
        {
            // Column 0 marks the geometry attribute, which is null for a record without geometry.
            if (m_columns[i] == 0)
            {
                if (geometry == null)
                {
                    feature.setNull(i);
                }
                else
                {
                    feature.setFeatureGeometry(i, geometry);
                }
            }
            else
            {
                // The .dbf value is written straight into the feature's writable slot.
                m_dbfReader.getValue(id, m_columns[i], feature.value(i));
            }
        }
        return feature;
    }

    public void close()
    {
        if (m_dbfReader != null)
        {
            m_dbfReader.close();
        }
    }

    /**
     * A feature whose attribute values the .dbf reader fills in place.
     */
    private static final class ShapeFeature extends Feature
    {
        private ShapeFeature(FeatureMetadata metadata, int id)
        {
            // The key is the record number, which keyCursor parses back from a key filter.
            super(metadata, IntegerKey.valueOf(id));
        }

        private IAttributeValue value(int index)
        {
            return getWritableAttributeValue(index);
        }
    }
}
