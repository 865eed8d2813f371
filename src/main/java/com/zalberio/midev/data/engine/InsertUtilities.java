/*
 * Turns an insert request into a feature collection and passes it to a table that accepts inserts,
 * answering with the keys the table returned and their count. A bulk insert already carries its
 * features. An MISQL insert carries attribute names and value expressions, which are resolved with
 * no name resolvers, evaluated with no feature set and copied into one new feature laid out like
 * the table. Any other insert kind is refused with an UnsupportedOperationException.
 */
package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IInsertableDataSourceTable;
import com.zalberio.midev.data.InsertResponse;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.insert.BulkInsert;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs inserts of the insert languages through a table's feature inserts.
 */
public final class InsertUtilities
{
    private InsertUtilities()
    {
    }

    /**
     * Inserts the features {@code insert} stands for, with its commit interval when it has one.
     */
    public static InsertResponse insert(final IInsertableDataSourceTable table, final IInsert insert)
    {
        final IFeatureCollection features = createFeatureCollection(table, insert);
        // A null interval, whether from an insert without one or from another insert kind, selects
        // the table's insert overload that takes no interval.
        final Integer commitInterval = insert instanceof BulkInsert ? ((BulkInsert) insert).getCommitInterval()
                : insert instanceof MISqlInsert ? ((MISqlInsert) insert).getCommitInterval() : null;
        final List<IKey> keys = commitInterval == null ? table.insert(features) : table.insert(features, commitInterval);
        // The count is the number of keys the table returned, not the number of features sent.
        return new InsertResponse(keys, keys.size());
    }

    /**
     * @return the features of a {@link BulkInsert}, or the one feature of a {@link MISqlInsert}
     *         (its constant values resolved and evaluated, the other attributes null) in the table's layout.
     */
    public static IFeatureCollection createFeatureCollection(final IDataSourceTable table, final IInsert insert)
    {
        if (insert instanceof BulkInsert)
        {
            return ((BulkInsert) insert).getFeatureCollection();
        }
        if (insert instanceof MISqlInsert)
        {
            final MISqlInsert misqlInsert = (MISqlInsert) insert;
            final AttributeDefinitionCollection attributes = table.getMetadata().getAttributeDefinitions();
            final FeatureMetadata metadata = new FeatureMetadata(attributes, table.getMetadata().getPrimaryKeyMetadata());
            final Feature feature = new Feature(metadata);
            final Map<String, IAttributeValue> values = new HashMap<>();
            // Names and values are paired by position, so the i-th name takes the value of the
            // i-th expression.
            for (int i = 0; i < misqlInsert.getAttributeNames().size(); i++)
            {
                // The resolver gets an empty resolver list, so nothing in a value is looked up
                // against the table's attributes, and the result is evaluated without setting any
                // feature.
                final IExpression expression =
                        new ExpressionResolver(Collections.<IResolver>emptyList()).resolve(misqlInsert.getValues().get(i));
                final AllType value = new AllType();
                expression.evaluate(value);
                values.put(misqlInsert.getAttributeNames().get(i), value);
            }
            // The override feature shows the evaluated values on top of the new, empty feature.
            // Copying from it back into that same feature, at each named attribute's index in the
            // table layout, fills the named attributes and leaves the others as the new feature
            // holds them.
            final OverrideFeature source = new OverrideFeature(feature, values);
            for (String name : values.keySet())
            {
                final int index = attributes.indexOf(name);
                FeatureUtilities.copyAttribute(source, index, feature, index, true);
            }
            // The collection is built on the same metadata as its single feature, so both share
            // the table's attributes and primary key layout.
            final FeatureCollection collection = new FeatureCollection(metadata);
            collection.add(feature);
            return collection;
        }
        throw new UnsupportedOperationException("Insert not supported: " + insert.getClass().getName());
    }
}
