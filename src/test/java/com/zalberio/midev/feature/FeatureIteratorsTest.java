/*
 * Exercises the feature iterator utilities over small in-memory features. A shared three-attribute
 * metadata and a helper that makes point features feed plain, copying, batching and null-skipping
 * iterators. Other tests cover mapped and appended feature views that read and write through to a
 * source feature, bounds accumulation, value comparison across types, and disposal of an iterator
 * when a stream over it is closed early.
 */
package com.zalberio.midev.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.MetadataMismatchException;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.BatchingFeatureIterator;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.feature.util.NullAttributeValueSkipper;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class FeatureIteratorsTest
{
    private static final SpatialInfo SPATIAL_INFO = new SpatialInfo(CoordSysConstants.longLatWGS84);

    /**
     * The attributes sit at indexes 0 (Name), 1 (Rank) and 2 (Obj). The tests read them as "name",
     * "label" and "OBJ", so lookups by name ignore case.
     */
    private static final IFeatureMetadata METADATA = new FeatureMetadata(List.of(
            AttributeDefinitionFactory.createStringAttributeDefinition("Name", 10),
            AttributeDefinitionFactory.createIntegerAttributeDefinition("Rank"),
            AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", SPATIAL_INFO)));

    /**
     * A null rank leaves Rank unset. That is what NullAttributeValueSkipper later filters on.
     */
    private static Feature feature(String name, Integer rank, double x, double y)
    {
        Feature feature = new Feature(METADATA);
        feature.setString(0, name);
        if (rank != null)
        {
            feature.setInt(1, rank);
        }
        feature.setFeatureGeometry(2, new GeometryFactory(SPATIAL_INFO).newPoint(new DirectPosition(x, y)));
        return feature;
    }

    /**
     * Consumes the whole iterator, so each iterator can be passed here only once.
     */
    private static List<String> names(IFeatureIterator iterator)
    {
        List<String> names = new ArrayList<>();
        iterator.forEachRemaining(f -> names.add(f.getString("name")));
        return names;
    }

    @Test
    void iteratorsCopyTransientFeaturesBatchAndSkipNulls()
    {
        Feature a = feature("a", 1, 0, 0);
        Feature b = feature("b", null, 0, 0);
        Feature c = feature("c", 3, 0, 0);
        // FeatureIterators.of yields features in argument order.
        assertEquals(List.of("a", "b", "c"), names(FeatureIterators.of(a, b, c)));
        assertFalse(FeatureIterators.emptyFeatureIterator().hasNext());
        // Features with different metadata cannot share one iterator; the mismatch is reported
        // when the iterator is built.
        assertThrows(MetadataMismatchException.class,
                () -> FeatureIterators.of(a, new Feature(new FeatureMetadata(List.of(
                        AttributeDefinitionFactory.createStringAttributeDefinition("Other", 10))))));

        // a source that hands out one reused transient feature
        Feature reused = new Feature(METADATA);
        // Every next() overwrites the single reused Feature. The later check that the kept
        // features read t0, t1 and t2 therefore shows that nonTransient gives each element values
        // of its own.
        IFeatureIterator transientSource = new IFeatureIterator()
        {
            private int m_next;
            private boolean m_disposed;

            @Override
            public boolean hasNext()
            {
                return m_next < 3;
            }

            @Override
            public IFeature next()
            {
                // The post-increment names the features t0, t1 and t2, and hasNext stops once
                // m_next reaches 3.
                reused.setString(0, "t" + m_next++);
                return new TransientFeature(reused);
            }

            @Override
            public boolean isTransient()
            {
                return true;
            }

            @Override
            public void dispose()
            {
                m_disposed = true;
            }

            @Override
            public boolean isDisposed()
            {
                return m_disposed;
            }
        };
        IFeatureIterator copies = FeatureIterators.nonTransient(transientSource);
        List<IFeature> kept = new ArrayList<>();
        copies.forEachRemaining(kept::add);
        assertEquals(List.of("t0", "t1", "t2"), kept.stream().map(f -> f.getString(0)).toList());
        // Disposing of the copying wrapper passes the disposal on to its source, as the next
        // assertion checks.
        copies.dispose();
        assertTrue(transientSource.isDisposed());

        // With a batch size of 2, three features split into [a, b] and a short final batch [c].
        BatchingFeatureIterator batches = new BatchingFeatureIterator(FeatureIterators.of(a, b, c), 2);
        List<List<String>> batchNames = new ArrayList<>();
        while (batches.hasNext())
        {
            batchNames.add(names(batches.next()));
        }
        assertEquals(List.of(List.of("a", "b"), List.of("c")), batchNames);

        // Index 1 is Rank. Only b has no rank, so a and c remain.
        assertEquals(List.of("a", "c"), names(new NullAttributeValueSkipper(FeatureIterators.of(a, b, c), 1)));
    }

    @Test
    void mappedAndAppendedFeaturesReadTheSourceAttributes()
    {
        Feature source = feature("x", 5, 1, 1);
        // Reordering to rank and name also drops Obj, leaving two attributes. The rename then
        // turns Name into Label, so index 0 is Rank and index 1 is Label.
        CompositeAttributeDefinitionFilter filter = new CompositeAttributeDefinitionFilter(List.of(
                new ReorderAttributeDefinitionFilterDefinition(List.of("rank", "name")),
                new RenameAttributeDefinitionFilterDefinition(Map.of("Name", "Label"))), METADATA.getAttributeDefinitions());
        MappedFeature mapped = new MappedFeature(new MappedFeatureMetadata(filter, METADATA), source);
        assertEquals(2, mapped.getMetadata().getAttributeDefinitions().size());
        assertEquals(5, mapped.getInt(0));
        assertEquals("x", mapped.getString("label"));
        // Writes go through to the source: Label maps to the source's index 0.
        mapped.setString("Label", "y");
        assertEquals("y", source.getString(0));
        // The copy keeps the mapped attribute names, so its index 1 is called Label.
        IFeature copy = mapped.getCopy();
        assertEquals("Label", copy.getMetadata().getAttributeDefinitions().get(1).getName());
        // After the rename, the old name is not visible through the mapped feature.
        assertThrows(AttributeNotFoundException.class, () -> mapped.getString("Name"));

        // Removing Obj, the last attribute, leaves Name and Rank, so mapped index 1 still points
        // at source index 1.
        RemoveAttributeDefinitionFilter remove = new RemoveAttributeDefinitionFilter(Set.of("OBJ"), METADATA.getAttributeDefinitions());
        assertEquals(1, remove.getSourceIndex(1));
        assertEquals(2, remove.getAttributeDefinitions().size());

        // The appended Distance sits after the source's three attributes, giving four in the copy.
        // Source values keep their indexes, and index 0 shows the "y" written earlier.
        AppendableFeature appended = new AppendableFeature(source,
                List.of(AttributeDefinitionFactory.createDoubleAttributeDefinition("Distance")), List.of(new AllType(2.5)));
        assertEquals(2.5, appended.getDouble("distance"));
        assertEquals("y", appended.getString(0));
        assertEquals(4, appended.getCopy().getMetadata().getAttributeDefinitions().size());
    }

    @Test
    void boundsAndComparisons()
    {
        BoundsAccumulator bounds = new BoundsAccumulator();
        // Before any feature is accepted there are no bounds, and the result is null.
        assertNull(bounds.getBounds());
        // The points (-2, 3) and (4, -1) give the per-axis minimum (-2, -1) and maximum (4, 3).
        FeatureIterators.of(feature("a", 1, -2, 3), feature("b", 2, 4, -1)).forEachRemaining(bounds);
        Envelope envelope = bounds.getBounds();
        assertEquals(-2, envelope.getLLX());
        assertEquals(-1, envelope.getLLY());
        assertEquals(4, envelope.getURX());
        assertEquals(3, envelope.getURY());

        // An integer 2 and a double 2.0 compare as equal, so numbers are compared by value across
        // numeric types.
        assertEquals(CompareResult.EQUAL, Compare.Compare(new AllType(2), new AllType(2.0)));
        // An empty value orders below any number, even -5.
        assertEquals(CompareResult.LESS_THAN, Compare.Compare(new AllType(), new AllType(-5)));
        assertEquals(CompareResult.GREATER_THAN, Compare.Compare(new AllType("b"), new AllType("a")));
        // A string and a number are only reported as NOT_EQUAL rather than ordered, even when they
        // look alike.
        assertEquals(CompareResult.NOT_EQUAL, Compare.Compare(new AllType("1"), new AllType(1)));
        assertEquals(CompareResult.GREATER_THAN, Compare.Compare(new AllType(true), new AllType(false)));
    }

    @Test
    void aStreamStoppedEarlyDisposesItsIteratorWhenClosed()
    {
        IFeatureIterator iterator = FeatureIterators.of(feature("a", 1, 0, 0), feature("b", 2, 0, 0));
        // findFirst stops after a, leaving b unread. Closing the stream in try-with-resources is
        // what disposes of the iterator.
        try (Stream<IFeature> stream = FeatureIteratorSupport.toStream(iterator))
        {
            assertEquals("a", stream.findFirst().get().getString(0));
        }
        assertTrue(iterator.isDisposed());
    }
}
