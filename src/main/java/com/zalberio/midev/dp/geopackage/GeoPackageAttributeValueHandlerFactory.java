/*
 * Chooses a value handler for an attribute from its data type. Geometry attributes get a handler
 * built for their spatial info, style attributes share the MapBasic style handler, and date-time
 * and date attributes get GeoPackage-specific handlers. The factory is a stateless singleton.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

/**
 * An implementation of IAttributeValueHandlerFactory which knows about some basic attributes handled by the various special handlers.
 */
final class GeoPackageAttributeValueHandlerFactory implements IAttributeValueHandlerFactory
{
   private static final GeoPackageAttributeValueHandlerFactory INSTANCE = new GeoPackageAttributeValueHandlerFactory();

   /**
    * Constructor.
    */
   private GeoPackageAttributeValueHandlerFactory()
   {
   }

   /**
    * @see com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory#createHandler(com.zalberio.midev.feature.IAttributeDefinition)
    */
   public IAttributeValueHandler<?> createHandler(final IAttributeDefinition attributeDefinition)
   {
      switch (attributeDefinition.getDataType())
      {
         case FEATURE_GEOMETRY:
            // The cast relies on a FEATURE_GEOMETRY attribute being an
            // IGeometryAttributeDefinition; a definition with that type that is not one fails with
            // ClassCastException.
            return GeoPackageGeometryHandlerFactory.getInstance()
                                                   .createHandler(((IGeometryAttributeDefinition) attributeDefinition).getSpatialInfo());
         case STYLE:
            return (IAttributeValueHandler) MapBasicStyleHandler.getInstance();
         case DATE_TIME:
            return GeoPackageDateTimeHandler.getInstance();
         case DATE:
            return GeoPackageDateHandler.getInstance();
         // Every other data type returns null, so this factory supplies no handler for it.
         default:
            return null;
      }
   }

   /**
    * Get the singleton instance.
    *
    * @return singleton instance
    */
   static GeoPackageAttributeValueHandlerFactory getInstance()
   {
      return INSTANCE;
   }
}
