/*
 * Splits an aggregating search whose select list holds MODE, MAJORITY, SAME or MBR operations into
 * several searches, because each of these needs its own SQL statement. isSplitSearch tells whether
 * splitting applies, and it rejects a search that has both a scale and such an operation. split
 * then builds one search for the remaining operations and one search for each split operation.
 * Every search built this way carries the GROUP BY attributes, the original filter, order
 * direction, limit, offset and scale. When no order-by attribute is given, the first GROUP BY
 * attribute becomes the sort key.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.engine.UnsupportedScaleException;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregating search splitter for Oracle.
 * Operations such as MODE may require multiple SQL statements.
 *
 */
public final class OracleAggregatingSearchSplitter
{
   private OracleAggregatingSearchSplitter()
   {
      super();
   }

   /**
    * Example: select list [MODE(a), SUM(b), GROUP_BY(c)] gives others [SUM(b)], split [[MODE(a)]]
    * and groupBy [c]. The result is a search on [SUM(b), c] followed by a search on [MODE(a), c].
    * The search for the remaining operations always comes first in the returned list.
    */
   public static List<AggregatingSearch> split(AggregatingSearch aggSearch)
   {
      AggregatingSelectList othersSelectList = new AggregatingSelectList();
      List<AggregatingSelectList> splittedOperations = new ArrayList<AggregatingSelectList>();
      AggregatingSelectList groupBySelectList = new AggregatingSelectList();
      String orderByAttributeName = aggSearch.getOrderByAttributeName();

      for ( AggregatingQueryAttribute aggregatingQueryAttribute : aggSearch.getSelectList())
      {
         if (isSplitOperation(aggregatingQueryAttribute.getAggregatingOperation()))
         {
            AggregatingSelectList selectList = new AggregatingSelectList();
            selectList.add(aggregatingQueryAttribute);
            splittedOperations.add(selectList);
         }
         else if (AggregatingOperation.GROUP_BY == aggregatingQueryAttribute.getAggregatingOperation())
         {
            groupBySelectList.add(aggregatingQueryAttribute);
            // Only the first GROUP_BY attribute becomes the default sort key; later ones are just
            // grouped.
            if (orderByAttributeName == null)
            {
               orderByAttributeName = aggregatingQueryAttribute.getAttributeName();
            }
         }
         else
         {
            othersSelectList.add(aggregatingQueryAttribute);
         }
      }

      if (!groupBySelectList.isEmpty())
      {
         // When the select list holds only split operations and GROUP_BY attributes, the group
         // columns get no search of their own and appear only inside each split search.
         if (!othersSelectList.isEmpty())
         {
            othersSelectList.addAll(groupBySelectList);
         }
         for (AggregatingSelectList selectList : splittedOperations)
         {
            selectList.addAll(groupBySelectList);
         }
      }

      List<AggregatingSearch> splitSearchList = new ArrayList<AggregatingSearch>();
      if (!othersSelectList.isEmpty())
      {
         AggregatingSearch search = new AggregatingSearch(othersSelectList, aggSearch.getFilter(), orderByAttributeName, aggSearch.getOrderByDirection(), aggSearch.getLimit(), aggSearch.getOffset(), aggSearch.getScale());
         splitSearchList.add(search);
      }

      // The order-by name may be an alias from the remaining select list, so the split searches
      // are given the underlying attribute name, because that alias is not part of their own
      // select lists.
      String actualOrderByAttributeName = getActualOrderByAttributeName(orderByAttributeName, othersSelectList); 

      for (AggregatingSelectList selectList : splittedOperations)
      {
         AggregatingSearch search = new AggregatingSearch(selectList, aggSearch.getFilter(), actualOrderByAttributeName, aggSearch.getOrderByDirection(), aggSearch.getLimit(), aggSearch.getOffset(), aggSearch.getScale());
         splitSearchList.add(search);
      }

      return splitSearchList;
   }

   /**
    * Returns true as soon as the first split operation is found, and returns false for an empty
    * select list. It throws UnsupportedScaleException instead of returning true when the search
    * also has a scale.
    */
   public static boolean isSplitSearch(AggregatingSearch aggSearch)
   {
      final AggregatingSelectList aggregatingSelectList = aggSearch.getSelectList();
      final boolean hasScale = aggSearch.getScale() != null;

      for ( AggregatingQueryAttribute aggregatingQueryAttribute : aggregatingSelectList )
      {
         final AggregatingOperation aggregatingOperation = aggregatingQueryAttribute.getAggregatingOperation();

         if ( isSplitOperation( aggregatingOperation ) )
         {
            if ( hasScale )
            {
               throw new UnsupportedScaleException( "Unsupported scale with " + aggregatingOperation );
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Any operation not listed, such as GROUP_BY or MEDIAN, returns false.
    */
   private static boolean isSplitOperation(AggregatingOperation aggregatingOperation)
   {
      switch (aggregatingOperation)
      {
      case MODE:
      case MAJORITY:
      case SAME:
      case MBR:
         return true;
      }

      return false; 
   }

   /**
    * Finds the first remaining attribute whose alias equals the order-by name, ignoring case, and
    * returns that attribute's real name. Example: order by "total" with SUM(b) aliased "TOTAL"
    * gives "b". A null name, or a name with no alias match, is returned unchanged.
    */
   private static String getActualOrderByAttributeName(String orderByAttributeName, AggregatingSelectList othersSelectList)
   {
      if (orderByAttributeName != null)
      {
         for (AggregatingQueryAttribute qa : othersSelectList)
         {
            String alias = qa.getAlias();
            if (alias != null && alias.equalsIgnoreCase(orderByAttributeName))
            {
               return qa.getAttributeName();
            }
         }
      }
      return orderByAttributeName;
   }
}
