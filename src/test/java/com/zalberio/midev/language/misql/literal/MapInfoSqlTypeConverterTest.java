/*
 * Exercises MapInfoSqlTypeConverter through AllType holders. convert rewrites a holder in place
 * into the requested AttributeType, isAssignableFrom and isConvertableTo answer questions about
 * pairs of types, and compare orders two holders. Each test builds holders with the string helper
 * or the setters, calls the converter, then reads the result back through the getter that matches
 * the target type. In convertsBetweenTypes one holder is reused, so each conversion starts from
 * the result of the one before it.
 */
package com.zalberio.midev.language.misql.literal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.InvalidArgumentTypeException;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class MapInfoSqlTypeConverterTest
{
    /**
     * Wraps text in a fresh AllType, so a conversion starts from a STRING value.
     */
    private static AllType string(String s)
    {
        final AllType value = new AllType();
        value.setString(s);
        return value;
    }

    @Test
    void convertsBetweenTypes()
    {
        // The eight-digit form reads as year, month, day. Converting the resulting date on to
        // INTEGER is expected to pack it back into 20200131.
        AllType value = string("20200131");
        MapInfoSqlTypeConverter.convert(value, AttributeType.DATE);
        assertEquals(new MIDate(2020, 1, 31), value.getDate());
        MapInfoSqlTypeConverter.convert(value, AttributeType.INTEGER);
        assertEquals(20200131, value.getInt());

        // The slash form is expected to read month first, so "1/2/2021" gives 2 January rather
        // than 1 February.
        value = string("1/2/2021");
        MapInfoSqlTypeConverter.convert(value, AttributeType.DATE);
        assertEquals(new MIDate(2021, 1, 2), value.getDate());

        value = string("12:30:15");
        MapInfoSqlTypeConverter.convert(value, AttributeType.TIME);
        assertEquals(new MITime(12, 30, 15), value.getTime());

        // Spaces around the number are tolerated. The whole double 3.0 is then expected to print
        // as "3", with no decimal part.
        value = string(" 2.5 ");
        MapInfoSqlTypeConverter.convert(value, AttributeType.DOUBLE);
        assertEquals(2.5, value.getDouble());
        value.setDouble(3.0);
        MapInfoSqlTypeConverter.convert(value, AttributeType.STRING);
        assertEquals("3", value.getString());

        value = string("yes");
        MapInfoSqlTypeConverter.convert(value, AttributeType.BOOLEAN);
        assertTrue(value.getBoolean());

        // Text that is not a number, and text aimed at FEATURE_GEOMETRY, are both expected to
        // raise InvalidArgumentTypeException.
        assertThrows(InvalidArgumentTypeException.class,
                () -> MapInfoSqlTypeConverter.convert(string("abc"), AttributeType.DOUBLE));
        assertThrows(InvalidArgumentTypeException.class,
                () -> MapInfoSqlTypeConverter.convert(string("POINT"), AttributeType.FEATURE_GEOMETRY));
    }

    @Test
    void convertsToADateTimeWithZone()
    {
        final AllType value = string("2020-01-31 10:20:30");
        // isConvertableTo takes the target type first and the source type second. A string with no
        // zone is expected to end up in UTC.
        assertTrue(MapInfoSqlTypeConverter.isConvertableTo(AttributeType.DATE_TIME_ZONE, AttributeType.STRING));
        MapInfoSqlTypeConverter.convert(value, AttributeType.DATE_TIME_ZONE);
        assertEquals(new MIDateTimeZone(new MIDateTime(2020, 1, 31, 10, 20, 30), TimeZone.getTimeZone("UTC")),
                value.getDateTimeZone());
    }

    @Test
    void takesTheTimeOfADateTimeWithZone()
    {
        final AllType value = new AllType(new MIDateTimeZone(new MIDateTime(2020, 1, 31, 10, 20, 30),
                TimeZone.getTimeZone("UTC")));
        // Converting a zoned date-time to TIME keeps only the stored clock fields 10:20:30.
        assertTrue(MapInfoSqlTypeConverter.isConvertableTo(AttributeType.TIME, AttributeType.DATE_TIME_ZONE));
        MapInfoSqlTypeConverter.convert(value, AttributeType.TIME);
        assertEquals(new MITime(10, 20, 30), value.getTime());
    }

    @Test
    void tellsAssignableFromConvertibleTypes()
    {
        // Assignability is narrower than convertibility. An INTEGER fits a DOUBLE directly, but a
        // DOUBLE reaches INTEGER only through conversion.
        assertTrue(MapInfoSqlTypeConverter.isAssignableFrom(AttributeType.DOUBLE, AttributeType.INTEGER));
        assertFalse(MapInfoSqlTypeConverter.isAssignableFrom(AttributeType.INTEGER, AttributeType.DOUBLE));
        assertTrue(MapInfoSqlTypeConverter.isConvertableTo(AttributeType.INTEGER, AttributeType.DOUBLE));
        assertTrue(MapInfoSqlTypeConverter.isConvertableTo(AttributeType.DATE, AttributeType.STRING));
        assertFalse(MapInfoSqlTypeConverter.isConvertableTo(AttributeType.FEATURE_GEOMETRY, AttributeType.STRING));
        // A null source type is expected to be assignable to STRING.
        assertTrue(MapInfoSqlTypeConverter.isAssignableFrom(AttributeType.STRING, null));
    }

    @Test
    void comparesNumbersByValueAndStringsIgnoringCase()
    {
        final AllType ten = new AllType();
        ten.setInt(10);
        final AllType nine = new AllType();
        nine.setDouble(9.5);
        assertTrue(MapInfoSqlTypeConverter.compare(ten, nine) > 0);
        // The string "9" is compared as the number 9. Compared as text, "10" would sort before "9"
        // and the result would be negative.
        assertTrue(MapInfoSqlTypeConverter.compare(ten, string("9")) > 0);
        assertEquals(0, MapInfoSqlTypeConverter.compare(string("Abc"), string("aBC")));
        assertTrue(MapInfoSqlTypeConverter.compare(ten, string("abc")) < 0);
    }
}
