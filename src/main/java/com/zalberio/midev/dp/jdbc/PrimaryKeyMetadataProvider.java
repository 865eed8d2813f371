/*
 * Chains primary-key providers, asking each one in list order and returning the first result that
 * is not NONE.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

public final class PrimaryKeyMetadataProvider implements IPrimaryKeyMetadataProvider
{
   /**
    * The ordered list of providers.
    */
   private final List<IPrimaryKeyMetadataProvider> m_providers;

   /**
    * The list is kept as passed, not copied, so later changes to it change which providers are
    * asked and in what order.
    */
   public PrimaryKeyMetadataProvider(List<IPrimaryKeyMetadataProvider> providers)
   {
      m_providers = providers;
   }

   // Returns the first key metadata, in provider order, that is not NONE.
   @Override
   public PrimaryKeyMetadata create(Connection connection, JDBCNamedTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, List<JDBCIndex> indices)
   {
      for(IPrimaryKeyMetadataProvider provider : m_providers)
      {
         PrimaryKeyMetadata primaryKeyMetadata = provider.create(connection, tableDefinition, attributeDefinitions, indices);
         // Compares by identity with the shared NONE value.
         if(primaryKeyMetadata != PrimaryKeyMetadata.NONE)
         {
            return primaryKeyMetadata;
         }
      }
      // Reached when the list is empty or every provider returned NONE.
      return PrimaryKeyMetadata.NONE;
   }
}
