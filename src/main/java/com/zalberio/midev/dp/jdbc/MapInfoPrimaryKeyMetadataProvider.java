package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Infers a primary key from unique indices when the database does not declare one.
 */
public final class MapInfoPrimaryKeyMetadataProvider implements IPrimaryKeyMetadataProvider
{
   /**
    * Internal Constructor
    */
   MapInfoPrimaryKeyMetadataProvider()
   {
   }
   // It would be nice to do an interface defining these rules and make this MapInfo policy configurable.
   private static final AttributeType[] CANDIDATES = {AttributeType.INTEGER, AttributeType.LONG_INTEGER, AttributeType.SHORT_INTEGER};

   /**
    * Ignores the connection and table definition; only the columns and indices are used.
    */
   @Override
   public PrimaryKeyMetadata create(Connection connection, JDBCNamedTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, List<JDBCIndex> indices)
   {
      return bestUniqueIndexAsPrimaryKey(attributeDefinitions, indices);
   }

   /**
    * Finds a candidate primary key for the table from its best unique index.
    * Prefer integer columns over other types of columns for candidate keys.
    * Prefer single columns over composite keys as candidate keys.
    * The first candidate below (in order of preference: integer,long,short) will be used to produce a primary key metadata object.
    *
    * @param attributeDefinitions the columns of the table
    * @param indices the indices defined on the table
    * @return a primary key metadata object
    */
   private static PrimaryKeyMetadata bestUniqueIndexAsPrimaryKey(AttributeDefinitionCollection attributeDefinitions, List<JDBCIndex> indices)
   {
      ArgumentValidator.assertNotNullReference("indices", indices);
      ArgumentValidator.assertNotNullReference("attributeDefinitions", attributeDefinitions);
      // With no indices no key can be inferred; returning early also keeps findIndex from reading
      // fields of an index that does not exist.
      if(indices.isEmpty())
      {
         return PrimaryKeyMetadata.NONE;
      }
      else
      {
         // The order of CANDIDATES decides ties: a unique INTEGER column wins over a LONG_INTEGER
         // one, even when that index is listed earlier.
         for(AttributeType type : CANDIDATES)
         {
            IAttributeDefinition attribute = findIndex(attributeDefinitions, indices, type);
            if(attribute != null)
            {
               return PrimaryKeyMetadata.create(KeyType.EXPLICIT, attribute);
            }
         }

         // Single column unique index, any type.
         for(JDBCIndex index : indices)
         {
            List<String> indexFields = index.getIndexFields();
            // The first unique single-column index of any type, in list order.
            if(index.isUnique() && indexFields.size() == 1 )
            {
               return PrimaryKeyMetadata.create(KeyType.EXPLICIT, attributeDefinitions.get(indexFields.get(0)));
            }
         }

         // Multi-column unique index, any types.
         List<IAttributeDefinition> attDefinitionList = new ArrayList<IAttributeDefinition>();
         for(JDBCIndex index : indices)
         {
            List<String> indexFields = index.getIndexFields();
            // Keeps the unique index with the most fields; the strict comparison means the first
            // index wins among indices of equal size. A column missing from attributeDefinitions
            // adds a null entry.
            if(index.isUnique() && indexFields.size() > attDefinitionList.size())
            {
               attDefinitionList.clear();
               for(String indexField : indexFields)
               {
                  attDefinitionList.add(attributeDefinitions.get(indexField));
               }
            }
         }

         // Empty only when no unique index exists.
         if(attDefinitionList.isEmpty())
         {
            return PrimaryKeyMetadata.NONE;
         }
         return PrimaryKeyMetadata.create(KeyType.EXPLICIT, attDefinitionList);
      }
   }

   /**
    * If the we can find a unique, single column index with the given attribute type on the given list of indices, this method returns the attribute definition.
    * @param attributeDefinitionCollection the attribute definition collection of the JDBCTable.
    * @param indices the list of indexes defined on the table.
    * @param attributeType the attribute type of the table column we are look for an index for.
    * @return the attribute definition for the column if we find such an index
    */
   private static IAttributeDefinition findIndex(AttributeDefinitionCollection attributeDefinitionCollection, List<JDBCIndex> indices, AttributeType attributeType)
   {
      ArgumentValidator.assertNotNullReference("attributeDefinitionCollection", attributeDefinitionCollection);
      ArgumentValidator.assertNotNullReference("indices", indices);
      ArgumentValidator.assertNotNullReference("attributeType", attributeType);

      for(JDBCIndex index : indices)
      {
         List<String> indexFields = index.getIndexFields();
         // Reads the first field before the unique and size checks, so every index, unique or not,
         // must have at least one field that appears in the collection, or get returns null and
         // getDataType throws.
         IAttributeDefinition attDef = attributeDefinitionCollection.get(indexFields.get(0));
         if(index.isUnique() && indexFields.size() == 1 && attDef.getDataType() == attributeType)
         {
            return attDef;
         }
      }
      return null;
   }

}
