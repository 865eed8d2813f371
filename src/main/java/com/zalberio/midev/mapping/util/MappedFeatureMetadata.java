package com.zalberio.midev.mapping.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.mapping.MappingRuntimeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Containing metadata for objects that are mapped. It is an adapter for the
 * real metadata, allowing column mappings to occur.
 */
final class MappedFeatureMetadata implements IFeatureMetadata {
   private final IFeatureMetadata m_metadata;
   private AttributeMapping m_currentMapping;
   private AttributeDefinitionCollection m_attributeDefinitions;

   /**
    * Construct a new mapped metadata item around the given metadata.
    * @param metadata The metadata of a feature.
    * @throws MappingRuntimeException If metadata is null.
    */
   public MappedFeatureMetadata(IFeatureMetadata metadata) {
      if (metadata == null)
         throw new MappingRuntimeException("ComEx_NullParameter", "metadata");
      m_metadata = metadata;
   }
   
   /**
    * Set the attribute mapping. This should be called at least once before
    * any additional methods are called.
    * @param mapping The current mapping to use.
    */
   public void setCurrentMapping(AttributeMapping mapping) {
      m_currentMapping = mapping;
      // Dropping the cache forces getAttributeDefinitions to rebuild for the new mapping.
      m_attributeDefinitions = null;
   }
   
   /** 
    * {@inheritDoc}
    */
   public AttributeDefinitionCollection getAttributeDefinitions() {
      // Built lazily, once per mapping; later calls return the same collection.
      if (m_attributeDefinitions == null) {
         // Calculate the attribute definition array based on the mapping.
         assertMapping();
         AttributeDefinitionCollection attrColl = m_metadata.getAttributeDefinitions();
         List<IAttributeDefinition> attrDefList =
            new ArrayList<IAttributeDefinition>(m_currentMapping.size());
         
         for (int i = 0; i < m_currentMapping.size(); ++i) {
            // Definitions follow alias order, so position i describes alias i, not underlying
            // attribute i.
            attrDefList.add(attrColl.get(m_currentMapping.getIndex(i)));
         }
         m_attributeDefinitions = new AttributeDefinitionCollection(attrDefList);
      }
      
      return m_attributeDefinitions;
   }
   
   /** 
    * {@inheritDoc}
    */
   public PrimaryKeyMetadata getPrimaryKeyMetadata() {
      // The primary key metadata is the same, regardless of the mapping.
      return m_metadata.getPrimaryKeyMetadata();
   }
   
   /**
    * Get the actual index of the metadata given the aliased index.
    * @param aliasIndex A mapped index.
    * @return The actual attribute index.
    */
   public int getMappedIndex(int aliasIndex) {
      assertMapping();
      // No range check is made here; an out-of-range alias throws from the mapping's array.
      return m_currentMapping.getIndex(aliasIndex);
   }
   
   /**
    * Get the actual index of the metadata, given the aliased name. This does
    * not automatically map to the actual name. Use column aliases using the
    * mapping.
    * @param columnName A column name (potentially aliased).
    * @return The actual attribute index, or -1 if no mapped attribute has that name.
    */
   public int getMappedIndex(String columnName) {
      assertMapping();
      // First, look the name up in the names already mapped.
      int mappedIndex = m_currentMapping.getIndex(columnName);
      if (mappedIndex == -1) {
         // Not mapped yet. Match the column name against the names of the
         // mapped attributes of the underlying schema.
         AttributeDefinitionCollection attrDefColl = m_metadata.getAttributeDefinitions();
         for (int i = 0; i < m_currentMapping.size() && mappedIndex == -1; ++i) {
            // The search goes through the index mapping, so only attributes reachable from an
            // alias can match. Schema columns that no alias maps to are never found by name.
            int attrIndex = getMappedIndex(i);
            
            // Compare the column names.
            if (attrDefColl.get(attrIndex).getName().equalsIgnoreCase(columnName)) {
               // The match is case-insensitive, and the first match in alias order wins.
               mappedIndex = attrIndex;
            }
         }
         // Misses are not recorded, so every lookup of an unknown name repeats the full scan. The
         // name is stored in the caller's case, so a later lookup differing only in case scans
         // again.
         if (mappedIndex != -1) {
            // Update the column name mapping if the column was found.
            m_currentMapping.add(mappedIndex, columnName);
         }
      }

      return mappedIndex;
   }
   
   /**
    * Validate the mapping.
    * @throws IllegalStateException if the mapping is not set.
    */
   private void assertMapping() {
      if (m_currentMapping == null) {
         throw new IllegalStateException();
      }
   }
}
