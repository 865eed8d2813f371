package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.dp.mapcatalog.PredominantFeatureType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class MapCatalogUtilities
{
   private MapCatalogUtilities()
   {
   }

   /**
    * Update the MapCatalog entries to reflect new or updated features.
    *
    * @param connection the connection to the database.
    * @param entityDesc the description of the table on which to update the MapCatalog entries.
    * @param geometryColumn the name of the column containing the geometry.
    * @param extents the extents of the added features, used to extend the MapCatalog entries.
    * @param predominantFeatureType the type of the geometry added to the table.
    * @param featureCount the number of features inserted to the table.
    */
   public static void updateMapCatalog(Connection connection, DataSourceEntityDescription entityDesc, String geometryColumn, Envelope extents, PredominantFeatureType predominantFeatureType, int featureCount)
   {
      // A catalog opened here is always closed in the finally block, even when an update throws.
      final MapCatalog mapCatalog = new MapCatalog(connection);
      try
      {
         List<Entry> entries = mapCatalog.getEntriesForUpdate(entityDesc);
         for(Entry entry : entries)
         {
            // XY entries have no single spatial column, so they are always extended; other entries
            // only when their spatial column matches, ignoring case.
            if (entry.isXY() || entry.getSpatialColumn().equalsIgnoreCase(geometryColumn))
            {
            // extend the bounds
               Envelope tableBounds = entry.getExtents();
               // An entry with no stored extents starts from an envelope built from its spatial
               // info and is then grown to include the new features.
               if(tableBounds == null)
                  tableBounds = new Envelope(entry.getSpatialInfo());
               tableBounds.extend(extents);

               // The extents are saved as corner values, so changing tableBounds after this line
               // does not affect the entry.
               entry.setExtents(tableBounds.getLLX(), tableBounds.getLLY(), tableBounds.getURX(), tableBounds.getURY());
            }

            // update number of rows if present in the map catalog entry.
            if (entry.getNumRows() != null)
            {
               // Row counts are only adjusted, never created; e.g. 100 stored rows plus a
               // featureCount of 5 becomes 105. A negative count lowers the total.
               entry.setNumRows(entry.getNumRows() + featureCount);
            }

            // If there is no featuretype in MapCatalog set it to the current type.
            // If the new type does not match the MapCatalog type set to MIXED.
            if (predominantFeatureType != null)
            {
               // With no existing type, the new type is taken as is; a type that differs from the
               // stored one turns the entry into MIXED for good, since MIXED never equals a
               // specific type.
               if (entry.getFeatureType() == null)
               {
                  entry.setFeatureType(predominantFeatureType);
               }
               else if (entry.getFeatureType() != predominantFeatureType)
               {
                  entry.setFeatureType(PredominantFeatureType.MIXED);
               }
            }
            // Every matching entry is written back, even one where only the row count changed.
            mapCatalog.update(entry);
         }
      }
      finally
      {
         mapCatalog.close();
      }
   }

   /**
    * Update the MapCatalog entries to reflect new or updated features.
    *
    * @param connection the connection to the database.
    * @param entityDesc the description of the table on which to update the MapCatalog entries.
    * @param geometryColumnMap the key of the map is the geometry columns of the feature added.
    *            the value of the map is the extents for the geometry column added.
    * @param predominantFeatureType the type of the geometry added to the table.
    * @param featureCount the number of features inserted to the table.
    */
   public static void updateMapCatalog(Connection connection, DataSourceEntityDescription entityDesc, Map<String,Envelope> geometryColumnMap, PredominantFeatureType predominantFeatureType, int featureCount)
   {
      // Calls the single-column version once per geometry column, so each call opens and closes
      // its own catalog. featureCount is passed on the first call only, so rows are added once.
      int count = featureCount;
      for(Map.Entry<String,Envelope> entry : geometryColumnMap.entrySet())
      {
         updateMapCatalog(connection, entityDesc, entry.getKey(), entry.getValue(), predominantFeatureType, count);
         count = 0;
      }
   }

   /**
    * Maps a geometry type to a catalog category; a null type throws NullPointerException from the
    * switch.
    */
   public static PredominantFeatureType convert(GeometryType geometryType)
   {
      switch(geometryType)
      {
         case POINT:
         case MULTI_POINT:
            return PredominantFeatureType.POINTS;
         case LINE_STRING:
         case CURVE:
         case LEGACY_ARC:
         case MULTI_CURVE:
            return PredominantFeatureType.LINES;
         case POLYGON:
         case RING:
         case ELLIPSE:
         case RECTANGLE:
         case ROUNDED_RECTANGLE:
         case MULTI_POLYGON:
            return PredominantFeatureType.AREAS;
      }
      // Any type not listed above, collections of mixed kinds for example, is counted as MIXED.
      return PredominantFeatureType.MIXED;
   }
}
