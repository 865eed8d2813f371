/*
 * The constructor does all the work at once: it reads every base feature into groups, computes one
 * value per select-list attribute and group through definition and aggregate, then sorts and pages
 * the rows into a FeatureListCursor. The lists attributes, indexes and definitions are filled in
 * step, so position i in each describes the same select-list entry. After that, the cursor methods
 * only forward to the list cursor. The whole input is held in memory while grouping.
 */
package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Aggregates the features of a cursor as an aggregating search asks: groups by its GROUP_BY
 * attributes (one group when there is none), one value per attribute and group, then the
 * search's order, offset and limit. The base cursor is read and disposed when this is made.
 */
public class AggregatingFilterSearchCursor implements ICursor
{
    /**
     * Holds the finished rows; the base cursor is already disposed by the time this is set.
     */
    private final ICursor m_result;

    public AggregatingFilterSearchCursor(final IDataSourceTable table, final ICursor cursor,
                                         final AggregatingSearch search)
    {
        ArgumentValidator.assertNotNullReference("cursor", cursor);
        ArgumentValidator.assertNotNullReference("search", search);
        final AttributeDefinitionCollection source = cursor.getAttributeDefinitions();
        final List<AggregatingQueryAttribute> attributes = new ArrayList<>();
        final List<IAttributeDefinition> definitions = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        for (AggregatingQueryAttribute attribute : search.getSelectList())
        {
            attributes.add(attribute);
            // indexOf gives -1 when the name is not a column of the base cursor, and the source
            // definition is then null; in definition, only the count, sum, average and standard
            // deviation cases leave it unused.
            final int index = source.indexOf(attribute.getAttributeName());
            indexes.add(index);
            definitions.add(definition(attribute, index < 0 ? null : source.get(index)));
        }

        // A LinkedHashMap keeps groups in the order their first feature was read, and that is the
        // output order when no ordering is asked for.
        final Map<List<AllType>, List<IFeature>> groups = new LinkedHashMap<>();
        try
        {
            while (cursor.hasNext())
            {
                final IFeature feature = cursor.next().getCopy();
                // The key holds the GROUP_BY values in select-list order and is compared by list
                // equality; with no GROUP_BY it is empty for every feature, so all features land
                // in one group.
                final List<AllType> key = new ArrayList<>();
                for (int i = 0; i < attributes.size(); i++)
                {
                    if (attributes.get(i).getAggregatingOperation() == AggregatingOperation.GROUP_BY)
                    {
                        key.add(SearchUtilities.value(feature, indexes.get(i)));
                    }
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(feature);
            }
        }
        finally
        {
            cursor.dispose();
        }
        // With no input and no GROUP_BY, one empty group is added so that, for example, a count
        // over zero features still gives one row holding 0; with GROUP_BY, no input gives no rows.
        if (groups.isEmpty() && !AggregationLanguage.hasGroupBy(search.getSelectList()))
        {
            groups.put(new ArrayList<>(), new ArrayList<>());
        }

        // Each row starts as a feature with no attributes, and the aggregated values are given to
        // it with their output definitions.
        final FeatureMetadata keyOnly = new FeatureMetadata(new AttributeDefinitionCollection(new ArrayList<>()));
        final List<IFeature> rows = new ArrayList<>();
        for (List<IFeature> group : groups.values())
        {
            final List<IAttributeValue> values = new ArrayList<>();
            for (int i = 0; i < attributes.size(); i++)
            {
                values.add(aggregate(attributes.get(i).getAggregatingOperation(), group, indexes.get(i),
                        definitions.get(i)));
            }
            rows.add(new AppendableFeature(new Feature(keyOnly), definitions, values));
        }
        final AttributeDefinitionCollection result = new AttributeDefinitionCollection(definitions);
        // The order attribute is looked up among the output names, so an alias must be used when
        // one is given; ascending is the default, and sorting happens before the offset and limit.
        if (search.getOrderByAttributeName() != null)
        {
            SearchUtilities.sort(rows, result.indexOf(search.getOrderByAttributeName()),
                    search.getOrderByDirection() == null ? OrderByDirection.ASCENDING : search.getOrderByDirection());
        }
        m_result = new FeatureListCursor(result, SearchUtilities.page(rows, search.getLimit(), search.getOffset()));
    }

    /**
     * Names the output by its alias, or else by its attribute name. Counts are long; sum, average
     * and standard deviation are double; median is double for numeric sources. The
     * bounding-rectangle operations take a geometry with the source's spatial info, and every
     * other operation takes the source definition renamed.
     */
    private static IAttributeDefinition definition(final AggregatingQueryAttribute attribute,
                                                   final IAttributeDefinition source)
    {
        final String name = attribute.getAlias() != null ? attribute.getAlias() : attribute.getAttributeName();
        switch (attribute.getAggregatingOperation())
        {
            case COUNT_ALL:
            case COUNT_DISTINCT:
                return AttributeDefinitionFactory.createLongAttributeDefinition(name);
            case SUM:
            case AVG:
            case STDDEV:
                return AttributeDefinitionFactory.createDoubleAttributeDefinition(name);
            case MEDIAN:
                return source.getDataType().isNumeric() ? AttributeDefinitionFactory.createDoubleAttributeDefinition(name)
                        : AttributeDefinitionFactory.createAttributeDefinition(source, name);
            case MBR:
            case MBR_CENTROID:
                return AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(name,
                        ((IGeometryAttributeDefinition) source).getSpatialInfo());
            default:
                return AttributeDefinitionFactory.createAttributeDefinition(source, name);
        }
    }

    /**
     * Only non-null values take part, except in COUNT_ALL; when none remain, every operation after
     * COUNT_DISTINCT returns an empty AllType.
     */
    private static IAttributeValue aggregate(final AggregatingOperation operation, final List<IFeature> group,
                                             final int index, final IAttributeDefinition definition)
    {
        // Uses the group size, so nulls are counted, and the empty group added for no input gives
        // 0.
        if (operation == AggregatingOperation.COUNT_ALL)
        {
            return new AllType((long) group.size());
        }
        final List<AllType> values = new ArrayList<>();
        for (IFeature feature : group)
        {
            if (!feature.isNull(index))
            {
                values.add(SearchUtilities.value(feature, index));
            }
        }
        final AllType result = new AllType();
        if (operation == AggregatingOperation.COUNT_DISTINCT)
        {
            // Counts distinct non-null values by AllType equality, so 3, 3, null, 5 gives 2.
            return new AllType((long) new HashSet<>(values).size());
        }
        if (values.isEmpty())
        {
            return result;
        }
        final List<AllType> sorted = new ArrayList<>(values);
        sorted.sort(SearchUtilities::compare);
        switch (operation)
        {
            case SUM:
                return new AllType(sum(values));
            case AVG:
                // Divides by the non-null count, so 2, 4, null gives 3.
                return new AllType(sum(values) / values.size());
            case STDDEV:
                // This is the sample standard deviation with n - 1: for 1 and 3 the mean is 2, the
                // squares add to 2, and the result is about 1.414. A single value gives 0.
                final double mean = sum(values) / values.size();
                double squares = 0;
                for (AllType value : values)
                {
                    squares += (value.getDouble() - mean) * (value.getDouble() - mean);
                }
                return new AllType(values.size() < 2 ? 0 : Math.sqrt(squares / (values.size() - 1)));
            case MIN:
                return sorted.get(0);
            case MAX:
                return sorted.get(sorted.size() - 1);
            case MEDIAN:
                // For a double output, an even count averages the two middle values, so 1, 2, 3, 4
                // gives 2.5. Otherwise the value at size / 2 is taken, so a, b, c, d gives c.
                final int middle = sorted.size() / 2;
                if (definition.getDataType() == AttributeType.DOUBLE && sorted.size() % 2 == 0)
                {
                    return new AllType((sorted.get(middle - 1).getDouble() + sorted.get(middle).getDouble()) / 2);
                }
                return definition.getDataType() == AttributeType.DOUBLE
                        ? new AllType(sorted.get(middle).getDouble()) : sorted.get(middle);
            case MODE:
            case MAJORITY:
                // best changes only when a count goes strictly above best's, so on a tie the value
                // that reached the top count first wins: a, b, b, a gives b.
                final Map<AllType, Integer> counts = new LinkedHashMap<>();
                AllType best = null;
                for (AllType value : values)
                {
                    final int count = counts.merge(value, 1, Integer::sum);
                    if (best == null || count > counts.get(best))
                    {
                        best = value;
                    }
                }
                // MAJORITY compares against the whole group, nulls included: x, x, y and one null
                // give 2 * 2 = 4, which is not above 4, so the empty value is returned.
                return operation == AggregatingOperation.MODE || counts.get(best) * 2 > group.size() ? best : result;
            case SAME:
                final Set<AllType> distinct = new HashSet<>(values);
                // SAME needs every feature of the group to hold one and the same non-null value;
                // any null or any second value gives the empty value.
                return distinct.size() == 1 && values.size() == group.size() ? values.get(0) : result;
            case MBR:
            case MBR_CENTROID:
                final IGeometryAttributeDefinition geometry = (IGeometryAttributeDefinition) definition;
                Envelope envelope = null;
                for (AllType value : values)
                {
                    if (envelope == null)
                    {
                        // Starting from a copy of the first envelope makes extend grow that copy,
                        // not the object the geometry returned; values is not empty here, so
                        // envelope is set after the loop.
                        envelope = value.getFeatureGeometry().getEnvelope().getCopy();
                    }
                    else
                    {
                        envelope.extend(value.getFeatureGeometry().getEnvelope());
                    }
                }
                final GeometryFactory factory = new GeometryFactory(geometry.getSpatialInfo());
                // MBR_CENTROID is the centre of the bounding rectangle.
                return new AllType(operation == AggregatingOperation.MBR ? factory.newRectangle(envelope)
                        : factory.newPoint(envelope.getCenter()));
            // values holds only non-null values, so this is the first non-null value in reading
            // order.
            default:
                // GROUP_BY and NONE: the value of the group's first feature
                return values.get(0);
        }
    }

    private static double sum(final List<AllType> values)
    {
        double sum = 0;
        for (AllType value : values)
        {
            sum += value.getDouble();
        }
        return sum;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_result.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext()
    {
        return m_result.hasNext();
    }

    @Override
    public IFeature next()
    {
        return m_result.next();
    }

    @Override
    public boolean isScrollable()
    {
        return m_result.isScrollable();
    }

    @Override
    public boolean hasPrevious()
    {
        return m_result.hasPrevious();
    }

    @Override
    public IFeature previous()
    {
        return m_result.previous();
    }

    @Override
    public boolean isRewindable()
    {
        return m_result.isRewindable();
    }

    @Override
    public void rewind()
    {
        m_result.rewind();
    }

    @Override
    public boolean isTransient()
    {
        return m_result.isTransient();
    }

    @Override
    public void dispose()
    {
        m_result.dispose();
    }

    @Override
    public boolean isDisposed()
    {
        return m_result.isDisposed();
    }
}
