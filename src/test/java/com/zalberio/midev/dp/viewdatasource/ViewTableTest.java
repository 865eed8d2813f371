/*
 * Checks a view table built from a MISQL query over a memory table registered in a TableDepot.
 * Three city rows feed a query keeping populations above 60. The test asserts that reopening the
 * same definition returns the same view, that a column-only search returns the two matching rows,
 * that a search carrying a key filter is rejected, and that closing the source table also closes
 * the view.
 */
package com.zalberio.midev.dp.viewdatasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.tabledepot.TableDepot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ViewTableTest
{
    /**
     * Builds the three-row source table; with the query's pop > 60, Ayr (50) is dropped and Bath
     * (90) and Cork (200) remain.
     */
    private static Table cities()
    {
        final FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition("name", 10),
                AttributeDefinitionFactory.createIntegerAttributeDefinition("pop")));
        final FeatureCollection fc = new FeatureCollection("cities", metadata);
        // Flat name/population pairs, so the loop steps by two and reads rows[i] and rows[i + 1]
        // together.
        final Object[] rows = { "Ayr", 50, "Bath", 90, "Cork", 200 };
        for (int i = 0; i < rows.length; i += 2)
        {
            final Feature feature = new Feature(metadata);
            feature.setString(0, (String) rows[i]);
            feature.setInt(1, (Integer) rows[i + 1]);
            fc.add(feature);
        }
        // The memory table is wrapped in a Table so that it can be registered in the depot and
        // closed by the test.
        return new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(fc)));
    }

    /**
     * Drains the cursor in order and disposes of it once it is exhausted, so each call consumes a
     * fresh cursor.
     */
    private static List<String> names(ICursor cursor)
    {
        final List<String> names = new ArrayList<>();
        while (cursor.hasNext())
        {
            names.add(cursor.next().getString("name"));
        }
        cursor.dispose();
        return names;
    }

    @Test
    void viewOverAMemoryTableIsSearchedAndClosesWithIt()
    {
        final TableDepot depot = new TableDepot();
        final Table cities = cities();
        depot.add("cities", cities);
        final ViewDataSource dataSource = ViewDataProvider.getInstance().openDataSource(new ViewDataSourceDefinition());
        final ViewTable view = dataSource.openTable(
                new ViewTableDefinition("SELECT name, pop FROM cities WHERE pop > 60", "big", depot));
        // A second definition with the same query, name and depot returns the view already open
        // rather than a new table.
        assertSame(view, dataSource.openTable(new ViewTableDefinition("SELECT name, pop FROM cities WHERE pop > 60", "big", depot)));
        // Two columns because the SELECT lists only name and pop.
        assertEquals(2, view.getMetadata().getAttributeDefinitions().size());

        // Rows come back in source order, so Bath precedes Cork.
        assertEquals(List.of("Bath", "Cork"), names(view.search(new FilterSearch(new String[] { "name" }))));
        // a filter search may only select columns
        assertThrows(ViewDataProviderException.class,
                () -> view.search(new FilterSearch(new String[] { "name" }, new KeyFilter(Set.of("1")), null)));

        // Closing only the source table is enough to mark the view closed.
        cities.close();
        assertTrue(view.isClosed());
        dataSource.close();
    }
}
