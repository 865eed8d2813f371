/*
 * Wraps a cursor over rows that carry x and y values and presents them with one point geometry
 * column in place of the x, y and optional index columns. The constructor builds the output
 * definitions through XYUtil.create; if the geometry column is not among them, rows pass through
 * untouched. Otherwise next() and previous() rebuild each row in createFeature: the first fetched
 * row supplies primary key metadata, cached along with the geometry column's index for all later
 * rows, then a point is made from x and y and the remaining columns are copied over. Navigation,
 * removal and disposal go straight to the wrapped cursor.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.ReadOnlyFeature;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A wrapper {@link com.zalberio.midev.data.ICursor} which adds a geometry
 * column.
 * <p>
 * Most of the <code>ICursor</code> methods are flowed straight through,
 * and the geometry is generated dynamically at fetch time.
 * </p>
 */
public final class XYCursor implements ICursor
{
    private final String m_geometryColumn;
    private final ICursor m_cursor;
    private final XYInfo m_xyInfo;
    private final AttributeDefinitionCollection m_attributeDefinitionCollection;
    private IFeatureMetadata m_featureMetadata;
    private final boolean m_containsSpatialColumns;
	private int m_geomColIndex;

    public XYCursor(final ICursor cursor, final XYInfo xyInfo, final String geometryColumn)
    {
        ArgumentValidator.assertNotNullReference("xyInfo", xyInfo);
        ArgumentValidator.assertNotNullReference("cursor", cursor);
        m_geometryColumn = geometryColumn;
        m_xyInfo = xyInfo;
        m_attributeDefinitionCollection = XYUtil.create(xyInfo, cursor.getAttributeDefinitions(), geometryColumn);
        // When this is false createFeature returns base rows unchanged and builds no metadata.
        m_containsSpatialColumns = m_attributeDefinitionCollection.contains(geometryColumn);
        m_cursor = cursor;
    }
    
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitionCollection;
    }
    
    public boolean isScrollable()
    {
        return m_cursor.isScrollable();
    }

    public boolean hasPrevious()
    {
        return m_cursor.hasPrevious();
    }

    public IFeature previous()
    {
        return createFeature(m_cursor.previous());
    }

    public boolean isRewindable()
    {
        return m_cursor.isRewindable();
    }

    public void rewind()
    {
        m_cursor.rewind();
    }
    
    public boolean hasNext()
    {
        return m_cursor.hasNext();
    }
    
    public IFeature next()
    {
        return createFeature(m_cursor.next());
    }
    
    public void remove()
    {
        m_cursor.remove();
    }
    
    public void dispose()
    {
        m_cursor.dispose();
    }
    
    public boolean isDisposed()
    {
        return m_cursor.isDisposed();
    }

    public boolean isTransient()
    {
        return true;
    }
    
    private IFeature createFeature(final IFeature fromFeature)
    {
        if (!m_containsSpatialColumns)
        {
            return fromFeature;
        }
        
        IFeature feature;
        if (m_featureMetadata == null)
        {
            // Built lazily because primary key metadata is only reachable from a fetched row; the
            // first row's key metadata is then reused for every later row.
            m_featureMetadata = new FeatureMetadata(m_attributeDefinitionCollection, fromFeature.getMetadata().getPrimaryKeyMetadata());
            m_geomColIndex = m_featureMetadata.getAttributeDefinitions().indexOf(m_geometryColumn);
        }
            
        feature = new Feature(m_featureMetadata, fromFeature.getKey());
        
        // A null in either coordinate gives a null geometry rather than a point; e.g. x 12.5 with
        // y null yields a null geometry column while the other columns are still copied.
        if (fromFeature.isNull(m_xyInfo.getXColumn()) || fromFeature.isNull(m_xyInfo.getYColumn()))
        {
            feature.setNull(m_geomColIndex);
        }
        else
        {
            final double x = fromFeature.getDouble(m_xyInfo.getXColumn());
            final double y = fromFeature.getDouble(m_xyInfo.getYColumn());
            // The point takes its spatial info from the XYInfo for every row, not from anything in
            // the row itself.
            final IFeatureGeometry geometry = new Point(m_xyInfo.getSpatialInfo(), new DirectPosition(x, y));
            feature.setFeatureGeometry(m_geomColIndex, geometry);
        }
        
        int toIndex = 0;            
        final AttributeDefinitionCollection fromADC = fromFeature.getMetadata().getAttributeDefinitions();
        final String xColumn = m_xyInfo.getXColumn();
        final String yColumn = m_xyInfo.getYColumn();
        final String indexColumn = m_xyInfo.getIndexColumn();
        
        // The x column takes one output slot without being copied and the y and index columns take
        // none; e.g. base columns [id, x, y, name] with no index column put id at 0, leave slot 1
        // unwritten and put name at 2. X and y names match ignoring case, the index column only
        // exactly.
        for (int i = 0; i < fromADC.size(); ++i)
        {
            final String name = fromADC.get(i).getName();
            
            if (name.equalsIgnoreCase(xColumn))
            {
                ++toIndex;
            }
            else if (name.equalsIgnoreCase(yColumn) || name.equals(indexColumn))
            {
                // the y and index columns are not copied
            }
            else
            {
                FeatureUtilities.copyAttribute(fromFeature, i, feature, toIndex++, false);
            }
        }
        
        // Read-only base rows are kept read-only, and each rebuilt row is then wrapped as
        // transient, in that order.
        if (fromFeature.isReadOnly())
        {
            feature = new ReadOnlyFeature(feature);
        }
        
        feature = new TransientFeature(feature);
        return feature;
    }

}
