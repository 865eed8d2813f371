/*
 * Wraps an IAttributeValue together with an optional name and a free-text description, so that a
 * named value can be passed anywhere an attribute value is expected. Every IAttributeValue getter
 * and setter forwards to the single wrapped value, so reading or writing through the parameter is
 * the same as doing it on the object returned by getValue. The constructors guarantee that the
 * wrapped value is never null by substituting an AllType when none is given. Equality and hashing
 * use the name and value only; the description is carried on this instance alone.
 */
package com.zalberio.midev.language;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.Objects;

/**
 * A variable assignment. Simply a name and a value.
 */
public class BoundParameter implements IAttributeValue
{
    /**
     * Optional and fixed at construction; it is null when built through the no-argument or
     * value-only constructor.
     */
    private final String m_name;

    /**
     * The reference is final and never null, but the object it points to is changed in place by
     * every setter below.
     */
    private final IAttributeValue m_value;
    
    /**
     * The only mutable field of the parameter itself; equals, hashCode and getCopy all ignore it.
     */
    private String m_description;

    /**
     * Construct an undefined parameter.
     */
    public BoundParameter()
    {
        // Gives a parameter with a null name and a fresh AllType as its value.
        this(null, null);
    }

    /**
     * Constructor for an anonymous value parameter.
     *
     * @param value the value of the parameter
     */
    public BoundParameter(IAttributeValue value)
    {
        // The name stays null, so equality against another anonymous parameter depends on the
        // values alone.
        this(null, value);
    }

    /**
     * Constructor.
     *
     * @param name name associated with this parameter
     */
    public BoundParameter(String name)
    {
        this(name, null);
    }

    /**
     * Constructor.
     * @param name name associated with this parameter
     * @param value the value of the parameter
     */
    public BoundParameter(String name, IAttributeValue value)
    {
        m_name = name;
        // Replacing a null value here lets every forwarding method below dereference m_value
        // without its own null check.
        m_value = value == null ? new AllType() : value;
    }

    /**
     * Get name associated with the parameter. May be null.
     * @return the name of the parameter
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Convenience method for storing / displaying information about this parameter. Defaults to null.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Convenience method for storing / displaying information about this parameter.
     */
    public void setDescription(String desc)
    {
        m_description = desc;
    }
    
    /**
     * Get the underlying value
     * @return the value
     */
    public IAttributeValue getValue()
    {
        return m_value;
    }

    /**
     * Overridden getCopy: Provide a copy of IAttributeValue wrapped in BoundParameter.
     */
    @Override
    public BoundParameter getCopy()
    {
        // The description is not passed on, so the copy starts with a null description even when
        // this one has text.
        return new BoundParameter(m_name, m_value.getCopy());
    }

    /**
     * Writes into the existing wrapped object instead of replacing it, so any caller still holding
     * the result of getValue sees the new contents.
     */
    @Override
    public void setValue(IAttributeValue from, boolean bDeepCopy)
    {
        m_value.setValue(from, bDeepCopy);
    }

    @Override
    public void setFromFeature(IFeature feature, int attributeIndex, boolean bDeepCopy)
    {
        m_value.setFromFeature(feature, attributeIndex, bDeepCopy);
    }

    @Override
    public AttributeType getDataType()
    {
        // For a parameter built without a value this reports whatever type the substituted AllType
        // carries.
        return m_value.getDataType();
    }

    @Override
    public boolean isNull()
    {
        return m_value.isNull();
    }

    @Override
    public boolean getBoolean()
    {
        return m_value.getBoolean();
    }

    @Override
    public int getInt()
    {
        return m_value.getInt();
    }

    @Override
    public short getShort()
    {
        return m_value.getShort();
    }

    @Override
    public long getLong()
    {
        return m_value.getLong();
    }

    @Override
    public float getFloat()
    {
        return m_value.getFloat();
    }

    @Override
    public double getDouble()
    {
        return m_value.getDouble();
    }

    @Override
    public String getString()
    {
        return m_value.getString();
    }

    @Override
    public MIDate getDate()
    {
        return m_value.getDate();
    }

    @Override
    public MIDateTime getDateTime()
    {
        return m_value.getDateTime();
    }

    @Override
    public MITime getTime()
    {
        return m_value.getTime();
    }

    @Override
    public MIDateTimeZone getDateTimeZone()
    {
        return m_value.getDateTimeZone();
    }

    @Override
    public MITimespan getTimespan()
    {
        return m_value.getTimespan();
    }

    @Override
    public IFeatureGeometry getFeatureGeometry()
    {
        return m_value.getFeatureGeometry();
    }

    @Override
    public IStyle getStyle()
    {
        return m_value.getStyle();
    }

    @Override
    public char getChar()
    {
        return m_value.getChar();
    }

    @Override
    public byte getByte()
    {
        return m_value.getByte();
    }

    @Override
    public byte[] getBinary()
    {
        return m_value.getBinary();
    }

    @Override
    public IRasterDataset getRasterDataset()
    {
        return m_value.getRasterDataset();
    }

    @Override
    public IFeature getFeature()
    {
        return m_value.getFeature();
    }

    @Override
    public IFeatureCollection getFeatureCollection()
    {
        return m_value.getFeatureCollection();
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection()
    {
        return m_value.getMultiFeatureCollection();
    }

    @Override
    public void setNull()
    {
        // Clears the wrapped value only; the parameter keeps its name and description.
        m_value.setNull();
    }

    @Override
    public void setBoolean(boolean value)
    {
        // This and each setter below change the shared wrapped object, the same one that getValue
        // hands out.
        m_value.setBoolean(value);
    }

    @Override
    public void setInt(int value)
    {
        m_value.setInt(value);
    }

    @Override
    public void setShort(short value)
    {
        m_value.setShort(value);
    }

    @Override
    public void setLong(long value)
    {
        m_value.setLong(value);
    }

    @Override
    public void setFloat(float value)
    {
        m_value.setFloat(value);
    }

    @Override
    public void setDouble(double value)
    {
        m_value.setDouble(value);
    }

    @Override
    public void setString(String value)
    {
        m_value.setString(value);
    }

    @Override
    public void setFeatureGeometry(IFeatureGeometry value)
    {
        m_value.setFeatureGeometry(value);
    }

    @Override
    public void setStyle(IStyle value)
    {
        m_value.setStyle(value);
    }

    @Override
    public void setRasterDataset(IRasterDataset value)
    {
        m_value.setRasterDataset(value);
    }

    @Override
    public void setDate(MIDate value)
    {
        m_value.setDate(value);
    }

    @Override
    public void setDateTime(MIDateTime value)
    {
        m_value.setDateTime(value);
    }

    @Override
    public void setDateTimeZone(MIDateTimeZone value)
    {
        m_value.setDateTimeZone(value);
    }

    @Override
    public void setTime(MITime value)
    {
        m_value.setTime(value);
    }

    @Override
    public void setTimespan(MITimespan value)
    {
        m_value.setTimespan(value);
    }

    @Override
    public void setChar(char value)
    {
        m_value.setChar(value);
    }

    @Override
    public void setByte(byte value)
    {
        m_value.setByte(value);
    }

    @Override
    public void setBinary(byte[] buffer)
    {
        m_value.setBinary(buffer);
    }

    @Override
    public void setFeature(IFeature value)
    {
        m_value.setFeature(value);
    }

    @Override
    public void setFeatureCollection(IFeatureCollection value)
    {
        m_value.setFeatureCollection(value);
    }

    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection value)
    {
        m_value.setMultiFeatureCollection(value);
    }

    @Override
    public int hashCode()
    {
        // With a null name, Objects.hashCode gives 0, so the hash after this line is 37 * 5 + 0 =
        // 185 before the value's hash is folded in.
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.m_name);
        hash = 37 * hash + Objects.hashCode(this.m_value);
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
        // Comparing exact classes means an instance of a subclass never equals a plain
        // BoundParameter, even with the same name and value.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final BoundParameter other = (BoundParameter) obj;
        if (!Objects.equals(this.m_name, other.m_name))
        {
            return false;
        }
        // The description is not compared, so two parameters differing only in description are
        // equal and hash alike.
        if (!Objects.equals(this.m_value, other.m_value))
        {
            return false;
        }
        return true;
    }
    
}
