/*
 * Rewrites a KeyFilter into ordinary attribute filters on the primary key columns given by the
 * table metadata. With one key column, every key becomes a value of a single InListFilter. With
 * several columns, each key is split into one equality filter per column, the parts of a key are
 * joined with AND, and the keys with OR. The value helper types each text part by the column's
 * data type.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a key filter into a filter on the table's primary key columns. The keys are the text of
 * the features' keys: one value for a one-column key, "[v1, v2]" for a composite key.
 */
public final class FilterConvertor
{
    private FilterConvertor()
    {
    }

    public static IFilter convert(final KeyFilter filter, final ITableMetadata tableMetadata)
    {
        final List<IAttributeDefinition> keyColumns = tableMetadata.getPrimaryKeyMetadata().getAttributes();
        // A table without primary key columns cannot match keys, so conversion fails before any
        // key is read.
        if (keyColumns.isEmpty())
        {
            throw new IllegalArgumentException("The table has no primary key: " + filter);
        }
        if (keyColumns.size() == 1)
        {
            final IAttributeDefinition column = keyColumns.get(0);
            final List<IAttributeValue> values = new ArrayList<>(filter.getKeyList().size());
            for (String key : filter.getKeyList())
            {
                values.add(value(column, key));
            }
            return new InListFilter(column.getName(), values);
        }
        // For a composite key, "[7, abc]" is trimmed, loses its brackets and splits into "7" and "
        // abc", giving AND(first column = 7, second = "abc"). A part that itself holds a comma
        // changes the part count and throws.
        final List<IFilter> keys = new ArrayList<>(filter.getKeyList().size());
        for (String key : filter.getKeyList())
        {
            String text = key.trim();
            if (text.startsWith("[") && text.endsWith("]"))
            {
                text = text.substring(1, text.length() - 1);
            }
            // The -1 limit keeps trailing empty parts, so "7," counts as two parts.
            final String[] parts = text.split(",", -1);
            if (parts.length != keyColumns.size())
            {
                throw new IllegalArgumentException("Key " + key + " does not have " + keyColumns.size() + " parts");
            }
            final List<IFilter> columns = new ArrayList<>(parts.length);
            for (int i = 0; i < parts.length; i++)
            {
                final IAttributeDefinition column = keyColumns.get(i);
                columns.add(new AttributeFilter(column.getName(), ComparisonOperator.EQUAL, value(column, parts[i].trim())));
            }
            keys.add(new LogicalFilter(LogicalOperator.AND, columns));
        }
        // One key needs no OR wrapper; an empty key set gives an OR with no operands.
        return keys.size() == 1 ? keys.get(0) : new LogicalFilter(LogicalOperator.OR, keys);
    }

    private static AllType value(final IAttributeDefinition column, final String key)
    {
        switch (column.getDataType())
        {
            case BYTE:
            case SHORT_INTEGER:
            case INTEGER:
            case LONG_INTEGER:
                // Numeric columns parse the trimmed text and throw NumberFormatException when it
                // is not a number. Every other type keeps the text as given, which is untrimmed in
                // the one-column path.
                return new AllType(Long.parseLong(key.trim()));
            case FLOAT:
            case DOUBLE:
            case DBASE_DECIMAL:
                return new AllType(Double.parseDouble(key.trim()));
            default:
                return new AllType(key);
        }
    }
}
