package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Holds open tables by name (names ignore case, as in MISQL) and runs MISQL queries over them.
 */
public class TableDepot implements Iterable<ITable>
{
    /** key: the name in lower case; value: the name as given and its table, in the order added. */
    private final Map<String, Map.Entry<String, ITable>> m_tables = new LinkedHashMap<>();

    public TableDepot()
    {
    }

    private static String key(final String name)
    {
        // Locale.ROOT keeps keys the same under any default locale.
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * @return whether a table is held under this name.
     */
    public boolean contains(final String name)
    {
        // A null name is never held.
        return name != null && m_tables.containsKey(key(name));
    }

    /**
     * Holds {@code table} under {@code name}.
     *
     * @throws IllegalArgumentException if a table is already held under that name.
     */
    public void add(final String name, final ITable table)
    {
        ArgumentValidator.assertNotEmptyString("name", name);
        ArgumentValidator.assertNotNullReference("table", table);
        if (contains(name))
        {
            throw new IllegalArgumentException("A table named '" + name + "' is already in the depot.");
        }
        m_tables.put(key(name), Map.entry(name, table));
    }

    /**
     * @return the table held under {@code name}, or null.
     */
    public ITable get(final String name)
    {
        final Map.Entry<String, ITable> entry = name == null ? null : m_tables.get(key(name));
        return entry == null ? null : entry.getValue();
    }

    /**
     * Takes the table held under {@code name} out of the depot, without closing it.
     *
     * @return the table, or null.
     */
    public ITable remove(final String name)
    {
        final Map.Entry<String, ITable> entry = name == null ? null : m_tables.remove(key(name));
        return entry == null ? null : entry.getValue();
    }

    /**
     * @return the name {@code table} is held under, or null.
     */
    public String nameOf(final ITable table)
    {
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            // Compares by identity, not equals.
            if (entry.getValue() == table)
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * @return {@code baseName} when no table is held under it, else the first free of
     *         baseName_2, baseName_3...
     */
    public String generateName(final String baseName)
    {
        String name = baseName;
        // The check ignores case, e.g. with t and T_2 held, t gives t_3.
        for (int index = 2; contains(name); index++)
        {
            name = baseName + "_" + index;
        }
        return name;
    }

    /**
     * @return the tables held, in the order they were added.
     */
    public Collection<ITable> getTables()
    {
        final Collection<ITable> tables = new ArrayList<>(m_tables.size());
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            tables.add(entry.getValue());
        }
        // A snapshot: later adds and removes do not show in it, and it cannot be changed.
        return Collections.unmodifiableCollection(tables);
    }

    @Override
    public Iterator<ITable> iterator()
    {
        // remove on this iterator throws, since the collection is unmodifiable.
        return getTables().iterator();
    }

    /**
     * @return the metadata of each table by its name (the map ignores case).
     */
    public Map<String, ITableMetadata> createTableMetadatas()
    {
        // QueryResolver looks tables up by the names written in a query, so the keys must ignore
        // case.
        final Map<String, ITableMetadata> metadatas = new CaseInsensitiveMap<>();
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            metadatas.put(entry.getKey(), entry.getValue().getMetadata());
        }
        return metadatas;
    }

    /**
     * Runs a MISQL query over the tables of the depot its from list names (joins, where, group by,
     * having, order by, limit, offset).
     */
    public ICursor search(final String sql)
    {
        final MISqlParser parser = MISqlParser.parseQuery(sql);
        return search(parser.getSearch(), parser.getFromClause(), Collections.emptyList());
    }

    /**
     * Runs {@code inner} over the tables of {@code innerTables}, then {@code outer} over the rows
     * it gives (a view's query under a search of the view).
     *
     * @param viewMetadata the metadata of the rows of the inner query.
     * @param cursorProperties the cursor properties asked for; the result is scrollable and
     *        rewindable in any case.
     */
    public ICursor search(final MISqlSearch outer, final MISqlSearch inner, final ITableMetadata viewMetadata,
                          final TableSpecificationList innerTables, final List<Object> parameters,
                          final Map<CursorProperties, Object> cursorProperties)
    {
        final ICursor rows = search(inner, innerTables, parameters);
        // A null outer returns the inner rows unchanged.
        return outer == null ? rows : MISqlUtilities.search(rows, outer);
    }

    private ICursor search(final MISqlSearch search, final TableSpecificationList from, final List<Object> parameters)
    {
        final QueryResolver resolver = new QueryResolver(createTableMetadatas());
        final MISqlSearch resolved = resolver.resolve(search, from, parameters);
        final AttributeDefinitionCollection joined = resolver.getJoinedAttributeDefinitions(from);
        final FeatureMetadata joinedMetadata = new FeatureMetadata(joined);
        List<IFeature> rows = new ArrayList<>();
        // One null row to start, so the first table's features become the rows on their own.
        rows.add(null);
        int offset = 0;
        // Builds the full cross product of the tables in from-list order before the query runs;
        // e.g. 3 rows by 4 give 12.
        for (TableSpecification tableSpecification : from)
        {
            final ITable table = get(tableSpecification.getTable());
            final List<IFeature> features = new ArrayList<>();
            final ICursor cursor = table.search(FilterSearch.searchALL());
            try
            {
                while (cursor.hasNext())
                {
                    // All features are read into memory before the cursor is disposed in the
                    // finally block.
                    features.add(cursor.next().getCopy());
                }
            }
            finally
            {
                cursor.dispose();
            }
            final List<IFeature> joinedRows = new ArrayList<>(rows.size() * features.size());
            for (IFeature row : rows)
            {
                for (IFeature feature : features)
                {
                    // The joined row keeps the key of the first table's feature.
                    final Feature joinedRow = new Feature(joinedMetadata, row == null ? feature.getKey() : row.getKey());
                    final int size = feature.getMetadata().getAttributeDefinitions().size();
                    // Attributes below offset come from the earlier tables; this table's go to
                    // offset + i.
                    for (int i = 0; i < offset; i++)
                    {
                        FeatureUtilities.copyAttribute(row, i, joinedRow, i, false);
                    }
                    for (int i = 0; i < size; i++)
                    {
                        FeatureUtilities.copyAttribute(feature, i, joinedRow, offset + i, false);
                    }
                    joinedRows.add(joinedRow);
                }
            }
            rows = joinedRows;
            // Must advance by the same count as QueryResolver's offsets.
            offset += table.getMetadata().getAttributeDefinitions().size();
        }
        return MISqlUtilities.run(resolved, rows);
    }

    /**
     * Closes the tables still open and empties the depot.
     */
    public void clear()
    {
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            // Only open tables are closed; remove, unlike clear, closes nothing.
            if (!entry.getValue().isClosed())
            {
                entry.getValue().close();
            }
        }
        m_tables.clear();
    }
}
