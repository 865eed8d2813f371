package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;

/**
 * Over the rows of an aggregating search whose database returns each MBR as a geometry (the
 * envelope's polygon), gives that MBR as a rectangle. Unlike the XY tables' cursor of the same name,
 * the MBR column is already one geometry here, not four bounds.
 */
public final class MbrCursor extends WrappingCursor
{
    private final AggregatingSearch m_search;

    public MbrCursor(final ICursor cursor, final AggregatingSearch search)
    {
        super(cursor);
        m_search = search;
    }

    @Override
    public IFeature next()
    {
        // Works on a copy because geometries are replaced in it below.
        final IFeature feature = super.next().getCopy();
        for (AggregatingQueryAttribute attribute : m_search.getSelectList())
        {
            if (attribute.getAggregatingOperation() == AggregatingOperation.MBR)
            {
                // The database names the column by its alias when there is one.
                final String name = attribute.getAlias() != null ? attribute.getAlias() : attribute.getAttributeName();
                final IFeatureGeometry geometry = feature.getFeatureGeometry(name);
                // A null MBR value is left as it is.
                if (geometry != null)
                {
                    final Envelope envelope = geometry.getEnvelope();
                    // The rectangle keeps the geometry's spatial info and spans the envelope's
                    // lower-left and upper-right corners.
                    feature.setFeatureGeometry(name, new Rectangle(geometry.getSpatialInfo(), envelope.getLowerLeft(),
                            envelope.getUpperRight()));
                }
            }
        }
        return feature;
    }
}
