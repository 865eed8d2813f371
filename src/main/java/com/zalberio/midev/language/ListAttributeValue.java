/*
 * Collects distinct values of one attribute type into an ordered list that can serve as a single
 * list-valued binding parameter. The first add method called fixes the list's type, and every
 * later add must use the same type or an IllegalStateException is thrown; repeated values are
 * silently dropped. Values can only be added, never removed or overwritten: every scalar getter
 * throws InconvertableTypeException and every IAttributeValue setter throws IllegalStateException.
 * The contents are read back through getValues, and an empty list reports itself as null through
 * isNull.
 */
package com.zalberio.midev.language;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A list of similar values that can be used as a "list" binding parameter.
 */
public final class ListAttributeValue implements IAttributeValue
{
    /**
     * Holds the added values in insertion order, each wrapped in an AllType, with no duplicates
     * and all of the type stored in m_type.
     */
    private final List<IAttributeValue> m_values;

    /**
     * Manual construction for a list of values.
     */
    private ListAttributeValue(List<IAttributeValue> values, AttributeType type)
    {
        // Copies the element references into a new list, so later adds on either instance do not
        // affect the other, while the element objects themselves are shared.
        m_values = new ArrayList<IAttributeValue>();
        m_values.addAll(values);
        // The type is taken as given, so copying an empty list yields another empty list with a
        // null type.
        m_type = type;
    }

    /**
     * Null until the first add; nothing here sets it back to null, so once set it stays for the
     * life of the object.
     */
    private AttributeType m_type;

    /**
     * Constructor for an empty list.
     */
    public ListAttributeValue()
    {
        m_values = new ArrayList<IAttributeValue>();
        // A null type marks the list as empty and lets the first add choose the type.
        m_type = null;
    }

    /**
     * Get the list of values held in this union.
     *
     * @return the values
     */
    public List<IAttributeValue> getValues()
    {
        // The view is read-only, so callers cannot bypass the type and duplicate checks, but it
        // reflects values added after it was returned.
        return Collections.unmodifiableList(m_values);
    }

    /**
     * Add a char value to this union
     *
     * @param value the value
     */
    public void addChar(char value)
    {
        // Every add method follows this order: the type check runs first and may throw, then the
        // value is wrapped in a new AllType and kept only if not already present.
        checkType(AttributeType.CHAR);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a byte value to this union
     *
     * @param value the value
     */
    public void addByte(byte value)
    {
        checkType(AttributeType.BYTE);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a short value to this union
     *
     * @param value the value
     */
    public void addShort(short value)
    {
        checkType(AttributeType.SHORT_INTEGER);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add an int value
     *
     * @param value the value
     */
    public void addInt(int value)
    {
        checkType(AttributeType.INTEGER);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a long value
     *
     * @param value the value
     */
    public void addLong(long value)
    {
        checkType(AttributeType.LONG_INTEGER);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a float value
     *
     * @param value the value
     */
    public void addFloat(float value)
    {
        checkType(AttributeType.FLOAT);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a double value
     *
     * @param value the value
     */
    public void addDouble(double value)
    {
        checkType(AttributeType.DOUBLE);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a string value
     *
     * @param value the value
     */
    public void addString(String value)
    {
        checkType(AttributeType.STRING);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a date object
     *
     * @param value the value
     */
    public void addDate(MIDate value)
    {
        checkType(AttributeType.DATE);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a date by value
     *
     * @param date the ISO 8601 formatted date
     */
    public void addDate(String date)
    {
        checkType(AttributeType.DATE);
        // The type is checked and recorded before the string is parsed, so the list's type is set
        // to DATE before the conversion runs.
        checkDuplicateAndAdd(new AllType(MIDate.fromISO8601FormattedString(date)));
    }

    /**
     * Add a DateTime object
     *
     * @param value the value
     */
    public void addDateTime(MIDateTime value)
    {
        checkType(AttributeType.DATE_TIME);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a DateTime by value
     *
     * @param datetime the ISO 8601 formatted date and time
     */
    public void addDateTime(String datetime)
    {
        checkType(AttributeType.DATE_TIME);
        checkDuplicateAndAdd(new AllType(MIDateTime.fromISO8601FormattedString(datetime)));
    }

    /**
     * Add a Time object
     *
     * @param value the value
     */
    public void addTime(MITime value)
    {
        checkType(AttributeType.TIME);
        checkDuplicateAndAdd(new AllType(value));
    }

    /**
     * Add a Time value
     *
     * @param time the ISO 8601 formatted time
     */
    public void addTime(String time)
    {
        checkType(AttributeType.TIME);
        checkDuplicateAndAdd(new AllType(MITime.fromISO8601FormattedString(time)));
    }

    // IAttributeValue

    @Override
    public AttributeType getDataType()
    {
        // Returns null for a list that has had nothing added.
        return m_type;
    }

    @Override
    public IAttributeValue getCopy()
    {
        // Builds an independent list of the same element references through the private
        // constructor.
        return new ListAttributeValue(m_values, m_type);
    }

    @Override
    public boolean isNull()
    {
        // True exactly while m_type is unset, which holds only until the first successful type
        // check.
        return m_type == null;
    }

    @Override
    public boolean getBoolean()
    {
        // A list has no single scalar form, so this and every getter below throw; callers must
        // read the elements through getValues.
        throw new InconvertableTypeException();
    }

    @Override
    public int getInt()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public short getShort()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public long getLong()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public float getFloat()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public double getDouble()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public String getString()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public MIDate getDate()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public MIDateTime getDateTime()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public MITime getTime()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public MIDateTimeZone getDateTimeZone()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public MITimespan getTimespan()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IFeatureGeometry getFeatureGeometry()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IStyle getStyle()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public char getChar()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public byte getByte()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public byte[] getBinary()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IRasterDataset getRasterDataset()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IFeature getFeature()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IFeatureCollection getFeatureCollection()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection()
    {
        throw new InconvertableTypeException();
    }

    @Override
    public void setValue(IAttributeValue from, boolean bDeepCopy)
    {
        // Values are added only through the typed add methods, so this and every IAttributeValue
        // setter below are rejected through notApplicable.
        notApplicable();
    }

    @Override
    public void setFromFeature(IFeature feature, final int attributeIndex, final boolean bDeepCopy)
    {
        notApplicable();
    }

    @Override
    public void setNull()
    {
        notApplicable();
    }

    @Override
    public void setBoolean(boolean value)
    {
        notApplicable();
    }

    @Override
    public void setInt(int value)
    {
        notApplicable();
    }

    @Override
    public void setShort(short value)
    {
        notApplicable();
    }

    @Override
    public void setLong(long value)
    {
        notApplicable();
    }

    @Override
    public void setFloat(float value)
    {
        notApplicable();
    }

    @Override
    public void setDouble(double value)
    {
        notApplicable();
    }

    @Override
    public void setString(String value)
    {
        notApplicable();
    }

    @Override
    public void setFeatureGeometry(IFeatureGeometry value)
    {
        notApplicable();
    }

    @Override
    public void setStyle(IStyle value)
    {
        notApplicable();
    }

    @Override
    public void setRasterDataset(IRasterDataset value)
    {
        notApplicable();
    }

    @Override
    public void setDate(MIDate value)
    {
        notApplicable();
    }

    @Override
    public void setDateTime(MIDateTime value)
    {
        notApplicable();
    }

    @Override
    public void setDateTimeZone(MIDateTimeZone value)
    {
        notApplicable();
    }

    @Override
    public void setTime(MITime value)
    {
        notApplicable();
    }

    @Override
    public void setTimespan(MITimespan value)
    {
        notApplicable();
    }

    @Override
    public void setChar(char value)
    {
        notApplicable();
    }

    @Override
    public void setByte(byte value)
    {
        notApplicable();
    }

    @Override
    public void setBinary(byte[] buffer)
    {
        notApplicable();
    }

    @Override
    public void setFeature(IFeature value)
    {
        notApplicable();
    }

    @Override
    public void setFeatureCollection(IFeatureCollection value)
    {
        notApplicable();
    }

    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection value)
    {
        notApplicable();
    }

    // end IAttributeValue

    private void notApplicable()
    {
        // Unchecked, so callers of the setters need not declare it.
        throw new IllegalStateException("set is not applicable to list values.");
    }

    private void checkType(final AttributeType type)
    {
        // For example, addInt(1) sets INTEGER here; a later addInt(1) passes the check and is then
        // dropped as a duplicate, while addLong(1L) fails because LONG_INTEGER is a different
        // type, with no widening between them.
        if (m_type == null)
        {
            m_type = type;
        }
        else if (!m_type.equals(type))
        {
            // The message names the type already held, not the one that was rejected.
            throw new IllegalStateException("Type not match: " + m_type.name());
        }
    }

    private void checkDuplicateAndAdd(AllType newValue)
    {
        // Duplicates are judged by AllType.equals during a linear scan, so each add costs time
        // proportional to the current size.
        if (!m_values.contains(newValue))
        {
            m_values.add(newValue);
        }
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        // For an empty list with a null type, List.hashCode of an empty list is 1, so the hash
        // becomes 17 * 5 + 1 = 86 here and 17 * 86 + 0 = 1462 after the type line.
        hash = 17 * hash + Objects.hashCode(this.m_values);
        hash = 17 * hash + Objects.hashCode(this.m_type);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ListAttributeValue other = (ListAttributeValue) obj;
        // List equality is order-sensitive, so values 1 then 2 do not equal values 2 then 1 even
        // though both hold the same set.
        if (!Objects.equals(this.m_values, other.m_values))
        {
            return false;
        }
        // The types are compared by reference here, unlike checkType, which uses equals.
        if (this.m_type != other.m_type)
        {
            return false;
        }
        return true;
    }
}
