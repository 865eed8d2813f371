/*
 * Registers two in-memory tables in a TableDepot and runs one SQL join over them with grouping,
 * ordering, LIMIT and OFFSET. It checks the aggregated rows as well as name lookup and name
 * generation.
 */
package com.zalberio.midev.tabledepot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.table.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableDepotTest
{
    /** A table of (a string, an integer) rows. */
    private static Table table(String name, String text, String number, Object... rows)
    {
        // Rows arrive as flat pairs, string then integer, stored by column index 0 and 1. An odd
        // count of values overruns the array, and a value of the wrong type fails its cast.
        final FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition(text, 10),
                AttributeDefinitionFactory.createIntegerAttributeDefinition(number)));
        final FeatureCollection fc = new FeatureCollection(name, metadata);
        for (int i = 0; i < rows.length; i += 2)
        {
            final Feature feature = new Feature(metadata);
            feature.setString(0, (String) rows[i]);
            feature.setInt(1, (Integer) rows[i + 1]);
            fc.add(feature);
        }
        return new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(fc)));
    }

    @Test
    void joinOfTwoTablesWithGroupOrderLimitAndOffset()
    {
        final TableDepot depot = new TableDepot();
        depot.add("States", table("states", "code", "region", "NY", 1, "NJ", 1, "CA", 2, "TX", 3));
        depot.add("cities", table("cities", "state", "pop", "NY", 100, "NY", 250, "NJ", 300, "CA", 500, "TX", 900));
        // Added as States but found as states, so names are matched without regard to case. A name
        // already taken gets the suffix _2.
        assertTrue(depot.contains("states"));
        assertEquals("states_2", depot.generateName("states"));

        // The join gives region 1 the pops 100, 250 and 300, region 2 the pop 500 and region 3 the
        // pop 900. Ordered by total descending that is 900, 650, 500, and OFFSET 1 with LIMIT 2
        // leaves 650 with 3 rows and 500 with 1.
        final ICursor cursor = depot.search("SELECT s.region, Sum(c.pop) AS total, Count(*) FROM states s, cities c "
                + "WHERE s.code = c.state GROUP BY s.region ORDER BY total DESC LIMIT 2 OFFSET 1");
        final List<String> rows = new ArrayList<>();
        while (cursor.hasNext())
        {
            final IFeature f = cursor.next();
            rows.add(f.getInt(0) + ":" + f.getInt(1) + "/" + f.getInt(2));
        }
        assertEquals(List.of("1:650/3", "2:500/1"), rows);
    }
}
