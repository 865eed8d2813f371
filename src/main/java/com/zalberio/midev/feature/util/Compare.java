/*
 * Turns comparisons of primitives, strings, date and time types, byte arrays, geometries, styles,
 * rasters and attribute values into a CompareResult. Ordered types pass a signed comparison to of,
 * while geometries, styles and rasters only tell EQUAL from NOT_EQUAL. The IAttributeValue
 * overload reads both values by their attribute types and hands them to a typed overload.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.Arrays;
import java.util.Objects;

/**
 * Compares values of the attribute types. A null value is less than any other value.
 */
public final class Compare {

    private Compare() {
    }

    /**
     * Only the sign matters: -5 gives LESS_THAN, 0 gives EQUAL and 7 gives GREATER_THAN.
     */
    private static CompareResult of(int comparison) {
        return comparison < 0 ? CompareResult.LESS_THAN : comparison > 0 ? CompareResult.GREATER_THAN : CompareResult.EQUAL;
    }

    private static <T extends Comparable<? super T>> CompareResult compareComparable(T a, T b) {
        // A null a and a non-null b give Boolean.compare(false, true), which is negative, so
        // LESS_THAN. Two nulls give EQUAL, and compareTo runs only when both values are non-null.
        if (a == null || b == null) {
            return of(Boolean.compare(a != null, b != null));
        }
        return of(a.compareTo(b));
    }

    public static CompareResult Compare(boolean a, boolean b) {
        return of(Boolean.compare(a, b));
    }

    public static CompareResult Compare(byte a, byte b) {
        return of(Byte.compare(a, b));
    }

    public static CompareResult Compare(char a, char b) {
        return of(Character.compare(a, b));
    }

    public static CompareResult Compare(short a, short b) {
        return of(Short.compare(a, b));
    }

    public static CompareResult Compare(int a, int b) {
        return of(Integer.compare(a, b));
    }

    public static CompareResult Compare(long a, long b) {
        return of(Long.compare(a, b));
    }

    public static CompareResult Compare(float a, float b) {
        // Float.compare, unlike <, puts NaN above every other value and -0.0 below 0.0. NaN
        // against NaN is therefore EQUAL; double works the same way.
        return of(Float.compare(a, b));
    }

    public static CompareResult Compare(double a, double b) {
        return of(Double.compare(a, b));
    }

    public static CompareResult Compare(String a, String b) {
        return compareComparable(a, b);
    }

    public static CompareResult Compare(MIDate a, MIDate b) {
        return compareComparable(a, b);
    }

    public static CompareResult Compare(MITime a, MITime b) {
        return compareComparable(a, b);
    }

    public static CompareResult Compare(MIDateTime a, MIDateTime b) {
        return compareComparable(a, b);
    }

    public static CompareResult Compare(MITimespan a, MITimespan b) {
        return compareComparable(a, b);
    }

    public static CompareResult Compare(IFeatureGeometry a, IFeatureGeometry b) {
        // The result is EQUAL when Objects.equals holds, two nulls included, and NOT_EQUAL
        // otherwise, never LESS_THAN or GREATER_THAN.
        return Objects.equals(a, b) ? CompareResult.EQUAL : CompareResult.NOT_EQUAL;
    }

    public static CompareResult Compare(IStyle a, IStyle b) {
        return Objects.equals(a, b) ? CompareResult.EQUAL : CompareResult.NOT_EQUAL;
    }

    public static CompareResult Compare(IRasterDataset a, IRasterDataset b) {
        return Objects.equals(a, b) ? CompareResult.EQUAL : CompareResult.NOT_EQUAL;
    }

    public static CompareResult Compare(byte[] a, byte[] b) {
        // Arrays.compare orders by signed bytes, a null array first. An array that is a prefix of
        // a longer one comes first, so {1} is less than {1, 0}.
        return of(Arrays.compare(a, b));
    }

    /**
     * Compares the instants, so equal instants in two time zones are equal.
     */
    public static CompareResult Compare(MIDateTimeZone a, MIDateTimeZone b) {
        if (a == null || b == null) {
            return of(Boolean.compare(a != null, b != null));
        }
        return of(Long.compare(toInstant(a), toInstant(b)));
    }

    private static long toInstant(MIDateTimeZone d) {
        long local = d.getDateTime().getTimeInMilliSeconds();
        // The offset comes off the local time so both values share one scale. For example, local
        // 7200000 with offset 3600000 gives 3600000, the same as local 3600000 with offset 0, so
        // those two are EQUAL.
        return local - d.getTimeZone().getOffset(local);
    }

    /**
     * Compares two values: numbers by value whatever their numeric types, dates with dates and
     * times, strings, booleans and the other types with a value of the same type. Values of types
     * that don't go together are NOT_EQUAL.
     */
    public static CompareResult Compare(IAttributeValue a, IAttributeValue b) {
        // The references themselves must be non-null. A null value sorts before a non-null one,
        // and two null values are EQUAL before any type is read.
        if (a.isNull() || b.isNull()) {
            return of(Boolean.compare(!a.isNull(), !b.isNull()));
        }
        AttributeType typeA = a.getDataType();
        AttributeType typeB = b.getDataType();
        if (typeA.isNumeric() && typeB.isNumeric()) {
            // Two whole-number types compare as long, which keeps large values apart that a double
            // would merge. Any other numeric pair compares as double, so INTEGER 3 against a
            // double 2.5 gives GREATER_THAN.
            return typeA.isWholeNumber() && typeB.isWholeNumber()
                    ? Compare(a.getLong(), b.getLong()) : Compare(a.getDouble(), b.getDouble());
        }
        if (typeA != typeB) {
            // A DATE and a DATE_TIME are both read through getDateTime. Any other mixed pair, such
            // as a number and a string, is NOT_EQUAL.
            if ((typeA == AttributeType.DATE || typeA == AttributeType.DATE_TIME)
                    && (typeB == AttributeType.DATE || typeB == AttributeType.DATE_TIME)) {
                return Compare(a.getDateTime(), b.getDateTime());
            }
            return CompareResult.NOT_EQUAL;
        }
        switch (typeA) {
            case BOOLEAN:
                return Compare(a.getBoolean(), b.getBoolean());
            case CHAR:
                return Compare(a.getChar(), b.getChar());
            case STRING:
                return Compare(a.getString(), b.getString());
            case BINARY:
                return Compare(a.getBinary(), b.getBinary());
            case DATE:
                return Compare(a.getDate(), b.getDate());
            case TIME:
                return Compare(a.getTime(), b.getTime());
            case DATE_TIME:
                return Compare(a.getDateTime(), b.getDateTime());
            case DATE_TIME_ZONE:
                return Compare(a.getDateTimeZone(), b.getDateTimeZone());
            case TIMESPAN:
                return Compare(a.getTimespan(), b.getTimespan());
            case FEATURE_GEOMETRY:
                return Compare(a.getFeatureGeometry(), b.getFeatureGeometry());
            case STYLE:
                return Compare(a.getStyle(), b.getStyle());
            case RASTER:
                return Compare(a.getRasterDataset(), b.getRasterDataset());
            // A type with no case here is NOT_EQUAL even when both values are the same.
            default:
                return CompareResult.NOT_EQUAL;
        }
    }
}
