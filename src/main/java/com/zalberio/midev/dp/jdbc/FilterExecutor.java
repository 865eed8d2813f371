/*
 * Builds SQL SELECT statements from filter objects and runs them over a JDBC connection. Each
 * typed execute overload asks the shared FilterToSQL translator for a WHERE fragment. It then
 * passes that fragment to the fragment-taking execute, which assembles SELECT, FROM, an optional
 * WHERE and ORDER BY, gives a paging hook the chance to extend the statement, and runs it. A
 * private dispatcher routes a general IFilter to its typed overload; the KeyFilter path depends on
 * it after conversion. getCount reuses the same FROM builder for a COUNT(*) query and reads back a
 * single integer.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterConvertor;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state besides the translator, so one instance can serve many queries; every SQL string
 * and identifier quoting it produces comes from m_filterToSql.
 */
public class FilterExecutor implements IFilterExecutor {
	
	
	/**
	 * Shared by every overload, constructOrderBy and buildFromClause for filter translation,
	 * select-list rendering, identifier quoting and table references; final and set once in the
	 * constructor.
	 */
	protected final FilterToSQL m_filterToSql;
	
	public FilterExecutor(FilterToSQL filterToSQL) {
	        // Rejecting null here means no later method needs to check the translator before using
	        // it.
	        ArgumentValidator.assertNotNullReference("filterToSQL", filterToSQL);
		m_filterToSql = filterToSQL;
	}
        
        @Override
        public ResultSet execute(	Connection connection,
                                        Map<IJDBCTableDefinition, String> tableDefinitions,
                                        ITableMetadata tablemetadata,
                                        FilterSearch search,
                                        Map<CursorProperties, Object> pagingCursorProperties) {
            
                // Only connection, the table map and search are checked; tablemetadata and
                // pagingCursorProperties may be null and are passed on unchecked.
                ArgumentValidator.assertNotNullReference("connection", connection);
                ArgumentValidator.assertNotEmpty("tableDefinition", tableDefinitions);
		ArgumentValidator.assertNotNullReference("search", search);
            
                // Unpacks the search into separate arguments; which overload runs is fixed at
                // compile time by the declared type of search.getFilter(). Limit and offset come
                // from the search, while the cursor properties come from the caller.
                return execute(
                    connection
                    , tableDefinitions
                    , tablemetadata
                    , search.getSelectList()
                    , search.getFilter()
                    , search.getOrderBy()
                    , search.getOrderByDirection()
                    , pagingCursorProperties
                    , search.getLimit()
                    , search.getOffset()
                    );
        }
	
        
	/**
	 * The typed overloads below all follow this pattern: translate the one filter kind to a WHERE
	 * fragment, then delegate to the fragment overload, which does all validation and query
	 * assembly.
	 */
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					AttributeFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		// Translation happens before any argument checks, so a problem in the filter surfaces from
		// FilterToSQL before a missing connection or select list is reported.
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}
	
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					AttributeJoinFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		// Unlike the other filter kinds, a join filter is translated without the table metadata.
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					BetweenFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					DistanceFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		// The distance filter's SQL form depends entirely on FilterToSQL; this method adds nothing
		// spatial of its own.
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);

                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}
	
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					EnvelopeFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					GeometryFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					GeometryJoinFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

	
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					InListFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
                return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					IsNullFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
		return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	/**
	 * Key filters have no direct SQL translation here; they are first rewritten into another
	 * filter kind.
	 */
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					KeyFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		// FilterConvertor turns the key filter into a general IFilter using the table metadata, so
		// the result's concrete type is known only at run time.
		IFilter newFilter = FilterConvertor.convert(filter, tablemetadata);
		// Goes through the private instanceof dispatcher, which picks the typed overload for
		// whatever filter kind the conversion produced.
		return execute(connection, tableDefinitions,tablemetadata,  selectList, newFilter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}
    
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					LikeFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
		return execute(connection, tableDefinitions,tablemetadata,  selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					LogicalFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
		return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}

    
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tablemetadata,
					SelectList selectList,
					NearestFilter filter, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
		
		SQLFragment<JDBCBoundParameter> whereClause = m_filterToSql.toSQL(filter, tablemetadata);
		
		return execute(connection, tableDefinitions, tablemetadata, selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
	}
	
	/**
	 * Resolves a statically general IFilter to the matching typed overload at run time, since Java
	 * overloads are chosen by declared type. The instanceof chain is tested top to bottom, so an
	 * object matching several branches takes the first one.
	 */
	private ResultSet execute(Connection connection,
				Map<IJDBCTableDefinition, String> tableDefinitions,
				ITableMetadata tableMetadata,
				SelectList selectList,
				IFilter filter, 
				String orderBy,
				OrderByDirection orderByDirection,
                                Map<CursorProperties, Object> pagingCursorProperties,
                                Integer limit,
                                Integer offset) {
		
		if (filter == null) {
			// A typed local is needed because passing a bare null would be ambiguous among the
			// many reference-typed overloads; this one selects the fragment overload, producing a
			// query with no WHERE clause.
			SQLFragment<JDBCBoundParameter> whereClause = null;
			return execute(connection, tableDefinitions, tableMetadata, selectList, whereClause, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof AttributeFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (AttributeFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof AttributeJoinFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (AttributeJoinFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof BetweenFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (BetweenFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof DistanceFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (DistanceFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof EnvelopeFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (EnvelopeFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof GeometryFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (GeometryFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof GeometryJoinFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (GeometryJoinFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof InListFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (InListFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof IsNullFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (IsNullFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof KeyFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (KeyFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof LikeFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (LikeFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof LogicalFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (LogicalFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else if (filter instanceof NearestFilter) {
			return execute(connection, tableDefinitions, tableMetadata, selectList, (NearestFilter) filter, orderBy, orderByDirection, pagingCursorProperties, limit, offset);
		} else {
			// Reached by any IFilter implementation not listed above, with no message attached.
			throw new UnsupportedOperationException();
		}
	}
    
	/**
	 * Executes a select statement against the specified connection with the specified list of tables.
	 * If <code>whereClause</code> is null, no where clause will be applied to the select statement.
	 */
	public ResultSet execute(	Connection connection,
					Map<IJDBCTableDefinition, String> tableDefinitions,
					ITableMetadata tableMetadata,
					SelectList selectList,
					SQLFragment<JDBCBoundParameter> whereClause, 
					String orderBy,
					OrderByDirection orderByDirection,
                                        Map<CursorProperties, Object> pagingCursorProperties,
                                        Integer limit,
                                        Integer offset) {
            
                // Argument checks for every path live here, because all typed overloads end in
                // this method.
                ArgumentValidator.assertNotNullReference("connection", connection);
                ArgumentValidator.assertNotEmpty("tableDefinition", tableDefinitions);
		ArgumentValidator.assertNotNullReference("selectList", selectList);

                // The select list is rendered by the translator with the table metadata, for
                // example resolving columns and quoting.
                String select = m_filterToSql.toString(selectList, tableMetadata);
		// Table order in the FROM clause follows the map's iteration order.
		String from = buildFromClause(tableDefinitions);
               
                // The orderBy parameter is reused to hold the finished clause; null means no ORDER
                // BY is emitted.
                orderBy = constructOrderBy(selectList, orderBy, orderByDirection);
		
		// Building through SQLFragment.Builder lets the WHERE clause be appended as a fragment
		// rather than flattened to a string.
		SQLFragment.Builder<JDBCBoundParameter> query = new SQLFragment.Builder<JDBCBoundParameter>();
                
                query.append("SELECT ").append(select);
                query.append(" FROM ").append(from);
                if (whereClause != null) {
                    // Clauses are appended in SQL order: SELECT, FROM, WHERE, ORDER BY.
                    query.append(" WHERE ").append(whereClause);
                }
                if (orderBy != null) {
                    query.append(" ORDER BY ").append(orderBy);
                }
                
                // Called last, after ORDER BY, so anything the hook appends lands at the end of
                // the statement. In this class the hook does nothing, so limit, offset and cursor
                // properties have no effect unless a subclass overrides it.
                applyLimitOffsetAndPagination(pagingCursorProperties, limit, offset, query);

		// The returned ResultSet is left open and belongs to the caller, who must close it, as
		// getCount does for its own result.
		return JDBCUtilities.executeSelect(connection, query.toSQLFragment(), false);
	}
    
        // An order by that already ends with a direction keeps that direction; the column is always quoted and the direction appended.
        protected String constructOrderBy(SelectList selectList, String orderBy, OrderByDirection orderByDirection) {
            
                // With no column there is no ORDER BY, even when a direction was supplied.
                if (orderBy == null) {
                    
                    return null;
                    
                } else {
                    
                    // The suffix test ignores case, but the extracted column keeps the caller's
                    // original spelling and case.
                    String orderByLowerCase = orderBy.toLowerCase();
                    
                    String column = orderBy;
                    // The argument direction is only a default; a suffix in the string overrides
                    // it.
                    String direction = orderByDirection != null ? orderByDirection.toString() : null;
                    
                    // The suffix must follow a space, so "name asc" is split while "nameasc" is
                    // kept whole as a column. Example: "price DESC" with direction ASC gives
                    // column "price" and direction "DESC".
                    if (orderByLowerCase.endsWith(" asc")) {
                        // Four is the length of " asc"; trim removes any extra spaces left before
                        // the suffix, so "price  asc" yields "price".
                        column = orderBy.substring(0, orderBy.length() - 4).trim();
                        direction = "ASC";
                    } else if (orderByLowerCase.endsWith(" desc")) {
                        // Five is the length of " desc"; for "created desc" this leaves "created".
                        column = orderBy.substring(0, orderBy.length() - 5).trim();
                        direction = "DESC";
                    }
                    
                    // Alias matching is exact and case-sensitive; select members without an alias
                    // are skipped.
                    boolean isAlias = false;
                    for (QueryAttribute member : selectList) {
                        if (member.getAlias() != null && column.equals(member.getAlias())) {
                            isAlias = true;
                            break;
                        }
                    }
                    
                    StringBuilder b = new StringBuilder();
                    // Whether the column matched an alias is passed to the translator, which may
                    // quote an alias differently from a real column name.
                    b.append(m_filterToSql.quoteIdentifier(column, isAlias));
                    // With no suffix and a null direction, the clause is just the quoted column,
                    // leaving the database default order.
                    if (direction != null) {
                        b.append(' ').append(direction);
                    }
                    return b.toString();
                }
        }
    
        /**
         * Produces the comma-separated table list for both execute and getCount.
         */
        protected String buildFromClause(Map<IJDBCTableDefinition, String> tableDefinitions) {
            StringBuilder from = new StringBuilder();

            for (Map.Entry<IJDBCTableDefinition, String> entry : tableDefinitions.entrySet()) {

                // This branch is tested first, so a key matching both branches is rendered as a
                // subquery.
                if (entry.getKey() instanceof JDBCNamedQueryTableDefinition) {

                    JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) entry.getKey();
                    from.append('(');
                    from.append(queryTableDefinition.getQuery());
                    // Every named query gets the fixed alias QUERY_TABLE; the alias value stored
                    // in the map is not used for it.
                    from.append(") QUERY_TABLE");

                } else if (entry.getKey() instanceof JDBCNamedTableDefinition) {

                    JDBCNamedTableDefinition namedTableDef = (JDBCNamedTableDefinition) entry.getKey();
                    // The translator turns the entity description into a table reference suitable
                    // for the FROM clause.
                    String entityReference = m_filterToSql.getEntityReferenceFromDescription(namedTableDef.getEntityDescription());
                    from.append(entityReference);
                    String alias = entry.getValue();
                    // Null and empty aliases are both skipped, so the table appears with no alias.
                    if (StringUtils.isNotEmpty(alias)) {
                        from.append(' ').append(m_filterToSql.quoteIdentifier(alias, true));
                    }

                } else {

                    // The exception message is the unsupported key's class name.
                    throw new UnsupportedOperationException(entry.getKey().getClass().getName());
                }

                // A comma follows every entry, and the last one is removed after the loop.
                // Example: a table aliased "t" then a query gives "<reference> <quoted
                // t>,(<query>) QUERY_TABLE".
                from.append(',');
            }

            // On an empty map this calls deleteCharAt(-1) and throws
            // StringIndexOutOfBoundsException; execute checks for an empty map first, but getCount
            // does not.
            from.deleteCharAt(from.length() - 1);
            return from.toString();
        }

        /**
         * Extension point for adding limit, offset or cursor paging to the finished query. Here it
         * appends nothing, so results are unbounded.
         */
        protected void applyLimitOffsetAndPagination(
            Map<CursorProperties, Object> pagingCursorProperties, Integer limit, Integer offset, 
            SQLFragment.Builder query) {
            // do nothing
        }

	/**
	 * Executes a select count statement.
	 */
	@Override
	public int getCount(	Connection connection,
				Map<IJDBCTableDefinition, String> tableDefinitions,
				IFilter filter,
				ITableMetadata tablemetadata) {
		
		// No arguments are validated here, unlike execute; a null connection or table map fails
		// inside the calls that use them.
		String from = buildFromClause(tableDefinitions);
		
		SQLFragment.Builder<JDBCBoundParameter> query = new SQLFragment.Builder<JDBCBoundParameter>();
                query.append("SELECT COUNT(*)").append(" FROM ").append(from);
                if (filter != null) {
                    // The filter goes to the translator's general IFilter translation, so no
                    // instanceof dispatch or KeyFilter conversion happens here.
                    query.append(" WHERE ").append(m_filterToSql.toSQL(filter, tablemetadata));
                }
				
		// The same execution helper and flag as execute are used, so both paths run their
		// statements the same way.
		ResultSet resultSet = JDBCUtilities.executeSelect(connection, query.toSQLFragment(), false);
		
		try {

			// The return value of next() is not checked; COUNT(*) without GROUP BY yields exactly
			// one row, and getInt(1) reads its only column.
			resultSet.next();
			return resultSet.getInt(1);
			
		} catch (SQLException e) {
			
			// Wraps the checked SQLException so callers see an unchecked exception, matching the
			// method's signature.
			throw new RuntimeException(e);
			
		} finally {
			
			// Runs on both success and failure; closeQuietly suppresses any error raised while
			// closing, so the count or the wrapped exception is what reaches the caller.
			DbUtils.closeQuietly(resultSet);
			
		}
	}
}
