/*
 * Builds an Oracle SQL query that returns the statistical mode of one attribute, either over the
 * whole filtered table or per group. buildQuery takes the FROM text from the generic builder and
 * the WHERE fragment from the filter translator. buildModeQuery then picks the first MODE entry of
 * the select list and chooses the ungrouped or the grouped form. Both forms nest the same blocks:
 * a count per distinct value (PSEUDO_TBL1), the highest such count (PSEUDO_TBL2/PSEUDO_TBL3), and
 * an outer CASE that yields a value only when exactly one value reaches that count. The same FROM
 * text and WHERE fragment are appended again into every subquery.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * SQL builder for Mode: OracleModeAggregationQueryBuilder
 * Creates the SQL query for Mode aggregation.
 */
@SuppressWarnings({ "nls", "javadoc" })
final class OracleModeAggregationQueryBuilder implements IAggregationQueryBuilder {
	// Supplies the FROM text, the GROUP BY column list and the ORDER BY text, so this class only
	// adds the mode-specific nesting.
	private final GenericAggregationQueryBuilder m_aggregationQueryBuilder;
	// Supplies the WHERE fragment, identifier quoting and the alias keyword used when building and
	// stripping select clauses.
	private final OracleFilterToSQL m_filterToSql;

	OracleModeAggregationQueryBuilder(OracleFilterToSQL filterToSql,
			GenericAggregationQueryBuilder aggregationQueryBuilder) {

		ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
		ArgumentValidator.assertNotNullReference("aggregationQueryBuilder", aggregationQueryBuilder);
		m_aggregationQueryBuilder = aggregationQueryBuilder;
		m_filterToSql = filterToSql;
	}

	@Override
	public SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search,
			Map<IJDBCTableDefinition, String> tableDefinitions, IJDBCTableMetadata tableMetadata,
			Map<CursorProperties, Object> cursorProperties) {

		// The same FROM string is reused in every subquery, so all counts and the existence check
		// read identical rows.
		String from = m_aggregationQueryBuilder.constructFrom(tableDefinitions);
		SQLFragment<JDBCBoundParameter> where = m_filterToSql.toSQL(search.getFilter(), tableMetadata);
		return buildModeQuery(search, from, where, tableMetadata);
	}

	private SQLFragment<JDBCBoundParameter> buildModeQuery(AggregatingSearch search, String from,
			SQLFragment<JDBCBoundParameter> where, IJDBCTableMetadata tableMetadata) {

		// Both stay null when the select list has no MODE entry; only the first MODE entry is used
		// because the loop breaks on it.
		String modeAttributeName = null;
		String modeAliasName = null;
		AggregatingSelectList selectList = search.getSelectList();
		for (AggregatingQueryAttribute aggregatingQueryAttribute : selectList) {
			if (AggregatingOperation.MODE == aggregatingQueryAttribute.getAggregatingOperation()) {
				// Name and alias are quoted here once, so every later method can paste them
				// straight into the SQL text.
				modeAttributeName = m_filterToSql.quoteIdentifier(aggregatingQueryAttribute.getAttributeName());
				modeAliasName = m_filterToSql.quoteIdentifier(aggregatingQueryAttribute.getAlias());
				break;
			}
		}

		// The WHERE keyword is added only when the filter produced a fragment, so callers can
		// append the fragment unconditionally.
		if (where != null) {
			where = new SQLFragment.Builder<JDBCBoundParameter>().append(" WHERE ").append(where).toSQLFragment();
		}

		// Any other entry besides MODE means GROUP_BY attributes are present, e.g. a select list
		// of MODE(city) plus GROUP_BY region takes the grouped path; a lone MODE entry takes the
		// ungrouped one.
		if (selectList.size() > 1) {
			return buildModeWithGroupByQuery(search, modeAttributeName, modeAliasName, from, where, tableMetadata);
		} else {
			return buildModeWithoutGroupByQuery(modeAttributeName, modeAliasName, from, where);
		}
	}

	/*
	 * SQL query when MODE is the only entry of the select list (no GROUP BY).
	 * The most frequent value is returned if exactly one value has the highest count,
	 * otherwise NULL. NULL is also returned when the filtered table has no rows.
	 */
	private SQLFragment<JDBCBoundParameter> buildModeWithoutGroupByQuery(String modeAttributeName,
			String modeAliasName, String from, SQLFragment<JDBCBoundParameter> where) {

		// Selecting from DUAL yields exactly one row, so the result is one row even when the
		// filter matches nothing and NOT EXISTS returns NULL.
		SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
		builder.append("SELECT ").append(modeAliasName).append(" FROM (").append(
				"SELECT (CASE WHEN NOT EXISTS (");
		addExistConditionQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(") THEN NULL ELSE (");
		addOuterMostQueryWithoutGroupBy(builder, modeAliasName, modeAttributeName, from, where);
		builder.append(") END) AS ").append(modeAliasName).append(" FROM DUAL").append(")");

		return builder.toSQLFragment();

	}

	private void addOuterMostQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder,
			String modeAliasName, String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> where) {

		// PSEUDO_TBL3 holds one row per value tied at the highest count, all with the same CNT, so
		// ROWNUM = 1 takes any one of them. Example: A,A,B,B,C gives counts A:2, B:2, C:1, two
		// tied rows with CNT 2, so the CASE gives NULL; A,A,B gives one row with CNT 1, so A.
		builder.append("SELECT ").append(modeAliasName).append(
				" FROM (SELECT (CASE WHEN PSEUDO_TBL3.CNT = 1 THEN PSEUDO_TBL3.").append(modeAttributeName).append(
				" ELSE NULL END) AS ").append(modeAliasName).append(" FROM ");
		addOuterQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(") WHERE ROWNUM = 1");
	}

	private void addOuterQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String modeAttributeName,
			String from, SQLFragment<JDBCBoundParameter> where) {

		// Each row pairs a tied value with CNT, the number of tied values, computed by the scalar
		// subquery appended next.
		builder.append("(SELECT PSEUDO_TBL1.").append(modeAttributeName).append(", ");
		addInneryQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(" FROM ");
		addFirstInnermostQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(" WHERE PSEUDO_TBL1.CNT1 = ");
		addSecondInnermostQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(") PSEUDO_TBL3");
	}

	private void addInneryQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> where) {

		// Counts how many distinct values reach the highest count; COUNT of a column skips NULLs,
		// so a NULL value group is not counted.
		builder.append("(SELECT COUNT(PSEUDO_TBL1.").append(modeAttributeName).append(") FROM ");
		addFirstInnermostQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(" WHERE PSEUDO_TBL1.CNT1 = ");
		addSecondInnermostQueryWithoutGroupBy(builder, modeAttributeName, from, where);
		builder.append(") AS CNT");
	}

	private void addFirstInnermostQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> where) {

		// COUNT of the column gives 0 for the NULL group, since COUNT skips NULL values.
		builder.append("(SELECT ").append(modeAttributeName).append(", COUNT(").append(modeAttributeName).append(
				") AS CNT1 FROM ").append(from).append(where).append(" GROUP BY ").append(modeAttributeName).append(
				") PSEUDO_TBL1");
	}

	private void addSecondInnermostQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> where) {

		// Returns the highest per-value count, compared against CNT1 to keep only the tied values.
		builder.append("(SELECT MAX(PSEUDO_TBL2.CNT2) FROM (SELECT COUNT(").append(modeAttributeName).append(
				") AS CNT2 FROM ").append(from).append(where).append(" GROUP BY ").append(modeAttributeName).append(
				") PSEUDO_TBL2)");
	}

	private void addExistConditionQueryWithoutGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> where) {

		// Used inside NOT EXISTS; any filtered row makes the check true, even one whose attribute
		// is NULL.
		builder.append("SELECT ").append(modeAttributeName).append(" FROM ").append(from).append(where);
	}

	/*
	 * SQL query when MODE is combined with GROUP BY attributes in the select list.
	 * For each group the most frequent value is returned if exactly one value has the
	 * highest count within that group, otherwise NULL.
	 */
	private SQLFragment<JDBCBoundParameter> buildModeWithGroupByQuery(AggregatingSearch search,
			String modeAttributeName, String modeAliasName, String from, SQLFragment<JDBCBoundParameter> whereClause,
			IJDBCTableMetadata tableMetadata) {

		// GROUP_BY columns qualified with PSEUDO_TBL1 and still carrying their aliases; other
		// methods rename the qualifier by text replacement to PSEUDO_TBL2 or PSEUDO_TBL4.
		String selectClauseFromGroupBy = constructSelectFromGroupBy(search, "PSEUDO_TBL1");
		String groupBy = m_aggregationQueryBuilder.constructGroupBy(search, tableMetadata);
		String orderBy = m_aggregationQueryBuilder.constructOrderBy(search);

		// A null ORDER BY from the generic builder becomes an empty string, so it can be appended
		// without a check.
		orderBy = (orderBy == null) ? "" : (" ORDER BY " + orderBy);

		SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
		// The outermost select keeps only the mode column; the group columns inside serve for
		// joining and ordering.
		builder.append("SELECT ").append(modeAliasName).append(" FROM (");
		addOuterQueryWithGroupBy(builder, selectClauseFromGroupBy, modeAttributeName, modeAliasName, groupBy, orderBy,
				from, whereClause);
		builder.append(")");

		return builder.toSQLFragment();
	}
	
	private void addOuterQueryWithGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String selectClause,
			String modeAttributeName, String modeAliasName, String groupBy, String orderBy, String from,
			SQLFragment<JDBCBoundParameter> whereClause) {

		// PSEUDO_TBL4 gives per group how many values tie at the highest count, PSEUDO_TBL5 the
		// smallest tied value; when exactly one ties, that MIN is the mode, otherwise NULL.
		builder.append("SELECT ").append(selectClause.replaceAll("PSEUDO_TBL1", "PSEUDO_TBL4")).append(
				",(CASE WHEN PSEUDO_TBL4.CNT4 = 1 THEN PSEUDO_TBL5.MODEVALUE ELSE NULL END) AS ").append(modeAliasName).append(" FROM ");
		// Aliases are stripped because the inner queries use these columns in GROUP BY lists,
		// where an alias term cannot appear.
		String innerSelectClause = removeAliases(selectClause);
		addFirstInnerQueryWithGroupBy(builder, innerSelectClause, modeAttributeName, groupBy, from, whereClause);
		builder.append(", ");
		addSecondInnerQueryWithGroupBy(builder, innerSelectClause, modeAttributeName, groupBy, from, whereClause);
		// An empty prefix leaves only the group-column match, joining each PSEUDO_TBL4 group to
		// its PSEUDO_TBL5 row.
		builder.append(" WHERE ").append(buildWhereClause(groupBy, "", "PSEUDO_TBL4",
				"PSEUDO_TBL5")).append(orderBy);
	}

	private void addFirstInnerQueryWithGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String selectClause,
			String modeAttributeName, String groupBy, String from, SQLFragment<JDBCBoundParameter> whereClause) {
		
		// Keeps per-value counts equal to their group's highest count, matched on the group
		// columns.
		String innerQueryWhereClause = buildWhereClause(groupBy, "PSEUDO_TBL1.CNT1 = "
				+ "PSEUDO_TBL3.CNT3 AND ", "PSEUDO_TBL1", "PSEUDO_TBL3");

		// Counting the tied values per group gives CNT4, the number of candidates for the mode.
		builder.append("(SELECT ").append(selectClause).append(", COUNT(PSEUDO_TBL1.").append(modeAttributeName).append(
				") AS CNT4 FROM ");		
		addFirstInnermostQueryWithGroupBy(builder, groupBy, modeAttributeName, from, whereClause);
		builder.append(", ");
		addSecondInnermostQueryWithGroupBy(builder, groupBy, modeAttributeName, from, whereClause, selectClause);
		builder.append(" WHERE ").append(innerQueryWhereClause).append(" GROUP BY ").append(selectClause).append(
				") PSEUDO_TBL4");
	}

    private void addSecondInnerQueryWithGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String selectClause,
                    String modeAttributeName, String groupBy, String from, SQLFragment<JDBCBoundParameter> whereClause) {

        String innerQueryWhereClause = buildWhereClause(groupBy, "PSEUDO_TBL1.CNT1 = " + "PSEUDO_TBL3.CNT3 AND ",
                        "PSEUDO_TBL1", "PSEUDO_TBL3");

        // MIN picks one tied value per group; it only reaches the result when CNT4 is 1.
        builder.append("(SELECT ").append(selectClause).append(", MIN(PSEUDO_TBL1.").append(modeAttributeName).append(
                        ") AS MODEVALUE FROM ");
        addFirstInnermostQueryWithGroupBy(builder, groupBy, modeAttributeName, from, whereClause);
        builder.append(", ");
        addSecondInnermostQueryWithGroupBy(builder, groupBy, modeAttributeName, from, whereClause, selectClause);
        builder.append(" WHERE ").append(innerQueryWhereClause).append(" GROUP BY ").append(selectClause).append(
                        ") PSEUDO_TBL5");
    }

	private void addFirstInnermostQueryWithGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String groupBy,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> whereClause) {

		// Adding the mode attribute to the grouping yields one count per group and value pair.
		String innerGroupBy = buildInnerGroupBy(groupBy, modeAttributeName);

		builder.append("(SELECT ").append(innerGroupBy).append(",COUNT(").append(modeAttributeName).append(
				") AS CNT1 FROM ").append(from).append(whereClause).append(" GROUP BY ").append(innerGroupBy).append(
				") PSEUDO_TBL1");
	}

	private void addSecondInnermostQueryWithGroupBy(SQLFragment.Builder<JDBCBoundParameter> builder, String groupBy,
			String modeAttributeName, String from, SQLFragment<JDBCBoundParameter> whereClause, String selectClause) {

		String innerGroupBy =  buildInnerGroupBy(groupBy, modeAttributeName);		
		// The caller's columns are qualified with PSEUDO_TBL1, but this subquery reads them from
		// PSEUDO_TBL2.
		selectClause = selectClause.replaceAll("PSEUDO_TBL1", "PSEUDO_TBL2");

		// Counts per group and value (CNT2), then takes the highest count per group as CNT3.
		builder.append("(SELECT ").append(selectClause).append(", MAX(PSEUDO_TBL2.CNT2) AS CNT3 FROM (SELECT ").append(
				groupBy).append(", COUNT(").append(modeAttributeName).append(") AS CNT2 FROM ").append(from).append(
				whereClause).append(" GROUP BY ").append(innerGroupBy).append(") PSEUDO_TBL2 GROUP BY ").append(groupBy).append(") PSEUDO_TBL3");
	}

	private String buildInnerGroupBy(String groupBy, String modeAttributeName) {
		
		String innerGroupBy = groupBy;
		// The check is a substring test on the SQL text; e.g. group list "REGION" and mode "CITY"
		// give "REGION","CITY", while a mode column already in the list is not added twice.
		if (!groupBy.contains(modeAttributeName)) {
			innerGroupBy += "," + modeAttributeName;
		}
		return innerGroupBy;
	}
			
	private String buildWhereClause(String groupBy, String whereClause, String leftTableName, String rightTableName) {

		// Splits the group list at commas and trims each column. For columns A, B and tables X, Y
		// this gives ((X.A = Y.A) OR (X.A IS NULL AND Y.A IS NULL)) AND the same for B, after the
		// given prefix; without the IS NULL branch a NULL group would never match.
		String[] groupByCols = groupBy.split(",");
		StringBuilder whereClauseBuilder = new StringBuilder(whereClause);

		for (int i = 0; i < groupByCols.length; i++) {
			if (i > 0) {
				whereClauseBuilder.append(" AND ");
			}

			whereClauseBuilder.append("(").append("(").append(leftTableName).append('.').append(groupByCols[i].trim())
					.append(" = ").append(rightTableName).append('.').append(groupByCols[i].trim()).append(")").append(
							" OR (").append(leftTableName).append('.').append(groupByCols[i].trim()).append(
							" IS NULL AND ").append(rightTableName).append('.').append(groupByCols[i].trim()).append(
							" IS NULL)").append(")");
		}
		return whereClauseBuilder.toString();
	}

	private String removeAliases(String selectClause) {
		// Removes each space, alias term, space and text up to the next comma; Pattern.quote makes
		// the alias term match literally. With term AS, PSEUDO_TBL1.A AS x,PSEUDO_TBL1.B becomes
		// PSEUDO_TBL1.A,PSEUDO_TBL1.B.
		return selectClause.replaceAll(" " + Pattern.quote(m_filterToSql.getAliasTerm()) + " [^,]*", "");
	}

	private String constructSelectFromGroupBy(AggregatingSearch search, String tableName) {
		StringBuilder selectBuilder = new StringBuilder();
		for (AggregatingQueryAttribute aggregatingQueryAttribute : search.getSelectList()) {
			if (aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.GROUP_BY) {
				selectBuilder.append(tableName).append('.').append(
						m_filterToSql.quoteIdentifier(aggregatingQueryAttribute.getAttributeName()));
				if (aggregatingQueryAttribute.getAlias() != null) {
					selectBuilder.append(' ').append(m_filterToSql.getAliasTerm()).append(' ').append(
							aggregatingQueryAttribute.getAlias());
				}
				selectBuilder.append(',');
			}
		}
		// Drops the trailing comma left by the loop; gives null when the select list has no
		// GROUP_BY entry.
		return selectBuilder.length() == 0 ? null : selectBuilder.substring(0, selectBuilder.length() - 1);
	}
}
