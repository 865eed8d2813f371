/*
 * Translates filters and values into SQLite SQL for GeoPackage tables on top of the generic
 * FilterToSQL. Date and date-time columns and literals are both wrapped in strftime calls so
 * comparisons run on the same formatted text, and quoteIdentifier lets the wrapped column
 * expressions through unquoted when the superclass quotes the attribute name. Envelope filters
 * become a primary-key IN subquery against the geometry column's R-tree table, whose name carries
 * GeoPackageFilterExecutor.TABLE_NAME until that executor's modifyWhereClause substitutes the
 * table name.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;

import java.util.List;

final class GeoPackageFilterToSQL extends FilterToSQL {

    GeoPackageFilterToSQL(final ISyntaxSupport syntaxSupport) {
        super(syntaxSupport);
    }

    @Override
    public String getEntityReferenceFromDescription(final DataSourceEntityDescription entityDescription) {
        return quoteIdentifier(entityDescription.getEntityName());
    }

    @Override
    public String quoteIdentifier(final String identifier) {
        // Names rewritten by appendDateTimeFunction carry this prefix, which the date and
        // date-time forms share; quoting them would turn the function call into a single column
        // identifier.
        if (identifier.contains("strftime('%Y-%m-%d") ) {
            return identifier;
        }
        return super.quoteIdentifier(identifier);
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata) {
        Envelope envelope = filter.getSearchEnvelope();
        if (envelope.isEmpty()) {
            throw new InvalidGeometryException("Search envelope cannot be empty");
        }

        final String geometryAttributeName = filter.getGeometryAttributeName();
        final IGeometryAttributeDefinition geomAttDefinition = (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(geometryAttributeName);
        // When coordinate systems differ the envelope is copied into the geometry column's
        // SpatialInfo, so the bound coordinates share the R-tree's coordinate system.
        if (!geomAttDefinition.getSpatialInfo().getCoordSys().equivalent(envelope.getSpatialInfo().getCoordSys())) {
            envelope = envelope.getCopy(geomAttDefinition.getSpatialInfo());
        }

        // Built from the TABLE_NAME placeholder, which GeoPackageFilterExecutor.modifyWhereClause
        // later replaces with the table name.
        final String rTreeTable = GeoPackageUtilities.getRTreeTableName(GeoPackageFilterExecutor.TABLE_NAME, geometryAttributeName);
        final PrimaryKeyMetadata pkMetadata = tableMetadata.getPrimaryKeyMetadata();
        validatePrimaryKey(pkMetadata);
        // After validation the key has exactly one attribute, whose quoted name is matched against
        // the R-tree id column.
        final String primaryKeyAttribute = quoteIdentifier(pkMetadata.getAttributes().get(0).getName());

        return getEnvelopesIntersectQuery(envelope, primaryKeyAttribute, rTreeTable);
    }

    /**
     * A row matches when its box overlaps the search box on both axes, edges included; parameters
     * bind in the order URX, URY, LLX, LLY. Example: search box (0,0)-(10,10) matches a row with
     * minx 5, miny 5, maxx 20, maxy 20 since 5 <= 10, 5 <= 10, 20 >= 0 and 20 >= 0, but a row with
     * minx 11 fails.
     */
    private SQLFragment<JDBCBoundParameter> getEnvelopesIntersectQuery(final Envelope envelope, final String primaryKeyAttribute, final String rTreeTable) {
        final SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<>();

        builder.append(primaryKeyAttribute)
                .append(" in (")
                .append("SELECT ")
                .append("id")
                .append(" FROM ")
                .append(rTreeTable)
                .append(" WHERE ")
                .append("minx <= ")
                .append(new JDBCBoundParameter(new AllType(envelope.getURX())))
                .append(" AND ")
                .append("miny <= ")
                .append(new JDBCBoundParameter(new AllType(envelope.getURY())))
                .append(" AND ")
                .append("maxx >= ")
                .append(new JDBCBoundParameter(new AllType(envelope.getLLX())))
                .append(" AND ")
                .append("maxy >= ")
                .append(new JDBCBoundParameter(new AllType(envelope.getLLY())))
                .append(')');

        return builder.toSQLFragment();

    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final IAttributeValue value, final ITableMetadata tableMetadata) {
        // Date and date-time values are inlined as strftime expressions rather than bound
        // parameters; every other type goes to the superclass.
        switch (value.getDataType()) {


            case DATE:
                return SQLFragment.valueOf(toString(value.getDate()));
            case DATE_TIME:
                return SQLFragment.valueOf(toString(value.getDateTime()));
            default:
                return super.toSQL(value, tableMetadata);
        }
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(AttributeFilter filter, final ITableMetadata tableMetadata) {
        final String attributeName = filter.getAttributeName();
        final IAttributeValue value = filter.getFilterArgument();
        // The type here comes from the filter argument, not the column definition; a null result
        // means no wrapping and the original filter is kept.
        final String updatedAttributeName =  appendDateTimeFunction(attributeName, value.getDataType());
        if (updatedAttributeName != null) {
            filter = new AttributeFilter(updatedAttributeName, filter.getFilterOperator(), filter.getFilterArgument());
        }
        return super.toSQL(filter, tableMetadata);
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(InListFilter filter, final ITableMetadata tableMetadata) {
        final String attributeName = filter.getAttributeName();
        // Unlike the attribute filter, the type is read from the column definition in the table
        // metadata.
        final IAttributeDefinition attributeDefinition = tableMetadata.getAttributeDefinitions().get(attributeName);
        final AttributeType type = attributeDefinition.getDataType();
        final String updatedAttributeName =  appendDateTimeFunction(attributeName, type);
        if (updatedAttributeName != null) {
            filter = new InListFilter(updatedAttributeName, filter.getArgumentList());
        }
        return super.toSQL(filter, tableMetadata);
    }

    private String toString(final MIDate date) {
        // Produces strftime('%Y-%m-%d', '<ISO date>'), the same layout appendDateTimeFunction
        // gives the column side.
        return "strftime('%Y-%m-%d', '" + date.toISO8601FormattedString() + "')";
    }

    private String toString(final MIDateTime datetime) {
        // SQLite's %f gives seconds with a fractional part, so column and literal share one layout
        // with millisecond precision.
        return "strftime('%Y-%m-%dT%H:%M:%f', '" + datetime.toISO8601FormattedString() + "')";
    }

    private String appendDateTimeFunction(final String attributeName, final AttributeType attributeType) {
        switch (attributeType) {
            case DATE:
                // The text starts with "strftime('%Y-%m-%d", the prefix quoteIdentifier checks, so
                // a later quoting pass leaves it intact.
                return "strftime('%Y-%m-%d'," + quoteIdentifier(attributeName) + ')';
            case DATE_TIME:
                return "strftime('%Y-%m-%dT%H:%M:%f'," + quoteIdentifier(attributeName) + ')';
            default:
                return null;
        }
    }

    /**
     * Requires exactly one primary-key attribute: null metadata or an empty list report "Primary
     * Key not found", two or more report the composite-key message, all as IllegalStateException.
     */
    private void validatePrimaryKey(final PrimaryKeyMetadata pkMetadata) {
        if (pkMetadata == null) {
            throw new IllegalStateException("Primary Key not found.");
        }

        final List<IAttributeDefinition> pkAttributes = pkMetadata.getAttributes();

        if (pkAttributes.isEmpty()) {
            throw new IllegalStateException("Primary Key not found.");
        }

        if (pkAttributes.size() > 1) {
            throw new IllegalStateException("Composite Primary Key is not supported for EnvelopeFilter.");
        }
    }
}
