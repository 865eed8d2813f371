/*
 * Wraps a table that stores point locations in two coordinate columns and presents them as one
 * pseudo-geometry attribute named "Obj". Each search is rewritten before it reaches the base
 * table. "Obj" in a select list becomes the X and Y columns, envelope filters become range filters
 * on those columns, and is-null checks on "Obj" become null checks on either coordinate. MBR and
 * centroid aggregations become MIN/MAX of X and Y. Base cursors are wrapped in XYCursor, in
 * MbrCursor when MBR or centroid was asked for, and finally in FailFastCursor. Inserts, updates
 * and deletes go through a JDBCTableEditor created on first use, which needs a
 * JDBCNamedTableDefinition as the base definition.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.FailFastCursor;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTableEditor;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class presents a virtual view of table containing the X, Y values as a GeometryPoint.
 */
public class XYTable implements IDataSourceTable, IUpdateableDataSourceTable, IDeleteableDataSourceTable {

    /**
     * Its base logger is handed to the DataSourceTableSupport built in the constructor.
     */
    private static final Logger LOG = Logger.getInstance(XYTable.class);

    /**
     * Underlying table that receives the rewritten searches and edits; it is closed together with
     * this view.
     */
    private final IDataSourceTable m_table;
    /**
     * Supplies the X, Y and index column names, the spatial info, the envelope and the default
     * view used by every rewrite below.
     */
    private final XYInfo m_xyInfo;
    /**
     * Holds the XY metadata and the listener registrations; the envelope rewrite casts its
     * metadata to XYTableMetadata, so it must keep that type.
     */
    private final DataSourceTableSupport m_delegate;
    /**
     * Stays null until the first insert, update or delete calls initTableEditor.
     */
    private JDBCTableEditor m_tableEditor;

    /**
     * Package-private, so views are only built from within this package; the base table's metadata
     * must be available here because the XY attribute definitions are derived from it.
     */
    XYTable(IDataSourceTable table, XYInfo xyInfo) {
        m_table = table;
        m_xyInfo = xyInfo;
        final AttributeDefinitionCollection xyAttributeDefinitionCollection =
                XYUtil.create(xyInfo, table.getMetadata().getAttributeDefinitions());
        final XYTableMetadata tableMetadata = new XYTableMetadata(
                table.getMetadata(),
                xyAttributeDefinitionCollection,
                xyInfo.getEnvelope(),
                xyInfo.getDefaultView()
        );

        // Only the metadata differs from the base table; the data source and table definition are
        // passed through unchanged.
        m_delegate = new DataSourceTableSupport(
                table.getDataSource(),
                table.getDefinition(),
                tableMetadata,
                LOG.getBaseLogger());
    }

    public IDataSourceTable getBaseTable() {
        return m_table;
    }

    public void close() {
        // The support object is released for this view before the base table itself is closed.
        m_delegate.close(this);
        m_table.close();
    }

    public boolean isClosed() {
        // Closed state follows the base table, so closing the base directly also makes this view
        // report closed.
        return m_table.isClosed();
    }

    public boolean isTransient() {
        return true;
    }

    public void add(IFeature feature) {
        // The key returned by insert is discarded.
        insert(feature);

    }

    public void addAll(IFeatureCollection featureCollection) {
        // Uses the default commit interval of 50 through insert(IFeatureCollection).
        insert(featureCollection);
    }

    public void clear() {
        throw new UnsupportedOperationException();

    }

    public IDataSource getDataSource() {
        return m_table.getDataSource();
    }

    public ITableDefinition getDefinition() {
        return m_delegate.getTableDefinition();
    }

    public ITableMetadata getMetadata() {
        return m_delegate.getTableMetadata();
    }

    public boolean isReadOnly() {
        return m_table.isReadOnly();
    }

    public IFeatureIterator iterator() {
        // Goes through the same rewrite and cursor wrapping as any other search, with no cursor
        // properties.
        return search(FilterSearch.searchALL(), null);
    }

    public void remove(IFeature feature) {
        // Deletes the single row whose primary key matches the feature's key.
        delete(new PrimaryKeyDelete(Collections.singletonList(feature.getKey()), null));
    }

    public void removeAll(IFeatureCollection featureCollection) {
        // Keys are collected first so that all features are removed by one delete; the iterator is
        // disposed even when a missing key aborts the loop.
        IFeatureIterator it = featureCollection.iterator();
        List<IKey> primaryKeys = new ArrayList<IKey>();

        try {
            while (it.hasNext()) {
                IFeature feature = it.next();
                IKey key = feature.getKey();
                if (key == null) {
                    // A feature without a key aborts the whole removal before anything is deleted.
                    throw new JDBCDataProviderRuntimeException("Missing Primary Key in a Feature");
                }
                primaryKeys.add(key);
            }
        } finally {
            it.dispose();
        }

        // An empty collection issues no delete and so never creates the table editor.
        if (primaryKeys.isEmpty()) return;


        delete(new PrimaryKeyDelete(primaryKeys, null));


    }

    @Override
    public ICursor search(ISearch search) {

        return search(search, null);
    }


    /**
     * The geometry's output name is read from the original select list before the rewrite, because
     * the rewritten list no longer contains "Obj". Any search that is neither a FilterSearch nor
     * an AggregatingSearch is rejected.
     */
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {

        boolean hasMBROrCentroid = false;
        AggregatingSearch aggregatingSearch = null;
        String fakeAttribute;
        if (search instanceof FilterSearch) {
            FilterSearch filterSearch = (FilterSearch) search;
            fakeAttribute = getPseudoGeometryColumnName(filterSearch.getSelectList());
            search = replaceFakeAttributes(filterSearch);
        } else if (search instanceof AggregatingSearch) {
            aggregatingSearch = (AggregatingSearch) search;
            AggregatingSelectList aggregatingSelectList = aggregatingSearch.getSelectList();
            fakeAttribute = getPseudoGeometryColumnName(aggregatingSelectList);
            // Checked on the original search, since after replaceMBRWithMinMax the list holds only
            // MIN and MAX operations.
            hasMBROrCentroid = JdbcDataAccessUtilities.hasMBROrCentroid(aggregatingSearch);
            if (hasMBROrCentroid) {
                aggregatingSelectList = replaceMBRWithMinMax(aggregatingSelectList);
            }
            // Only the select list and filter change; ordering, limit, offset and scale are copied
            // unchanged.
            search = new AggregatingSearch(
                    aggregatingSelectList,
                    replaceFakeAttributes(aggregatingSearch.getFilter()),
                    aggregatingSearch.getOrderByAttributeName(),
                    aggregatingSearch.getOrderByDirection(),
                    aggregatingSearch.getLimit(),
                    aggregatingSearch.getOffset(),
                    aggregatingSearch.getScale());
        } else {
            throw new UnsupportedOperationException();
        }

        // The base cursor returns plain X and Y columns; XYCursor is given the XY info and the
        // name under which the geometry was requested.
        ICursor cursor = m_table.search(search, cursorProperties);
        cursor = new XYCursor(cursor, m_xyInfo, fakeAttribute);
        if (hasMBROrCentroid) {
            // MbrCursor receives the original, unrewritten aggregating search together with this
            // view's XY attribute definitions.
            cursor = new MbrCursor(cursor, aggregatingSearch, getMetadata().getAttributeDefinitions());
            return new FailFastCursor(this, cursor);
        } else {
            return new FailFastCursor(this, cursor);
        }

    }

    /**
     * Example: [COUNT(id), MBR(Obj), MBR_CENTROID(Obj)] becomes [COUNT(id), MIN(X), MIN(Y),
     * MAX(X), MAX(Y)]. The four columns are inserted once, at the position of the first MBR or
     * centroid entry, whatever attribute those entries name.
     */
    private AggregatingSelectList replaceMBRWithMinMax(AggregatingSelectList aggregatingSelectList) {
        AggregatingSelectList newAggregatingSelectList = new AggregatingSelectList();
        boolean isMBRConverted = false;
        for (AggregatingQueryAttribute queryAttribute : aggregatingSelectList) {
            AggregatingOperation operation = queryAttribute.getAggregatingOperation();
            if (AggregatingOperation.MBR == operation || AggregatingOperation.MBR_CENTROID == operation) {
                if (!isMBRConverted) {
                    final String xColumn = m_xyInfo.getXColumn();
                    final String yColumn = m_xyInfo.getYColumn();
                    // The order MIN X, MIN Y, MAX X, MAX Y is fixed and is the same for plain MBR
                    // and for centroid requests.
                    newAggregatingSelectList.add(xColumn, AggregatingOperation.MIN);
                    newAggregatingSelectList.add(yColumn, AggregatingOperation.MIN);
                    newAggregatingSelectList.add(xColumn, AggregatingOperation.MAX);
                    newAggregatingSelectList.add(yColumn, AggregatingOperation.MAX);
                    isMBRConverted = true;
                }
            } else {
                newAggregatingSelectList.add(queryAttribute);
            }
        }
        return newAggregatingSelectList;
    }

    /**
     * Matches "Obj" case-insensitively and takes the first match. It returns that attribute's
     * alias, or else its name as written (for example "OBJ"). It falls back to "Obj" when no
     * attribute matches, such as an aggregation over other columns only.
     */
    private String getPseudoGeometryColumnName(Iterable<? extends QueryAttribute> attributes) {
        for (QueryAttribute queryAttribute : attributes) {
            if (queryAttribute.getAttributeName().equalsIgnoreCase("Obj")) {
                return queryAttribute.getAlias() == null ? queryAttribute.getAttributeName() : queryAttribute.getAlias();
            }
        }
        return "Obj";
    }

    private FilterSearch replaceFakeAttributes(FilterSearch filterSearch) {
        // Rebuilds the search with the rewritten select list and filter, keeping the order-by,
        // direction, limit and offset.
        return new FilterSearch(
                replaceFakeAttributes(filterSearch.getSelectList()),
                replaceFakeAttributes(filterSearch.getFilter()),
                filterSearch.getOrderBy(),
                filterSearch.getOrderByDirection(),
                filterSearch.getLimit(),
                filterSearch.getOffset());
    }

    /**
     * Recurses through logical filters of any depth and keeps their operator. Attribute, between
     * and other filter types are returned unchanged, even when they name "Obj", and a null filter
     * comes back as null.
     */
    private IFilter replaceFakeAttributes(IFilter filter) {
        if (filter instanceof LogicalFilter) {
            LogicalFilter logicalFilter = (LogicalFilter) filter;
            final List<IFilter> filterList = logicalFilter.getOperands();
            final List<IFilter> newFilterList = new ArrayList<IFilter>();
            for (IFilter childFilter : filterList) {
                newFilterList.add(replaceFakeAttributes(childFilter));
            }
            return new LogicalFilter(logicalFilter.getLogicalOperator(), newFilterList);
        } else if (filter instanceof EnvelopeFilter) {
            return replaceFakeAttributes((EnvelopeFilter) filter);
        } else if (filter instanceof IsNullFilter) {
            return replaceFakeAttributes((IsNullFilter) filter);
        }
        return filter;
    }

    /**
     * An "Obj" null check becomes true when either coordinate is null; null checks on any other
     * attribute pass through unchanged.
     */
    private IFilter replaceFakeAttributes(IsNullFilter isNullFilter) {
        IFilter filter = isNullFilter;
        if (isNullFilter.getAttributeName().equalsIgnoreCase("Obj")) {
            IsNullFilter xfilter = new IsNullFilter(m_xyInfo.getXColumn());
            IsNullFilter yfilter = new IsNullFilter(m_xyInfo.getYColumn());
            filter = LogicalFilter.orFilter(xfilter, yfilter);
        }
        return filter;
    }

    /**
     * The envelope is first converted to the XY spatial info when the two differ, and the filter's
     * attribute name is not checked. Example: an envelope from (1,2) to (5,8) becomes X between 1
     * and 5 and Y between 2 and 8, with both ends included.
     */
    private IFilter replaceFakeAttributes(EnvelopeFilter envelopeFilter) {
        Envelope searchEnvelope = envelopeFilter.getSearchEnvelope();
        if (!searchEnvelope.getSpatialInfo().equals(m_xyInfo.getSpatialInfo())) {
            searchEnvelope = searchEnvelope.getCopy(m_xyInfo.getSpatialInfo());
        }

        // The index column is not used here
        if (m_xyInfo.getIndexColumn() != null) {

        }

        // Attribute comparison filters are preferred over BETWEEN; metadata supporting neither
        // makes any envelope search fail.
        XYTableMetadata xyTableMetadata = (XYTableMetadata) m_delegate.getTableMetadata();
        if (xyTableMetadata.isAttributeFilterSupported()) {
            AttributeFilter xMin = AttributeFilter.greaterThanOrEqualToFilter(m_xyInfo.getXColumn(), new AllType(searchEnvelope.getLLX()));
            AttributeFilter xMax = AttributeFilter.lessThanOrEqualToFilter(m_xyInfo.getXColumn(), new AllType(searchEnvelope.getURX()));
            LogicalFilter xFilter = LogicalFilter.andFilter(xMin, xMax);

            AttributeFilter yMin = AttributeFilter.greaterThanOrEqualToFilter(m_xyInfo.getYColumn(), new AllType(searchEnvelope.getLLY()));
            AttributeFilter yMax = AttributeFilter.lessThanOrEqualToFilter(m_xyInfo.getYColumn(), new AllType(searchEnvelope.getURY()));
            LogicalFilter yFilter = LogicalFilter.andFilter(yMin, yMax);
            return LogicalFilter.andFilter(xFilter, yFilter);
        } else if (xyTableMetadata.isBetweenSupported()) {
            IFilter xFilter = new BetweenFilter(m_xyInfo.getXColumn(), new AllType(searchEnvelope.getLLX()), new AllType(searchEnvelope.getURX()));
            IFilter yFilter = new BetweenFilter(m_xyInfo.getYColumn(), new AllType(searchEnvelope.getLLY()), new AllType(searchEnvelope.getURY()));
            return LogicalFilter.andFilter(xFilter, yFilter);
        } else {
            throw new UnsupportedOperationException();
        }
    }


    private SelectList replaceFakeAttributes(SelectList selectList) {

        // Each "Obj" entry is replaced in place by the X and Y columns, so an "Obj" listed twice
        // yields the coordinate pair twice.
        SelectList newSelectList = new SelectList();
        for (QueryAttribute queryAttribute : selectList) {
            if (queryAttribute.getAttributeName().equalsIgnoreCase("Obj")) {
                newSelectList.add(m_xyInfo.getXColumn());
                newSelectList.add(m_xyInfo.getYColumn());
            } else {
                newSelectList.add(queryAttribute);
            }
        }
        return newSelectList;
    }

    public void add(IDataSourceTableListener listener) {
        // Listeners are registered on the support object, not on the base table.
        m_delegate.add(listener);
    }

    public void remove(IDataSourceTableListener listener) {
        m_delegate.remove(listener);
    }

    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        // Legends are not available for this view.
        throw new UnsupportedOperationException();
    }

    public IKey insert(IFeature feature) {
        initTableEditor();
        // A single insert passes 50, the same value that insert(IFeatureCollection) uses as its
        // default commit interval.
        return m_tableEditor.insert(feature, 50);
    }


    public List<IKey> insert(IFeatureCollection featureCollection) {
        return insert(featureCollection, 50);
    }

    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
        initTableEditor();
        // The commit interval is forwarded to the editor as given, without range checks here.
        return m_tableEditor.insert(featureCollection, commitInterval);
    }

    public int update(IUpdate update) {
        initTableEditor();
        return m_tableEditor.update(update);
    }

    public int delete(IDelete delete) {
        initTableEditor();
        return m_tableEditor.delete(delete);
    }

    private void initTableEditor() {
        // The definition type is checked on every call, before the lazy creation, so a view over a
        // non-named table rejects each edit.
        if (!(m_table.getDefinition() instanceof JDBCNamedTableDefinition)) {
            throw new UnsupportedOperationException();
        }
        // Double-checked creation on this instance, so concurrent first edits build only one
        // editor.
        if (m_tableEditor == null) {
            synchronized (this) {
                if (m_tableEditor == null) {
                    ITableDefinition tableDef = m_table.getDefinition();
                    DataSourceEntityDescription entityDesc = ((JDBCNamedTableDefinition) tableDef).getEntityDescription();
                    // The editor is handed this view rather than the base table, together with the
                    // X and Y column names.
                    m_tableEditor = new JDBCTableEditor(this, entityDesc, m_xyInfo.getXColumn(), m_xyInfo.getYColumn());
                }
            }
        }
    }


}
