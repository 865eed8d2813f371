/*
 * Tests a seamless TAB table that joins two child tables, opened through the native data provider.
 * One test checks its combined bounds and then runs full, envelope, key, nearest and query
 * language searches. Keys returned across the children read as child name, colon, row number.
 * Other tests check that a nearest cursor reports its disposal, and that a distance-order cursor
 * built directly over a copy of the fixture with its record count zeroed and its .id file emptied
 * has no rows.
 */
package com.zalberio.midev.dp.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.table.Table;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * seamless/sea.tab (written by GDAL's ogr2ogr, with the seamless metadata added) lists a.tab
 * (two points west) and b.tab (one point east), each with its bounds as a region.
 */
class SeamlessTableTest
{
    /**
     * Drains the cursor into "key name" strings in cursor order, then disposes it.
     */
    private static List<String> keys(ICursor cursor)
    {
        List<String> keys = new ArrayList<>();
        while (cursor.hasNext())
        {
            IFeature feature = cursor.next();
            keys.add(feature.getKey() + " " + feature.getString("name"));
        }
        cursor.dispose();
        return keys;
    }

    @Test
    void aSeamlessTableSearchesItsChildren() throws Exception
    {
        File tab = new File(SeamlessTableTest.class.getResource("seamless/sea.tab").toURI());
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab, false);
        // The seamless table's bounds span both children, from x 0 on the west to 15 on the east.
        Envelope bounds = table.getMetadata().getEnvelope("Obj");
        assertEquals(0, bounds.getLLX(), 1e-6);
        assertEquals(15, bounds.getURX(), 1e-6);

        // A full search visits child a before child b, with each child's rows in order.
        assertEquals(List.of("a:1 West1", "a:2 West2", "b:1 East1"), keys(table.search(FilterSearch.searchALL())));

        // This box, x 9 to 16 and y -1 to 6, covers only the east child's point at x 11.
        Envelope east = new Envelope(9, -1, 16, 6, bounds.getSpatialInfo());
        List<IFeature> found = new ArrayList<>();
        ICursor cursor = table.search(new FilterSearch(new String[] { "Obj", "name" }, new EnvelopeFilter("Obj", east), null));
        while (cursor.hasNext())
        {
            found.add(cursor.next());
        }
        cursor.dispose();
        assertEquals(1, found.size());
        assertEquals(11, ((IPoint) found.get(0).getFeatureGeometry("Obj")).getX(), 1e-6);

        // The composite key "a:2" selects row 2 of child a alone.
        assertEquals(List.of("a:2 West2"), keys(table.search(new FilterSearch(new String[] { "name" },
                new KeyFilter(Set.of("a:2")), null))));

        // nearest first across the children: East1 (0.5 degrees away) before West2
        IPoint searchPoint = new Point(bounds.getSpatialInfo(), new DirectPosition(10.5, 1));
        // maxCandidates(2) limits the merged result across both children, not each child.
        assertEquals(List.of("b:1 East1", "a:2 West2"), keys(table.search(new FilterSearch(new String[] { "name" },
                NearestFilter.newBuilder("Obj", searchPoint).maxCandidates(2).build(), null))));

        // a query language search through the table wrapper runs over the children's features
        assertEquals(List.of("a:1 West1", "a:2 West2", "b:1 East1"), keys(new Table(table).search(
                MISqlSearch.search(List.of(new ColumnSpecification(MISqlParser.parseExpression("name")))))));
        table.close();
    }

    @Test
    void aNearestCursorReportsItselfDisposed() throws Exception
    {
        File tab = new File(SeamlessTableTest.class.getResource("seamless/sea.tab").toURI());
        IDataSourceTable table = NativeDataProvider.getInstance().openTable(tab, false);
        IPoint searchPoint = new Point(table.getMetadata().getEnvelope("Obj").getSpatialInfo(), new DirectPosition(10.5, 1));
        // A distance column is requested along with the nearest filter.
        ICursor cursor = table.search(new FilterSearch(new String[] { "name" },
                NearestFilter.newBuilder("Obj", searchPoint).maxCandidates(1).distanceColumn("d").build(), null));
        // The cursor is open right after the search and reports itself disposed only after
        // dispose().
        assertFalse(cursor.isDisposed());
        cursor.dispose();
        assertTrue(cursor.isDisposed());
        table.close();
    }

    @Test
    void aNearestCursorOverASeamlessTableListingNoChildIsEmpty(@TempDir Path dir) throws Exception
    {
        // The parent directory of the fixture, from which the sea.* files are copied under the
        // name "none".
        File seamless = new File(SeamlessTableTest.class.getResource("seamless/sea.tab").toURI()).getParentFile();
        for (String extension : new String[] { "tab", "dat", "map" })
        {
            Files.copy(new File(seamless, "sea." + extension).toPath(), dir.resolve("none." + extension));
        }
        // no rows: the record count of the .dat header is 0 and the .id file is empty
        try (RandomAccessFile dat = new RandomAccessFile(dir.resolve("none.dat").toFile(), "rw"))
        {
            dat.seek(4);
            dat.write(new byte[4]);
        }
        // Files.write creates the .id file, or truncates it, to zero length.
        Files.write(dir.resolve("none.id"), new byte[0]);

        // The search point is built on a WGS 84 longitude/latitude spatial info, not taken from
        // the table's metadata as in the other tests.
        IPoint searchPoint = new Point(SpatialInfo.create(CoordSysConstants.longLatWGS84), new DirectPosition(10.5, 1));
        NearestFilter filter = NearestFilter.newBuilder("Obj", searchPoint).maxCandidates(1).build();
        // The cursor is built directly from the table definition of the copy, not through the
        // provider. Its resolver and sorter are both made from the same filter, and the 1 passed
        // in matches maxCandidates(1).
        ICursor cursor = new SeamlessDistanceOrderCursor(new NativeTableDefinition(dir.resolve("none.tab").toFile()),
                new FilterSearch(new String[] { "name" }, filter, null), searchPoint, null, 1,
                new SeamlessNearestDistanceResolver(filter), new SeamlessNearestSorter(filter));
        // With no child listed there is nothing to search, so the cursor is empty at once.
        assertFalse(cursor.hasNext());
        cursor.dispose();
    }
}
