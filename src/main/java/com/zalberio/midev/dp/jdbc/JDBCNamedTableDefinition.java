package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Base class for JDBC tables.
 */
public class JDBCNamedTableDefinition implements IJDBCTableDefinition, IHasVolatility {
    /**
     * default table metadata builder.
     */
    private static final IJDBCMetadataBuilder DEFAULT_TABLE_METADATA_BUILDER = new JDBCTableMetadataBuilder();


    /**
     * Used by the shorter constructors: tables are writable and volatile unless stated otherwise.
     */
    public static final boolean DEFAULT_READ_ONLY = false;
    public static final boolean DEFAULT_VOLATILE = true;

    /**
     * The data provider
     */
    private final IJDBCDataProvider m_dataProvider;

    /**
     * The table metadata builder
     */
    private final IJDBCMetadataBuilder m_tableMetadataBuilder;

    /**
     * The table entity description.
     */
    private final DataSourceEntityDescription m_entity;

    /**
     * The filter executor.
     */
    private final IFilterExecutor m_filterExecutor;

    /**
     * The aggregation executor.
     */
    private final IAggregationExecutor m_aggregationExecutor;

    /**
     * List of column hints.
     */
    private final List<ColumnHint> m_hints;

    /**
     * The filter to sql transformer.
     */
    private final FilterToSQL m_filterToSQL;

    /**
     * The insert query builder
     */
    private final IJDBCQueryBuilder m_queryBuilder;

    /**
     * The read only flag.
     */
    private final boolean m_isReadOnly;

    /**
     * Is the table volatile.
     */
    private final boolean m_isVolatile;

    /**
     * Constructor.
     *
     * @param dataProvider           data provider.
     * @param entity                 the table.
     * @param tableMetadataBuilder   the table metadata builder.
     * @param filterToSql            the filter to sql transformer.
     * @param filterExecutor         filter executor.
     * @param aggregationExecutor    aggregation executor.
     */
    public JDBCNamedTableDefinition(final IJDBCDataProvider dataProvider, final DataSourceEntityDescription entity,
                                    final IJDBCMetadataBuilder tableMetadataBuilder, final FilterToSQL filterToSql,
                                    final IFilterExecutor filterExecutor,
                                    final IAggregationExecutor aggregationExecutor) {
        this(dataProvider, entity, tableMetadataBuilder, filterToSql, filterExecutor, aggregationExecutor,
                Collections.<ColumnHint>emptyList());
    }

    /**
     * Constructor.
     *
     * @param dataProvider        data provider.
     * @param entity              the table.
     * @param tableMetadataBuilder   the table metadata builder.
     * @param filterToSql         the filter to sql transformer.
     * @param filterExecutor      filter executor.
     * @param aggregationExecutor aggregation executor.
     * @param hints               list of column hints.
     */
    public JDBCNamedTableDefinition(final IJDBCDataProvider dataProvider, final DataSourceEntityDescription entity,
                                    final IJDBCMetadataBuilder tableMetadataBuilder, final FilterToSQL filterToSql,
                                    final IFilterExecutor filterExecutor,
                                    final IAggregationExecutor aggregationExecutor, final List<ColumnHint> hints) {
        this(dataProvider, entity, tableMetadataBuilder, filterToSql, filterExecutor, aggregationExecutor, hints, DEFAULT_READ_ONLY, DEFAULT_VOLATILE);
    }

    /**
     * Constructor.
     *
     * @param dataProvider        data provider.
     * @param entity              the table.
     * @param tableMetadataBuilder   the table metadata builder.
     * @param filterToSql         the filter to sql transformer.
     * @param filterExecutor      filter executor.
     * @param aggregationExecutor aggregation executor.
     * @param hints               list of column hints.
     * @param isReadOnly          true if this table is read only
     * @param isVolatile          true if the table should be treated as volatile
     */
    public JDBCNamedTableDefinition(final IJDBCDataProvider dataProvider, final DataSourceEntityDescription entity,
                                    final IJDBCMetadataBuilder tableMetadataBuilder, final FilterToSQL filterToSql,
                                    final IFilterExecutor filterExecutor,
                                    final IAggregationExecutor aggregationExecutor, final List<ColumnHint> hints,
                                    final boolean isReadOnly, final boolean isVolatile) {
        this(dataProvider, entity, tableMetadataBuilder, filterToSql, filterExecutor, aggregationExecutor, hints,
                null, isReadOnly, isVolatile);
    }

    /**
     * Constructor.
     *
     * @param dataProvider         data provider.
     * @param entity               the table.
     * @param tableMetadataBuilder    the table metadata builder.
     * @param filterToSql          the filter to sql transformer.
     * @param filterExecutor       filter executor.
     * @param aggregationExecutor  aggregation executor.
     * @param hints                list of column hints.
     * @param insertQueryBuilder   the IJDBCQueryBuilder used when setting up insert query. If null, then JDBCQueryBuilder will be used.
     * @param isReadOnly           true if this table is read only
     * @param isVolatile           true if the table should be treated as volatile
     */
    public JDBCNamedTableDefinition(final IJDBCDataProvider dataProvider, final DataSourceEntityDescription entity,
                                    final IJDBCMetadataBuilder tableMetadataBuilder, final FilterToSQL filterToSql,
                                    final IFilterExecutor filterExecutor,
                                    final IAggregationExecutor aggregationExecutor, final List<ColumnHint> hints,
                                    final IJDBCQueryBuilder insertQueryBuilder, final boolean isReadOnly, final boolean isVolatile) {
        ArgumentValidator.assertNotNullReference("dataProvider", dataProvider);
        ArgumentValidator.assertNotNullReference("entity", entity);
        ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
        ArgumentValidator.assertNotNullReference("filterExecutor", filterExecutor);
        ArgumentValidator.assertNotNullReference("aggregationExecutor", aggregationExecutor);
        // Stored procedures cannot be used as tables; the check compares without regard to case,
        // so "procedure" is rejected too.
        final String entityType = entity.getEntityType();

        if ("PROCEDURE".equalsIgnoreCase(entityType)) {
            // Thrown before any field is set, so no partially built definition escapes.
            throw new IllegalArgumentException();
        }
        m_dataProvider = dataProvider;
        // A null builder falls back to the shared static default instance.
        m_tableMetadataBuilder = ObjectUtils.defaultIfNull(tableMetadataBuilder, DEFAULT_TABLE_METADATA_BUILDER);
        m_entity = entity;
        m_filterToSQL = filterToSql;
        m_filterExecutor = filterExecutor;
        m_aggregationExecutor = aggregationExecutor;
        m_hints = ObjectUtils.defaultIfNull(hints, Collections.<ColumnHint>emptyList());
        // Unlike the metadata builder, the fallback query builder is a new instance per
        // definition, not shared.
        m_queryBuilder = ObjectUtils.defaultIfNull(insertQueryBuilder, new JDBCQueryBuilder());
        m_isReadOnly = isReadOnly;
        m_isVolatile = isVolatile;
    }

    @Override
    public IJDBCMetadataBuilder getTableMetadataBuilder() {
        return m_tableMetadataBuilder;
    }

    @Override
    public IJDBCDataProvider getDataProvider() {
        return m_dataProvider;
    }

    public DataSourceEntityDescription getEntityDescription() {
        return m_entity;
    }

    @Override
    public IFilterExecutor getFilterExecutor() {
        return m_filterExecutor;
    }

    @Override
    public IAggregationExecutor getAggregationExecutor() {
        return m_aggregationExecutor;
    }

    public String getName() {
        // Always comes from the entity, which the constructor requires to be non-null.
        return m_entity.getEntityName();
    }

    @Override
    public List<ColumnHint> getColumnHints() {
        return m_hints;
    }

    /**
     * Returns true if this table is read only
     *
     * @return true if this table is read only
     */
    public boolean isReadOnly() {
        return m_isReadOnly;
    }

    /**
     * @return {@code true} if this {@link JDBCTable} should be considered volatile, false otherwise.
     */
    @Override
    public boolean isVolatile() {
        return m_isVolatile;
    }

    @Override
    public FilterToSQL getFilterToSQL() {
        return m_filterToSQL;
    }

    @Override
    public IJDBCQueryBuilder getQueryBuilder() {
        return m_queryBuilder;
    }

    /**
     * Equality uses only entity, hints, read-only and volatile flags; provider, executors and
     * builders are ignored, so two definitions over different providers can compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        // Exact class match, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass())
            return false;
        final JDBCNamedTableDefinition that = (JDBCNamedTableDefinition) o;
        if (m_isReadOnly != that.m_isReadOnly)
            return false;
        if (m_isVolatile != that.m_isVolatile)
            return false;
        // The null branches never apply here because the constructor forbids a null entity and
        // defaults null hints.
        if (m_entity != null ? !m_entity.equals(that.m_entity) : that.m_entity != null)
            return false;
        if (m_hints != null ? !m_hints.equals(that.m_hints) : that.m_hints != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, keeping the hashCode contract; for example a read-only,
        // volatile table adds 31 + 1 on top of the entity and hint hashes.
        int result = m_entity != null ? m_entity.hashCode() : 0;
        result = 31 * result + (m_hints != null ? m_hints.hashCode() : 0);
        result = 31 * result + (m_isReadOnly ? 1 : 0);
        result = 31 * result + (m_isVolatile ? 1 : 0);
        return result;
    }
}
