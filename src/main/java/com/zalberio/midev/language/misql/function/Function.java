/*
 * Builds the MISQL function catalogue as public constants, each a Function holding one or more
 * overloaded signatures in matching order. Scalar signatures come from sig with a lambda that
 * reads the argument holders in a and writes the result holder r; the lambdas do not test for null
 * because sig gives a null result for null arguments. The helpers math, string, datePart and
 * timePart stamp out the common one-argument shapes. Optional arguments carry default literal
 * expressions, while geometry, format, raster and geometry-aggregate signatures come from their
 * own factory classes.
 */
package com.zalberio.midev.language.misql.function;

import static com.zalberio.midev.feature.AttributeType.DATE;
import static com.zalberio.midev.feature.AttributeType.DATE_TIME;
import static com.zalberio.midev.feature.AttributeType.DOUBLE;
import static com.zalberio.midev.feature.AttributeType.FEATURE_GEOMETRY;
import static com.zalberio.midev.feature.AttributeType.INTEGER;
import static com.zalberio.midev.feature.AttributeType.STRING;
import static com.zalberio.midev.feature.AttributeType.TIME;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.function.aggregation.AggregateUnionFunctionExpression;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MITime;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.DoubleUnaryOperator;

/**
 * The functions of MISQL, each with its overloads. Names are matched ignoring case.
 */
public final class Function extends AbstractFunction
{
    /** The version MI_EngineVersion and MI_SqlVersion report. */
    static final String VERSION = "1.0";

    /**
     * Only this class can build a Function.
     */
    private Function(FunctionSignature... signatures)
    {
        super(signatures);
    }

    // ---------------------------------------------------------------- building blocks

    static ArgumentSignature arg(String name, AttributeType type)
    {
        return new ArgumentSignature(name, type);
    }

    static ArgumentSignature opt(String name, AttributeType type, IExpression defaultValue)
    {
        // The default expression stands in when a call leaves this argument out.
        return new ArgumentSignature(name, type, defaultValue);
    }

    static IExpression literal(String value)
    {
        // Builds a literal from text through the expression factory; the format arguments below
        // use the empty string as their default.
        return ExpressionFactory.createLiteralValueExpression(value);
    }

    static IExpression literal(double value)
    {
        // Wraps the number in a typed holder before passing it to the literal factory.
        final AllType holder = new AllType();
        holder.setDouble(value);
        return ExpressionFactory.createLiteralValueExpression(holder);
    }

    /** A signature whose result is null when an argument is null. */
    static SimpleFunctionSignature sig(String name, AttributeType returnType, FunctionEvaluator evaluator,
            ArgumentSignature... arguments)
    {
        // The true flag selects null-in, null-out evaluation, so evaluators never receive a null
        // argument.
        return new SimpleFunctionSignature(name, returnType, true, evaluator, arguments);
    }

    static FunctionSignature aggregate(String name, AttributeType returnType,
            java.util.function.Supplier<AggregateAccumulator> accumulator, ArgumentSignature... arguments)
    {
        return new AggregateFunctionSignature(name, returnType, accumulator, arguments);
    }

    /** Sets a double, or null for a result that is not a number. */
    static void setDouble(AllType result, double value)
    {
        // Turns results such as SQRT(-1), which is NaN, or EXP(1000), which overflows to infinity,
        // into null.
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            result.setNull();
        }
        else
        {
            result.setDouble(value);
        }
    }

    private static Function math(String name, DoubleUnaryOperator operator)
    {
        // One DOUBLE argument named number; the operator sees its double value.
        return new Function(sig(name, DOUBLE, (a, r) -> setDouble(r, operator.applyAsDouble(a[0].getDouble())),
                arg("number", DOUBLE)));
    }

    private static Function string(String name, java.util.function.UnaryOperator<String> operator)
    {
        return new Function(sig(name, STRING, (a, r) -> r.setString(operator.apply(a[0].getString())),
                arg("string", STRING)));
    }

    private static Function datePart(String name, java.util.function.ToIntFunction<MIDateTime> part)
    {
        // Two overloads, DATE_TIME first and then DATE. Both read through toDateTime, so a single
        // part function serves both.
        return new Function(sig(name, INTEGER, (a, r) -> r.setInt(part.applyAsInt(MapInfoSqlTypeConverter.toDateTime(a[0]))),
                arg("dateTime", DATE_TIME)), sig(name, INTEGER,
                        (a, r) -> r.setInt(part.applyAsInt(MapInfoSqlTypeConverter.toDateTime(a[0]))), arg("date", DATE)));
    }

    private static Function timePart(String name, java.util.function.ToDoubleFunction<MITime> part, boolean whole)
    {
        final FunctionEvaluator evaluator = (a, r) -> {
            // SECOND keeps fractions as a DOUBLE; HOUR and MINUTE are cast to int, which cuts
            // toward zero.
            final double value = part.applyAsDouble(MapInfoSqlTypeConverter.toTime(a[0]));
            if (whole)
            {
                r.setInt((int) value);
            }
            else
            {
                r.setDouble(value);
            }
        };
        final AttributeType type = whole ? INTEGER : DOUBLE;
        // The overloads accept a TIME or a DATE_TIME, and both go through toTime before the part
        // is taken.
        return new Function(sig(name, type, evaluator, arg("time", TIME)), sig(name, type, evaluator,
                arg("dateTime", DATE_TIME)));
    }

    private static String trimLeft(String s)
    {
        int i = 0;
        // Uses Character.isWhitespace, so tabs and line breaks are trimmed as well as spaces; an
        // all-blank string becomes empty.
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
        {
            i++;
        }
        return s.substring(i);
    }

    private static String trimRight(String s)
    {
        int i = s.length();
        // Walks back from the end and stops at 0 for an all-blank string.
        while (i > 0 && Character.isWhitespace(s.charAt(i - 1)))
        {
            i--;
        }
        return s.substring(0, i);
    }

    private static String format(MIDateTime dateTime, String pattern, String fallback)
    {
        // A null or empty pattern selects the fallback text, which the callers pass as the ISO
        // 8601 form.
        return pattern == null || pattern.isEmpty() ? fallback : dateTime.toString(pattern);
    }

    // ---------------------------------------------------------------- math

    public static final Function ABS = math("ABS", Math::abs);

    public static final Function SIN = math("SIN", Math::sin);

    public static final Function COS = math("COS", Math::cos);

    public static final Function ASIN = math("ASIN", Math::asin);

    public static final Function ACOS = math("ACOS", Math::acos);

    public static final Function ATN = math("ATN", Math::atan);

    /**
     * One argument gives atan. Two give atan2(y, x), which uses both signs to pick the quadrant,
     * so ATAN(1, -1) is 3π/4.
     */
    public static final Function ATAN = new Function(sig("ATAN", DOUBLE, (a, r) -> setDouble(r, Math.atan(a[0].getDouble())),
            arg("number", DOUBLE)), sig("ATAN", DOUBLE,
                    (a, r) -> setDouble(r, Math.atan2(a[0].getDouble(), a[1].getDouble())), arg("y", DOUBLE),
                    arg("x", DOUBLE)));

    public static final Function EXP = math("EXP", Math::exp);

    public static final Function LOG = math("LOG", Math::log);

    public static final Function SQRT = math("SQRT", Math::sqrt);

    public static final Function TAN = math("TAN", Math::tan);

    /**
     * signum gives -1.0, 0.0 or 1.0, which is cast to an INTEGER.
     */
    public static final Function SIGN = new Function(sig("SIGN", INTEGER,
            (a, r) -> r.setInt((int) Math.signum(a[0].getDouble())), arg("number", DOUBLE)));

    public static final Function CEIL = math("CEIL", Math::ceil);

    public static final Function FLOOR = math("FLOOR", Math::floor);

    /** The number cut to the given count of decimals (none by default). */
    public static final Function TRUNC = new Function(sig("TRUNC", DOUBLE, (a, r) -> {
        // Scales, cuts toward zero, then scales back. TRUNC(-3.789, 2) gives -378.9, ceil gives
        // -378, and the result is -3.78; negative decimals cut to tens, hundreds and so on.
        final double scale = Math.pow(10, a[1].getInt());
        final double value = a[0].getDouble() * scale;
        setDouble(r, (value < 0 ? Math.ceil(value) : Math.floor(value)) / scale);
    }, arg("number", DOUBLE), opt("decimals", INTEGER, ExpressionFactory.ZERO)));

    /** The remainder of a whole division, with the sign of the dividend. */
    public static final Function MOD = new Function(sig("MOD", DOUBLE, (a, r) -> {
        final double divisor = a[1].getDouble();
        // A zero divisor gives null instead of the NaN that % would produce.
        if (divisor == 0)
        {
            r.setNull();
        }
        else
        {
            // Java's % keeps the sign of the dividend, so MOD(-7, 3) is -1 and MOD(7, -3) is 1.
            r.setDouble(a[0].getDouble() % divisor);
        }
    }, arg("dividend", DOUBLE), arg("divisor", DOUBLE)));

    /** The number rounded to the nearest multiple of the step (1 by default). */
    public static final Function ROUND = new Function(sig("ROUND", DOUBLE, (a, r) -> {
        final double step = a[1].getDouble();
        // A zero step gives null rather than dividing by zero.
        if (step == 0)
        {
            r.setNull();
        }
        else
        {
            // Adds half a step and floors, so halves round upward. ROUND(2.5) is 3, ROUND(-2.5) is
            // -2, and ROUND(1234, 100) is 1200.
            setDouble(r, Math.floor(a[0].getDouble() / step + 0.5) * step);
        }
    }, arg("number", DOUBLE), opt("step", DOUBLE, literal(1.0))));

    // ---------------------------------------------------------------- date and time

    public static final Function CURRENT_DATE = new Function(sig("CURRENT_DATE", DATE,
            (a, r) -> r.setDate(new MIDate(System.currentTimeMillis()))));

    /**
     * Takes the clock through now and keeps only the time of day.
     */
    public static final Function CURRENT_TIME = new Function(sig("CURRENT_TIME", TIME,
            (a, r) -> r.setTime(MapInfoSqlTypeConverter.toTime(now()))));

    public static final Function CURRENT_DATETIME = new Function(sig("CURRENT_DATETIME", DATE_TIME,
            (a, r) -> r.setDateTime(MapInfoSqlTypeConverter.toDateTime(now()))));

    private static AllType now()
    {
        // Reads the local clock of the default time zone and folds nanoseconds into fractional
        // seconds, so second 12 with 250,000,000 ns becomes 12.25.
        final java.time.LocalDateTime now = java.time.LocalDateTime.now();
        final AllType value = new AllType();
        value.setDateTime(new MIDateTime(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(),
                now.getMinute(), now.getSecond() + now.getNano() / 1e9));
        return value;
    }

    public static final Function DAY = datePart("DAY", MIDateTime::getDay);

    public static final Function MONTH = datePart("MONTH", MIDateTime::getMonth);

    public static final Function YEAR = datePart("YEAR", MIDateTime::getYear);

    /** The day of the week, 1 for Sunday to 7 for Saturday. */
    public static final Function WEEKDAY = datePart("WEEKDAY", d -> java.time.LocalDate
            .of(d.getYear(), d.getMonth(), d.getDay()).getDayOfWeek().getValue() % 7 + 1);

    /**
     * GetDate and GetTime take a DATE_TIME apart through the converter.
     */
    public static final Function GET_DATE = new Function(sig("GetDate", DATE,
            (a, r) -> r.setDate(MapInfoSqlTypeConverter.toDate(a[0])), arg("dateTime", DATE_TIME)));

    public static final Function GET_TIME = new Function(sig("GetTime", TIME,
            (a, r) -> r.setTime(MapInfoSqlTypeConverter.toTime(a[0])), arg("dateTime", DATE_TIME)));

    /**
     * Joins a DATE and a TIME into one DATE_TIME.
     */
    public static final Function MAKE_DATE_TIME = new Function(sig("MakeDateTime", DATE_TIME,
            (a, r) -> r.setDateTime(new MIDateTime(a[0].getDate(), a[1].getTime())), arg("date", DATE),
            arg("time", TIME)));

    public static final Function HOUR = timePart("HOUR", MITime::getHour, true);

    public static final Function MINUTE = timePart("MINUTE", MITime::getMinute, true);

    public static final Function SECOND = timePart("SECOND", MITime::getSeconds, false);

    // ---------------------------------------------------------------- strings

    public static final Function CHAR_LENGTH = new Function(sig("CHAR_LENGTH", INTEGER,
            (a, r) -> r.setInt(a[0].getString().length()), arg("string", STRING)));

    /**
     * UPPER and LOWER use Locale.ROOT, so results do not depend on the default locale.
     */
    public static final Function UPPER = string("UPPER", s -> s.toUpperCase(Locale.ROOT));

    public static final Function LOWER = string("LOWER", s -> s.toLowerCase(Locale.ROOT));

    public static final Function LEFT = new Function(sig("LEFT", STRING, (a, r) -> {
        final String s = a[0].getString();
        // The length is clamped between 0 and the string's length. LEFT('abc', 5) is 'abc', and a
        // negative length gives an empty string.
        r.setString(s.substring(0, Math.max(0, Math.min(s.length(), a[1].getInt()))));
    }, arg("string", STRING), arg("length", INTEGER)).widthFrom(1));

    public static final Function RIGHT = new Function(sig("RIGHT", STRING, (a, r) -> {
        final String s = a[0].getString();
        // Uses the same clamp counted from the end. RIGHT('abcdef', 2) starts at index 4 and gives
        // 'ef'.
        r.setString(s.substring(s.length() - Math.max(0, Math.min(s.length(), a[1].getInt()))));
    }, arg("string", STRING), arg("length", INTEGER)).widthFrom(1));

    /** The part from a 1-based position, to the end or of the given length. */
    public static final Function SUBSTRING = new Function(sig("SUBSTRING", STRING, (a, r) -> {
        final String s = a[0].getString();
        // The start is made 0-based and clamped. SUBSTRING('abcdef', 2, 3) starts at index 1 and
        // gives 'bcd'; a start of 0 or less acts as 1, and a start past the end gives ''.
        final int start = Math.min(s.length(), Math.max(0, a[1].getInt() - 1));
        final int length = a[2].getInt();
        // The default length of -1 means to the end, and so does any other negative length.
        r.setString(length < 0 ? s.substring(start) : s.substring(start, Math.min(s.length(), start + length)));
    }, arg("string", STRING), arg("start", INTEGER), opt("length", INTEGER, literal(-1.0))).widthFrom(2));

    /**
     * LTRIM and RTRIM use the whitespace helpers above instead of String.trim.
     */
    public static final Function LTRIM = string("LTRIM", Function::trimLeft);

    public static final Function RTRIM = string("RTRIM", Function::trimRight);

    /**
     * Trims the left side first and then the right.
     */
    public static final Function TRIM = string("TRIM", s -> trimRight(trimLeft(s)));

    /**
     * A negative count gives an empty string.
     */
    public static final Function SPACE = new Function(sig("SPACE", STRING,
            (a, r) -> r.setString(" ".repeat(Math.max(0, a[0].getInt()))), arg("count", INTEGER)).widthFrom(0));

    /** The 1-based position of a string in another from a 1-based start, or 0. */
    public static final Function INSTR = new Function(sig("INSTR", INTEGER, (a, r) -> {
        // indexOf returns -1 when the search text is absent, so adding 1 gives 0. INSTR(3,
        // 'banana', 'an') searches from index 2, finds index 3 and returns 4.
        final int from = Math.max(0, a[0].getInt() - 1);
        r.setInt(a[1].getString().indexOf(a[2].getString(), from) + 1);
    }, arg("start", INTEGER), arg("string", STRING), arg("search", STRING)), sig("INSTR", INTEGER,
            (a, r) -> r.setInt(a[0].getString().indexOf(a[1].getString()) + 1), arg("string", STRING),
            arg("search", STRING)));

    /**
     * The code is cast to a single UTF-16 char, so CHAR(65) is 'A'.
     */
    public static final Function CHAR = new Function(sig("CHAR", STRING,
            (a, r) -> r.setString(String.valueOf((char) a[0].getInt())), arg("code", INTEGER)));

    public static final Function ASCII = new Function(sig("ASCII", INTEGER, (a, r) -> {
        final String s = a[0].getString();
        // An empty string has no first character and gives null; otherwise the result is the
        // UTF-16 code of the first char.
        if (s.isEmpty())
        {
            r.setNull();
        }
        else
        {
            r.setInt(s.charAt(0));
        }
    }, arg("string", STRING)));

    /**
     * Counts UTF-8 bytes, so 'é' gives 2 while CHAR_LENGTH gives 1.
     */
    public static final Function STRINGBYTELENGTH = new Function(sig("StringByteLength", INTEGER,
            (a, r) -> r.setInt(a[0].getString().getBytes(StandardCharsets.UTF_8).length), arg("string", STRING)));

    // ---------------------------------------------------------------- conversions

    /** The date as text, ISO 8601 or in the given Joda-Time pattern. */
    public static final Function DATE_TO_STRING = new Function(sig("DateToString", STRING,
            (a, r) -> r.setString(format(MapInfoSqlTypeConverter.toDateTime(a[0]), a[1].getString(),
                    a[0].getDate().toISO8601FormattedString())), arg("date", DATE), opt("format", STRING, literal(""))));

    public static final Function TIME_TO_STRING = new Function(sig("TimeToString", STRING, (a, r) -> {
        final MITime time = a[0].getTime();
        // An empty pattern, the default, gives the ISO 8601 form; any other pattern is passed to
        // the time's own formatter.
        r.setString(a[1].getString().isEmpty() ? time.toISO8601FormattedString() : time.toString(a[1].getString()));
    }, arg("time", TIME), opt("format", STRING, literal(""))));

    /**
     * Reads the value as a DATE_TIME directly, whereas DateToString converts its DATE argument
     * first.
     */
    public static final Function DATETIME_TO_STRING = new Function(sig("DateTimeToString", STRING,
            (a, r) -> r.setString(format(a[0].getDateTime(), a[1].getString(),
                    a[0].getDateTime().toISO8601FormattedString())), arg("dateTime", DATE_TIME),
            opt("format", STRING, literal(""))));

    /** The date as the number yyyymmdd. */
    public static final Function DATE_TO_NUMBER = new Function(sig("DateToNumber", INTEGER,
            (a, r) -> r.setInt((int) MapInfoSqlTypeConverter.toLong(a[0])), arg("date", DATE)));

    /** The time as the number hhmmssfff. */
    public static final Function TIME_TO_NUMBER = new Function(sig("TimeToNumber", INTEGER,
            (a, r) -> r.setInt((int) MapInfoSqlTypeConverter.toLong(a[0])), arg("time", TIME)));

    /** The number as text, plainly or with a java.text.DecimalFormat pattern. */
    public static final Function NUMBER_TO_STRING = new Function(sig("NumberToString", STRING, (a, r) -> {
        final String pattern = a[1].getString();
        // Uses Locale.ROOT symbols, so the decimal separator is always '.'. NumberToString(1234.5,
        // '#,##0.00') gives '1,234.50'.
        r.setString(pattern.isEmpty() ? MapInfoSqlTypeConverter.formatNumber(a[0].getDouble())
                : new java.text.DecimalFormat(pattern, java.text.DecimalFormatSymbols.getInstance(Locale.ROOT))
                        .format(a[0].getDouble()));
    }, arg("number", DOUBLE), opt("format", STRING, literal(""))));

    public static final Function NUMBER_TO_DATE = new Function(sig("NumberToDate", DATE,
            (a, r) -> r.setDate(MapInfoSqlTypeConverter.toDate(a[0])), arg("number", INTEGER)));

    public static final Function NUMBER_TO_TIME = new Function(sig("NumberToTime", TIME,
            (a, r) -> r.setTime(MapInfoSqlTypeConverter.toTime(a[0])), arg("number", INTEGER)));

    /**
     * These string and number conversions defer to the shared converter, so its accepted formats
     * decide what they take.
     */
    public static final Function STRING_TO_DATE = new Function(sig("StringToDate", DATE,
            (a, r) -> r.setDate(MapInfoSqlTypeConverter.toDate(a[0])), arg("string", STRING)));

    public static final Function STRING_TO_TIME = new Function(sig("StringToTime", TIME,
            (a, r) -> r.setTime(MapInfoSqlTypeConverter.toTime(a[0])), arg("string", STRING)));

    public static final Function STRING_TO_DATETIME = new Function(sig("StringToDateTime", DATE_TIME,
            (a, r) -> r.setDateTime(MapInfoSqlTypeConverter.toDateTime(a[0])), arg("string", STRING)));

    /** The number a string starts with (0 when it starts with none). */
    public static final Function STRING_TO_NUMBER = new Function(sig("StringToNumber", DOUBLE, (a, r) -> {
        // Anchored at the start, the pattern allows leading blanks, a sign, digits with an
        // optional fraction or a bare fraction, and an exponent. ' 12.5kg' gives 12.5, '-.5e2x'
        // gives -50, and 'abc' gives 0.
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")
                .matcher(a[0].getString());
        // trim removes the leading blanks the match may include; Double.parseDouble accepts a
        // leading '+'.
        r.setDouble(m.find() ? Double.parseDouble(m.group().trim()) : 0);
    }, arg("string", STRING)));

    // ---------------------------------------------------------------- geometry

    public static final Function MI_AREA = new Function(GeometryFunctions.area());

    /**
     * Each geometry constant wraps one signature from the geometry factory, which sets its
     * arguments and result type.
     */
    public static final Function MI_PERIMETER = new Function(GeometryFunctions.perimeter());

    public static final Function MI_LENGTH = new Function(GeometryFunctions.length());

    public static final Function MI_CENTROID_DISTANCE = new Function(GeometryFunctions.centroidDistance());

    public static final Function MI_GEOMETRY_TYPE = new Function(GeometryFunctions.geometryType());

    public static final Function MI_CENTROIDX = new Function(GeometryFunctions.centroidX());

    public static final Function MI_CENTROIDY = new Function(GeometryFunctions.centroidY());

    public static final Function MI_CENTROID = new Function(GeometryFunctions.centroid());

    public static final Function MI_DISTANCE = new Function(GeometryFunctions.distance());

    public static final Function MI_DISTANCE_TO_EDGE = new Function(GeometryFunctions.distanceToEdge());

    public static final Function MI_ENVELOPE = new Function(GeometryFunctions.envelope());

    public static final Function MI_BUFFER = new Function(GeometryFunctions.buffer());

    public static final Function MI_UNION = new Function(GeometryFunctions.union());

    public static final Function MI_INTERSECTION = new Function(GeometryFunctions.intersection());

    public static final Function MI_DIFFERENCE = new Function(GeometryFunctions.difference());

    public static final Function MI_CONVEXHULL = new Function(GeometryFunctions.convexHull());

    public static final Function MI_TRANSFORM = new Function(GeometryFunctions.transform());

    public static final Function MI_POINT = new Function(GeometryFunctions.point());

    public static final Function MI_BOX = new Function(GeometryFunctions.box());

    public static final Function MI_LINE = new Function(GeometryFunctions.line());

    public static final Function MI_POLYGON = new Function(GeometryFunctions.polygon());

    public static final Function MI_X = new Function(GeometryFunctions.x());

    public static final Function MI_Y = new Function(GeometryFunctions.y());

    public static final Function MI_MINX = new Function(GeometryFunctions.minX());

    public static final Function MI_MINY = new Function(GeometryFunctions.minY());

    public static final Function MI_MAXX = new Function(GeometryFunctions.maxX());

    public static final Function MI_MAXY = new Function(GeometryFunctions.maxY());

    public static final Function MI_WITHIN = new Function(GeometryFunctions.within());

    public static final Function MI_CONTAINS = new Function(GeometryFunctions.contains());

    public static final Function MI_INTERSECTS = new Function(GeometryFunctions.intersects());

    public static final Function MI_CENTROID_WITHIN = new Function(GeometryFunctions.centroidWithin());

    public static final Function MI_CONTAINS_CENTROID = new Function(GeometryFunctions.containsCentroid());

    public static final Function MI_ENVELOPES_INTERSECT = new Function(GeometryFunctions.envelopesIntersect());

    public static final Function MI_NUM_POINTS = new Function(GeometryFunctions.numPoints());

    public static final Function MI_NUM_GEOMETRIES = new Function(GeometryFunctions.numGeometries());

    public static final Function MI_POINT_N = new Function(GeometryFunctions.pointN());

    public static final Function MI_GEOMETRY_N = new Function(GeometryFunctions.geometryN());

    public static final Function MI_GEOHASH = new Function(GeometryFunctions.geoHash());

    /**
     * The text and binary format conversions come from the format factory in the same way.
     */
    public static final Function FROM_WKT = new Function(GeometryFormatFunctions.fromWKT());

    public static final Function TO_WKT = new Function(GeometryFormatFunctions.toWKT());

    public static final Function FROM_WKB = new Function(GeometryFormatFunctions.fromWKB());

    public static final Function TO_WKB = new Function(GeometryFormatFunctions.toWKB());

    public static final Function FROM_KML = new Function(GeometryFormatFunctions.fromKML());

    public static final Function TO_KML = new Function(GeometryFormatFunctions.toKML());

    public static final Function FROM_GEOJSON = new Function(GeometryFormatFunctions.fromGeoJSON());

    public static final Function TO_GEOJSON = new Function(GeometryFormatFunctions.toGeoJSON());

    // ---------------------------------------------------------------- rasters and grids

    public static final Function MI_IMAGE_FILE = new Function(RasterFunctions.imageFile());

    /**
     * Raster and grid functions wrap signatures from the raster factory.
     */
    public static final Function MI_IMAGE_PIXEL_WIDTH = new Function(RasterFunctions.imagePixelWidth());

    public static final Function MI_IMAGE_PIXEL_HEIGHT = new Function(RasterFunctions.imagePixelHeight());

    public static final Function MI_GRID_VALUE_AT = new Function(RasterFunctions.gridValueAt());

    public static final Function MI_GRID_VALUE_AT_PIXEL = new Function(RasterFunctions.gridValueAtPixel());

    public static final Function MI_GRID_MIN_VALUE = new Function(RasterFunctions.gridMinValue());

    public static final Function MI_GRID_MAX_VALUE = new Function(RasterFunctions.gridMaxValue());

    // ---------------------------------------------------------------- system

    public static final Function MI_ENGINE_VERSION = new Function(sig("MI_EngineVersion", STRING,
            (a, r) -> r.setString(VERSION)));

    /**
     * Both version functions return the same VERSION constant.
     */
    public static final Function MI_SQL_VERSION = new Function(sig("MI_SqlVersion", STRING,
            (a, r) -> r.setString(VERSION)));

    /** The name of the user of the current security context, or null. */
    public static final Function MI_LOGIN_USER = new Function(sig("MI_LoginUser", STRING,
            (a, r) -> r.setString(SecurityContextHolder.getUsername())));

    /** The roles of the current user: the SDK keeps none, so the list is empty. */
    public static final Function MI_USER_ROLE_LIST = new Function(sig("MI_UserRoleList", STRING,
            (a, r) -> r.setString("")));

    // ---------------------------------------------------------------- aggregates

    /** COUNT(*) counts the features, COUNT(value) the non-null values. */
    public static final Function COUNT = new Function(aggregate("COUNT", INTEGER, Aggregates::countAll),
            aggregate("COUNT", INTEGER, Aggregates::count, arg("value", null)));

    /**
     * SUM and AVG declare a DOUBLE argument; an empty or all-null group gives null.
     */
    public static final Function SUM = new Function(aggregate("SUM", DOUBLE, Aggregates::sum, arg("value", DOUBLE)));

    /**
     * A null return type makes the result take the first argument's type, so MIN over strings
     * yields a string ordered by the converter's compare.
     */
    public static final Function MIN = new Function(aggregate("MIN", null, Aggregates::min, arg("value", null)));

    public static final Function MAX = new Function(aggregate("MAX", null, Aggregates::max, arg("value", null)));

    public static final Function AVG = new Function(aggregate("AVG", DOUBLE, Aggregates::avg, arg("value", DOUBLE)));

    public static final Function STDDEV = new Function(aggregate("StdDev", DOUBLE, Aggregates::stdDev,
            arg("value", DOUBLE)));

    /**
     * Value first and weight second, the order the weighted accumulator reads.
     */
    public static final Function WTAVG = new Function(aggregate("WtAvg", DOUBLE, Aggregates::weightedAvg,
            arg("value", DOUBLE), arg("weight", DOUBLE)));

    public static final Function MEDIAN = new Function(aggregate("Median", DOUBLE, Aggregates::median,
            arg("value", DOUBLE)));

    /**
     * Mode, Majority and Same accept any type and return a value of the argument's own type.
     */
    public static final Function MODE = new Function(aggregate("Mode", null, Aggregates::mode, arg("value", null)));

    public static final Function MAJORITY = new Function(aggregate("Majority", null, Aggregates::majority,
            arg("value", null)));

    public static final Function SAME = new Function(aggregate("Same", null, Aggregates::same, arg("value", null)));

    /**
     * The value comes first, then the geometry and the region, so the accumulator finds the
     * geometry at index 1.
     */
    public static final Function PROPORTION_SUM = new Function(aggregate("ProportionSum", DOUBLE,
            Aggregates::proportionSum, arg("value", DOUBLE), arg("geometry", FEATURE_GEOMETRY),
            arg("region", FEATURE_GEOMETRY)));

    public static final Function PROPORTION_AVG = new Function(aggregate("ProportionAvg", DOUBLE,
            Aggregates::proportionAvg, arg("value", DOUBLE), arg("geometry", FEATURE_GEOMETRY),
            arg("region", FEATURE_GEOMETRY)));

    /**
     * With the weight at index 1, the geometry and region shift to indexes 2 and 3.
     */
    public static final Function PROPORTION_WTAVG = new Function(aggregate("ProportionWtAvg", DOUBLE,
            Aggregates::proportionWeightedAvg, arg("value", DOUBLE), arg("weight", DOUBLE),
            arg("geometry", FEATURE_GEOMETRY), arg("region", FEATURE_GEOMETRY)));

    /**
     * The geometry aggregates take their signatures from their own factory.
     */
    public static final Function MI_AGGREGATE_BUFFER = new Function(GeometryAggregates.buffer());

    public static final Function MI_AGGREGATE_CONVEX_HULL = new Function(GeometryAggregates.convexHull());

    public static final Function MI_AGGREGATE_ENVELOPE = new Function(GeometryAggregates.envelope());

    public static final Function MI_AGGREGATE_INTERSECTION = new Function(GeometryAggregates.intersection());

    public static final Function MI_AGGREGATE_INDIVIDUAL = new Function(GeometryAggregates.individual());

    public static final Function MI_AGGREGATE_CENTROID = new Function(GeometryAggregates.centroid());

    /**
     * Takes its signatures from the union expression class rather than from a factory here.
     */
    public static final Function MI_AGGREGATE_UNION = new Function(
            AggregateUnionFunctionExpression.getMapInfoSQLFunctionSignatures());
}
