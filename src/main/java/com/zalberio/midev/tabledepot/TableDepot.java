package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Holds open tables by name (names ignore case, as in MISQL) so that MISQL queries can name them.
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
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * @return whether a table is held under this name.
     */
    public boolean contains(final String name)
    {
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
        return Collections.unmodifiableCollection(tables);
    }

    @Override
    public Iterator<ITable> iterator()
    {
        return getTables().iterator();
    }

    /**
     * @return the metadata of each table by its name (the map ignores case).
     */
    public Map<String, ITableMetadata> createTableMetadatas()
    {
        final Map<String, ITableMetadata> metadatas = new CaseInsensitiveMap<>();
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            metadatas.put(entry.getKey(), entry.getValue().getMetadata());
        }
        return metadatas;
    }

    /**
     * Closes the tables still open and empties the depot.
     */
    public void clear()
    {
        for (Map.Entry<String, ITable> entry : m_tables.values())
        {
            if (!entry.getValue().isClosed())
            {
                entry.getValue().close();
            }
        }
        m_tables.clear();
    }
}
