package com.zalberio.midev.language.misql.literal;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.misql.InvalidArgumentTypeException;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.util.DoubleRect;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The type rules of MISQL: which attribute types a value may be passed as, and the conversions
 * between them. Values are read through the getter of their own type, so a conversion never
 * depends on what a value holder does with a foreign getter.
 */
public final class MapInfoSqlTypeConverter
{
    private MapInfoSqlTypeConverter()
    {
    }

    /**
     * @return true when a value of type {@code from} may be passed where {@code to} is expected
     *         without loss: the same type, a widening between numbers, a character as a string,
     *         a date as a date-time, a raster as a geometry (the rectangle of its pixel corners).
     *         An untyped value (null, such as the NULL literal) fits any
     *         type, and any value fits an argument of any type (null).
     */
    public static boolean isAssignableFrom(AttributeType to, AttributeType from)
    {
        if (from == null || to == null || to == from)
        {
            return true;
        }
        if (from.isNumeric() && to.isNumeric())
        {
            return rank(to) > rank(from);
        }
        return (from == AttributeType.CHAR && to == AttributeType.STRING)
                || (from == AttributeType.DATE && to == AttributeType.DATE_TIME)
                || (from == AttributeType.RASTER && to == AttributeType.FEATURE_GEOMETRY);
    }

    /**
     * @return true when a value of type {@code from} can be converted to {@code to}: between
     *         numbers, booleans and strings, between numbers (yyyymmdd, hhmmssfff) and dates and
     *         times, from strings to dates and times, among dates and times, and from any plain
     *         value to a string.
     */
    public static boolean isConvertableTo(AttributeType to, AttributeType from)
    {
        if (isAssignableFrom(to, from))
        {
            return true;
        }
        final boolean plainFrom = isPlain(from);
        switch (to)
        {
        case STRING:
        case CHAR:
            return plainFrom;
        case BOOLEAN:
            return from.isNumeric() || from == AttributeType.STRING || from == AttributeType.CHAR;
        case DATE:
        case TIME:
        case DATE_TIME:
        case DATE_TIME_ZONE:
            return from.isDateType() || from == AttributeType.STRING || from.isNumeric();
        default:
            return to.isNumeric() && (from.isNumeric() || from == AttributeType.BOOLEAN
                    || from == AttributeType.STRING || from == AttributeType.CHAR || from == AttributeType.DATE
                    || from == AttributeType.TIME);
        }
    }

    private static boolean isPlain(AttributeType type)
    {
        return type.isNumeric() || type.isDateType() || type == AttributeType.STRING || type == AttributeType.CHAR
                || type == AttributeType.BOOLEAN || type == AttributeType.TIMESPAN;
    }

    private static int rank(AttributeType type)
    {
        switch (type)
        {
        case BYTE:
            return 1;
        case SHORT_INTEGER:
            return 2;
        case INTEGER:
            return 3;
        case LONG_INTEGER:
            return 4;
        case FLOAT:
            return 5;
        default:
            return 6;
        }
    }

    /**
     * Converts the value in place to the given type; a null value stays null.
     *
     * @throws InvalidArgumentTypeException when the value cannot be converted
     */
    public static void convert(AllType value, AttributeType to)
    {
        final AttributeType from = value.getDataType();
        if (to == null || from == to)
        {
            return;
        }
        if (value.isNull())
        {
            return;
        }
        if (!isConvertableTo(to, from))
        {
            throw new InvalidArgumentTypeException(to.name(), String.valueOf(from));
        }
        try
        {
            switch (to)
            {
            case BOOLEAN:
                value.setBoolean(toBoolean(value));
                break;
            case BYTE:
                value.setByte((byte) toLong(value));
                break;
            case SHORT_INTEGER:
                value.setShort((short) toLong(value));
                break;
            case INTEGER:
                value.setInt((int) toLong(value));
                break;
            case LONG_INTEGER:
                value.setLong(toLong(value));
                break;
            case FLOAT:
                value.setFloat((float) toDouble(value));
                break;
            case DOUBLE:
            case DBASE_DECIMAL:
                value.setDouble(toDouble(value));
                break;
            case CHAR:
                final String s = toString(value);
                value.setChar(s.isEmpty() ? ' ' : s.charAt(0));
                break;
            case STRING:
                value.setString(toString(value));
                break;
            case DATE:
                value.setDate(toDate(value));
                break;
            case TIME:
                value.setTime(toTime(value));
                break;
            case DATE_TIME:
                value.setDateTime(toDateTime(value));
                break;
            case DATE_TIME_ZONE:
                // a value without a zone is taken as UTC, as XmlConvert reads a date-time without an offset
                value.setDateTimeZone(new MIDateTimeZone(toDateTime(value), TimeZone.getTimeZone("UTC")));
                break;
            case FEATURE_GEOMETRY:
                final IRasterDataset raster = value.getRasterDataset();
                final SpatialInfo spatialInfo = SpatialInfo.create(raster.getCoordSys());
                value.setFeatureGeometry(new GeometryFactory(spatialInfo).newRectangle(new Envelope(new DoubleRect(0, 0,
                        raster.getDimension().getWidth(), raster.getDimension().getHeight()).getCopy(
                        raster.getRasterRegistrationInfo().getMapToRasterTransform().createInverse()), spatialInfo)));
                break;
            default:
                throw new InvalidArgumentTypeException(to.name(), String.valueOf(from));
            }
        }
        catch (IllegalArgumentException e)
        {
            if (e instanceof InvalidArgumentTypeException)
            {
                throw e;
            }
            throw new InvalidArgumentTypeException(to.name(), from + " '" + toString(value) + "'");
        }
    }

    /**
     * @return the value as a double; a string is parsed, a boolean is 1 or 0, a date is its
     *         yyyymmdd number and a time its hhmmssfff number.
     */
    public static double toDouble(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case FLOAT:
            return value.getFloat();
        case DOUBLE:
        case DBASE_DECIMAL:
            return value.getDouble();
        case STRING:
        case CHAR:
            return Double.parseDouble(toString(value).trim());
        default:
            return toLong(value);
        }
    }

    /**
     * @return the value as a long; a fraction is truncated.
     */
    public static long toLong(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case BOOLEAN:
            return value.getBoolean() ? 1 : 0;
        case BYTE:
            return value.getByte();
        case SHORT_INTEGER:
            return value.getShort();
        case INTEGER:
            return value.getInt();
        case LONG_INTEGER:
            return value.getLong();
        case DATE:
            final MIDate d = value.getDate();
            return d.getYear() * 10000L + d.getMonth() * 100L + d.getDay();
        case TIME:
            final MITime t = value.getTime();
            return t.getHour() * 10000000L + t.getMinute() * 100000L + Math.round(t.getSeconds() * 1000);
        case STRING:
        case CHAR:
            final String s = toString(value).trim();
            try
            {
                return Long.parseLong(s);
            }
            catch (NumberFormatException e)
            {
                return (long) Double.parseDouble(s);
            }
        case FLOAT:
        case DOUBLE:
        case DBASE_DECIMAL:
            return (long) toDouble(value);
        default:
            throw new InvalidArgumentTypeException(AttributeType.LONG_INTEGER.name(), value.getDataType().name());
        }
    }

    public static boolean toBoolean(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case BOOLEAN:
            return value.getBoolean();
        case STRING:
        case CHAR:
            final String s = toString(value).trim().toLowerCase(Locale.ROOT);
            if (s.equals("true") || s.equals("t") || s.equals("yes") || s.equals("y"))
            {
                return true;
            }
            if (s.equals("false") || s.equals("f") || s.equals("no") || s.equals("n"))
            {
                return false;
            }
            return Double.parseDouble(s) != 0;
        default:
            return toDouble(value) != 0;
        }
    }

    /**
     * @return the value as text: numbers without a needless ".0", dates as ISO 8601.
     */
    public static String toString(IAttributeValue value)
    {
        if (value.isNull())
        {
            return null;
        }
        switch (value.getDataType())
        {
        case STRING:
            return value.getString();
        case CHAR:
            return String.valueOf(value.getChar());
        case BOOLEAN:
            return value.getBoolean() ? "T" : "F";
        case FLOAT:
        case DOUBLE:
        case DBASE_DECIMAL:
            return formatNumber(toDouble(value));
        case DATE:
            return value.getDate().toISO8601FormattedString();
        case TIME:
            return value.getTime().toISO8601FormattedString();
        case DATE_TIME:
            return value.getDateTime().toISO8601FormattedString();
        case DATE_TIME_ZONE:
            return value.getDateTimeZone().toString();
        case TIMESPAN:
            return value.getTimespan().toString();
        default:
            if (value.getDataType().isWholeNumber())
            {
                return Long.toString(toLong(value));
            }
            throw new InvalidArgumentTypeException(AttributeType.STRING.name(), value.getDataType().name());
        }
    }

    /**
     * @return the number without a trailing ".0" when it is whole.
     */
    public static String formatNumber(double d)
    {
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
        {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    /**
     * @return the value as a date: a date-time's date, a yyyymmdd number, or a string in ISO
     *         (yyyy-mm-dd), yyyymmdd or month/day/year form.
     */
    public static MIDate toDate(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case DATE:
            return value.getDate();
        case DATE_TIME:
            final MIDateTime dt = value.getDateTime();
            return new MIDate(dt.getYear(), dt.getMonth(), dt.getDay());
        case DATE_TIME_ZONE:
            return new MIDate(value.getDateTimeZone().getYear(), value.getDateTimeZone().getMonth(),
                    value.getDateTimeZone().getDay());
        case STRING:
        case CHAR:
            return parseDate(toString(value).trim());
        default:
            return numberToDate(toLong(value));
        }
    }

    private static MIDate numberToDate(long n)
    {
        return new MIDate((int) (n / 10000), (int) (n / 100 % 100), (int) (n % 100));
    }

    private static MIDate parseDate(String s)
    {
        if (s.matches("\\d{8}"))
        {
            return numberToDate(Long.parseLong(s));
        }
        if (s.matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
        {
            final String[] parts = s.split("/");
            return new MIDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        if (s.length() > 10 && (s.charAt(10) == 'T' || s.charAt(10) == ' '))
        {
            s = s.substring(0, 10);
        }
        return MIDate.fromISO8601FormattedString(s);
    }

    /**
     * @return the value as a time: a date-time's time, an hhmmssfff number, or a string in
     *         hh:mm[:ss[.fff]] or hhmmss form.
     */
    public static MITime toTime(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case TIME:
            return value.getTime();
        case DATE_TIME:
        case DATE_TIME_ZONE:
            final MIDateTime dt = toDateTime(value);
            return new MITime(dt.getHour(), dt.getMinute(), dt.getSeconds());
        case STRING:
        case CHAR:
            final String s = toString(value).trim();
            if (s.matches("\\d{6}"))
            {
                return new MITime(Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(2, 4)),
                        Integer.parseInt(s.substring(4, 6)));
            }
            return MITime.fromISO8601FormattedString(s);
        default:
            final long n = toLong(value);
            return new MITime((int) (n / 10000000), (int) (n / 100000 % 100), (n % 100000) / 1000.0);
        }
    }

    /**
     * @return the value as a date-time: a date at midnight, or a string in ISO form
     *         (yyyy-mm-dd[Thh:mm:ss]) or "yyyy-mm-dd hh:mm:ss".
     */
    public static MIDateTime toDateTime(IAttributeValue value)
    {
        switch (value.getDataType())
        {
        case DATE_TIME:
            return value.getDateTime();
        case DATE_TIME_ZONE:
            return value.getDateTimeZone().getDateTime();
        case STRING:
        case CHAR:
            final String s = toString(value).trim();
            if (s.length() > 10 && s.charAt(10) == ' ')
            {
                return MIDateTime.fromISO8601FormattedString(s.substring(0, 10) + 'T' + s.substring(11).trim());
            }
            return MIDateTime.fromISO8601FormattedString(s);
        default:
            final MIDate d = toDate(value);
            return new MIDateTime(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
        }
    }

    /**
     * Compares two non-null values: numbers by value, dates and times in time order, anything
     * else (and a string that reads as no number or date) as text ignoring case, as MISQL
     * compares strings.
     *
     * @return a negative number, zero or a positive number as a is less than, equal to or
     *         greater than b
     */
    public static int compare(IAttributeValue a, IAttributeValue b)
    {
        try
        {
            return compareTyped(a, b);
        }
        catch (IllegalArgumentException e)
        {
            // a string that is no number or date is compared as text
            return toString(a).compareToIgnoreCase(toString(b));
        }
    }

    private static int compareTyped(IAttributeValue a, IAttributeValue b)
    {
        final AttributeType ta = a.getDataType();
        final AttributeType tb = b.getDataType();
        if (ta.isNumeric() && tb.isNumeric() || ta == AttributeType.BOOLEAN && tb == AttributeType.BOOLEAN)
        {
            if (ta.isWholeNumber() && tb.isWholeNumber() || ta == AttributeType.BOOLEAN)
            {
                return Long.compare(toLong(a), toLong(b));
            }
            return Double.compare(toDouble(a), toDouble(b));
        }
        if (ta.isNumeric() || tb.isNumeric())
        {
            return Double.compare(toDouble(a), toDouble(b));
        }
        if (ta == AttributeType.TIME || tb == AttributeType.TIME)
        {
            return toTime(a).compareTo(toTime(b));
        }
        if (ta == AttributeType.DATE && tb == AttributeType.DATE)
        {
            return toDate(a).compareTo(toDate(b));
        }
        if (ta.isDateType() || tb.isDateType())
        {
            return toDateTime(a).compareTo(toDateTime(b));
        }
        return toString(a).compareToIgnoreCase(toString(b));
    }
}
