/*
 * Runs any search on any table. When the table's metadata lists the search's language, the table
 * runs the search itself; otherwise every feature is read through a select-all filter search and
 * the search is carried out in memory. A plain filter search is answered by a FilterSearchCursor.
 * When it needs nearest ranking, sorting, paging or a narrower select list, the filtered features
 * are copied into a list, ranked, sorted, paged and projected, then served by a FeatureListCursor.
 * Distance-to-edge filters go to their own cursor, MISQL searches to MISqlUtilities, and
 * aggregating searches to an aggregating cursor over a filtering cursor.
 */
package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.CompositeAttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.UnsupportedSearchException;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.language.misql.MISqlLanguage;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.FilterEvaluator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Geometry;

/**
 * Runs searches over any table: a table that speaks the search's language runs it itself, for
 * the others the features are searched in memory (filter search with its select list, order,
 * limit and offset, nearest and distance-to-edge filters; MISQL and aggregating searches).
 */
public final class SearchUtilities
{
    /**
     * The languages searched in memory, with what they can do.
     */
    public static final Map<ILanguage, ILanguageCapabilities> SEARCH_SUPPORTED_LANGUAGES;

    static
    {
        final Map<ILanguage, ILanguageCapabilities> languages = new HashMap<>();
        // The filter language is given the capabilities of an unconfigured builder; the MISQL and
        // aggregation languages map to null.
        languages.put(FilterLanguage.getInstance(), new FilterCapabilities.Builder().build());
        languages.put(MISqlLanguage.getInstance(), null);
        languages.put(AggregationLanguage.getInstance(), null);
        // The map handed out is read-only, so callers cannot change the set of languages.
        SEARCH_SUPPORTED_LANGUAGES = Collections.unmodifiableMap(languages);
    }

    /**
     * A one-element select list holding the select-all marker, used by every internal filter
     * search that must keep all attributes.
     */
    private static final String[] ALL = {AttributeDefinitionFilterUtilities.ALL};

    private SearchUtilities()
    {
    }

    /**
     * Runs {@code search} on {@code table}: by the table when its metadata names the search's
     * language, else in memory over all of the table's features.
     */
    public static ICursor search(final IDataSourceTable table, final ISearch search,
                                 final Map<CursorProperties, Object> cursorProperties)
    {
        final Map<ILanguage, ILanguageCapabilities> languages = table.getMetadata().getSupportedLanguages();
        // A table with a null language map is treated as speaking no language, so its searches
        // always take the in-memory path.
        if (languages != null && languages.containsKey(search.getLanguage()))
        {
            return table.search(search, cursorProperties);
        }
        // This base search has a select-all list and no filter, so it yields every feature of the
        // table.
        return search(table, table.search(new FilterSearch(ALL), cursorProperties), search, cursorProperties);
    }

    /**
     * Runs {@code search} in memory over the features of {@code baseCursor} (all features of
     * {@code table}); the cursor is disposed with the result.
     */
    public static ICursor search(final IDataSourceTable table, final ICursor baseCursor, final ISearch search,
                                 final Map<CursorProperties, Object> cursorProperties)
    {
        if (search instanceof FilterSearch)
        {
            return filterSearch(table, baseCursor, (FilterSearch) search);
        }
        if (search instanceof MISqlSearch)
        {
            return MISqlUtilities.search(baseCursor, (MISqlSearch) search);
        }
        if (search instanceof AggregatingSearch)
        {
            final AggregatingSearch aggregating = (AggregatingSearch) search;
            // The aggregating search's filter is applied first, keeping all attributes; the
            // aggregating cursor then works on the filtered features.
            return new AggregatingFilterSearchCursor(table,
                    new FilterSearchCursor(table, baseCursor, new FilterSearch(ALL, aggregating.getFilter(), null)),
                    aggregating);
        }
        // No result cursor takes over the base cursor here, so it is disposed before the exception
        // is thrown.
        baseCursor.dispose();
        throw new UnsupportedSearchException("Search not supported: " + search.getClass().getName());
    }

    private static ICursor filterSearch(final IDataSourceTable table, final ICursor baseCursor,
                                        final FilterSearch search)
    {
        final IFilter filter = search.getFilter();
        if (filter instanceof DistanceToEdgeFilter)
        {
            // the cursor appends its own output columns, so they are left out of the select list
            // by which it maps the base features
            final DistanceToEdgeFilter toEdge = (DistanceToEdgeFilter) filter;
            final List<String> outputs = Arrays.asList(toEdge.getOutputDistanceColumnName(),
                    toEdge.getOutputIsWithinColumnName(), toEdge.getTablePointColumnName());
            // For example, with "A, dist" selected and dist as the output distance column, only A
            // is kept.
            final SelectList selectList = new SelectList();
            for (QueryAttribute attribute : search.getSelectList())
            {
                if (!outputs.contains(attribute.getAttributeName()))
                {
                    selectList.add(attribute);
                }
            }
            return DistanceToEdgeFilterCursor.buildFromNormalCursor(baseCursor, new FilterSearch(selectList, filter,
                    search.getOrderBy(), search.getOrderByDirection(), search.getLimit(), search.getOffset()),
                    table.getMetadata());
        }
        // This layout is the base cursor's one, which the filter leaves unchanged because it
        // selects all attributes; the nearest step may still extend it.
        AttributeDefinitionCollection attributes = baseCursor.getAttributeDefinitions();
        // The filter runs with all attributes and no order, because ordering, paging and
        // projection are done below on the copied list.
        ICursor cursor = new FilterSearchCursor(table, baseCursor, new FilterSearch(ALL, filter, null));
        final boolean nearest = filter instanceof NearestFilter;
        // When nothing beyond filtering is asked for, the filtering cursor is returned as it is,
        // and no features are copied.
        if (!nearest && search.getOrderBy() == null && search.getLimit() == null && search.getOffset() == null
                && AttributeDefinitionFilterUtilities.selectsAll(search.getSelectList()))
        {
            return cursor;
        }
        List<IFeature> features = new ArrayList<>();
        try
        {
            while (cursor.hasNext())
            {
                // Copies are kept because the filtering cursor is disposed before the features are
                // ranked, sorted and projected.
                features.add(cursor.next().getCopy());
            }
        }
        finally
        {
            cursor.dispose();
        }
        if (nearest)
        {
            features = nearest((NearestFilter) filter, attributes, features);
            if (!features.isEmpty())
            {
                // The layout is taken from a result feature, since a distance column may have been
                // appended to each one.
                attributes = features.get(0).getMetadata().getAttributeDefinitions();
            }
            else if (((NearestFilter) filter).getDistanceColumnName() != null)
            {
                // With no candidates, the layout still gains the named distance column, so the
                // columns match those of a non-empty result.
                final List<IAttributeDefinition> definitions = new ArrayList<>(attributes.toList());
                definitions.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(
                        ((NearestFilter) filter).getDistanceColumnName()));
                attributes = new AttributeDefinitionCollection(definitions);
            }
        }
        if (search.getOrderBy() != null)
        {
            // Sorting happens after the nearest ranking, so an order by replaces distance order.
            // The sort is stable, so features that tie keep their distance order.
            sort(features, attributes.indexOf(search.getOrderBy()), search.getOrderByDirection());
        }
        // Paging comes after ranking and sorting, so limit and offset count features in their
        // final order.
        features = page(features, search.getLimit(), search.getOffset());
        SelectList selectList = search.getSelectList();
        if (nearest && ((NearestFilter) filter).getDistanceColumnName() != null
                && !AttributeDefinitionFilterUtilities.selectsAll(selectList)
                && !selectList.contains(((NearestFilter) filter).getDistanceColumnName()))
        {
            // the distance column is added to the results, whatever the select list
            final SelectList withDistance = new SelectList();
            for (QueryAttribute attribute : selectList)
            {
                withDistance.add(attribute);
            }
            withDistance.add(((NearestFilter) filter).getDistanceColumnName());
            selectList = withDistance;
        }
        return project(selectList, attributes, features, table.getMetadata());
    }

    private static List<IFeature> nearest(final NearestFilter filter, final AttributeDefinitionCollection attributes,
                                          final List<IFeature> features)
    {
        final int index = attributes.indexOf(filter.getGeometryAttributeName());
        final double[] distances = new double[features.size()];
        final Integer[] order = new Integer[features.size()];
        for (int i = 0; i < features.size(); i++)
        {
            final IFeatureGeometry geometry = features.get(i).getFeatureGeometry(index);
            // The search geometry is brought into each feature's coordinate system before the
            // spherical distance is measured.
            final IFeatureGeometry search = GeometryUtilities.convertIfNecessary(filter.getSearchGeometry(),
                    geometry.getCoordSys());
            final Geometry a = JTSGeometryConverter.toJTS(geometry);
            distances[i] = FilterEvaluator.distance(geometry.getCoordSys(), a, JTSGeometryConverter.toJTS(search),
                    ComputationType.SPHERICAL);
            order[i] = i;
        }
        // Indices are sorted instead of features so that each distance stays paired with its
        // feature; Arrays.sort on objects is stable, so equal distances keep input order.
        Arrays.sort(order, Comparator.comparingDouble(i -> distances[i]));
        // A negative candidate count counts as zero, and the count never exceeds the number of
        // features; with 5 features, 3 candidates gives 3, and -1 gives 0.
        final int count = Math.min(features.size(), Math.max(filter.getNumberOfCandidates(), 0));
        final List<IFeature> nearest = new ArrayList<>(count);
        final LinearUnit unit = filter.getReturnedDistanceUnit() == null ? LinearUnit.METER : filter.getReturnedDistanceUnit();
        for (int i = 0; i < count; i++)
        {
            IFeature feature = features.get(order[i]);
            if (filter.getDistanceColumnName() != null)
            {
                // Distances are read as meters and converted to the requested unit, which defaults
                // to meters; with meters the value passes through unchanged.
                final double distance = new Length(distances[order[i]], LinearUnit.METER).getValue(unit);
                // The feature is wrapped, not altered, with one extra double column holding its
                // distance.
                feature = new AppendableFeature(feature,
                        Collections.singletonList(AttributeDefinitionFactory.createDoubleAttributeDefinition(filter.getDistanceColumnName())),
                        Collections.<IAttributeValue>singletonList(new AllType(distance)));
            }
            nearest.add(feature);
        }
        return nearest;
    }

    /**
     * Sorts features on one attribute; nulls come first in ascending order.
     */
    static void sort(final List<IFeature> features, final int index, final OrderByDirection direction)
    {
        final Comparator<IFeature> comparator = (f1, f2) -> compare(value(f1, index), value(f2, index));
        // reversed() flips the null ordering as well, so in descending order nulls come last.
        features.sort(direction == OrderByDirection.DESCENDING ? comparator.reversed() : comparator);
    }

    static AllType value(final IFeature feature, final int index)
    {
        final AllType value = new AllType();
        value.setFromFeature(feature, index, false);
        return value;
    }

    /**
     * @return the order of two values; values that don't compare are taken as equal.
     */
    static int compare(final IAttributeValue a, final IAttributeValue b)
    {
        final CompareResult result = Compare.Compare(a, b);
        // Any result other than less or greater, including values that cannot be compared, maps to
        // 0, so such features keep their relative order under a stable sort.
        return result == CompareResult.LESS_THAN ? -1 : result == CompareResult.GREATER_THAN ? 1 : 0;
    }

    /**
     * @return the features from {@code offset} on, at most {@code limit} of them.
     */
    static <T> List<T> page(final List<T> features, final Integer limit, final Integer offset)
    {
        // A negative offset counts as 0, and an offset past the end gives an empty page. With 10
        // items, offset 8 and limit 5: from 8, to min(10, 13) = 10, so two items are returned. The
        // result is a subList view of the given list.
        final int from = offset == null ? 0 : Math.min(Math.max(offset, 0), features.size());
        final int to = limit == null ? features.size() : Math.min(features.size(), from + Math.max(limit, 0));
        return features.subList(from, to);
    }

    private static ICursor project(final SelectList selectList, final AttributeDefinitionCollection attributes,
                                   final List<IFeature> features, final IFeatureMetadata tableMetadata)
    {
        // A select-all list keeps the features and layout exactly as they are.
        if (AttributeDefinitionFilterUtilities.selectsAll(selectList))
        {
            return new FeatureListCursor(attributes, features);
        }
        // The reorder filter is listed before the rename filter, and both are taken from the same
        // select list.
        final List<IAttributeDefinitionFilterDefinition> definitions = Arrays.asList(
                AttributeDefinitionFilterUtilities.createReorderAttributeDefinitionFilterDefinition(selectList),
                AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilterDefinition(selectList));
        // The mapped layout sits over the current attributes, which may include an appended
        // distance column, and keeps the table's primary key metadata.
        final MappedFeatureMetadata metadata = new MappedFeatureMetadata(
                new CompositeAttributeDefinitionFilter(definitions, attributes),
                new FeatureMetadata(attributes, tableMetadata.getPrimaryKeyMetadata()));
        final List<IFeature> projected = new ArrayList<>(features.size());
        for (IFeature feature : features)
        {
            // Each feature is wrapped in a MappedFeature over the shared metadata, so the
            // projection creates no copy of the feature.
            projected.add(new MappedFeature(metadata, feature));
        }
        return new FeatureListCursor(metadata.getAttributeDefinitions(), projected);
    }
}
