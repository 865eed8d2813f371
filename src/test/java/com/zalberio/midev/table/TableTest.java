/*
 * Drives the Table facade over in-memory tables. Rows go in both as a built feature and as a
 * parsed insert statement, and are updated and deleted through attribute filters that return
 * affected-row counts. Closing the table notifies its listener once and makes further searches
 * fail. TableUtilities.getEnvelope must merge per-column envelopes without altering the ones
 * metadata holds, and table metadata must reflect the count and extent of inserted rows.
 */
package com.zalberio.midev.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.TableClosedEvent;
import com.zalberio.midev.data.TableClosedException;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTable;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.language.delete.FilterDelete;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.insert.MISqlInsert;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.language.update.FilterUpdate;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TableTest
{
    /**
     * A non-earth plane in metres, shared by every geometry column and envelope in these tests.
     */
    private static final SpatialInfo PLANE = SpatialInfo.create(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));

    /**
     * Opens a new in-memory data source on each call and serves the given collection through it as
     * one table.
     */
    private static MemoryTable open(FeatureCollection fc)
    {
        return MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(fc));
    }

    /**
     * Lists every row as name=n in cursor order, which the assertions expect to be insertion
     * order, and disposes the cursor once it is drained.
     */
    private static List<String> rows(Table table)
    {
        final List<String> rows = new ArrayList<>();
        final ICursor cursor = table.search(FilterSearch.searchALL());
        while (cursor.hasNext())
        {
            final IFeature f = cursor.next();
            rows.add(f.getString("name") + "=" + f.getInt("n"));
        }
        cursor.dispose();
        return rows;
    }

    @Test
    void insertUpdateDeleteThroughTheFacadeAndCloseSeenByTheListener()
    {
        final FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition("name", 10),
                AttributeDefinitionFactory.createIntegerAttributeDefinition("n")));
        final Table table = new Table(open(new FeatureCollection("t", metadata)));
        final List<TableClosedEvent> closed = new ArrayList<>();
        // The listener is registered on the base table, while close is called on the facade below.
        table.getBaseTable().add(closed::add);

        final Feature a = new Feature(metadata);
        a.setString("name", "a");
        a.setInt("n", 1);
        table.insert(a);
        // The expressions are evaluated on insert, so 2 * 3 stores 6 in n.
        table.insert(new MISqlInsert(List.of("name", "n"),
                List.of(MISqlParser.parseExpression("'b'"), MISqlParser.parseExpression("2 * 3")), null));
        assertEquals(List.of("a=1", "b=6"), rows(table));

        final Map<String, IAttributeValue> values = Map.of("n", new AllType(10));
        // Sets n to 10 on the row named b; the return value is the number of rows changed.
        assertEquals(1, table.update(new FilterUpdate(values,
                new AttributeFilter("name", ComparisonOperator.EQUAL, new AllType("b")))));
        assertEquals(List.of("a=1", "b=10"), rows(table));

        // Only a has n below 5, since b now holds 10, so one row is deleted.
        assertEquals(1, table.delete(new FilterDelete(
                new AttributeFilter("n", ComparisonOperator.LESS_THAN, new AllType(5)))));
        assertEquals(List.of("b=10"), rows(table));

        table.close();
        // Exactly one close event reaches the listener, and the closed table then throws
        // TableClosedException instead of searching.
        assertEquals(1, closed.size());
        assertThrows(TableClosedException.class, () -> table.search(FilterSearch.searchALL()));
    }

    @Test
    void envelopeOfTwoGeometryColumnsLeavesTheStoredEnvelopes()
    {
        final AttributeDefinitionCollection definitions = new AttributeDefinitionCollection(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("g1", PLANE),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("g2", PLANE)));
        final Map<String, Envelope> stored = Map.of("g1", new Envelope(0, 0, 1, 1, PLANE), "g2", new Envelope(5, 5, 6, 6, PLANE));
        // metadata that hands out its stored envelopes, as database tables do
        final ITableMetadata metadata = (ITableMetadata) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ITableMetadata.class}, (proxy, method, args) ->
                        method.getName().equals("getEnvelope") ? stored.get(args[0]) : definitions);

        // The merged envelope reaches x = 6 from g2, while g1's stored envelope still ends at x =
        // 1. The union is therefore built without enlarging the stored envelope in place.
        assertEquals(6, TableUtilities.getEnvelope(metadata).get().getURX());
        assertEquals(1, stored.get("g1").getURX());
    }

    @Test
    void metadataFollowsTheRowsOfTheBaseTable()
    {
        final FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", PLANE)));
        final Table table = new Table(open(new FeatureCollection("t", metadata)));
        // Inserts the points (1, 2) and (2, 4), so the expected extent runs from (1, 2) to (2, 4)
        // and the count is 2.
        for (int i = 1; i <= 2; i++)
        {
            final Feature f = new Feature(metadata);
            f.setFeatureGeometry(0, new GeometryFactory(PLANE).newPoint(new DirectPosition(i, 2 * i)));
            table.insert(f);
        }
        final ITableMetadata md = table.getMetadata();
        assertEquals(2, md.getCount());
        assertEquals(new Envelope(1, 2, 2, 4, PLANE), md.getEnvelope("Obj"));
    }
}
