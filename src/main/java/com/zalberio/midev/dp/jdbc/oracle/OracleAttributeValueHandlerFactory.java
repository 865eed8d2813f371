/*
 * Stateless singleton that chooses how an attribute's values are converted for Oracle. Geometry
 * attributes get a new SDOGeometryHandler on each call, and style attributes share the
 * MapBasicStyleHandler instance. Every other data type gets null.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

public final class OracleAttributeValueHandlerFactory implements IAttributeValueHandlerFactory
{
   private static final OracleAttributeValueHandlerFactory INSTANCE = new OracleAttributeValueHandlerFactory();
   
   private OracleAttributeValueHandlerFactory()
   {
   }
   
   public static OracleAttributeValueHandlerFactory getInstance()
   {
      return INSTANCE;
   }
   
   @Override
   public IAttributeValueHandler createHandler(IAttributeDefinition attributeDefinition)
   {
      switch (attributeDefinition.getDataType())
      {
         case FEATURE_GEOMETRY:
            // The cast requires a FEATURE_GEOMETRY attribute to implement
            // IGeometryAttributeDefinition; otherwise it throws ClassCastException.
            return new SDOGeometryHandler((IGeometryAttributeDefinition)attributeDefinition);
         case STYLE:
            return MapBasicStyleHandler.getInstance();
         default:
            return null;
      }
   }
}
