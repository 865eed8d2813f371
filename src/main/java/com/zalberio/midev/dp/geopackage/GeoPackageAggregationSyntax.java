/*
 * Turns an aggregating query attribute into a SQL expression. The MBR operation is rendered here
 * as a bounding-box polygon built from geometry functions, and every other operation is handed to
 * the generic aggregation syntax.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationSyntax;
import com.zalberio.midev.dp.jdbc.generic.IAggregationSyntax;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;

final class GeoPackageAggregationSyntax implements IAggregationSyntax
{
   private static final String ST_MINX = "ST_MinX";
   private static final String ST_MINY = "ST_MinY";
   private static final String ST_MAXX = "ST_MaxX";
   private static final String ST_MAXY = "ST_MaxY";
   private static final String MIN = "Min";
   private static final String MAX = "Max";
   private final FilterToSQL m_filterToSQL;
   private final GenericAggregationSyntax m_baseSyntax;

   /**
    * Constructor.
    */
   GeoPackageAggregationSyntax(final FilterToSQL filterToSQL)
   {
      m_filterToSQL = filterToSQL;
      m_baseSyntax = new GenericAggregationSyntax(filterToSQL);
   }

   public String operationToSQL(final AggregatingQueryAttribute aggregatingAttribute)
   {
      switch (aggregatingAttribute.getAggregatingOperation())
      {
         // MBR takes Min of ST_MinX and ST_MinY and Max of ST_MaxX and ST_MaxY over the quoted
         // column, then concatenates them into WKT for a closed five-point ring. ST_GeomFromText
         // turns that text into a geometry with the column's ST_SRID. For minX 1, minY 2, maxX 3,
         // maxY 4 the text is POLYGON ((1 2,1 4,3 4,3 2,1 2)). If any of the four aggregates is
         // null, for example when no row has a geometry, the case expression yields null instead
         // of incomplete WKT.
         case MBR:
            final String quotedAttributeName = m_filterToSQL.quoteIdentifier(aggregatingAttribute.getAttributeName());
            final String minXStr = MIN + "(" + ST_MINX + "(" + quotedAttributeName + "))";
            final String minYStr = MIN + "(" + ST_MINY + "(" + quotedAttributeName + "))";
            final String maxXStr = MAX + "(" + ST_MAXX + "(" + quotedAttributeName + "))";
            final String maxYStr = MAX + "(" + ST_MAXY + "(" + quotedAttributeName + "))";
            return "(case when (" + minXStr + " is null OR " + minYStr + " is null OR " + maxXStr + " is null OR " + maxYStr
                   + " is null) then null else (ST_GeomFromText('POLYGON ((' "
                   + "  || " + minXStr + " || ' ' " + " || " + minYStr + " || ',' "
                   + "  || " + minXStr + " || ' ' " + " || " + maxYStr + " || ',' "
                   + "  || " + maxXStr + " || ' ' " + " || " + maxYStr + " || ',' "
                   + "  || " + maxXStr + " || ' ' " + " || " + minYStr + " || ',' "
                   + "  || " + minXStr + " || ' ' " + " || " + minYStr + "" + "   || '))', " + "ST_SRID("
                   + quotedAttributeName + "))) end)";
         default:
            return m_baseSyntax.operationToSQL(aggregatingAttribute);
      }
   }
}
