/*
 * Checks the SQL Server WHERE fragments built for spatial filters, and the nearest-neighbour query
 * that the filter executor runs. Table metadata comes from an in-memory table whose geometry
 * column is in Web Mercator and carries product version 15, so no database is needed. Query
 * geometries are bound as WKB parameters, with the SRID written into the SQL. The nearest test
 * hands the executor a proxy connection that records the SQL it receives and refuses to run it.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SQLServerFilterToSQLTest
{
    private static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    private static final SQLServerFilterToSQL TO_SQL = new SQLServerFilterToSQL(new SyntaxSupport(
            new JDBCConnectionProperties(false, "u", ".", "\"", "Microsoft SQL Server", "15", false, null),
            JDBCSyntaxDefinition.getInstance("<>", false, "AS")));

    /** A table with a geometry column "geom" in web Mercator, from a SQL Server 2019. */
    private static ITableMetadata table()
    {
        // The product version is attached to the geometry column's own metadata rather than to a
        // connection.
        final Metadata version = new Metadata();
        version.put(SQLServerDataProviderUtilities.SQLSERVER_PRODUCT_VERSION, "15");
        final FeatureMetadata metadata = new FeatureMetadata(new IAttributeDefinition[] {
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("geom", MERCATOR, true, false, null, null, version) });
        // An in-memory table over an empty collection is opened only to get its metadata.
        return MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(new FeatureCollection(metadata))).getMetadata();
    }

    @Test
    void envelopeFilterCallsSTIntersectsOnAWkbParameter()
    {
        final Envelope envelope = new Envelope(0, 0, 10, 20, MERCATOR);
        final SQLFragment<JDBCBoundParameter> sql = TO_SQL.toSQL(new EnvelopeFilter("geom", envelope), table());

        // The column and the envelope share SRID 3857, which is written into the SQL; the envelope
        // itself is the only bound parameter.
        assertEquals("\"geom\".STIntersects(geometry::STGeomFromWKB(?,3857)) = 1", sql.getSQL());
        assertEquals(1, sql.getParams().size());
        // Decoding the bound WKB must give back the same envelope, so the whole box is sent.
        assertEquals(envelope, WKBUtilities.fromWKB(MERCATOR, sql.getParams().get(0).getBinary()).getEnvelope());
    }

    @Test
    void geometryJoinAndDistanceFilters()
    {
        // Dotted names are split and each part is quoted, so a.geom becomes "a"."geom".
        assertEquals("\"a\".\"geom\".STWithin(\"b\".\"geom\") = 1", TO_SQL.toSQL(
                new GeometryJoinFilter("a.geom", GeometryOperator.WITHIN, "b.geom"), table()).getSQL());

        final DistanceFilter beyond = new DistanceFilter("geom", new GeometryFactory(MERCATOR).newPoint(new DirectPosition(5, 5)),
                new Length(100, LinearUnit.METER), DistanceFilterType.ENTIRELY_BEYOND);
        // Entirely-beyond maps to STDisjoint against the WKB parameter.
        assertEquals("\"geom\".STDisjoint(geometry::STGeomFromWKB(?,3857)) = 1", TO_SQL.toSQL(beyond, table()).getSQL());

        final DistanceFilter centroid = new DistanceFilter("geom", new GeometryFactory(MERCATOR).newPoint(new DirectPosition(5, 5)),
                new Length(100, LinearUnit.METER), DistanceFilterType.CENTROID_WITHIN);
        // Centroid-within has no translation here and is refused.
        assertThrows(UnsupportedOperationException.class, () -> TO_SQL.toSQL(centroid, table()));
    }

    /** Intersects-envelope tests the left geometry itself against the right one's envelope. */
    @Test
    void intersectsEnvelopeJoinKeepsTheLeftGeometry()
    {
        // Only the right side is wrapped in STEnvelope; the left geometry is tested as it is.
        assertEquals("\"a\".\"geom\".STIntersects(\"b\".\"geom\".STEnvelope()) = 1", TO_SQL.toSQL(
                new GeometryJoinFilter("a.geom", GeometryOperator.INTERSECTS_ENVELOPE, "b.geom"), table()).getSQL());
    }

    @Test
    void nearestSearchTakesTheFirstCandidatesWithinTheDistanceNearestFirst()
    {
        // Asks for at most 3 candidates within 2 km, with distances reported in a dist column in
        // kilometres.
        final NearestFilter nearest = NearestFilter.newBuilder("geom", new GeometryFactory(MERCATOR).newPoint(new DirectPosition(5, 5)))
                .maxDistance(new Length(2, LinearUnit.KILOMETER), DistanceFilterType.INTERSECTS).maxCandidates(3)
                .distanceColumn("dist").distanceUnit(LinearUnit.KILOMETER).build();
        final SQLFragment<JDBCBoundParameter> where = TO_SQL.toSQL(nearest, table());
        assertEquals("\"geom\".STDistance(geometry::STGeomFromWKB(?,3857)) <= ?", where.getSQL());
        // Parameter 0 is the point's WKB; parameter 1 is the 2 km limit converted to 2000, the
        // metre unit of the Web Mercator column.
        assertEquals(2000, where.getParams().get(1).getDouble());

        // the executor's query, recorded by a connection that runs nothing
        final SQLServerFilterExecutor executor = new SQLServerFilterExecutor(TO_SQL);
        final List<Object> sql = new ArrayList<Object>();
        // Each call records its first argument and throws, so the SQL handed to the connection is
        // captured and nothing runs. The failure reaches the test as a RuntimeException.
        final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                    sql.add(args[0]);
                    throw new SQLException("not run");
                });
        // A named query over T, which the executor wraps as the QUERY_TABLE subquery.
        final JDBCNamedQueryTableDefinition from = new JDBCNamedQueryTableDefinition("SELECT * FROM T",
                Collections.emptyList(), SQLServerDataProvider.getInstance(), TO_SQL, executor, false);
        assertThrows(RuntimeException.class, () -> executor.execute(connection, Collections.singletonMap(from, "T"), table(),
                new SelectList(new String[] {"geom"}), nearest, null, null, null, null, null));
        // The inner query keeps the TOP (?) nearest rows by STDistance, applies the distance
        // limit, and adds dist as STDistance times a bound factor for the kilometre unit. The
        // outer query orders the kept rows again by dist, because the inner ORDER BY only chooses
        // which rows TOP keeps.
        assertEquals("SELECT \"geom\" , \"dist\" FROM (SELECT TOP (?) \"geom\".STAsBinary() AS \"geom\", "
                + "\"geom\".STDistance(geometry::STGeomFromWKB(?,3857)) * ? AS \"dist\" FROM (SELECT * FROM T) QUERY_TABLE "
                + "WHERE \"geom\".STDistance(geometry::STGeomFromWKB(?,3857)) <= ? "
                + "ORDER BY \"geom\".STDistance(geometry::STGeomFromWKB(?,3857))) AS NEAREST_TABLE ORDER BY \"dist\"",
                sql.get(0));
    }
}
