package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Adds the nearest points and their distance (in the given unit, meters if none) to the features of
 * a nearest search.
 */
public final class NearestDistanceCursor extends NearestColumnsCursor
{
    public NearestDistanceCursor(final ICursor cursor, final IFeatureGeometry searchGeometry, final String geometryAttributeName,
                                 final String tablePointColumnName, final String geometryPointColumnName,
                                 final String distanceColumnName, final LinearUnit distanceUnit)
    {
        // Any column name may be null to leave that column out. A null unit means meters.
        super(cursor, searchGeometry, geometryAttributeName, tablePointColumnName, geometryPointColumnName,
              distanceColumnName, distanceUnit);
    }
}
