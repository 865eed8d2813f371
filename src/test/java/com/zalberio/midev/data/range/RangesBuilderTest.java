/*
 * Checks each range builder on one small in-memory table: a sorts to 1, 2, 3, 10, 11, 12, 30, 30
 * and b sorts to 2, 4, 4, 4, 5, 5, 7, 9. Results are compared as the list of lower bounds followed
 * by the last upper bound.
 */
package com.zalberio.midev.data.range;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.table.Table;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RangesBuilderTest
{
    private static final double[] A = {30, 1, 12, 2, 11, 3, 10, 30};

    private static final double[] B = {7, 2, 5, 4, 5, 4, 4, 9};

    /**
     * Wraps the two arrays as double columns a and b, one feature per index, in a memory data
     * source table.
     */
    private static ITable table()
    {
        final FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createDoubleAttributeDefinition("a"),
                AttributeDefinitionFactory.createDoubleAttributeDefinition("b")));
        final FeatureCollection fc = new FeatureCollection("t", metadata);
        for (int i = 0; i < A.length; i++)
        {
            final Feature feature = new Feature(metadata);
            feature.setDouble(0, A[i]);
            feature.setDouble(1, B[i]);
            fc.add(feature);
        }
        return new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(fc)));
    }

    /** The lower bounds, then the upper bound of the last range. */
    private static List<Double> bounds(IRangesBuilder builder)
    {
        final List<Double> bounds = new ArrayList<>();
        final List<Range> ranges = builder.compute();
        for (Range range : ranges)
        {
            bounds.add(range.getLowerBound().getDouble());
        }
        // Needs at least one range to read the last upper bound.
        bounds.add(ranges.get(ranges.size() - 1).getUpperBound().getDouble());
        return bounds;
    }

    @Test
    void eachBuilderOnKnownValues()
    {
        final ITable table = table();
        // Equal count with 3 ranges splits the eight values 2, 3, 3: {1, 2}, {3, 10, 11}, {12, 30,
        // 30}.
        assertEquals(List.of(1.0, 3.0, 12.0, 30.0), bounds(new EqualCountRangesBuilder(table, "a", 3)));
        assertEquals(List.of(1.0, 10.0, 30.0, 30.0), bounds(new NaturalBreakRangesBuilder(table, "a", 3)));
        // b has mean 5 and, dividing by n, deviation 2 (the squared deviations sum to 32 over 8
        // values), so the inner breaks are 3, 5 and 7, with the minimum 2 and the maximum 9 at the
        // ends.
        assertEquals(List.of(2.0, 3.0, 5.0, 7.0, 9.0), bounds(new StandardDeviationRangesBuilder(table, "b", 4)));
        final BiQuantileRangesBuilder quantile = new BiQuantileRangesBuilder(table, "a", 4, "b");
        assertEquals(List.of(1.0, 10.0, 30.0, 30.0, 30.0), bounds(quantile));

        final EqualRangesBuilder equal = new EqualRangesBuilder(table, "a", 4);
        // (30 - 1) / 4 = 7.25 per range gives 1, 8.25, 15.5, 22.75, 30.
        assertEquals(List.of(1.0, 8.25, 15.5, 22.75, 30.0), bounds(equal));
        equal.setAllowEmptyRanges(false);
        // No value lies between 15.5 and 22.75, so that range is dropped and the one from 8.25
        // reaches 22.75.
        assertEquals(List.of(1.0, 8.25, 22.75, 30.0), bounds(equal));
        equal.setNumRanges(3);
        equal.setRoundBy(5);
        // The copy carries the range count and the rounding: 3 ranges on multiples of 5 give 0,
        // 10, 20, 30, with the minimum 1 rounded down to 0.
        assertEquals(List.of(0.0, 10.0, 20.0, 30.0), bounds(equal.getCopy()));

        final List<Range> given = List.of(new Range(new AllType(0.0), new AllType(5.0)));
        assertEquals(given, new SimpleRangesBuilder(table, "a", given).compute());
    }

    @Test
    void standardDeviationBreaksOnSkewedValuesIncreaseWithinTheValues()
    {
        // a has mean 12.375 and deviation about 10.9, so two deviations below the mean is about
        // -9.5 and two above is about 34.2, both beyond the data; the bounds must still start at
        // 1, end at 30 and strictly increase.
        final List<Double> bounds = bounds(new StandardDeviationRangesBuilder(table(), "a", 6));
        assertEquals(List.of(1.0, 30.0), List.of(bounds.get(0), bounds.get(bounds.size() - 1)));
        for (int i = 1; i < bounds.size(); i++)
        {
            assertTrue(bounds.get(i - 1) < bounds.get(i), bounds.toString());
        }
    }
}
