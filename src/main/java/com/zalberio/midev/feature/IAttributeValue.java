/*
 * Holds one attribute value of the type getDataType reports, and exposes it through a get/set pair
 * for each target type, from primitives and strings to dates, geometries, styles, rasters, nested
 * features and collections. The null state is kept apart in isNull and setNull, because primitive
 * getters such as getInt cannot return null. getCopy, setValue and setFromFeature move a value
 * between holders or take it from a feature attribute by index, so indexes follow the attribute
 * order that IFeature and its metadata use.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

/**
 * A typed value that can be read and written as any attribute type it converts to.
 */
public interface IAttributeValue
{
    AttributeType getDataType();

    /**
     * Check this before calling a primitive getter, whose result cannot tell a null value from
     * zero or false.
     */
    boolean isNull();

    void setNull();

    /**
     * Gives a new holder, whereas setValue overwrites this one and uses deepCopy to decide whether
     * mutable values are shared.
     */
    IAttributeValue getCopy();

    /**
     * Takes the value of {@code from}; {@code deepCopy} copies mutable values instead of sharing them.
     */
    void setValue(IAttributeValue from, boolean deepCopy);

    /**
     * Takes the value of attribute {@code attributeIndex} of {@code feature}.
     */
    void setFromFeature(IFeature feature, int attributeIndex, boolean deepCopy);

    boolean getBoolean();

    void setBoolean(boolean value);

    byte getByte();

    void setByte(byte value);

    char getChar();

    void setChar(char value);

    short getShort();

    void setShort(short value);

    int getInt();

    void setInt(int value);

    long getLong();

    void setLong(long value);

    float getFloat();

    void setFloat(float value);

    double getDouble();

    void setDouble(double value);

    String getString();

    void setString(String value);

    byte[] getBinary();

    void setBinary(byte[] value);

    MIDate getDate();

    void setDate(MIDate value);

    MITime getTime();

    void setTime(MITime value);

    MIDateTime getDateTime();

    void setDateTime(MIDateTime value);

    MIDateTimeZone getDateTimeZone();

    void setDateTimeZone(MIDateTimeZone value);

    MITimespan getTimespan();

    void setTimespan(MITimespan value);

    IFeatureGeometry getFeatureGeometry();

    void setFeatureGeometry(IFeatureGeometry value);

    IStyle getStyle();

    void setStyle(IStyle value);

    IRasterDataset getRasterDataset();

    void setRasterDataset(IRasterDataset value);

    IFeature getFeature();

    void setFeature(IFeature value);

    IFeatureCollection getFeatureCollection();

    void setFeatureCollection(IFeatureCollection value);

    IMultiFeatureCollection getMultiFeatureCollection();

    void setMultiFeatureCollection(IMultiFeatureCollection value);
}
