/*
 * Runs MISQL searches in memory over features copied out of a cursor. A search is first resolved
 * against an attribute layout: a bare star becomes one column per attribute, names become
 * attribute or pseudocolumn expressions, and group by, having and order by may name select-list
 * aliases. The features are then filtered by where, split into groups, aggregated, filtered by
 * having, turned into result rows shaped by the select list, sorted and paged, and finally served
 * by a FeatureListCursor. Aggregate expressions keep their running state inside themselves, so
 * each group resets and fills them before any expression reads their values.
 */
package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureAttributeResolver;
import com.zalberio.midev.language.misql.IAggregatingExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.OrderBySpecification;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs MISQL searches in memory: where, select list, group by (with aggregates), having, order
 * by, limit and offset over the features of a cursor.
 */
public final class MISqlUtilities
{
    private MISqlUtilities()
    {
    }

    /**
     * @return the attribute definitions of the rows a select list makes: named by the alias, else
     *         by the attribute an attribute expression reads, else by the expression's text.
     */
    public static AttributeDefinitionCollection toAttributeDefinitionCollection(final List<ColumnSpecification> selectList)
    {
        final List<IAttributeDefinition> definitions = new ArrayList<>(selectList.size());
        for (ColumnSpecification column : selectList)
        {
            final IExpression expression = column.getExpression();
            String name = column.getAlias();
            // An attribute read keeps that attribute's own definition, renamed only when an alias
            // is given; for example, "Pop as P" yields a copy of Pop's definition named P.
            if (expression instanceof FeatureAttributeExpression)
            {
                final IAttributeDefinition definition = ((FeatureAttributeExpression) expression).getAttributeDefinition();
                definitions.add(name == null ? definition : AttributeDefinitionFactory.createAttributeDefinition(definition, name));
                continue;
            }
            if (name == null)
            {
                // A computed column with no alias is named by the expression's text.
                name = expression.toString();
            }
            // An expression with no known value type becomes a string column.
            final AttributeType type = expression.getValueType() == null ? AttributeType.STRING : expression.getValueType();
            if (type == AttributeType.FEATURE_GEOMETRY)
            {
                // A geometry column takes its spatial information from the coordinate system the
                // expression reports.
                definitions.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(name,
                        SpatialInfo.create(expression.getValueCSys())));
            }
            else
            {
                // A negative value width is raised to 0; the other arguments are passed as they
                // stand.
                definitions.add(AttributeDefinitionFactory.createAttributeDefinition(name, type, true, false,
                        Math.max(expression.getValueWidth(), 0), 0, true, null));
            }
        }
        return new AttributeDefinitionCollection(definitions);
    }

    /**
     * Resolves the names of {@code search} against the attributes (and pseudocolumns) of the
     * features it runs on; "*" in the select list stands for every attribute.
     */
    public static MISqlSearch resolve(final MISqlSearch search, final IFeatureMetadata metadata)
    {
        final AttributeDefinitionCollection attributes = metadata.getAttributeDefinitions();
        // Both resolvers are combined into one ExpressionResolver, in the order of this list.
        final List<IResolver> resolvers = Arrays.<IResolver>asList(new FeatureAttributeResolver(attributes),
                new PseudocolumnResolver(attributes, metadata.getPrimaryKeyMetadata()));
        return resolve(search, new ExpressionResolver(resolvers), attributes);
    }

    public static MISqlSearch resolve(final MISqlSearch search, final IResolver resolver,
                               final AttributeDefinitionCollection attributes)
    {
        final List<ColumnSpecification> select = new ArrayList<>();
        for (ColumnSpecification column : search.getSelectList())
        {
            final IExpression expression = column.getExpression();
            // a bare "*"; with operands it is a multiplication
            if (expression instanceof IdentifierExpression && "*".equals(((IdentifierExpression) expression).getIdentifier())
                    && expression.getChildren().isEmpty())
            {
                // Each expanded column reads attribute i by position and carries no alias, so
                // toAttributeDefinitionCollection names it after that attribute.
                for (int i = 0; i < attributes.size(); i++)
                {
                    select.add(new ColumnSpecification(new FeatureAttributeExpression(attributes.get(i), i)));
                }
            }
            else
            {
                // Every other column keeps its alias, and its expression is resolved by name only;
                // aliases are not visible inside the select list itself.
                select.add(new ColumnSpecification(resolver.resolve(expression), column.getAlias()));
            }
        }
        // An absent clause stays null rather than becoming an empty list, and run() tests for null
        // before reading it.
        List<IExpression> groupBy = null;
        if (search.getGroupByClause() != null)
        {
            groupBy = new ArrayList<>();
            for (IExpression expression : search.getGroupByClause())
            {
                groupBy.add(resolveOrAlias(expression, resolver, select));
            }
        }
        List<OrderBySpecification> orderBy = null;
        if (search.getOrderByClause() != null)
        {
            orderBy = new ArrayList<>();
            for (OrderBySpecification order : search.getOrderByClause())
            {
                orderBy.add(new OrderBySpecification(resolveOrAlias(order.getExpression(), resolver, select),
                        order.getDirection()));
            }
        }
        // The where clause is resolved with the plain resolver, so unlike group by, having and
        // order by it cannot refer to a select-list alias; limit and offset are copied unchanged.
        return MISqlSearch.search(select,
                search.getWhereClause() == null ? null : resolver.resolve(search.getWhereClause()), orderBy, groupBy,
                search.getHavingClause() == null ? null : resolveOrAlias(search.getHavingClause(), resolver, select),
                search.getLimit(), search.getOffset());
    }

    /**
     * A plain name that is the alias of a select-list column stands for that column's expression.
     */
    private static IExpression resolveOrAlias(final IExpression expression, final IResolver resolver,
                                              final List<ColumnSpecification> select)
    {
        // Only a bare identifier with no operands can be an alias. Names match without regard to
        // case, and the first matching column wins. The already resolved column expression is
        // returned, so with "select Pop as P ... order by P" the rows are sorted on Pop. A name
        // that matches no alias is resolved as usual.
        if (expression instanceof IdentifierExpression && expression.getChildren().isEmpty())
        {
            final String name = ((IdentifierExpression) expression).getIdentifier();
            for (ColumnSpecification column : select)
            {
                if (name.equalsIgnoreCase(column.getAlias()))
                {
                    return column.getExpression();
                }
            }
        }
        return resolver.resolve(expression);
    }

    /**
     * Resolves {@code search} against the cursor's attributes and runs it over the cursor's
     * features; the cursor is disposed.
     */
    public static ICursor search(final ICursor baseCursor, final MISqlSearch search)
    {
        final AttributeDefinitionCollection attributes = baseCursor.getAttributeDefinitions();
        // The cursor supplies no primary key metadata, so pseudocolumns are resolved with
        // PrimaryKeyMetadata.NONE.
        final MISqlSearch resolved =
                resolve(search, new FeatureMetadata(attributes, PrimaryKeyMetadata.NONE));
        final List<IFeature> features = new ArrayList<>();
        try
        {
            while (baseCursor.hasNext())
            {
                // Copies are kept because the features are used after the cursor has been
                // disposed.
                features.add(baseCursor.next().getCopy());
            }
        }
        finally
        {
            // In finally, so the cursor is disposed even when reading a feature fails.
            baseCursor.dispose();
        }
        return run(resolved, features);
    }

    /**
     * Runs a resolved search over features.
     */
    public static ICursor run(final MISqlSearch search, final List<IFeature> features)
    {
        final List<IFeature> matches = new ArrayList<>();
        for (IFeature feature : features)
        {
            // A where clause that evaluates to null counts as false, through isTrue, and drops the
            // feature.
            if (search.getWhereClause() == null || isTrue(search.getWhereClause(), feature))
            {
                matches.add(feature);
            }
        }
        // Aggregates are gathered from the select list, having and order by, so all of them hold a
        // group's value before any of these clauses is evaluated for that group.
        final List<IExpression> aggregates = new ArrayList<>();
        for (ColumnSpecification column : search.getSelectList())
        {
            findAggregates(column.getExpression(), aggregates);
        }
        if (search.getHavingClause() != null)
        {
            findAggregates(search.getHavingClause(), aggregates);
        }
        if (search.getOrderByClause() != null)
        {
            for (OrderBySpecification order : search.getOrderByClause())
            {
                findAggregates(order.getExpression(), aggregates);
            }
        }
        // An empty group by list counts as no grouping. Grouping gives one group per distinct key.
        // Aggregates without grouping give a single group of all matches, even when there are
        // none, so an aggregate over no rows still yields one row. Otherwise each match is a group
        // of its own.
        final boolean grouped = search.getGroupByClause() != null && !search.getGroupByClause().isEmpty();
        final List<List<IFeature>> groups = new ArrayList<>();
        if (grouped)
        {
            final Map<List<AllType>, List<IFeature>> byKey = new LinkedHashMap<>();
            for (IFeature feature : matches)
            {
                // The key is the list of group-by values in clause order; features whose key lists
                // are equal as map keys share a group.
                final List<AllType> key = new ArrayList<>();
                for (IExpression expression : search.getGroupByClause())
                {
                    key.add(evaluate(expression, feature));
                }
                // The LinkedHashMap keeps groups in the order their first feature appeared.
                byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(feature);
            }
            groups.addAll(byKey.values());
        }
        else if (!aggregates.isEmpty())
        {
            groups.add(matches);
        }
        else
        {
            for (IFeature feature : matches)
            {
                groups.add(List.of(feature));
            }
        }

        final AttributeDefinitionCollection resultAttributes = toAttributeDefinitionCollection(search.getSelectList());
        // Result features carry the source feature's key through a metadata with no attributes;
        // the selected values are appended by AppendableFeature.
        final FeatureMetadata keyOnly = new FeatureMetadata(new AttributeDefinitionCollection(new ArrayList<>()));
        final List<Row> rows = new ArrayList<>(groups.size());
        for (List<IFeature> group : groups)
        {
            // Each aggregate is reset and then fed every feature of this group, so the having,
            // select and order-by evaluations below read this group's totals.
            for (IExpression expression : aggregates)
            {
                final IAggregatingExpression aggregate = (IAggregatingExpression) expression;
                aggregate.initializeAccumulators();
                final AllType scratch = new AllType();
                for (IFeature feature : group)
                {
                    aggregate.setFeature(feature);
                    aggregate.accumulate(scratch);
                }
            }
            // Non-aggregate parts are evaluated on the group's first feature. An empty group,
            // possible only in the single ungrouped case, passes null, and evaluate then sets no
            // feature.
            final IFeature first = group.isEmpty() ? null : group.get(0);
            // A group whose having condition is false or null is dropped before its row is built.
            if (search.getHavingClause() != null && !isTrue(search.getHavingClause(), first))
            {
                continue;
            }
            final List<IAttributeValue> values = new ArrayList<>(resultAttributes.size());
            for (ColumnSpecification column : search.getSelectList())
            {
                values.add(evaluate(column.getExpression(), first));
            }
            // The key comes from the group's first feature, or is null for an empty group.
            final IFeature result = new AppendableFeature(new Feature(keyOnly, first == null ? null : first.getKey()),
                    resultAttributes.toList(), values);
            // Sort keys are evaluated now, while the aggregates still hold this group's values;
            // the next group resets them.
            final List<AllType> sortKeys = new ArrayList<>();
            if (search.getOrderByClause() != null)
            {
                for (OrderBySpecification order : search.getOrderByClause())
                {
                    sortKeys.add(evaluate(order.getExpression(), first));
                }
            }
            rows.add(new Row(result, sortKeys));
        }
        for (IExpression expression : aggregates)
        {
            ((IAggregatingExpression) expression).destroyAccumulators();
        }
        if (search.getOrderByClause() != null)
        {
            final List<OrderBySpecification> orderBy = search.getOrderByClause();
            // Keys are compared in clause order, and the first non-zero result decides. DESCENDING
            // negates only its own key; for "order by A, B desc", the rows (1,5) and (1,7) tie on
            // A, and B's -1 becomes 1, so (1,7) comes first. List.sort is stable, so rows that tie
            // on every key keep their group order.
            rows.sort((r1, r2) ->
            {
                for (int i = 0; i < orderBy.size(); i++)
                {
                    int c = SearchUtilities.compare(r1.m_sortKeys.get(i), r2.m_sortKeys.get(i));
                    if (orderBy.get(i).getDirection() == OrderByDirection.DESCENDING)
                    {
                        c = -c;
                    }
                    if (c != 0)
                    {
                        return c;
                    }
                }
                return 0;
            });
        }
        final List<IFeature> result = new ArrayList<>(rows.size());
        // Paging comes after sorting, so limit and offset count sorted rows.
        for (Row row : SearchUtilities.page(rows, search.getLimit(), search.getOffset()))
        {
            result.add(row.m_feature);
        }
        return new FeatureListCursor(resultAttributes, result);
    }

    /**
     * Pairs a result feature with its order-by values, kept in clause order.
     */
    private static final class Row
    {
        final IFeature m_feature;

        final List<AllType> m_sortKeys;

        Row(final IFeature feature, final List<AllType> sortKeys)
        {
            m_feature = feature;
            m_sortKeys = sortKeys;
        }
    }

    /**
     * The search is depth-first and stops at an aggregate, so expressions nested inside an
     * aggregate are not collected on their own.
     */
    private static void findAggregates(final IExpression expression, final List<IExpression> aggregates)
    {
        if (expression instanceof IAggregatingExpression)
        {
            aggregates.add(expression);
            return;
        }
        for (IExpression child : expression.getChildren())
        {
            findAggregates(child, aggregates);
        }
    }

    /**
     * @return the value of {@code expression} for {@code feature} (aggregates give their group's
     *         value); a null feature evaluates constants only.
     */
    static AllType evaluate(final IExpression expression, final IFeature feature)
    {
        if (feature != null)
        {
            expression.setFeature(feature);
        }
        final AllType value = new AllType();
        // A fresh value on each call, so the group keys and sort keys that run() keeps are not
        // changed by later evaluations.
        expression.evaluate(value);
        return value;
    }

    static boolean isTrue(final IExpression expression, final IFeature feature)
    {
        final AllType value = evaluate(expression, feature);
        // Null counts as false, so a where or having condition that evaluates to null rejects its
        // row.
        return !value.isNull() && value.getBoolean();
    }
}
