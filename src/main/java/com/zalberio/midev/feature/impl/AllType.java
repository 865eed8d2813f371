/*
 * Stores one attribute value of any type in three slots: a long for boolean and integral types, a
 * double for floating types, and an object for the rest. The slots are tagged with a type and a
 * null flag. Every setter first calls setNull(type), which clears all slots, and then fills the
 * one slot its type uses. Getters read that slot and convert across types with range checks and
 * string parsing, throwing InconvertableTypeException where no conversion applies. setFromValue
 * and setValue copy between any IAttributeValue implementations by dispatching on the source's
 * type, with an optional deep copy.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.feature.util.FeatureCopyUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A value of any attribute type. The type follows the last setter called; the getters convert
 * the held value where the conversion makes sense and throw InconvertableTypeException where it
 * does not. A null value reads as 0, false or null.
 */
public class AllType implements IAttributeValue, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until a setter or the typed constructor runs, so a value from the default
     * constructor has no type; setNull() afterwards keeps whatever type is current.
     */
    private AttributeType m_type;
    /**
     * Starts as true, so every new instance begins as a null value until a setter clears the flag.
     */
    private boolean m_null = true;
    /**
     * Holds BOOLEAN (0 or 1), BYTE, CHAR, SHORT_INTEGER, INTEGER and LONG_INTEGER values.
     */
    private long m_long;
    /**
     * Holds FLOAT, DOUBLE and DBASE_DECIMAL values.
     */
    private double m_double;
    /**
     * Holds the values of all the other types.
     */
    private Object m_object;

    public AllType() {
    }

    public AllType(boolean b) {
        setBoolean(b);
    }

    public AllType(byte b) {
        setByte(b);
    }

    public AllType(char c) {
        setChar(c);
    }

    public AllType(short s) {
        setShort(s);
    }

    public AllType(int i) {
        setInt(i);
    }

    public AllType(long l) {
        setLong(l);
    }

    public AllType(float f) {
        setFloat(f);
    }

    public AllType(double d) {
        setDouble(d);
    }

    /**
     * As with the other object constructors, a null argument gives a null value that still carries
     * the type, here STRING.
     */
    public AllType(String s) {
        setString(s);
    }

    public AllType(byte[] b) {
        setBinary(b);
    }

    public AllType(MIDate d) {
        setDate(d);
    }

    public AllType(MITime t) {
        setTime(t);
    }

    public AllType(MIDateTime d) {
        setDateTime(d);
    }

    public AllType(MIDateTimeZone d) {
        setDateTimeZone(d);
    }

    public AllType(MITimespan t) {
        setTimespan(t);
    }

    public AllType(IFeatureGeometry g) {
        setFeatureGeometry(g);
    }

    public AllType(IStyle s) {
        setStyle(s);
    }

    /**
     * A null value of the given type.
     */
    AllType(AttributeType type) {
        // Only the type is set; the null flag stays true and all slots stay zero or null.
        m_type = type;
    }

    //------------------------
    // Copying values in
    //------------------------

    /**
     * Sets {@code to} from {@code from} through the typed setter of from's type, so that {@code to}
     * converts the value as it does for any set. Deep copies copy binaries, geometries, styles,
     * features and collections instead of sharing them.
     */
    public static void setFromValue(IAttributeValue to, IAttributeValue from, boolean bDeepCopy) {
        // A null source makes the target null through the target's own setNull, so an AllType
        // target keeps its previous type; setValue avoids this by taking the source's type.
        if (from.isNull()) {
            to.setNull();
            return;
        }
        // The switch picks the getter and setter from the source's type, so after the copy the
        // target has the type its setter assigns.
        switch (from.getDataType()) {
            case BOOLEAN:
                to.setBoolean(from.getBoolean());
                break;
            case BYTE:
                to.setByte(from.getByte());
                break;
            case CHAR:
                to.setChar(from.getChar());
                break;
            case SHORT_INTEGER:
                to.setShort(from.getShort());
                break;
            case INTEGER:
                to.setInt(from.getInt());
                break;
            case LONG_INTEGER:
                to.setLong(from.getLong());
                break;
            case FLOAT:
                to.setFloat(from.getFloat());
                break;
            case DOUBLE:
            // Both types share one case, so copying a DBASE_DECIMAL into an AllType yields a
            // DOUBLE value; the decimal type is not kept.
            case DBASE_DECIMAL:
                to.setDouble(from.getDouble());
                break;
            case STRING:
                to.setString(from.getString());
                break;
            case BINARY:
                // A deep copy clones the array; a shallow copy shares it with the source.
                to.setBinary(bDeepCopy ? from.getBinary().clone() : from.getBinary());
                break;
            case DATE:
                to.setDate(from.getDate());
                break;
            case TIME:
                to.setTime(from.getTime());
                break;
            case DATE_TIME:
                to.setDateTime(from.getDateTime());
                break;
            case DATE_TIME_ZONE:
                to.setDateTimeZone(from.getDateTimeZone());
                break;
            case TIMESPAN:
                to.setTimespan(from.getTimespan());
                break;
            case FEATURE_GEOMETRY:
                to.setFeatureGeometry(bDeepCopy ? from.getFeatureGeometry().getCopy() : from.getFeatureGeometry());
                break;
            case STYLE:
                to.setStyle(bDeepCopy ? from.getStyle().getCopy() : from.getStyle());
                break;
            case RASTER:
                // Rasters have no deep-copy branch and are shared whatever the flag.
                to.setRasterDataset(from.getRasterDataset());
                break;
            case FEATURE:
                to.setFeature(bDeepCopy ? from.getFeature().getCopy() : from.getFeature());
                break;
            case FEATURE_COLLECTION:
                to.setFeatureCollection(bDeepCopy
                        ? FeatureCopyUtilities.newFeatureCollection(from.getFeatureCollection())
                        : from.getFeatureCollection());
                break;
            case MULTIFEATURE_COLLECTION:
                to.setMultiFeatureCollection(bDeepCopy
                        ? FeatureCopyUtilities.newMultiFeatureCollection(from.getMultiFeatureCollection())
                        : from.getMultiFeatureCollection());
                break;
            default:
                // Reached by any type without a case above.
                throw new InconvertableTypeException();
        }
    }

    /**
     * Sets {@code to} from attribute {@code attributeIndex} of {@code feature}.
     */
    public static void setFromFeature(IAttributeValue to, IFeature feature, int attributeIndex, boolean bDeepCopy) {
        // The feature's attribute is wrapped as a value so that the same setValue path handles it,
        // including the rule for null types.
        to.setValue(new FeatureAttributeValue(feature, attributeIndex), bDeepCopy);
    }

    @Override
    public void setValue(IAttributeValue from, boolean bDeepCopy) {
        if (from.isNull()) {
            // keep the type of the null value
            setNull(from.getDataType());
        } else {
            // A non-null value takes the type its setter gives; for example, a BYTE source stays
            // BYTE and a DBASE_DECIMAL source becomes DOUBLE.
            setFromValue(this, from, bDeepCopy);
        }
    }

    @Override
    public void setFromFeature(IFeature feature, int attributeIndex, boolean bDeepCopy) {
        setFromFeature(this, feature, attributeIndex, bDeepCopy);
    }

    @Override
    public AllType getCopy() {
        // Copies every slot directly and clones only byte arrays, so geometries, styles, features
        // and other objects are shared with the copy, unlike with a deep setValue.
        AllType copy = new AllType();
        copy.m_type = m_type;
        copy.m_null = m_null;
        copy.m_long = m_long;
        copy.m_double = m_double;
        copy.m_object = m_object instanceof byte[] ? ((byte[]) m_object).clone() : m_object;
        return copy;
    }

    //------------------------
    // State
    //------------------------

    /**
     * The type of the value held, or null if nothing was ever set.
     */
    @Override
    public AttributeType getDataType() {
        return m_type;
    }

    @Override
    public boolean isNull() {
        return m_null;
    }

    @Override
    public void setNull() {
        // Keeps the current type, so a cleared INTEGER still reports INTEGER from getDataType.
        setNull(m_type);
    }

    private void setNull(AttributeType type) {
        m_type = type;
        // All three slots are reset on every set, so only the slot of the current type can be
        // non-zero; equals and hashCode compare all slots and rely on this.
        m_null = true;
        m_long = 0;
        m_double = 0;
        m_object = null;
    }

    private void setLongValue(AttributeType type, long l) {
        setNull(type);
        m_null = false;
        m_long = l;
    }

    private void setDoubleValue(AttributeType type, double d) {
        setNull(type);
        m_null = false;
        m_double = d;
    }

    private void setObjectValue(AttributeType type, Object o) {
        setNull(type);
        // A null object leaves a null value of the given type; for example, setString(null) gives
        // a null STRING.
        m_null = o == null;
        m_object = o;
    }

    /**
     * The held object when the value has the given type, null for a null value.
     */
    private Object getObject(AttributeType type) {
        // A null value of any type returns null without a type check, while a non-null value of
        // another type throws, since these types have no conversions.
        if (!m_null && m_type != type) {
            throw new InconvertableTypeException();
        }
        return m_object;
    }

    //------------------------
    // Numbers
    //------------------------

    @Override
    public boolean getBoolean() {
        // Strings accept only true or false, trimmed and in any case: " TRUE " reads as true,
        // while "1" throws rather than falling through to the number rule.
        if (!m_null && m_type == AttributeType.STRING) {
            String s = ((String) m_object).trim();
            if (s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equalsIgnoreCase("false")) {
                return false;
            }
            throw new InconvertableTypeException();
        }
        // Any other value is true when its number is non-zero: DOUBLE 0.5 is true, and a null
        // value, read as 0, is false. Types without a number throw in getLong.
        return getDouble() != 0;
    }

    @Override
    public void setBoolean(boolean b) {
        setLongValue(AttributeType.BOOLEAN, b ? 1 : 0);
    }

    @Override
    public byte getByte() {
        // Reads through getLong, so fractions are truncated before the range check: DOUBLE 3.9
        // gives 3, while INTEGER 300 throws.
        long l = getLong();
        if (l < Byte.MIN_VALUE || l > Byte.MAX_VALUE) {
            throw new InconvertableTypeException();
        }
        return (byte) l;
    }

    @Override
    public void setByte(byte b) {
        setLongValue(AttributeType.BYTE, b);
    }

    @Override
    public char getChar() {
        // A string must be exactly one character: "A" gives 'A', while "65" or an empty string
        // throws.
        if (!m_null && m_type == AttributeType.STRING) {
            String s = (String) m_object;
            if (s.length() != 1) {
                throw new InconvertableTypeException();
            }
            return s.charAt(0);
        }
        long l = getLong();
        // The numeric path accepts 0 to 65535, so INTEGER 65 gives 'A' and any negative value
        // throws.
        if (l < Character.MIN_VALUE || l > Character.MAX_VALUE) {
            throw new InconvertableTypeException();
        }
        return (char) l;
    }

    @Override
    public void setChar(char c) {
        setLongValue(AttributeType.CHAR, c);
    }

    @Override
    public short getShort() {
        long l = getLong();
        // The range check runs on the truncated value; for example, LONG_INTEGER 40000 throws.
        if (l < Short.MIN_VALUE || l > Short.MAX_VALUE) {
            throw new InconvertableTypeException();
        }
        return (short) l;
    }

    @Override
    public void setShort(short s) {
        setLongValue(AttributeType.SHORT_INTEGER, s);
    }

    @Override
    public int getInt() {
        long l = getLong();
        // The same range check for int: a LONG_INTEGER beyond the int range throws instead of
        // wrapping.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new InconvertableTypeException();
        }
        return (int) l;
    }

    @Override
    public void setInt(int i) {
        setLongValue(AttributeType.INTEGER, i);
    }

    /**
     * Floating point values are truncated towards zero; strings are parsed.
     */
    @Override
    public long getLong() {
        // A null value of any type reads as 0, before its type is looked at.
        if (m_null) {
            return 0;
        }
        switch (m_type) {
            case BOOLEAN:
            case BYTE:
            case CHAR:
            case SHORT_INTEGER:
            case INTEGER:
            case LONG_INTEGER:
                return m_long;
            case FLOAT:
            case DOUBLE:
            case DBASE_DECIMAL:
                // Truncates towards zero; for example, -2.7 gives -2.
                return toLong(m_double);
            case STRING:
                String s = ((String) m_object).trim();
                try {
                    // The long parse comes first so that long integer strings keep full precision.
                    // When it fails, the double parse takes over, so "2.5" gives 2 and "1e3" gives
                    // 1000.
                    return Long.parseLong(s);
                } catch (NumberFormatException e) {
                    return toLong(parseDouble(s));
                }
            default:
                throw new InconvertableTypeException();
        }
    }

    private static long toLong(double d) {
        // NaN and values beyond the long range throw instead of being clamped by the cast.
        if (Double.isNaN(d) || d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
            throw new InconvertableTypeException();
        }
        return (long) d;
    }

    private static double parseDouble(String s) {
        try {
            // Unparseable text such as "abc" surfaces as InconvertableTypeException, not
            // NumberFormatException.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new InconvertableTypeException();
        }
    }

    @Override
    public void setLong(long l) {
        setLongValue(AttributeType.LONG_INTEGER, l);
    }

    @Override
    public float getFloat() {
        // Narrowing has no range check: a double too large for float becomes infinity rather than
        // throwing.
        return (float) getDouble();
    }

    @Override
    public void setFloat(float f) {
        // The float is widened and kept in the double slot, which getString narrows again before
        // printing.
        setDoubleValue(AttributeType.FLOAT, f);
    }

    @Override
    public double getDouble() {
        if (m_null) {
            return 0;
        }
        switch (m_type) {
            case FLOAT:
            case DOUBLE:
            case DBASE_DECIMAL:
                return m_double;
            case STRING:
                return parseDouble(((String) m_object).trim());
            default:
                // Integral and boolean types come from getLong; object types throw there.
                return getLong();
        }
    }

    @Override
    public void setDouble(double d) {
        setDoubleValue(AttributeType.DOUBLE, d);
    }

    //------------------------
    // Strings and binaries
    //------------------------

    @Override
    public String getString() {
        if (m_null) {
            return null;
        }
        switch (m_type) {
            case BOOLEAN:
                // A stored 0 or 1 prints as false or true.
                return Boolean.toString(m_long != 0);
            case CHAR:
                return String.valueOf((char) m_long);
            case BYTE:
            case SHORT_INTEGER:
            case INTEGER:
            case LONG_INTEGER:
                return Long.toString(m_long);
            case FLOAT:
                // Narrowing back first makes 0.1f print as 0.1 instead of the longer double
                // expansion of the stored value.
                return Float.toString((float) m_double);
            case DOUBLE:
            case DBASE_DECIMAL:
                return Double.toString(m_double);
            case STRING:
            case DATE:
            case TIME:
            case DATE_TIME:
            case DATE_TIME_ZONE:
            case TIMESPAN:
                // These types print through the held object's own toString.
                return m_object.toString();
            default:
                // Binaries, geometries, styles, rasters, features and collections have no string
                // form and throw.
                throw new InconvertableTypeException();
        }
    }

    @Override
    public void setString(String s) {
        setObjectValue(AttributeType.STRING, s);
    }

    @Override
    public byte[] getBinary() {
        // Returns the held array itself, not a copy.
        return (byte[]) getObject(AttributeType.BINARY);
    }

    @Override
    public void setBinary(byte[] b) {
        setObjectValue(AttributeType.BINARY, b);
    }

    //------------------------
    // Dates and times
    //------------------------

    @Override
    public MIDate getDate() {
        if (m_null) {
            return null;
        }
        switch (m_type) {
            case DATE:
                return (MIDate) m_object;
            case DATE_TIME:
            case DATE_TIME_ZONE:
                // Takes the date part of the date-time, so a plain date-time loses its time and a
                // zoned value loses both time and zone.
                MIDateTime dt = getDateTime();
                return new MIDate(dt.getYear(), dt.getMonth(), dt.getDay());
            case STRING:
                try {
                    // Strings are trimmed and parsed by MIDate.fromISO8601FormattedString, and any
                    // runtime failure of that parse becomes InconvertableTypeException.
                    return MIDate.fromISO8601FormattedString(((String) m_object).trim());
                } catch (RuntimeException e) {
                    throw new InconvertableTypeException();
                }
            default:
                throw new InconvertableTypeException();
        }
    }

    @Override
    public void setDate(MIDate d) {
        setObjectValue(AttributeType.DATE, d);
    }

    @Override
    public MITime getTime() {
        if (m_null) {
            return null;
        }
        switch (m_type) {
            case TIME:
                return (MITime) m_object;
            case DATE_TIME:
            case DATE_TIME_ZONE:
                MIDateTime dt = getDateTime();
                // Only hour, minute and seconds are carried over from the date-time.
                return new MITime(dt.getHour(), dt.getMinute(), dt.getSeconds());
            case STRING:
                try {
                    return MITime.fromISO8601FormattedString(((String) m_object).trim());
                } catch (RuntimeException e) {
                    throw new InconvertableTypeException();
                }
            default:
                throw new InconvertableTypeException();
        }
    }

    @Override
    public void setTime(MITime t) {
        setObjectValue(AttributeType.TIME, t);
    }

    @Override
    public MIDateTime getDateTime() {
        if (m_null) {
            return null;
        }
        switch (m_type) {
            case DATE_TIME:
                return (MIDateTime) m_object;
            case DATE:
                // A date becomes a date-time at 0:00:00.
                return new MIDateTime((MIDate) m_object, new MITime(0, 0, 0));
            case DATE_TIME_ZONE:
                // The zone is dropped, keeping the date-time it wraps.
                return ((MIDateTimeZone) m_object).getDateTime();
            case STRING:
                try {
                    return MIDateTime.fromISO8601FormattedString(((String) m_object).trim());
                } catch (RuntimeException e) {
                    throw new InconvertableTypeException();
                }
            default:
                throw new InconvertableTypeException();
        }
    }

    @Override
    public void setDateTime(MIDateTime d) {
        setObjectValue(AttributeType.DATE_TIME, d);
    }

    @Override
    public MIDateTimeZone getDateTimeZone() {
        // No conversion: only a DATE_TIME_ZONE value or a null value reads here.
        return (MIDateTimeZone) getObject(AttributeType.DATE_TIME_ZONE);
    }

    @Override
    public void setDateTimeZone(MIDateTimeZone d) {
        setObjectValue(AttributeType.DATE_TIME_ZONE, d);
    }

    @Override
    public MITimespan getTimespan() {
        return (MITimespan) getObject(AttributeType.TIMESPAN);
    }

    @Override
    public void setTimespan(MITimespan t) {
        setObjectValue(AttributeType.TIMESPAN, t);
    }

    //------------------------
    // Objects
    //------------------------

    @Override
    public IFeatureGeometry getFeatureGeometry() {
        return (IFeatureGeometry) getObject(AttributeType.FEATURE_GEOMETRY);
    }

    @Override
    public void setFeatureGeometry(IFeatureGeometry g) {
        setObjectValue(AttributeType.FEATURE_GEOMETRY, g);
    }

    @Override
    public IStyle getStyle() {
        return (IStyle) getObject(AttributeType.STYLE);
    }

    @Override
    public void setStyle(IStyle s) {
        setObjectValue(AttributeType.STYLE, s);
    }

    @Override
    public IRasterDataset getRasterDataset() {
        // Like the other object types, this returns a raster only when the value holds one; it
        // returns null for a null value and throws otherwise.
        return (IRasterDataset) getObject(AttributeType.RASTER);
    }

    @Override
    public void setRasterDataset(IRasterDataset r) {
        setObjectValue(AttributeType.RASTER, r);
    }

    @Override
    public IFeature getFeature() {
        return (IFeature) getObject(AttributeType.FEATURE);
    }

    @Override
    public void setFeature(IFeature f) {
        setObjectValue(AttributeType.FEATURE, f);
    }

    @Override
    public IFeatureCollection getFeatureCollection() {
        return (IFeatureCollection) getObject(AttributeType.FEATURE_COLLECTION);
    }

    @Override
    public void setFeatureCollection(IFeatureCollection f) {
        setObjectValue(AttributeType.FEATURE_COLLECTION, f);
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection() {
        return (IMultiFeatureCollection) getObject(AttributeType.MULTIFEATURE_COLLECTION);
    }

    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection f) {
        setObjectValue(AttributeType.MULTIFEATURE_COLLECTION, f);
    }

    //------------------------
    // Equality: same type and value; all null values are equal
    //------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AllType)) {
            return false;
        }
        AllType other = (AllType) o;
        // A null INTEGER equals a null STRING, since only the null flags are compared when either
        // side is null.
        if (m_null || other.m_null) {
            return m_null == other.m_null;
        }
        // Types must match, so INTEGER 5 differs from LONG_INTEGER 5. Double.compare makes NaN
        // equal NaN but 0.0 differ from -0.0, and deepEquals compares byte arrays by content.
        return m_type == other.m_type && m_long == other.m_long
                && Double.compare(m_double, other.m_double) == 0
                && Objects.deepEquals(m_object, other.m_object);
    }

    @Override
    public int hashCode() {
        if (m_null) {
            return 0;
        }
        // Byte arrays hash by content to agree with deepEquals, and nulls hash to 0 to agree with
        // every null being equal.
        int objectHash = m_object instanceof byte[] ? Arrays.hashCode((byte[]) m_object) : Objects.hashCode(m_object);
        return Objects.hash(m_type, m_long, m_double, objectHash);
    }

    @Override
    public String toString() {
        // Prints the held object when there is one, and otherwise the string form of the number or
        // boolean.
        return m_null ? "null" : String.valueOf(m_object != null ? m_object : getString());
    }
}
