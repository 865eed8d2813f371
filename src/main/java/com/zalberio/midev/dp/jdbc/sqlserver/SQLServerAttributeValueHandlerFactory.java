/*
 * Chooses a value handler for each SQL Server attribute from its data type. Geometry attributes
 * get a new 2008 or 2012 geometry handler, depending on
 * SQLServerDataProviderUtilities.isSQLServer2008 for that definition. Style attributes get
 * MapBasicStyleHandler's shared instance, and every other type gets null. One factory is created
 * at class load and returned by getInstance.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

final class SQLServerAttributeValueHandlerFactory implements IAttributeValueHandlerFactory {


    /**
     * Singleton instance
     */
    private static final SQLServerAttributeValueHandlerFactory INSTANCE = new SQLServerAttributeValueHandlerFactory();

    /**
     * Constructor
     */
    private SQLServerAttributeValueHandlerFactory() {
    }

    @Override
    public IAttributeValueHandler createHandler(final IAttributeDefinition attributeDefinition) {
        switch (attributeDefinition.getDataType()) {
            case FEATURE_GEOMETRY:
                // A new handler is made per call; the cast throws ClassCastException if a
                // FEATURE_GEOMETRY definition is not an IGeometryAttributeDefinition.
                if (SQLServerDataProviderUtilities.isSQLServer2008(attributeDefinition))
                 return new SQLServer2008GeometryHandler((IGeometryAttributeDefinition)attributeDefinition);
                else
                    return new SQLServer2012GeometryHandler((IGeometryAttributeDefinition)attributeDefinition);
            case STYLE:
                return MapBasicStyleHandler.getInstance();
            // Null means no custom handler is supplied for this type.
            default:
                return null;
        }
    }

    /**
     * Get the singleton instance.
     * @return the instance
     */
    public static SQLServerAttributeValueHandlerFactory getInstance() {
        return INSTANCE;
    }


}
