/*
 * Reads every feature from a base cursor while it is being constructed and computes, for each one,
 * its distance to the edge of the filter's search geometry, whether it lies within, and optionally
 * the point on its edge. Features that pass the maximum-distance rule are kept in a bounded
 * priority queue. Survivors are then wrapped with the select-list mapping plus overridden or
 * appended output columns and served from an in-memory FeatureIteratorCursor, to which every
 * ICursor method delegates. The base cursor is disposed before the constructor returns.
 */
package com.zalberio.midev.data.engine;

import com.google.common.collect.MinMaxPriorityQueue;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.CompositeAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.contains.ContainsOp;
import com.zalberio.midev.geometry.operations.distance.DistanceOp;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.FeatureIteratorCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * DistanceToEdge Filter cursor wraps a normal cursor and calculates all DistanceToEdgeFilter extra
 * attributes that are requested (Distance, Is Within, GEOMETRY column for table feature point)
 *
 * Provides paging through the Candidates list
 */
public final class DistanceToEdgeFilterCursor implements ICursor
{
    /**
     * Cap on candidates kept in the queue, applied both when no limit is given and to limit plus
     * offset; e.g. limit 20 with offset 90 gives 110, cut to 100.
     */
    private static final int MAX_CANDIDATES = 100;

    /**
     * Built once in the constructor over the already computed results; all public cursor methods
     * forward here.
     */
    private final ICursor m_finalCursor;
    private final FilterSearch m_search;
    /**
     * When true, features are expected to carry a precomputed distance in m_distanceColumnName,
     * which is read instead of running a containment test.
     */
    private final boolean m_isFromNearestCursor;
    private final MappedFeatureMetadata m_mappedFeatureMetadata;
    /**
     * Output columns absent from the select list, added in the order distance, is-within, table
     * point; buildFeature appends values in that same order, so the two must stay aligned.
     */
    private final List<IAttributeDefinition> m_extraAttributeDefinitions;
    private final String m_distanceColumnName;

    /**
     * Create a filter to "DistanceToEdge" calculations from a Normal (full) cursor
     *
     * @param baseCursor cursor to filter
     * @param search search that this cursor is fulfilling
     */
    public static DistanceToEdgeFilterCursor buildFromNormalCursor( final ICursor baseCursor,
                                                                    final FilterSearch search,
                                                                    final ITableMetadata metadata )
    {
        // Features are assumed to lack a precomputed distance, so containment and distance are
        // computed geometrically.
        return new DistanceToEdgeFilterCursor( baseCursor, search, metadata, false );
    }

    /**
     * Create a filter to "DistanceToEdge" calculations from a INearest cursor
     *
     * @param baseCursor cursor to filter
     * @param search search that this cursor is fulfilling
     */
    public static DistanceToEdgeFilterCursor buildFromNearestCursor(final ICursor baseCursor,
                                                                    final FilterSearch search,
                                                                    final ITableMetadata metadata)
    {
        // Features are expected to already hold the distance column, and a distance of exactly 0
        // is read as "within".
        return new DistanceToEdgeFilterCursor(baseCursor, search, metadata, true);
    }

    private DistanceToEdgeFilterCursor(final ICursor baseCursor,
                                       final FilterSearch search,
                                       final ITableMetadata metadata,
                                       boolean isFromNearestCursor)
    {
        m_search = search;
        m_isFromNearestCursor = isFromNearestCursor;

        // The cast assumes the search's filter is a DistanceToEdgeFilter; any other filter type
        // fails here with a ClassCastException.
        final DistanceToEdgeFilter filter = (DistanceToEdgeFilter) search.getFilter();
        m_distanceColumnName = filter.getOutputDistanceColumnName();
        m_extraAttributeDefinitions = new ArrayList<>(2);

        // Only output columns missing from the select list get extra definitions; buildFeature
        // overrides a column when the mapped metadata has it and appends it otherwise, so both
        // checks must agree.
        if( !search.getSelectList().contains(filter.getOutputDistanceColumnName()) )
        {
            m_extraAttributeDefinitions.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(filter.getOutputDistanceColumnName()));
        }
        if( !search.getSelectList().contains(filter.getOutputIsWithinColumnName()) )
        {
            m_extraAttributeDefinitions.add(AttributeDefinitionFactory.createBooleanAttributeDefinition(filter.getOutputIsWithinColumnName()));
        }
        final String tablePointColumnName = filter.getTablePointColumnName();
        if( tablePointColumnName != null && !search.getSelectList().contains(tablePointColumnName) )
        {
            // Typed with the search geometry's spatial info, the same info used for the Points
            // built in calculateDistanceAndTablePoint.
            m_extraAttributeDefinitions.add( AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(tablePointColumnName,
                                                                                                                 filter.getSearchGeometry().getSpatialInfo()));
        }
        final RenameAttributeDefinitionFilterDefinition renameFilter = AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilterDefinition(m_search.getSelectList());
        final ReorderAttributeDefinitionFilterDefinition reorderFilter = AttributeDefinitionFilterUtilities.createReorderAttributeDefinitionFilterDefinition(m_search.getSelectList());
        // Reorder is listed before rename and both are applied to the base cursor's definitions;
        // buildFeature maps every candidate through this metadata.
        m_mappedFeatureMetadata = new MappedFeatureMetadata( new CompositeAttributeDefinitionFilter(Arrays.asList(new IAttributeDefinitionFilterDefinition[]{reorderFilter, renameFilter}), baseCursor.getAttributeDefinitions()), metadata );
        // Must run after m_mappedFeatureMetadata and m_extraAttributeDefinitions are assigned,
        // because building result features reads both; it consumes and disposes baseCursor.
        final IFeatureCollection features = buildResultFeatureCollection(baseCursor);

        // The definitions come from the collection's metadata, which is the first built feature's
        // metadata or, with no results, buildExpectedFinalMetadata.
        m_finalCursor = new FeatureIteratorCursor( features.getMetadata().getAttributeDefinitions(), features.iterator() );
    }

    /**
     * Evaluate all candidates and filter them to produce the final (limited) set of result features.
     *
     * @param baseCursor cursor supplying the candidates; disposed once read
     */
    private IFeatureCollection buildResultFeatureCollection(final ICursor baseCursor)
    {
        final DistanceToEdgeFilter filter = (DistanceToEdgeFilter) m_search.getFilter();
        // The queue never holds more than this many elements; anything beyond it is evicted as it
        // arrives.
        final int maximumCandidates = determineMaxCandidates();

        // Features within the search geometry come first (largest distance to edge first),
        // followed by the others ordered by increasing distance
        final MinMaxPriorityQueue<Pair<IFeature, ExtraAttributeData>> queue =
                MinMaxPriorityQueue.orderedBy(( Pair<IFeature, ExtraAttributeData> o1, Pair<IFeature, ExtraAttributeData> o2 ) ->
                                              {
                                                  // Negating Boolean.compare puts within features
                                                  // before outside ones; among features within, a
                                                  // larger distance sorts first, and among those
                                                  // outside, a smaller one does. For example, within
                                                  // 5, within 2, outside 1 and outside 3 come out in
                                                  // exactly that order.
                                                  int compare = -Boolean.compare( o1.getRight().isWithin(), o2.getRight().isWithin() );

                                                  if( compare == 0 )
                                                  {
                                                      compare = Double.compare( o1.getRight().getDistance(), o2.getRight().getDistance() );

                                                      // Reached only when both flags are equal, so
                                                      // checking o1 alone tells whether both are within.
                                                      if( o1.getRight().isWithin() )
                                                      {
                                                          compare = -compare;
                                                      }
                                                  }
                                                  return compare;
                                              })
                                      .maximumSize( maximumCandidates )
                                      .expectedSize( maximumCandidates ).create();

        // The cast assumes the target column holds geometry; its coordinate system decides into
        // which system the search geometry is converted.
        final IGeometryAttributeDefinition attributeDefinition =
                (IGeometryAttributeDefinition) baseCursor.getAttributeDefinitions().get(filter.getTargetGeometryColumnName());

        final CoordSys coordSys = attributeDefinition.getSpatialInfo().getCoordSys();
        // The converted geometry is used only for containment tests; the distance operations
        // receive filter.getSearchGeometry() directly.
        final IFeatureGeometry searchGeometry = GeometryUtilities.convertIfNecessary( filter.getSearchGeometry(), coordSys );

        // Without a maximum, Double.MAX_VALUE lets every outside feature with a finite distance
        // pass the check below.
        final double maxDistance = filter.getMaxDistance() == null ? Double.MAX_VALUE : filter.getMaxDistance().getValue();

        while( baseCursor.hasNext() )
        {
            final IFeature feature = baseCursor.next();
            // Features with a null target geometry are skipped and never become candidates.
            if( feature.isNull( filter.getTargetGeometryColumnName() ) )
            {
                continue;
            }
            final ExtraAttributeData extraData = calcExtraData( feature, searchGeometry );
            // A null result means a maximum distance of zero and no containment; within features
            // bypass the maximum-distance check entirely.
            if( extraData != null && ( extraData.isWithin() || extraData.getDistance() <= maxDistance ) )
            {
                final MutablePair<IFeature, ExtraAttributeData> queueElement = MutablePair.of( feature, extraData );
                // Guava's bounded queue evicts its greatest element after adding, which may be the
                // new one, and offer returns false in that case.
                boolean addedToQueue = queue.offer( queueElement );

                // A transient feature is replaced by a copy so the queued entry does not hold the
                // instance the base cursor handed out; copying only after a successful offer skips
                // features that were immediately evicted.
                if( addedToQueue && feature.isTransient() )
                {
                    queueElement.setLeft( feature.getCopy() );
                }
            }
        }
        // The base cursor is fully consumed here, so disposing this cursor later touches only
        // m_finalCursor.
        baseCursor.dispose();

        FeatureCollection result = null;

        while( !queue.isEmpty() )
        {
            // poll removes the least element by the comparator, so results come out within-first,
            // then by increasing distance.
            final IFeature feature = buildFeature( queue.poll() );

            if( result == null )
            {
                // The collection takes its metadata from the first built feature, so it includes
                // any overrides and appended columns.
                result = new FeatureCollection( feature.getMetadata() );
            }
            result.add( feature );
        }
        if( result == null )
        {
            // With no candidates, metadata is rebuilt from the mapped definitions plus extras so
            // the empty cursor still reports the expected columns.
            result = new FeatureCollection( buildExpectedFinalMetadata() );
        }

        return result;
    }

    /**
     * Offset counts only when a limit is set. For example, limit 10 and offset 5 with a filter
     * maximum of 50 gives min(15, 50) = 15, while no limit gives min(100, filter maximum).
     */
    private int determineMaxCandidates()
    {
        final DistanceToEdgeFilter filter = (DistanceToEdgeFilter) m_search.getFilter();
        int maximumCandidates = MAX_CANDIDATES;
        // check the limit and add the offset to get the minimum number of candidates we need.
        if( m_search.getLimit() != null )
        {
            maximumCandidates = m_search.getLimit();
            if( m_search.getOffset() != null )
            {
                maximumCandidates = maximumCandidates + m_search.getOffset().intValue();
            }
            maximumCandidates = Math.min(maximumCandidates, MAX_CANDIDATES);
        }
        // The filter's own maximum always applies, even when it is below the limit plus offset.
        maximumCandidates = Math.min(maximumCandidates, filter.getMaxCandidates());

        return maximumCandidates;
    }

    private IFeatureMetadata buildExpectedFinalMetadata()
    {
        // ListUtils.union concatenates in order, giving mapped columns followed by extras, the
        // same layout AppendableFeature produces in buildFeature.
        final List<IAttributeDefinition> attributes = ListUtils.union( m_mappedFeatureMetadata.getAttributeDefinitions().toList(),
                                                                       m_extraAttributeDefinitions );
        return new FeatureMetadata( attributes );
    }

    private IFeature buildFeature(final Pair<IFeature, ExtraAttributeData> result)
    {
        // Applies the select-list reorder and rename to the queued base feature before output
        // values are added.
        IFeature feature = new MappedFeature(m_mappedFeatureMetadata, result.getLeft());
        final List<IAttributeValue> extraAttributeValues = new ArrayList<>(2);
        final Map<String, IAttributeValue> overrides = new HashMap<>(2);
        final DistanceToEdgeFilter filter = (DistanceToEdgeFilter) m_search.getFilter();

        // A column already in the mapped metadata has its value replaced; otherwise the value is
        // appended, and appends follow the same distance, is-within, table point order as
        // m_extraAttributeDefinitions.
        if( feature.getMetadata().getAttributeDefinitions().contains( filter.getOutputDistanceColumnName() ) )
        {
            overrides.put( filter.getOutputDistanceColumnName(),
                           new AllType(result.getRight().getDistance() ) );
        }
        else
        {
            extraAttributeValues.add( new AllType(result.getRight().getDistance() ) );
        }
        if( feature.getMetadata().getAttributeDefinitions().contains( filter.getOutputIsWithinColumnName() ) )
        {
            overrides.put( filter.getOutputIsWithinColumnName(),
                           new AllType(result.getRight().isWithin() ) );
        }
        else
        {
            extraAttributeValues.add( new AllType(result.getRight().isWithin() ) );
        }
        final String tablePointColumnName = filter.getTablePointColumnName();
        // The table point is produced only when the filter names a table point column;
        // ExtraAttributeData holds a point only on that path.
        if( tablePointColumnName != null )
        {
            if( feature.getMetadata().getAttributeDefinitions().contains( tablePointColumnName ) )
            {
                overrides.put( tablePointColumnName, new AllType(result.getRight().getTablePoint() ));
            }
            else
            {
                extraAttributeValues.add( new AllType(result.getRight().getTablePoint() ) );
            }
        }
        if( MapUtils.isNotEmpty( overrides ) )
        {
            // Overrides wrap the mapped feature before any appending, so the appended columns sit
            // after the overridden ones.
            feature = new OverrideFeature( feature, overrides );
        }

        if( CollectionUtils.isNotEmpty( extraAttributeValues ) )
        {
            // Assumes the number of appended values equals the size of
            // m_extraAttributeDefinitions, which holds when both were decided by the same column
            // checks.
            feature = new AppendableFeature( feature, m_extraAttributeDefinitions, extraAttributeValues );
        }
        return feature;
    }

    private ExtraAttributeData calcExtraData(final IFeature feature, final IFeatureGeometry searchGeometry)
    {
        final DistanceToEdgeFilter filter = (DistanceToEdgeFilter) m_search.getFilter();

        // A named table point column selects the path that also yields an edge point; otherwise
        // only distance and containment are produced.
        if( filter.getTablePointColumnName() != null )
        {
            return calculateDistanceAndTablePoint(filter, feature, searchGeometry);
        }
        else
        {
            return calculateDistance(filter, feature, searchGeometry);
        }
    }

    private ExtraAttributeData calculateDistanceAndTablePoint(final DistanceToEdgeFilter filter,
                                                              final IFeature feature,
                                                              final IFeatureGeometry searchGeometry)
    {
        boolean within;
        IPoint tableColumnPoint;
        DistanceOp.Result result;
        // Geometry is computed only for a normal cursor whose features lack the table point
        // column; otherwise the distance and table point are read from the feature itself.
        if( !m_isFromNearestCursor && !feature.getMetadata().getAttributeDefinitions().contains( filter.getTablePointColumnName() ) )
        {
            // Containment is tested against the search geometry converted into the target column's
            // coordinate system.
            within = ContainsOp.contains(feature.getFeatureGeometry(filter.getTargetGeometryColumnName()), searchGeometry);
            // with a maximum distance of zero only features containing the search geometry are candidates
            if( filter.getMaxDistance() != null && filter.getMaxDistance().getValue() == 0 && !within )
            {
                return null;
            }

            if( within )
            {
                // Within features use the inside variant; the right element of the result's point
                // pair becomes the table point.
                result = DistanceOp.distanceToEdgePointInside(filter.getSearchGeometry(),
                                                              feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                              ComputationType.SPHERICAL);
            }
            else
            {
                result = DistanceOp.distanceToEdgePoint(filter.getSearchGeometry(),
                                                        feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                        ComputationType.SPHERICAL);
            }
            tableColumnPoint = new Point(filter.getSearchGeometry().getSpatialInfo(),
                                         result.getPts().getRight());
            // The Length is converted to the filter's returned distance unit before it is stored
            // and later compared against maxDistance.
            return new ExtraAttributeData(result.getLength().getValue( filter.getReturnedDistanceUnit() ), within, tableColumnPoint);
        }
        else
        {
            // The distance and table point are already present on the feature
            double nearestDistance = feature.getDouble(m_distanceColumnName);

            // A precomputed distance of exactly 0 is treated as within, so the inside distance and
            // its edge point are recomputed; any other value is kept as-is with within set to
            // false.
            if( nearestDistance == 0 )
            {
                result = DistanceOp.distanceToEdgePointInside(filter.getSearchGeometry(),
                                                              feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                              ComputationType.SPHERICAL);
                tableColumnPoint = new Point(filter.getSearchGeometry().getSpatialInfo(),
                                             result.getPts().getRight());

                return new ExtraAttributeData(result.getLength().getValue( filter.getReturnedDistanceUnit() ),true, tableColumnPoint);
            }
            else
            {
                // The cast assumes the stored table point column holds a point geometry.
                tableColumnPoint = (IPoint) feature.getFeatureGeometry(filter.getTablePointColumnName());

                return new ExtraAttributeData( nearestDistance, false, tableColumnPoint);
            }
        }
    }

    private ExtraAttributeData calculateDistance(final DistanceToEdgeFilter filter,
                                                 final IFeature feature,
                                                 final IFeatureGeometry searchGeometry)
    {
        // Follows the same split as calculateDistanceAndTablePoint, but without an edge point, so
        // ExtraAttributeData gets a null table point.
        if( m_isFromNearestCursor )
        {
            double nearestDistance = feature.getDouble(m_distanceColumnName);

            if( nearestDistance == 0 )
            {
                // A precomputed distance of 0 is replaced by the inside distance, measured in the
                // returned unit, and marked within.
                final Length distance = DistanceOp.distanceToEdgeInside(filter.getSearchGeometry(),
                                                                        feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                                        ComputationType.SPHERICAL);
                return new ExtraAttributeData(distance.getValue( filter.getReturnedDistanceUnit() ), true);
            }
            else
            {
                return new ExtraAttributeData( nearestDistance, false);
            }
        }
        else
        {
            // Containment uses the converted search geometry, while both distance calls below use
            // the unconverted filter geometry.
            final boolean within = ContainsOp.contains(feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                       searchGeometry);
            // with a maximum distance of zero only features containing the search geometry are candidates
            if( filter.getMaxDistance() != null && filter.getMaxDistance().getValue() == 0 && !within )
            {
                return null;
            }

            final Length distance;
            if( within )
            {
                distance = DistanceOp.distanceToEdgeInside(filter.getSearchGeometry(),
                                                           feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                           ComputationType.SPHERICAL);
            }
            else
            {
                distance = DistanceOp.distanceToEdge(filter.getSearchGeometry(),
                                                     feature.getFeatureGeometry(filter.getTargetGeometryColumnName()),
                                                     ComputationType.SPHERICAL);
            }
            return new ExtraAttributeData(distance.getValue( filter.getReturnedDistanceUnit() ), within);
        }
    }

    /**
     * Every ICursor method below simply forwards to m_finalCursor, so scrolling, rewinding and
     * transience follow FeatureIteratorCursor's behaviour.
     */
    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_finalCursor.getAttributeDefinitions();
    }

    @Override
    public boolean isScrollable()
    {
        return m_finalCursor.isScrollable();
    }

    @Override
    public boolean hasPrevious()
    {
        return m_finalCursor.hasPrevious();
    }

    @Override
    public IFeature previous()
    {
        return m_finalCursor.previous();
    }

    @Override
    public boolean isRewindable()
    {
        return m_finalCursor.isRewindable();
    }

    @Override
    public void rewind()
    {
        m_finalCursor.rewind();
    }

    @Override
    public IFeature next()
    {
        return m_finalCursor.next();
    }

    @Override
    public void dispose()
    {
        // Only the in-memory cursor is disposed here; the base cursor was already disposed during
        // construction.
        m_finalCursor.dispose();
    }

    @Override
    public boolean isDisposed()
    {
        return m_finalCursor.isDisposed();
    }

    @Override
    public boolean isTransient()
    {
        return m_finalCursor.isTransient();
    }

    @Override
    public boolean hasNext()
    {
        return m_finalCursor.hasNext();
    }

    @Override
    public void remove()
    {
        m_finalCursor.remove();
    }

    /**
     * Immutable per-candidate result holding the distance, the within flag and an optional table
     * point; it is used both as the queue's sort key and as the source of output values.
     */
    private static class ExtraAttributeData
    {
        private final double m_distance;
        private final boolean m_isWithin;
        private final IPoint m_tablePoint;

        /**
         * Leaves the table point null; this constructor is used only when the filter names no
         * table point column, so buildFeature never reads that point.
         */
        ExtraAttributeData(final double distance, final boolean isWithin)
        {
            this( distance, isWithin, null );
        }

        ExtraAttributeData(final double distance, final boolean isWithin, final IPoint tablePoint)
        {
            this.m_distance = distance;
            this.m_isWithin = isWithin;
            this.m_tablePoint = tablePoint;
        }

        double getDistance()
        {
            return m_distance;
        }

        boolean isWithin()
        {
            return m_isWithin;
        }

        IPoint getTablePoint()
        {
            return m_tablePoint;
        }
    }


}
