/*
 * Runs the numeric and union accumulators over AllType values. The tests check what each one
 * yields when nothing has been accumulated, that null inputs are skipped, and which result type
 * comes out. Values go in through accumulate and are read by the getters into a reused AllType.
 * The union accumulator is reset with initialize.
 */
package com.zalberio.midev.feature.accumulate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;

import org.junit.jupiter.api.Test;

class AccumulatorTest
{
    @Test
    void numbersSkipNullsAndStayWholeWhileTheyAre()
    {
        NumericAccumulator accumulator = new NumericAccumulator();
        AllType result = new AllType();
        // Before any value is accumulated, the sum is a null value rather than zero.
        accumulator.getSum(result);
        assertTrue(result.isNull());

        // An int 4, a null and a long -2 give a count of 2 and a sum of 2. The sum stays
        // LONG_INTEGER because every input so far is whole.
        accumulator.accumulate(new AllType(4));
        accumulator.accumulate(new AllType());
        accumulator.accumulate(new AllType(-2L));
        accumulator.getSum(result);
        assertEquals(AttributeType.LONG_INTEGER, result.getDataType());
        assertEquals(2, result.getLong());

        // Once 1.5 comes in, min and max are reported as DOUBLE. The count is 3 because the null
        // is not counted, and the average is (4 - 2 + 1.5) / 3.
        accumulator.accumulate(new AllType(1.5));
        accumulator.getCount(result);
        assertEquals(3, result.getInt());
        accumulator.getMin(result);
        assertEquals(-2.0, result.getDouble());
        assertEquals(AttributeType.DOUBLE, result.getDataType());
        accumulator.getMax(result);
        assertEquals(4.0, result.getDouble());
        accumulator.getAvg(result);
        assertEquals(3.5 / 3, result.getDouble(), 1e-12);
    }

    @Test
    void unionCoversTheGeometries()
    {
        GeometryFactory factory = new GeometryFactory(new SpatialInfo(CoordSysConstants.longLatWGS84));
        UnionAccumulator accumulator = new UnionAccumulator();
        // initialize comes before the first accumulate. With nothing accumulated, getResult yields
        // null.
        accumulator.initialize();
        AllType result = new AllType();
        accumulator.getResult(result);
        assertTrue(result.isNull());

        accumulator.accumulate(new AllType(factory.newRectangle(new DirectPosition(0, 0), new DirectPosition(2, 2))));
        // The cast picks the AllType constructor overload that takes IFeatureGeometry.
        accumulator.accumulate(new AllType((IFeatureGeometry) factory.newRectangle(new DirectPosition(1, 1), new DirectPosition(3, 4))));
        accumulator.accumulate(new AllType());
        accumulator.getResult(result);
        IFeatureGeometry union = result.getFeatureGeometry();
        // The rectangles cover x 0..2, y 0..2 and x 1..3, y 1..4. The point (0.5, 3.5) lies in
        // neither, so the union is not just its bounding box.
        assertTrue(union.contains(new DirectPosition(0.5, 0.5)));
        assertTrue(union.contains(new DirectPosition(2.5, 3.5)));
        assertFalse(union.contains(new DirectPosition(0.5, 3.5)));
        Envelope envelope = union.getEnvelope();
        assertEquals(3, envelope.getURX());
        assertEquals(4, envelope.getURY());

        // Calling initialize again drops the running union, so the result goes back to null.
        accumulator.initialize();
        accumulator.getResult(result);
        assertTrue(result.isNull());
    }
}
