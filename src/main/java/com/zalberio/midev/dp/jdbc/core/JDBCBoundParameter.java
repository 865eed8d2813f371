/*
 * Wraps an attribute value together with the handler chosen for its type, so both travel as one
 * object while statement parameters are set and returned values are read. Every IAttributeValue
 * method forwards to the wrapped value; the handler is only stored and handed out, and this class
 * never converts through it.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

/**
 * This class contains the specific handler that took the original value and the
 * adapted value (propagated through the whole process of setting the statement parameters
 * and retrieving returned values) together. 
 */
public final class JDBCBoundParameter implements IAttributeValue
{
    /**
     * Kept by reference, not copied, so every setter below changes the object the caller passed
     * in.
     */
    private final IAttributeValue m_value;
    
    /**
     * Raw type because handlers differ in their driver-side type; null when the one-argument
     * constructor was used.
     */
    @SuppressWarnings("rawtypes")
    private final IAttributeValueHandler m_handler;

    /**
     * For values needing no conversion; getHandler then returns null.
     */
    public JDBCBoundParameter(final IAttributeValue value)
    {
        this(value,null);
    }

    /**
     * Neither argument is checked; with a null value every forwarded call below throws
     * NullPointerException.
     */
    public JDBCBoundParameter(final IAttributeValue value
            ,@SuppressWarnings("rawtypes") final IAttributeValueHandler attributeValueHandler)
    {
        m_value = value;
        m_handler = attributeValueHandler;
    }

    /**
     * Returned as stored; any conversion through it happens in the caller.
     */
    @SuppressWarnings("rawtypes")
    public IAttributeValueHandler getHandler()
    {
        return m_handler;
    }

    /**
     * The same object given to the constructor, not a copy.
     */
    public IAttributeValue getValue()
    {
        return m_value;
    }
    
    /**
     * The value is copied through its own getCopy, while the handler object is reused, not copied;
     * the covariant return type gives callers the wrapper back.
     */
    @Override
    public JDBCBoundParameter getCopy()
    {
        return new JDBCBoundParameter(m_value.getCopy(),m_handler);
    }
    
    /**
     * The handler stays the one given at construction, whatever type the loaded value has.
     */
    @Override
    public void setValue(final IAttributeValue from,final boolean bDeepCopy)
    {
        m_value.setValue(from,bDeepCopy);
    }
    
    /**
     * The attribute index and deep-copy flag pass through unchecked to the wrapped value.
     */
    @Override
    public void setFromFeature(final IFeature feature
            ,final int attributeIndex,final boolean bDeepCopy)
    {
        m_value.setFromFeature(feature,attributeIndex,bDeepCopy);
    }

    /**
     * Reports the wrapped value's type; the handler's getAttributeType is not consulted.
     */
    @Override
    public AttributeType getDataType()
    {
        return m_value.getDataType();
    }

    /**
     * A handler's bind, as in MapBasicStyleHandler, tests isNull before converting, so it sees the
     * wrapped value's state here.
     */
    @Override
    public boolean isNull()
    {
        return m_value.isNull();
    }

    /**
     * Each typed getter from here on returns what the wrapped value returns, with no check against
     * getDataType.
     */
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

    /**
     * For STYLE values the default factory supplies MapBasicStyleHandler, whose conversion reads
     * the style through this getter.
     */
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

    /**
     * Each setter from here on writes straight into the wrapped value, so results read back from a
     * statement land in the caller's object.
     */
    @Override
    public void setNull()
    {
        m_value.setNull();
    }

    @Override
    public void setBoolean(final boolean value)
    {
        m_value.setBoolean(value);
    }

    @Override
    public void setInt(final int value)
    {
        m_value.setInt(value);
    }

    @Override
    public void setShort(final short value)
    {
        m_value.setShort(value);
    }

    @Override
    public void setLong(final long value)
    {
        m_value.setLong(value);
    }

    @Override
    public void setFloat(final float value)
    {
        m_value.setFloat(value);
    }

    @Override
    public void setDouble(final double value)
    {
        m_value.setDouble(value);
    }

    @Override
    public void setString(final String value)
    {
        m_value.setString(value);
    }

    @Override
    public void setFeatureGeometry(final IFeatureGeometry value)
    {
        m_value.setFeatureGeometry(value);
    }

    @Override
    public void setStyle(final IStyle value)
    {
        m_value.setStyle(value);
    }

    @Override
    public void setRasterDataset(final IRasterDataset value)
    {
        m_value.setRasterDataset(value);
    }

    @Override
    public void setDate(final MIDate value)
    {
        m_value.setDate(value);
    }

    @Override
    public void setDateTime(final MIDateTime value)
    {
        m_value.setDateTime(value);
    }

    @Override
    public void setDateTimeZone(final MIDateTimeZone value)
    {
        m_value.setDateTimeZone(value);
    }

    @Override
    public void setTime(final MITime value)
    {
        m_value.setTime(value);
    }

    @Override
    public void setTimespan(final MITimespan value)
    {
        m_value.setTimespan(value);
    }

    @Override
    public void setChar(final char value)
    {
        m_value.setChar(value);
    }

    @Override
    public void setByte(final byte value)
    {
        m_value.setByte(value);
    }

    /**
     * The buffer reference is passed on as it is; no copy is made here.
     */
    @Override
    public void setBinary(final byte[] buffer)
    {
        m_value.setBinary(buffer);
    }

    @Override
    public void setFeature(final IFeature value)
    {
        m_value.setFeature(value);
    }

    @Override
    public void setFeatureCollection(final IFeatureCollection value)
    {
        m_value.setFeatureCollection(value);
    }

    /**
     * A method added to IAttributeValue needs a matching forward here; without one the class fails
     * to compile, or an inherited default runs against the wrapper instead.
     */
    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection value)
    {
        m_value.setMultiFeatureCollection(value);
    }
    
}
