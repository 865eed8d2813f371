/*
 * Reports Oracle cursor capabilities: the generic capability map plus PAGEABLE set to true, served
 * from a singleton created on first use.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.CursorCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.ICursorCapabilitiesProvider;

import java.util.Map;

public class OracleCursorCapabilitiesProvider implements ICursorCapabilitiesProvider
{

   static private OracleCursorCapabilitiesProvider instance = null;

   private OracleCursorCapabilitiesProvider()
   {
   }

   static public OracleCursorCapabilitiesProvider getInstance()
   {
      if (instance == null)
      {
         instance = new OracleCursorCapabilitiesProvider();
      }
      return instance;
   }

   /**
    * Each call gets a map from the generic provider and adds the PAGEABLE entry to it, so that map
    * must accept writes.
    */
   public Map<CursorProperties, Object> create()
   {
      Map<CursorProperties, Object> cursorMap = CursorCapabilitiesProvider.getInstance().create();
      cursorMap.put(CursorProperties.PAGEABLE, Boolean.TRUE);
      return cursorMap;
   }
}
