package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.geometry.IFeatureGeometry;

/**
 * Adds the nearest points (on the feature's geometry and on the search geometry) to the features of
 * a nearest search whose distance the database already returned.
 */
public final class NearestPointsCursor extends NearestColumnsCursor
{
    public NearestPointsCursor(final ICursor cursor, final IFeatureGeometry searchGeometry, final String geometryAttributeName,
                               final String tablePointColumnName, final String geometryPointColumnName)
    {
        // The null distance name adds no distance column, because the database already returned
        // the distance. Only the point columns are added.
        super(cursor, searchGeometry, geometryAttributeName, tablePointColumnName, geometryPointColumnName, null, null);
    }
}
