package com.zalberio.midev.mapping.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A container to hold a list of mappings between attributes contained within
 * feature objects. These mappings represent how attributes with a given alias
 * can be translated to an actual attribute.
 */
public class AttributeMapping {
   /* Holds the array which translates an attribute alias into an attribute. Only used for
      by-index mapping */
   private final int[] m_indexMapping;

   /* Holds the map which translates an attribute name into an aliased attribute index. Only used for
      for by-name mapping */
   private final Map<String,Integer> m_nameMap = new HashMap<String, Integer>();

   /**
    * Constructs a new AttributeMapping object which has the given number of
    * aliased attributes.
    * @param size The maximum number of aliased attributes.
    */
   AttributeMapping( int size ) {
      // A new int array is zero-filled, so every alias maps to attribute 0 until set is called for
      // it.
      m_indexMapping = new int[size];
   }

   /**
    * Gets the number of aliased attributes.
    * @return The number of aliased attributes.
    */
   int size() {
      return m_indexMapping.length;
   }

   /**
    * Sets the mapping between an aliased attribute, defined by aliasedIndex, and an underlying
    * attribute, identified by the attrIndex. Only used for by-index mapping.
    * @param aliasedIndex The index of an aliased attribute.
    * @param attrIndex The index to which the aliased attribute shall be mapped.
    */
   void set( int aliasedIndex, int attrIndex ) {
      // Throws ArrayIndexOutOfBoundsException if aliasedIndex is not below size(); attrIndex is
      // stored without any range check.
      m_indexMapping[aliasedIndex] = attrIndex;
   }

   /**
    * Set the mapping between the attribute name and an underlying attribute.
    * Only used for by-name mapping.
    * @param aliasedIndex The underlying attribute index.
    * @param attrName The name of the attribute, not an alias defined in
    * aliasedIndex.
    */
   void add( int aliasedIndex, String attrName) {
      // A repeated name replaces its earlier index. Entries are only ever added, never removed.
      m_nameMap.put(attrName, aliasedIndex);
   }

   /**
    * Gets the index to which an aliased attribute, identified by attrIndex, is mapped. Only used for by-index mapping.
    * @param attrIndex The index of an aliased attribute.
    * @return The index to which the aliased attribute is mapped.
    */
   int getIndex( int attrIndex ) {
      return m_indexMapping[attrIndex];
   }

   /**
    * Gets the underlying mapped index defined by an attribute name.
    * Only used for by-name mapping.
    * @param attrName The attribute name.
    * @return The underlying attribute index, or -1 if the name is not mapped.
    */
   int getIndex( String attrName) {
      Integer result = m_nameMap.get(attrName);
      // -1 is the not-found signal that MappedFeatureMetadata.getMappedIndex tests for, so no
      // stored index may be -1.
      if(result == null)
         return -1;
      return result;
   }

}
