/*
 * Exposes a read-only table over several child TAB tables whose names are listed as rows of a
 * seamless index TAB. search picks a route by filter type. With no filter, an envelope filter or
 * an attribute filter, it reads child table names from the index. A key filter is split from
 * "table:key" strings into one key set per table. Nearest and distance-to-edge filters are handed
 * to SeamlessDistanceOrderCursor. The chosen names and per-table searches go into two matching
 * lists that feed SeamlessCursor, wrapped in SeamlessPrimaryKeyCursor, or an EmptyCursor when no
 * table qualifies. Change detection watches the index, its .map file and the child files, but only
 * volatile definitions consult it.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilter;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.UnsupportedSearchException;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.EmptyCursor;
import com.zalberio.midev.util.MappedCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seamless TAB table.  A seamless table is the result of concatenating N physical TAB tables.
 * Seamless tables pick up the schema of the first table, and assume all subsequent have the same schema.
 * 
 * The seamless table itself is a TAB file whose records name the physical tables; its third field
 * holds the name of a physical TAB file and its "Obj" field holds the region covered by that table.
 */
final class SeamlessTable implements IDataSourceTable, ICacheable {
    private static final Logger LOG = LoggerFactory.getLogger(SeamlessTable.class);

    /**
     * Distance column the nearest route adds when the caller names none; it gets a random suffix
     * if the caller's select list already contains this exact name.
     */
    private static final String DEFAULT_DISTANCE_COLUMN_NAME = "PB_DLG_DIST_COL";

    /**
     * Holds the data source, definition, metadata, listeners and closed state; the accessors,
     * close and the listener methods all delegate to it.
     */
    private final DataSourceTableSupport m_dataSourceTableSupport;

    /**
     * Records the files whose change makes this table stale; only isModified reads it.
     */
    private final IsModifiedFileHelper m_isModifiedFileHelper;

    /**
     * The child file list comes from the handler and is used here only to register each file for
     * change detection, together with the index .tab and its .map.
     */
    SeamlessTable(final NativeTableDefinition tableDefinition, final ITableMetadata metadata, final NativeDataSource dataSource, final List<File> childTableList) {
        m_dataSourceTableSupport = new DataSourceTableSupport(dataSource, tableDefinition, metadata, LOG);
        m_isModifiedFileHelper = new IsModifiedFileHelper();
        m_isModifiedFileHelper.register(tableDefinition.getFile());
        // The .map companion is watched too, so a change to the index's region objects is detected
        // as well as a change to its rows.
        m_isModifiedFileHelper.register(IOUtilities.replaceExtension(tableDefinition.getFile(), ".map"));

        for (final File file : childTableList) {
            m_isModifiedFileHelper.register(file);
        }
    }

    @Override
    public ITableDefinition getDefinition() {
        return m_dataSourceTableSupport.getTableDefinition();
    }

    @Override
    public IDataSource getDataSource() {
        return m_dataSourceTableSupport.getDataSource();
    }

    @Override
    public ITableMetadata getMetadata() {
        return m_dataSourceTableSupport.getTableMetadata();
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public IFeatureIterator iterator() {
        // Iteration runs through the same search dispatch as any other query, using
        // FilterSearch.searchALL().
        return search(FilterSearch.searchALL());
    }

    @Override
    public void add(final IFeature feature) {
        // add and addAll forward to insert, which throws UnsupportedOperationException, so both
        // fail the same way.
        insert(feature);
    }

    @Override
    public void addAll(final IFeatureCollection features) {
        insert(features);
    }

    @Override
    public void remove(final IFeature feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAll(final IFeatureCollection features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ICursor search(final ISearch search) {
        // Passes null cursor properties to the full overload.
        return search(search, null);
    }

    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties) {
        // Only FilterSearch is accepted; any other ISearch raises UnsupportedSearchException
        // naming its class.
        if (!(search instanceof FilterSearch)) {
            throw new UnsupportedSearchException(search.getClass().toString());
        }

        final NativeTableDefinition tableDefinition = (NativeTableDefinition) getDefinition();
        final FilterSearch filterSearch = (FilterSearch) search;

        final IFilter filter = filterSearch.getFilter();

        // Treat native seamlessDataSource.sea as a TAB
        List<String> tableNames = new ArrayList<>();
        // tableNames and tableSearches are filled in step: entry i of each names a child table and
        // the search to run on it, and SeamlessCursor receives both lists together.
        List<ISearch> tableSearches = new ArrayList<>();
        // With no filter or an envelope filter, the index itself is opened as a plain TAB, so
        // child tables can be chosen by the region stored with each index row.
        if ((filter == null) || (filter instanceof EnvelopeFilter)) {
            // Create a filter that just use envelope only.
            final TABFile fileTAB = NativeFileReaderFactory.getTABFile(new File(tableDefinition.getDirectory(), tableDefinition.getTableName() + ".tab"));
            final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable((NativeDataSource) getDataSource(), tableDefinition, fileTAB);

            // The caller's envelope is re-aimed at the index's Obj column, so only rows whose
            // region meets it are returned; with no filter, null leaves the index search
            // unfiltered.
            final EnvelopeFilter simpleEnvelopeFilter = (filter == null) ? null : new EnvelopeFilter("Obj", ((EnvelopeFilter) filter).getSearchEnvelope());
            // Only the index column at position 2, the child table name, is selected, which is why
            // getString(0) reads it below.
            final FilterSearch seamlessAsSimpleSearch = new FilterSearch(new String[] { seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName() }, simpleEnvelopeFilter, null);
            final ICursor cursor = seamlessAsSimpleTable.search(seamlessAsSimpleSearch, cursorProperties);
            try {
                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    final String tableName = feature.getString(0);
                    tableNames.add(tableName);
                    // Each chosen child gets the caller's search unchanged, so the envelope is
                    // applied again inside the child.
                    tableSearches.add(search);
                }
            } finally {
                // The index cursor and the temporary index table are released even when reading a
                // row throws.
                cursor.dispose();
                seamlessAsSimpleTable.close();
            }
        } else if (filter instanceof NearestFilter) {
            // Nearest searches skip the index listing; SeamlessDistanceOrderCursor orders
            // candidates by distance across the children and is returned directly.
            final NearestFilter nearestFilter = (NearestFilter) filter;
            String delegateDistanceColumn = DEFAULT_DISTANCE_COLUMN_NAME;

            NearestFilter delegateFilter = nearestFilter;
            ISearch delegateSearch = search;
            // When the caller names no distance column, a delegate filter and search are built
            // with one so distances travel in a named column, which is removed again before
            // returning.
            if (nearestFilter.getDistanceColumnName() == null) {
                if (((FilterSearch) search).getSelectList().contains(DEFAULT_DISTANCE_COLUMN_NAME)) {
                    // Avoids clashing with a caller column of the same name, e.g. PB_DLG_DIST_COL
                    // becomes PB_DLG_DIST_COL_ followed by a random UUID.
                    delegateDistanceColumn = DEFAULT_DISTANCE_COLUMN_NAME + '_' + UUID.randomUUID().toString();
                }

                delegateFilter = NearestFilter.newBuilder(nearestFilter).distanceColumn(delegateDistanceColumn).build();
                // The rebuilt search keeps the select list, order, direction, limit and offset;
                // only the filter differs.
                delegateSearch = new FilterSearch(
                        ((FilterSearch) search).getSelectList(),
                        delegateFilter,
                        ((FilterSearch) search).getOrderBy(),
                        ((FilterSearch) search).getOrderByDirection(),
                        ((FilterSearch) search).getLimit(),
                        ((FilterSearch) search).getOffset());
            }

            // Apply maximum distance and unit
            Length maxDistance = delegateFilter.getDistance();
            // For ENVELOPES_INTERSECT and ENTIRELY_BEYOND, the filter's distance is not passed on
            // as a limit; positive infinity in metres is used instead.
            if (nearestFilter.getDistanceFilterType() == DistanceFilterType.ENVELOPES_INTERSECT
                    || nearestFilter.getDistanceFilterType() == DistanceFilterType.ENTIRELY_BEYOND) {
                maxDistance = new Length(Double.POSITIVE_INFINITY, LinearUnit.METER);
            }

            // Perform distance order cursor.
            ICursor distanceCursor = new SeamlessDistanceOrderCursor(
                    tableDefinition,
                    delegateSearch,
                    delegateFilter.getSearchGeometry(),
                    maxDistance,
                    delegateFilter.getNumberOfCandidates(),
                    new SeamlessNearestDistanceResolver(delegateFilter),
                    new SeamlessNearestSorter(delegateFilter));

            // Only a generated distance column is stripped: MappedCursor with
            // RemoveAttributeDefinitionFilter hides it, so the caller sees just its own columns.
            if (nearestFilter.getDistanceColumnName() == null) {
                // filter out the distance column if distance column name is not set.
                final RemoveAttributeDefinitionFilter attributeFilter = new RemoveAttributeDefinitionFilter(
                        Collections.singleton(delegateDistanceColumn),
                        distanceCursor.getAttributeDefinitions());
                distanceCursor = new MappedCursor(distanceCursor, attributeFilter);
            }
            return distanceCursor;
        } else if (filter instanceof AttributeFilter) {
            // Search every child table listed in the seamless table.
            final TABFile fileTAB = NativeFileReaderFactory.getTABFile(new File(tableDefinition.getDirectory(), tableDefinition.getTableName() + ".tab"));
            // Attribute filters have no spatial part, so the index is read with no filter, listing
            // every child, and each child gets the caller's full search.
            final IDataSourceTable seamlessAsSimpleTable = NativeTableHandler.openSimpleTable((NativeDataSource) getDataSource(), tableDefinition, fileTAB);

            final FilterSearch seamlessAsSimpleSearch = new FilterSearch(new String[]{ seamlessAsSimpleTable.getMetadata().getAttributeDefinitions().get(2).getName() }, null, null);
            final ICursor cursor = seamlessAsSimpleTable.search(seamlessAsSimpleSearch, cursorProperties);
            try {
                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    final String tableName = feature.getString(0);
                    tableNames.add(tableName);
                    tableSearches.add(search);
                }
            } finally {
                cursor.dispose();
                seamlessAsSimpleTable.close();
            }
        } else if (filter instanceof KeyFilter) {
            // Key strings have the form "table:key" and are grouped by table so each child is
            // searched once; e.g. {"a:1", "a:5", "b:2"} gives a → {1, 5} and b → {2}. Duplicate
            // keys collapse in the set, and a string with no colon makes split[1] throw
            // ArrayIndexOutOfBoundsException.
            final KeyFilter keyFilter = (KeyFilter) filter;
            final Set<String> keysAsStrings = keyFilter.getKeyList();
            final Map<String, Set<String>> tables = new HashMap<>();
            for (final String keyAsString : keysAsStrings) {
                final String split[] = keyAsString.split(":");
                String tableName = split[0];
                Set<String> keys = tables.get(tableName);
                if (keys == null) {
                    keys = new HashSet<>();
                    tables.put(tableName, keys);
                }
                keys.add(split[1]);
            }

            // Tables come out in HashMap order, not in the order the keys were given.
            for (final Map.Entry<String, Set<String>> stringSetEntry : tables.entrySet()) {
                final String tableName = stringSetEntry.getKey();
                final Set<String> keys = stringSetEntry.getValue();
                IFilter tableKeyFilter = new KeyFilter(keys);

                // Per-table searches keep the caller's select list but pass null for the third
                // argument, so no ordering is carried over.
                FilterSearch tableSearch = new FilterSearch(filterSearch.getSelectList(), tableKeyFilter, null);
                tableNames.add(tableName);
                tableSearches.add(tableSearch);
            }
        } else if (filter instanceof DistanceToEdgeFilter) {
            // Distance-to-edge goes to the distance-order cursor with its own resolver and sorter
            // and returns directly; no distance column is added or removed on this route.
            final DistanceToEdgeFilter dteFilter = (DistanceToEdgeFilter) filter;

            return new SeamlessDistanceOrderCursor(
                    tableDefinition,
                    search,
                    dteFilter.getSearchGeometry(),
                    dteFilter.getMaxDistance(),
                    dteFilter.getMaxCandidates(),
                    new SeamlessDTEDistanceResolver(dteFilter),
                    new SeamlessDTESorter(dteFilter));

        } else {
            // The filter cannot be null here because the first branch already took null.
            throw new UnsupportedOperationException("Unsupported IFilter: " + filter.getClass());
        }

        // The result schema is the seamless metadata's attributes narrowed to the caller's select
        // list; it is also used for the empty result.
        List<IAttributeDefinition> attributeDefinitions = NativeDataProvider.filterAttributes(filterSearch.getSelectList(), getMetadata().getAttributeDefinitions(), true);
        final AttributeDefinitionCollection newAttributeDefinitions = new AttributeDefinitionCollection(attributeDefinitions);

        // For example, an envelope that meets no child region leaves both lists empty, and the
        // caller still gets a cursor with the expected columns.
        if (tableNames.isEmpty()) {
            return new EmptyCursor(newAttributeDefinitions);
        }

        final SeamlessCursor seamlessCursor = new SeamlessCursor(tableNames, tableSearches, tableDefinition, newAttributeDefinitions, cursorProperties);
        // SeamlessCursor walks the children in list order, and the outer cursor wraps it, with
        // null as its second argument.
        return new SeamlessPrimaryKeyCursor(seamlessCursor, null);
    }

    @Override
    public void close() {
        // Passes this so the support object can act on behalf of this table on close.
        m_dataSourceTableSupport.close(this);
    }

    @Override
    public boolean isClosed() {
        return m_dataSourceTableSupport.isClosed();
    }

    @Override
    public void add(final IDataSourceTableListener listener) {
        m_dataSourceTableSupport.add(listener);
    }

    @Override
    public void remove(final IDataSourceTableListener listener) {
        m_dataSourceTableSupport.remove(listener);
    }

    @Override
    public LegendMetadata getLegendMetadata(final String descriptionColumn, final Envelope view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKey insert(final IFeature feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isModified() {
        // Non-volatile tables report unmodified without touching the files; only volatile ones ask
        // the helper about the registered .tab, .map and child files.
        if (((NativeTableDefinition) getDefinition()).isVolatile() == false) {
            return false;
        }

        return m_isModifiedFileHelper.isModified();
    }

}
