package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorUtilities;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.CursorSupport;
import com.zalberio.midev.util.MbrDistanceOp;
import com.zalberio.midev.util.nearest.ICandidateProcessor;
import com.zalberio.midev.util.nearest.INearestNode;
import com.zalberio.midev.util.nearest.SearchNearest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * This class provides an implementation of a distance ordered cursor on seamless tables.
 */
public final class SeamlessDistanceOrderCursor implements ICursor {
    private final NativeTableDefinition m_tableDefinition;
    private final IDistanceResolver m_distanceResolver;
    private final ISearch m_search;
    private final MbrDistanceOp m_mbrDistanceOp;
    private final SearchNearest<ISeamlessNode> m_seamlessSearch;
    private final CursorSupport m_cursorSupport;
    private final List<ICursor> m_registeredCursors = new ArrayList<ICursor>();
    private final Comparator<IFeature> m_sorter;
    private AttributeDefinitionCollection m_attributes;
    private IFeature m_nextFeature;
    private IDataSourceTable m_baseTable;

    /**
     * Constructs a distance ordered cursor on a seamless table.
     *
     * @param tableDefinition  The table definition.
     * @param search The search associated with the table.
     * @param searchGeometry The search geometry.
     * @param maxDistance  The maximum distance to search for.
     * @param maxCandidates The maximum number of candidates.
     * @param distanceResolver Resolves the distance between a spatial object and a search object.
     * @param sorter The sorter.
     */
    public SeamlessDistanceOrderCursor(NativeTableDefinition tableDefinition, ISearch search,
            IFeatureGeometry searchGeometry, Length maxDistance, int maxCandidates, IDistanceResolver distanceResolver,
            Comparator<IFeature> sorter) {
        //assign the fields
        m_tableDefinition = tableDefinition;
        m_search = search;
        // The search geometry's envelope is captured once here; every child table node measures
        // its bounds against this same envelope.
        m_mbrDistanceOp = new MbrDistanceOp(searchGeometry.getEnvelope());
        m_distanceResolver = distanceResolver;
        m_sorter = sorter;
        m_cursorSupport = new CursorSupport(this);

        //build the root node using a nearest filter on the base table (to find the base table features nearest to the search's geometry)
        final ISeamlessNode rootNode = buildSeamlessRootNode(searchGeometry);

        //construct the priority queue-based processor and back that with the search logic
        final SearchNearest.Builder<ISeamlessNode> builder = SearchNearest.newBuilder(rootNode,
                new SeamlessNodeProcessor()).withMaximumCandidates(maxCandidates);
        // A null maximum distance leaves the search unbounded; otherwise the limit is converted to
        // meters, the unit all proxy distances use.
        if (maxDistance != null) {
            final double maxDistanceM = maxDistance.getValue(LinearUnit.METER);
            builder.withMaximumProxyDistance(maxDistanceM);
        }
        m_seamlessSearch = builder.build();

        //fetch the next feature
        fetchNextFeature();

        //if we didn't get any attributes from the fetch, then perform some arbitrary search to get the schema
        if (m_attributes == null) {
            // Reached when the nearest search yields nothing, so callers still get a schema from
            // an empty cursor; it stays null if the base table has no rows.
            setAttributesBasedOnArbitrarySearch();
        }
    }

    /**
     * Takes the schema from the first child table listed in the base table, ignoring the search
     * geometry.
     */
    private void setAttributesBasedOnArbitrarySearch() {
        //get the handle to the base table
        File fileTAB = new File(m_tableDefinition.getDirectory(),
                m_tableDefinition.getTableName() + ".tab");
        final TABFile baseTABFile = NativeFileReaderFactory.getTABFile(fileTAB);
        try (IDataSourceTable baseTable = NativeTableHandler.openSimpleTable(
                new NativeDataSource(new NativeDataSourceDefinition()), m_tableDefinition, baseTABFile)) {
            // Column 2 of the base table holds the child table name and column 0 its bounds, so
            // getString(0) below reads the child table name.
            final String[] searchColumns = new String[] {
                baseTable.getMetadata().getAttributeDefinitions().get(2).getName(),
                baseTable.getMetadata().getAttributeDefinitions().get(0).getName() };
            final ISearch newSearch = new FilterSearch(searchColumns, null, null);

            //search the base table with no filter
            final ICursor baseCursor = baseTable.search(newSearch);
            try {
                //take the schema from the first child table listed in the base table
                if (baseCursor.hasNext()) {
                    final IFeature baseFeature = baseCursor.next();
                    m_attributes = searchChildTable(baseFeature.getString(0)).getAttributeDefinitions();
                }
            } finally {
                baseCursor.dispose();
            }
        }
    }

    /**
     * Every node the nearest search returns is a child table node carrying a feature, so the cast
     * holds; a null node marks the end of the results.
     */
    private void fetchNextFeature() {
        final ISeamlessNode nextNode = m_seamlessSearch.next();
        if (nextNode != null) {
            final ChildTableNode childTableNode = (ChildTableNode)nextNode;
            m_nextFeature = SeamlessUtil.buildFeatureWithSeamlessKey(childTableNode.getFeature(),
                    childTableNode.getTableName());
        } else {
            m_nextFeature = null;
        }
    }

    /**
     * The base table is searched nearest-first against the search geometry with no candidate
     * limit, so child tables come out in order of distance and the overall limit is left to
     * SearchNearest.
     */
    private ISeamlessNode buildSeamlessRootNode(IFeatureGeometry searchGeometry) {
        //get the handle to the base table
        File fileTAB = new File(m_tableDefinition.getDirectory(),
                m_tableDefinition.getTableName() + ".tab");
        final TABFile baseTABFile = NativeFileReaderFactory.getTABFile(fileTAB);
        final IDataSourceTable baseTable = NativeTableHandler.openSimpleTable(
                new NativeDataSource(new NativeDataSourceDefinition()), m_tableDefinition, baseTABFile);
        m_baseTable = baseTable;

        //get column names
        String[] searchColumns = new String[] { baseTable.getMetadata().getAttributeDefinitions().get(2).getName(),
                baseTable.getMetadata().getAttributeDefinitions().get(0).getName() };
        //build the base table search
        NearestFilter filter = NearestFilter.newBuilder("Obj", searchGeometry).maxCandidates(
                Integer.MAX_VALUE).build();
        final ISearch baseSearch = new FilterSearch(searchColumns, filter, null);

        //search the base table
        final ICursor baseCursor = baseTable.search(baseSearch, null);
        // The base cursor stays open for the life of this cursor and is closed by dispose.
        m_registeredCursors.add(baseCursor);

        //return the base table node
        return new BaseTableNode(baseCursor);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributes;
    }

    @Override
    public boolean isScrollable() {
        m_cursorSupport.assertNotDisposed();
        //this class doesn't support scrolling
        return false;
    }

    @Override
    public boolean hasPrevious() {
        m_cursorSupport.assertNotDisposed();
        //this class does not support scrolling
        return false;
    }

    @Override
    public IFeature previous() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isRewindable() {
        m_cursorSupport.assertNotDisposed();
        //this class doesn't support rewinding
        return false;
    }

    @Override
    public void rewind() {
        m_cursorSupport.assertNotDisposed();
        //this class doesn't support rewinding
        throw new UnsupportedOperationException();
    }

    @Override
    public IFeature next() {
        m_cursorSupport.assertNotDisposed();
        // The feature is handed out before the next one is fetched, so next returns null once
        // hasNext is false.
        IFeature nextFeature = m_nextFeature;
        fetchNextFeature();
        return nextFeature;
    }

    @Override
    public void dispose() {
        //close all open cursors
        for (ICursor open : m_registeredCursors) {
            CursorUtilities.disposeQuietly(open);
        }
        //close the base table
        if (m_baseTable != null) {
            m_baseTable.close();
            m_baseTable = null;
        }
        //set the cursor disposed flag
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed() {
        return m_cursorSupport.isDisposed();
    }

    @Override
    public boolean isTransient() {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasNext() {
        m_cursorSupport.assertNotDisposed();
        return m_nextFeature != null;
    }

    @Override
    public void remove() {
        m_cursorSupport.assertNotDisposed();
        throw new UnsupportedOperationException();
    }

    private interface ISeamlessNode extends INearestNode {
    }

    /**
     * Yields child table nodes one at a time, in the order the nearest-ordered base cursor returns
     * them.
     */
    private class BaseTableNode implements ISeamlessNode {
        private final ICursor m_baseTableCursor;
        private ISeamlessNode m_nextChildTableNode;

        public BaseTableNode(ICursor baseTableCursor) {
            m_baseTableCursor = baseTableCursor;
            fetchNextChildTableNode();
        }

        /**
         * Reports the distance of the next pending child table; with none pending (a base table
         * with no rows) nothing is nearer than infinity.
         */
        @Override
        public double getProxyDistanceToBounds() {
            return m_nextChildTableNode != null ? m_nextChildTableNode.getProxyDistanceToBounds() : Double.POSITIVE_INFINITY;
        }

        private ISeamlessNode getNextChildTableNode() {
            ISeamlessNode nextChildTableNode = m_nextChildTableNode;
            fetchNextChildTableNode();
            return nextChildTableNode;
        }

        private void fetchNextChildTableNode() {
            //we still have more features in the base table cursor so fetch the next
            if (m_baseTableCursor.hasNext()) {
                IFeature baseTableFeature = m_baseTableCursor.next();
                String tableName = baseTableFeature.getString(0);
                IFeatureGeometry bounds = baseTableFeature.getFeatureGeometry(1);
                m_nextChildTableNode = new ChildTableNode(tableName, bounds);
            } else {
                m_nextChildTableNode = null;
            }
        }

        private boolean hasNext() {
            return m_nextChildTableNode != null;
        }
    }

    /**
     * Stands either for a whole child table, measured by its bounds, or for a single child feature
     * read from that table's cursor.
     */
    private class ChildTableNode implements ISeamlessNode {
        private String m_tableName;
        private double m_childTableProxyDistance;
        //cursor and feature are only set when the node is built from a child table cursor;
        //nodes built from the child table bounds leave both unset
        private ICursor m_cursor;
        private IFeature m_childFeature;
        /**
         * Negative infinity marks the distance as not yet computed, since no real distance takes
         * that value.
         */
        private double m_distanceToGeometry = Double.NEGATIVE_INFINITY;
        private double m_childFeatureProxyDistance;

        ChildTableNode(String tableName, IFeatureGeometry childTableBounds) {
            m_tableName = tableName;
            m_childTableProxyDistance = m_mbrDistanceOp.calculateAdjustedValueInMeters(childTableBounds.getEnvelope());
        }

        ChildTableNode(ICursor childCursor, String tableName) {
            m_childFeature = childCursor.next();
            m_cursor = childCursor;
            m_tableName = tableName;

            m_childFeatureProxyDistance = m_distanceResolver.getDistance(m_childFeature).getValue(LinearUnit.METER);
            // Each feature node overwrites the cursor's schema, so the last child table read
            // decides the reported attributes.
            m_attributes = childCursor.getAttributeDefinitions();
        }

        @Override
        public double getProxyDistanceToBounds() {
            //if the feature hasn't been fetched, use the childTableBounds
            if (m_childFeature == null) {
                return m_childTableProxyDistance;
                //if the feature has been fetched, use the feature's proxy distance
            } else {
                return m_childFeatureProxyDistance;
            }
        }

        /**
         * Computed lazily and cached, so the resolver runs at most once per node.
         */
        double getProxyDistanceToGeometry() {
            if (m_distanceToGeometry == Double.NEGATIVE_INFINITY) {
                m_distanceToGeometry = m_distanceResolver.getDistance(m_childFeature).getValue(LinearUnit.METER);
            }
            return m_distanceToGeometry;
        }

        public IFeature getFeature() {
            return m_childFeature;
        }

        public ICursor getCursor() {
            return m_cursor;
        }

        public String getTableName() {
            return m_tableName;
        }
    }

    /**
     * Expands nodes for the nearest search and keeps the feature nodes it has collected in a queue
     * ordered by the caller's sorter.
     */
    private class SeamlessNodeProcessor implements ICandidateProcessor<ISeamlessNode> {
        private final PriorityQueue<ChildTableNode> m_candidateQueue = new PriorityQueue<ChildTableNode>(11,
                new NodeSorter(m_sorter));

        public double getBestProxyDistance() {
            // Throws NoSuchElementException-free but fails with a NullPointerException when the
            // queue is empty, so callers must check isEmpty first.
            return m_candidateQueue.peek().getProxyDistanceToGeometry();
        }

        /**
         * @see com.zalberio.midev.util.nearest.ICandidateProcessor#processNode(com.zalberio.midev.util.nearest.INearestNode)
         */
        @Override
        public List<ISeamlessNode> processNode(ISeamlessNode node) {
            if (node instanceof ChildTableNode) {
                ChildTableNode childTableNode = (ChildTableNode)node;
                IFeature feature = childTableNode.getFeature();
                if (feature != null) {
                    // Only feature nodes become candidates; table-bounds nodes carry no feature
                    // and are only expanded.
                    m_candidateQueue.add(childTableNode);
                }
                ICursor childTableCursor = childTableNode.getCursor();
                if (childTableCursor == null) {
                    //search the child table with the filter
                    childTableCursor = searchChildTable(childTableNode.getTableName());
                }
                // Each expansion yields at most one further feature, so a child table is read one
                // feature at a time as the search asks for it.
                if (childTableCursor.hasNext()) {
                    //return a node for the next feature of the child table
                    return Collections.<ISeamlessNode>singletonList(new ChildTableNode(childTableCursor,
                            childTableNode.getTableName()));
                }
                //empty list
                return Collections.emptyList();
            }

            //base table node
            BaseTableNode baseTableNode = (BaseTableNode)node;

            List<ISeamlessNode> children = new ArrayList<ISeamlessNode>(2);
            // The next child table is emitted when there is one, and the base node re-enters the
            // search only while more child tables remain.
            if (baseTableNode.hasNext()) {
                children.add(baseTableNode.getNextChildTableNode());
            }
            if (baseTableNode.hasNext()) {
                children.add(baseTableNode);
            }
            return children;
        }

        /**
         * @see com.zalberio.midev.util.nearest.ICandidateProcessor#removeBestCandidate()
         */
        @Override
        public ChildTableNode removeBestCandidate() {
            return m_candidateQueue.remove();
        }

        public boolean isEmpty() {
            return m_candidateQueue.isEmpty();
        }
    }

    private ICursor searchChildTable(String childTableName) {
        File file = SeamlessUtil.getFile(m_tableDefinition.getDirectory(), childTableName);
        //open the data source table
        IDataSourceTable childTable = NativeDataProvider.getInstance().openTable(file,
                m_tableDefinition.isVolatile());
        // The child table is searched with the cursor's original search, and the cursor is
        // registered so dispose closes it.
        final ICursor childTableCursor = childTable.search(m_search);
        m_registeredCursors.add(childTableCursor);
        return childTableCursor;
    }

    private static class NodeSorter implements Comparator<ChildTableNode> {
        private final Comparator<IFeature> m_sorter;

        NodeSorter(Comparator<IFeature> sorter) {
            m_sorter = sorter;
        }

        @Override
        public int compare(ChildTableNode o1, ChildTableNode o2) {
            // Only feature nodes enter the queue, so both features are non-null when compared.
            return m_sorter.compare(o1.getFeature(), o2.getFeature());
        }
    }

}
