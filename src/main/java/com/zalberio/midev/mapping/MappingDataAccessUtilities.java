package com.zalberio.midev.mapping;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;

/**
 * Static helpers for finding a table's geometry column and building spatial filters.
 */
public final class MappingDataAccessUtilities
{
	private static final String ENVELOPES_INTERSECT = "EnvelopesIntersect";
    
    private MappingDataAccessUtilities()
    {

    }
    
    /**
     * Returns the name of the default geometry column of the table, or null if the table has no geometry column.
     * @param table the table to introspect.
     * @param required whether a missing geometry column is an error.
     * @throws MappingRuntimeException if the table has no geometry column; only if required is true.
     */
    public static String getGeometryColumn(ITable table, boolean required)
    {
        String result = null;
        IFeatureCollectionMetadata fcm = table.getMetadata();

        int geometryColumnIndex = FeatureUtilities.getDefaultGeometryIndex(fcm);
        // -1 means the table has no default geometry column.
        if (geometryColumnIndex != -1)
        {
            result = fcm.getAttributeDefinitions().get(geometryColumnIndex).getName();
        }
        else if (required)
        {
            throw new MappingRuntimeException(MappingMessageKey.NO_GEOMETRY_COLUMN_IN_TABLE);
        }

        return result;
    }

    /**
     * Builds a spatial where clause like <i>EnvelopesIntersect(geometryColumn, Rectangle (<left>, <bottom> <right>, <top>))</i>.
     * @param geometryColumn the name of the geometry column to test.
     * @param view the region to place in the where clause.
     * @return a spatial where clause
     */
    public static IExpression buildWhereClause(String geometryColumn, Envelope view)
    {
        IExpression result = ExpressionFactory.createIdentifierExpression(ENVELOPES_INTERSECT);
        result.getChildren().add(ExpressionFactory.createIdentifierExpression(geometryColumn));

        // The rectangle takes the view's spatial info, so it is in the view's coordinate system
        // rather than the table's.
        result.getChildren().add(ExpressionFactory.createLiteralValueExpression(new GeometryFactory(view.getSpatialInfo()).newRectangle(view.getLowerLeft(), view.getUpperRight())));

        return result;
    }
}
