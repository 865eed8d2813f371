package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.NearestFilterBuilder;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.NearestDistanceCursor;
import com.zalberio.midev.util.NearestPointsCursor;

import java.util.Map;

/**
 * Helper methods for dealing with NearestFilters.
 */
public final class JDBCNearestFilterHelper
{
  /**
   * Constant for the table point column name.
   */
  private static final String TABLE_POINT_COLUMN_NAME = "TablePoint";

  /**
   * Constant for the geometry point column name.
   */
  private static final String GEOMETRY_POINT_COLUMN_NAME = "GeometryPoint";

  /**
   * Constant for the distance column name.
   */
  private static final String DISTANCE_COLUMN_NAME = "Distance";

  /**
   * Constant for the pseudo distance column name.
   */
  private static final String PSEUDO_DIST_COLUMN = "PSEUDO_DIST_COLUMN";

  /**
   * hidden constructor.
   */
  private JDBCNearestFilterHelper() {
  }

  /**
   * Execute the provided search against the provided table. This function intercepts the search if it contains a
   * NearestFilter. If so, it then figures out how to handle it. Without push down, this
   * will invoke the appropriate cursor to emulate support. With push down, it will remove
   * the return columns that are not original features of the layer.
   *
   * @param search                 the search.
   * @param jdbcTable              jdbc table to query against.
   * @param cursorProperties       cursor properties.
   * @param resultSetCursorFactory factory for creating cursors.
   * @param pushDown               true if push down of nearest query processing into the database is in operation.
   * @return a cursor to iterate over the results of the search.
   */
  public static ICursor resolveNearestSearch(final ISearch search, final JDBCTable jdbcTable,
                                             final Map<CursorProperties, Object> cursorProperties,
                                             final JDBCTable.JDBCResultSetCursorFactory resultSetCursorFactory,
                                             final boolean pushDown) {
    NearestFilter originalNearestFilter = null;
    boolean addedGeometryColumn = false;
    // Strip the point and distance columns from the filter before it is run against the table
    if (search instanceof FilterSearch) {
      final FilterSearch filterSearch = (FilterSearch) search;
      if (filterSearch.getFilter() instanceof NearestFilter) {
        final NearestFilter nearestFilter = (NearestFilter) filterSearch.getFilter();
        // Rewritten only if a point column is requested, or a distance column is requested without
        // push down; otherwise the search runs unchanged.
        if (nearestFilter.getTablePointColumnName() != null ||
            nearestFilter.getGeometryPointColumnName() != null ||
            (pushDown == false && nearestFilter.getDistanceColumnName() != null)) {
          originalNearestFilter = nearestFilter;
          final NearestFilterBuilder builder = NearestFilter.newBuilder(nearestFilter);
          // The geometry must be fetched so the wrapping cursor can compute points and distances;
          // remember if it was added so it can be hidden again afterwards.
          if (!filterSearch.getSelectList().contains(nearestFilter.getGeometryAttributeName())) {
            filterSearch.getSelectList().add(nearestFilter.getGeometryAttributeName());
            addedGeometryColumn = true;
          }
          // Point columns never come from the table itself; they are produced by the wrapping
          // cursor.
          builder.tablePointColumn(null);
          builder.geometryPointColumn(null);
          if (pushDown == false) {
            final String distanceColumnName = nearestFilter.getDistanceColumnName();
            if (distanceColumnName != null) {
              builder.distanceColumn(null);
              final String orderBy = filterSearch.getOrderBy();
              // Ordering by the requested distance column, which the table does not have, is
              // redirected to the pseudo distance column name.
              if (orderBy != null && orderBy.equalsIgnoreCase(distanceColumnName)) {
                filterSearch.setOrderBy(PSEUDO_DIST_COLUMN);
              }
            }
          }
          // Mutates the caller's search object in place; the select list and order by are changed
          // too.
          filterSearch.setFilter(builder.build());
        }
      }
    }

    ICursor result = jdbcTable.search(search, cursorProperties, resultSetCursorFactory);

    // Non-null only when the filter was rewritten above.
    if (originalNearestFilter != null) {
      final SelectList selectList = new SelectList();
      if (pushDown == true) {
        // With push down the database supplies distance, so only the point columns are added here.
        result = new NearestPointsCursor(result, originalNearestFilter.getSearchGeometry(),
                                         originalNearestFilter.getGeometryAttributeName(),
                                         originalNearestFilter.getTablePointColumnName(),
                                         originalNearestFilter.getGeometryPointColumnName());
      }
      else {
        String tablePointColumnName = originalNearestFilter.getTablePointColumnName();
        // One timestamp suffix is shared so generated names in a single call line up, e.g.
        // "TablePoint1700000000000".
        final long currentTime = System.currentTimeMillis();
        if (tablePointColumnName == null) {
          tablePointColumnName = TABLE_POINT_COLUMN_NAME + currentTime;
          // Columns the caller did not request are still computed by the cursor, then removed
          // below.
          selectList.add(tablePointColumnName);
        }

        String geometryPointColumnName = originalNearestFilter.getGeometryPointColumnName();
        if (geometryPointColumnName == null) {
          geometryPointColumnName = GEOMETRY_POINT_COLUMN_NAME + currentTime;
          selectList.add(geometryPointColumnName);
        }

        String distanceColumnName = originalNearestFilter.getDistanceColumnName();
        if (distanceColumnName == null) {
          distanceColumnName = DISTANCE_COLUMN_NAME + currentTime;
          selectList.add(distanceColumnName);
        }

        result = new NearestDistanceCursor(result, originalNearestFilter.getSearchGeometry(),
                                           originalNearestFilter.getGeometryAttributeName(),
                                           tablePointColumnName, geometryPointColumnName,
                                           distanceColumnName,
                                           originalNearestFilter.getReturnedDistanceUnit());
      }
      // Hide the geometry column if it was only added for computation.
      if (addedGeometryColumn) {
        selectList.add(originalNearestFilter.getGeometryAttributeName());
      }
      // The removal wrapper is only added when something must be hidden.
      if (!selectList.isEmpty()) {
        result = new MappedCursor(result, AttributeDefinitionFilterUtilities
            .createRemoveAttributeDefinitionFilterDefinition(selectList)
            .createFilter(result.getAttributeDefinitions()));
      }
    }

    return result;
  }
}
