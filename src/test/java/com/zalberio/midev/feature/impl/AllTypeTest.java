/*
 * Exercises AllType, the value holder that can take any attribute type. Each type is set and read
 * back through a table of cases, and the test checks that conversions between types succeed or
 * throw InconvertableTypeException. It also covers null and typed-null values, equality, shallow
 * and deep copying of binary data, and how an Attribute converts a value of another type into its
 * defined type.
 */
package com.zalberio.midev.feature.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class AllTypeTest
{
    /**
     * One row per attribute type: the type setting should report, the value expected back, the
     * setter to call and the getter that reads it.
     */
    private record Case(AttributeType type, Object value, Consumer<AllType> set, Function<AllType, Object> get) {}

    @Test
    void everyTypeIsSetAndReadBack()
    {
        MIDateTime dateTime = new MIDateTime(2021, 3, 4, 5, 6, 7);
        IFeatureGeometry point = new GeometryFactory(FeatureTest.SPATIAL_INFO).newPoint(new DirectPosition(1, 2));
        IFeatureMetadata metadata = FeatureTest.metadata();
        Feature feature = new Feature(metadata);
        FeatureCollection collection = new FeatureCollection(metadata);
        // Null constructor arguments are enough here, since the collection is only stored and
        // compared as an object value.
        MultiFeatureCollection multi = new MultiFeatureCollection(null, null, null);
        byte[] bytes = { 1, 2 };
        List<Case> cases = List.of(
                new Case(AttributeType.BOOLEAN, true, v -> v.setBoolean(true), AllType::getBoolean),
                new Case(AttributeType.BYTE, (byte) 5, v -> v.setByte((byte) 5), AllType::getByte),
                new Case(AttributeType.CHAR, 'c', v -> v.setChar('c'), AllType::getChar),
                new Case(AttributeType.SHORT_INTEGER, (short) 6, v -> v.setShort((short) 6), AllType::getShort),
                new Case(AttributeType.INTEGER, 7, v -> v.setInt(7), AllType::getInt),
                new Case(AttributeType.LONG_INTEGER, 8L, v -> v.setLong(8), AllType::getLong),
                new Case(AttributeType.FLOAT, 1.5f, v -> v.setFloat(1.5f), AllType::getFloat),
                new Case(AttributeType.DOUBLE, 2.5, v -> v.setDouble(2.5), AllType::getDouble),
                new Case(AttributeType.STRING, "s", v -> v.setString("s"), AllType::getString),
                new Case(AttributeType.BINARY, bytes, v -> v.setBinary(bytes), AllType::getBinary),
                new Case(AttributeType.DATE, new MIDate(2021, 3, 4), v -> v.setDate(new MIDate(2021, 3, 4)), AllType::getDate),
                new Case(AttributeType.TIME, new MITime(5, 6, 7), v -> v.setTime(new MITime(5, 6, 7)), AllType::getTime),
                new Case(AttributeType.DATE_TIME, dateTime, v -> v.setDateTime(dateTime), AllType::getDateTime),
                new Case(AttributeType.DATE_TIME_ZONE, new MIDateTimeZone(dateTime, TimeZone.getTimeZone("UTC")),
                        v -> v.setDateTimeZone(new MIDateTimeZone(dateTime, TimeZone.getTimeZone("UTC"))), AllType::getDateTimeZone),
                new Case(AttributeType.TIMESPAN, new MITimespan(1, 2, 3, 4), v -> v.setTimespan(new MITimespan(1, 2, 3, 4)), AllType::getTimespan),
                new Case(AttributeType.FEATURE_GEOMETRY, point, v -> v.setFeatureGeometry(point), AllType::getFeatureGeometry),
                new Case(AttributeType.FEATURE, feature, v -> v.setFeature(feature), AllType::getFeature),
                new Case(AttributeType.FEATURE_COLLECTION, collection, v -> v.setFeatureCollection(collection), AllType::getFeatureCollection),
                new Case(AttributeType.MULTIFEATURE_COLLECTION, multi, v -> v.setMultiFeatureCollection(multi), AllType::getMultiFeatureCollection));
        // Collects the types the table has covered so they can be checked against the whole enum
        // afterwards.
        Set<AttributeType> covered = EnumSet.noneOf(AttributeType.class);
        for (Case c : cases)
        {
            // Each case gets a fresh AllType, so a type or value left by an earlier case cannot
            // hide a failure.
            AllType value = new AllType();
            c.set().accept(value);
            assertEquals(c.type(), value.getDataType());
            assertFalse(value.isNull());
            // Arrays fail assertEquals unless they are the same instance, so byte arrays are
            // compared by content instead.
            if (c.value() instanceof byte[])
            {
                assertArrayEquals(bytes, (byte[]) c.get().apply(value));
            }
            else
            {
                // The type name is the failure message, which shows which case broke.
                assertEquals(c.value(), c.get().apply(value), c.type().name());
            }
            covered.add(c.type());
        }
        // STYLE, RASTER and DBASE_DECIMAL (held as DOUBLE) take the same object and number paths
        assertEquals(EnumSet.complementOf(EnumSet.of(AttributeType.STYLE, AttributeType.RASTER, AttributeType.DBASE_DECIMAL)), covered);
    }

    @Test
    void valuesConvertWhereTheyCanAndOnlyThere()
    {
        // Text is parsed into numbers with surrounding spaces ignored, so " 42 " gives 42.
        assertEquals(42, new AllType(" 42 ").getInt());
        assertEquals(2.75, new AllType("2.75").getDouble());
        // Double to long truncates toward zero, so -2.9 gives -2 rather than -3.
        assertEquals(-2, new AllType(-2.9).getLong());
        assertEquals("12", new AllType(12L).getString());
        // Text to boolean accepts "TRUE" in upper case, and true to int gives 1.
        assertTrue(new AllType("TRUE").getBoolean());
        assertEquals(1, new AllType(true).getInt());
        // A date-time narrows to its date by dropping the time, and a date widens to a date-time
        // at midnight.
        assertEquals(new MIDate(2021, 3, 4), new AllType(new MIDateTime(2021, 3, 4, 5, 6, 7)).getDate());
        assertEquals(new MIDateTime(2021, 3, 4, 0, 0, 0), new AllType(new MIDate(2021, 3, 4)).getDateTime());
        // ISO date text is parsed, including the leap day of 2020.
        assertEquals(new MIDate(2020, 2, 29), new AllType("2020-02-29").getDate());

        // 300 is outside the byte range of -128..127, so it throws instead of wrapping.
        assertThrows(InconvertableTypeException.class, () -> new AllType(300).getByte());
        assertThrows(InconvertableTypeException.class, () -> new AllType("abc").getInt());
        // NaN has no long value, a date has no time part, and a double cannot become a date.
        assertThrows(InconvertableTypeException.class, () -> new AllType(Double.NaN).getLong());
        assertThrows(InconvertableTypeException.class, () -> new AllType(new MIDate(2021, 3, 4)).getTime());
        assertThrows(InconvertableTypeException.class, () -> new AllType(1.0).getDate());
        assertThrows(InconvertableTypeException.class, () -> new AllType("x").getBinary());
    }

    @Test
    void nullsCopiesAndEquality()
    {
        // A fresh AllType has no type at all. Its numeric getters give 0, while getString gives
        // null.
        AllType fresh = new AllType();
        assertTrue(fresh.isNull());
        assertNull(fresh.getDataType());
        assertEquals(0, fresh.getInt());
        assertNull(fresh.getString());

        // Copying a typed null takes over its type. The AllType then equals the
        // NullAttributeValue.
        NullAttributeValue nullDouble = new NullAttributeValue(AttributeType.DOUBLE);
        fresh.setValue(nullDouble, false);
        assertEquals(AttributeType.DOUBLE, fresh.getDataType());
        assertEquals(fresh, nullDouble);

        // Equality needs the same type as well as the same value, so int 3 and long 3 differ. Byte
        // arrays are compared by content.
        assertEquals(new AllType(3), new AllType(3));
        assertEquals(new AllType(3).hashCode(), new AllType(3).hashCode());
        assertFalse(new AllType(3).equals(new AllType(3L)));
        assertEquals(new AllType(new byte[] { 1 }), new AllType(new byte[] { 1 }));

        // setValue with false shares the source array. With true, or through getCopy, the array is
        // copied.
        byte[] bytes = { 9 };
        AllType shallow = new AllType();
        shallow.setValue(new AllType(bytes), false);
        assertSame(bytes, shallow.getBinary());
        AllType deep = new AllType();
        deep.setValue(new AllType(bytes), true);
        assertNotSame(bytes, deep.getBinary());
        assertNotSame(bytes, new AllType(bytes).getCopy().getBinary());

        // an Attribute takes a value of another type through its own conversions
        Attribute attribute = new Attribute(AttributeDefinitionFactory.createLongAttributeDefinition("n"));
        IAttributeValue source = new AllType((short) 12);
        attribute.setValue(source, false);
        assertEquals(AttributeType.LONG_INTEGER, attribute.getDataType());
        assertEquals(12L, attribute.getLong());
        attribute.setValue(new AllType(), false);
        assertTrue(attribute.isNull());
    }
}
