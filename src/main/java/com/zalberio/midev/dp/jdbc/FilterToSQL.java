package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.List;

/**
 * FilterToSQL provides methods to convert a filter described in the MapInfo
 * filter language to SQL.
 * <p>
 * The supported filters (and their respective functions) are the following:
 *   {@link AttributeFilter} - {@link #toSQL(AttributeFilter, ITableMetadata)}<br>
 *   {@link AttributeJoinFilter} - {@link #toSQL(AttributeJoinFilter)}<br>
 *   {@link BetweenFilter} - {@link #toSQL(BetweenFilter, ITableMetadata)}<br>
 *   {@link DistanceFilter} - {@link #toSQL(DistanceFilter, ITableMetadata)}<br>
 *   {@link EnvelopeFilter} - {@link #toSQL(EnvelopeFilter, ITableMetadata)}<br>
 *   {@link GeometryFilter} - {@link #toSQL(GeometryFilter, ITableMetadata)}<br>
 *   {@link GeometryJoinFilter} - {@link #toSQL(GeometryJoinFilter, ITableMetadata)}<br>
 *   {@link InListFilter} - {@link #toSQL(InListFilter, ITableMetadata)}<br>
 *   {@link IsNullFilter} - {@link #toSQL(IsNullFilter, ITableMetadata)}<br>
 *   {@link LikeFilter} - {@link #toSQL(LikeFilter, ITableMetadata)}<br>
 *   {@link LogicalFilter} - {@link #toSQL(LogicalFilter, ITableMetadata)}<br>
 *   {@link NearestFilter} - {@link #toSQL(NearestFilter, ITableMetadata)}<br>
 */
public class FilterToSQL {
	/**
	 * Every operator spelling, identifier quote and alias term that differs between databases is
	 * taken from this object, so one converter instance is tied to one database syntax.
	 */
	private final ISyntaxSupport m_syntaxSupport;
	
	/**
	 * Creates a converter that uses the given database syntax support.
	 * @param syntaxSupport database specific syntax support; must not be <code>null</code>.
	 */
	public FilterToSQL(ISyntaxSupport syntaxSupport) {
		ArgumentValidator.assertNotNullReference("syntaxSupport", syntaxSupport);
		m_syntaxSupport = syntaxSupport;
	}
	
	/**
	 * Converts the given filter into a SQL fragment (the SQL text and any argument tokens).
	 * @param filter the filter instance to be converted. The type of the filter determines
	 *               which of the supplied filter conversion functions will be used in processing.
	 * @param tableMetadata optional meta-data structure containing information about the attribute
	 *                types in the filter.
	 * @return transformed filter (<code>SQLFragment</code>), or <code>null</code> if no filter was specified.
	 */
	public SQLFragment<JDBCBoundParameter> toSQL(IFilter filter, ITableMetadata tableMetadata) {
		// A null filter yields a null fragment, so callers can treat "no filter" as "no WHERE
		// clause" without a separate check.
		if (filter == null)
			return null;
		if (filter instanceof AttributeFilter) {
			return toSQL((AttributeFilter)filter, tableMetadata);
		} else if (filter instanceof AttributeJoinFilter) {
			return toSQL((AttributeJoinFilter)filter);
		} else if (filter instanceof BetweenFilter) {
			return toSQL((BetweenFilter)filter, tableMetadata);
		} else if (filter instanceof DistanceFilter) {
			return toSQL((DistanceFilter)filter, tableMetadata);
		} else if (filter instanceof EnvelopeFilter) {
			return toSQL((EnvelopeFilter)filter, tableMetadata);
		} else if (filter instanceof GeometryFilter) {
			return toSQL((GeometryFilter)filter, tableMetadata);
		} else if (filter instanceof GeometryJoinFilter) {
			return toSQL((GeometryJoinFilter)filter, tableMetadata);
		} else if (filter instanceof InListFilter) {
			return toSQL((InListFilter)filter, tableMetadata);
		} else if (filter instanceof IsNullFilter) {
			return toSQL((IsNullFilter)filter, tableMetadata);
		} else if (filter instanceof LikeFilter) {
			return toSQL((LikeFilter)filter, tableMetadata);
		} else if (filter instanceof LogicalFilter) {
			return toSQL((LogicalFilter)filter, tableMetadata);
		} else if (filter instanceof NearestFilter) {
			return toSQL((NearestFilter)filter, tableMetadata);
		} else {
			// Filter types not listed above are rejected here instead of being silently dropped
			// from the WHERE clause.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Builds "(attr op value)"; the value becomes a literal or a bound parameter depending on its
	 * data type, so the returned fragment may carry parameters.
	 */
	public SQLFragment<JDBCBoundParameter> toSQL(AttributeFilter filter, ITableMetadata tableMetadata) {
		String attributeName = filter.getAttributeName();
		ComparisonOperator op = filter.getFilterOperator();
		IAttributeValue literal = filter.getFilterArgument();
		return new SQLFragment.Builder<JDBCBoundParameter>()
			.append('(' + quoteIdentifier(attributeName) + toString(op))
			.append(toSQL(literal, tableMetadata))
			.append(')')
			.toSQLFragment();
	}
	
	/**
	 * Both sides are column names, so the result is plain SQL text with no bound parameters; table
	 * metadata is not needed.
	 */
	public SQLFragment<JDBCBoundParameter> toSQL(AttributeJoinFilter filter) {
		String leftAttributeName = filter.getLeftAttributeName();
		String rightAttributeName = filter.getRightAttributeName();
		ComparisonOperator op = filter.getFilterOperator();
		return SQLFragment.<JDBCBoundParameter>valueOf('(' + quoteIdentifier(leftAttributeName) +
			toString(op) + quoteIdentifier(rightAttributeName) + ')');
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(BetweenFilter filter, ITableMetadata tableMetadata) {
		String attributeName = filter.getAttributeName();
		IAttributeValue minVal = filter.getMinArgument();
		IAttributeValue maxVal = filter.getMaxArgument();
		String quotedIdentifier = quoteIdentifier(attributeName);
		// Some databases want BETWEEN rewritten; the rewrite goes through the AND path so both
		// bounds are still converted by the same value rules.
		if (m_syntaxSupport.expandBetween()) {
			// Expand:
			// attr BETWEEN xxx AND yyy -> attr >= xxx AND attr <= yyy
			LogicalFilter lf = LogicalFilter.andFilter(new IFilter[] {
				AttributeFilter.greaterThanOrEqualToFilter(attributeName, minVal),
				AttributeFilter.lessThanOrEqualToFilter(attributeName, maxVal)
			});
			return toSQL(lf, tableMetadata);
		} else {
			// Keep: attr BETWEEN xxx AND yyy
			return new SQLFragment.Builder<JDBCBoundParameter>()
				.append('(' + quotedIdentifier + " BETWEEN ")
				.append(toSQL(minVal, tableMetadata))
				.append(toString(LogicalOperator.AND))
				.append(toSQL(maxVal, tableMetadata))
				.append(')')
				.toSQLFragment();
		}
	}
	
	/**
	 * The spatial filter types below are not converted here and always throw.
	 */
	public SQLFragment<JDBCBoundParameter> toSQL(DistanceFilter filter, ITableMetadata tableMetadata) {
		throw new UnsupportedOperationException();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(EnvelopeFilter filter, ITableMetadata tableMetadata) {
		throw new UnsupportedOperationException();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(GeometryFilter filter, ITableMetadata tableMetadata) {
		throw new UnsupportedOperationException();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(GeometryJoinFilter filter, ITableMetadata tableMetadata) {
		throw new UnsupportedOperationException();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(NearestFilter filter, ITableMetadata tableMetadata) {
		throw new UnsupportedOperationException();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(InListFilter filter, ITableMetadata tableMetadata) {
		String attributeName = filter.getAttributeName();
		SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
		builder.append('(');
		// A dotted name is split and each part quoted separately, so "s.t.c" becomes three quoted
		// parts joined by dots, the same as quoteIdentifier without keepWhole.
		if(attributeName.contains(".")){
			String[] identifiers = attributeName.split("[.]");
			int i;
			for (i = 0; i<identifiers.length-1; i++) {
				builder.append(quoteIdentifier(identifiers[i])).append('.');
			}
			// After the loop, i equals the last index, so the final part is appended without a
			// trailing dot.
			builder.append(quoteIdentifier(identifiers[i]));
		}
		else{
			builder.append(quoteIdentifier(attributeName));
		}
		builder.append(" IN (");
		boolean first = true;
		// An empty argument list produces "attr IN ()", which the database may reject.
		for (IAttributeValue value : filter.getArgumentList()) {
			if (!first)
				builder.append(',');
			builder.append(toSQL(value, tableMetadata));
			first = false;
		}
		builder.append("))");
		return builder.toSQLFragment();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(IsNullFilter filter, ITableMetadata tableMetadata) {
		String attributeName = filter.getAttributeName();
		return SQLFragment.<JDBCBoundParameter>valueOf('(' + quoteIdentifier(attributeName) + " IS NULL)");
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(LikeFilter filter, ITableMetadata tableMetadata) {
		String attributeName = filter.getAttributeName();
		IAttributeValue pattern = filter.getPatternArgument();
		Character escapeChar = filter.getEscapeCharacter();
		SQLFragment.Builder<JDBCBoundParameter> sb = new SQLFragment.Builder<JDBCBoundParameter>()
			.append("("+quoteIdentifier(attributeName) + " LIKE ")
			.append(toSQL(pattern, tableMetadata));
		// The escape character is written straight into the SQL text between single quotes instead
		// of being bound as a parameter.
		if (escapeChar != null)
			sb.append(" ESCAPE '").append(escapeChar.charValue()).append("'");
		sb.append(')');
		return sb.toSQLFragment();
	}
	
	/**
	 * Converts the given comparison operator to string form.
	 * @param op comparison operator to be converted.
	 * @return the comparison operator in text form.
	 */
	public String toString(ComparisonOperator op) {
		switch (op) {
		case EQUAL:                 return " = ";
		// The not-equals spelling varies by database, so it is taken from the syntax support and
		// padded with spaces like the other operators.
		case NOT_EQUAL:             return ' ' + m_syntaxSupport.getNotEqualsString() + ' ';
		case GREATER_THAN:          return " > ";
		case GREATER_THAN_EQUAL_TO: return " >= ";
		case LESS_THAN:             return " < ";
		case LESS_THAN_EQUAL_TO:    return " <= ";
		default: throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Converts the given attribute value object to an SQLFragment token.
	 * @param value the attribute value to be converted
	 * @return the input argument as SQL literal text, or as a bound parameter for string,
	 *         date and time values.
	 */
	public SQLFragment<JDBCBoundParameter> toSQL(IAttributeValue value, ITableMetadata tableMetadata) {
		switch (value.getDataType()) {
			// Booleans are written as 1 or 0 instead of TRUE and FALSE.
			case BOOLEAN:    return SQLFragment.<JDBCBoundParameter>valueOf(Integer.toString(value.getBoolean() ? 1 : 0));
			case DOUBLE:
			case DBASE_DECIMAL: return SQLFragment.<JDBCBoundParameter>valueOf(Double.toString(value.getDouble()));
			case FLOAT:      return SQLFragment.<JDBCBoundParameter>valueOf(Float.toString(value.getFloat()));
			case INTEGER:
			case SHORT_INTEGER:     return SQLFragment.<JDBCBoundParameter>valueOf(Integer.toString(value.getInt()));
			case LONG_INTEGER:   return SQLFragment.<JDBCBoundParameter>valueOf(Long.toString(value.getLong()));
			// Strings and the temporal types are bound as parameters instead of being inlined, so
			// their text never appears in the SQL.
			case STRING:       return SQLFragment.valueOf(new JDBCBoundParameter(new AllType(value.getString())));
			case DATE:      return new SQLFragment.Builder<JDBCBoundParameter>().append(new JDBCBoundParameter(new AllType(value.getDate()))).toSQLFragment();
			case TIME:      return new SQLFragment.Builder<JDBCBoundParameter>().append(new JDBCBoundParameter(new AllType(value.getTime()))).toSQLFragment();
			case DATE_TIME:  return new SQLFragment.Builder<JDBCBoundParameter>().append(new JDBCBoundParameter(new AllType(value.getDateTime()))).toSQLFragment();
			// The message names the unsupported data type so the failing value can be identified.
			default:
				throw new UnsupportedOperationException(value.getDataType().toString());
		}
	}
	
	public String toString(SelectList selectList, ITableMetadata tablemetadata) {
		StringBuilder result = new StringBuilder();
		for (QueryAttribute qa : selectList) {
			String attributeName = qa.getAttributeName();
			// "*" is passed through unquoted, and any alias on it is ignored.
			if (attributeName.equalsIgnoreCase("*")) {
				result.append(attributeName);
			} else {
				result.append(quoteIdentifier(attributeName));
				String alias = qa.getAlias();
				if (alias != null && alias.length() > 0) {
					result.append(' ');
					result.append(getAliasTerm());
					result.append(' ');
					// Aliases are quoted whole, so a dot inside an alias is not treated as a
					// separator.
					result.append(quoteIdentifier(alias, true));
				}
			}
			// Each entry adds a trailing comma, and the last one is removed afterwards.
			result.append(',');
		}
		// An empty select list makes the length -1 here, which throws.
		result.setLength(result.length() - 1);
		return result.toString();
	}
	
	public SQLFragment<JDBCBoundParameter> toSQL(LogicalFilter filter, ITableMetadata tableMetadata) {
		LogicalOperator op = filter.getLogicalOperator();
		List<IFilter> operands = filter.getOperands();
		SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
		// NOT uses only the first operand and adds no parentheses of its own; the operand's
		// fragment supplies them.
		if (op == LogicalOperator.NOT) {
			builder.append(toString(op))
				.append(toSQL(operands.get(0), tableMetadata));
		} else {
			builder.append("(");
			int i = 0;
			// Operands are joined by the operator inside one pair of parentheses, for example "(a
			// AND b AND c)".
			for (IFilter operand : operands) {
				if (i > 0)
					builder.append(toString(op));
				builder.append(toSQL(operand, tableMetadata));
				i++;
			}
			builder.append(")");
		}
		return builder.toSQLFragment();
	}
	
	public String toString(LogicalOperator op) {
		switch (op) {
		// NOT has only a trailing space because it prefixes its operand, while AND and OR are
		// padded on both sides.
		case NOT: return "NOT ";
		case AND: return " AND ";
		case OR:  return " OR ";
		default: throw new UnsupportedOperationException();
		}
	}
	
	public String getEntityReferenceFromDescription(DataSourceEntityDescription entityDescription) {
		return m_syntaxSupport.getEntityReferenceFromDescription(entityDescription);
	}
	
	public String quoteIdentifier(String identifier) {
		return quoteIdentifier(identifier, false);
	}
	
	/**
	 * Quotes the given SQL identifier.
	 * Unless <code>keepWhole</code> is set, a dotted identifier is split at the dots
	 * and each part is quoted on its own.
	 *
	 * @param identifier the identifier to be quoted
	 * @param keepWhole <code>true</code> to quote the identifier as a single name
	 * @return the quoted identifier
	 */
	public String quoteIdentifier(String identifier, boolean keepWhole) {
		// With keepWhole set, dots are left inside one quoted name.
		if(keepWhole){
			return m_syntaxSupport.quoteIdentifier(identifier);
		}
		else{
			if(identifier.contains(".")){
				StringBuilder sb = new StringBuilder();
				String[] identifiers = identifier.split("[.]");
				int i;
				for (i = 0; i<identifiers.length-1; i++) {
					
					sb.append(quoteIdentifier(identifiers[i])).append('.');
				}
				sb.append(quoteIdentifier(identifiers[i]));
				return sb.toString();
			}
			else{
				return m_syntaxSupport.quoteIdentifier(identifier);
			}
		}
	}
	
	public String getAliasTerm() {
		return m_syntaxSupport.getAliasTerm();
	}
	
	public String toWKBFunction(String attributeName) {
		throw new UnsupportedOperationException();
	}
}
