package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.Collection;

/**
 * A row of attribute values described by its metadata, read and written by index or by name.
 */
public interface IFeature
{
    IFeatureMetadata getMetadata();

    IKey getKey();

    /**
     * True when the feature may be reused by its source after the next read; copy it to keep it.
     */
    boolean isTransient();

    boolean isReadOnly();

    IFeature getCopy();

    String getDescription();

    /**
     * The names of the feature (a changeable collection).
     */
    Collection<String> getNames();

    boolean isNull(int index);

    boolean isNull(String columnName);

    void setNull(int index);

    void setNull(String columnName);

    boolean getBoolean(int index);

    boolean getBoolean(String columnName);

    void setBoolean(int index, boolean value);

    void setBoolean(String columnName, boolean value);

    byte getByte(int index);

    byte getByte(String columnName);

    void setByte(int index, byte value);

    void setByte(String columnName, byte value);

    char getChar(int index);

    char getChar(String columnName);

    void setChar(int index, char value);

    void setChar(String columnName, char value);

    short getShort(int index);

    short getShort(String columnName);

    void setShort(int index, short value);

    void setShort(String columnName, short value);

    int getInt(int index);

    int getInt(String columnName);

    void setInt(int index, int value);

    void setInt(String columnName, int value);

    long getLong(int index);

    long getLong(String columnName);

    void setLong(int index, long value);

    void setLong(String columnName, long value);

    float getFloat(int index);

    float getFloat(String columnName);

    void setFloat(int index, float value);

    void setFloat(String columnName, float value);

    double getDouble(int index);

    double getDouble(String columnName);

    void setDouble(int index, double value);

    void setDouble(String columnName, double value);

    String getString(int index);

    String getString(String columnName);

    void setString(int index, String value);

    void setString(String columnName, String value);

    byte[] getBinary(int index);

    byte[] getBinary(String columnName);

    void setBinary(int index, byte[] value);

    void setBinary(String columnName, byte[] value);

    MIDate getDate(int index);

    MIDate getDate(String columnName);

    void setDate(int index, MIDate value);

    void setDate(String columnName, MIDate value);

    MITime getTime(int index);

    MITime getTime(String columnName);

    void setTime(int index, MITime value);

    void setTime(String columnName, MITime value);

    MIDateTime getDateTime(int index);

    MIDateTime getDateTime(String columnName);

    void setDateTime(int index, MIDateTime value);

    void setDateTime(String columnName, MIDateTime value);

    MIDateTimeZone getDateTimeZone(int index);

    MIDateTimeZone getDateTimeZone(String columnName);

    void setDateTimeZone(int index, MIDateTimeZone value);

    void setDateTimeZone(String columnName, MIDateTimeZone value);

    MITimespan getTimespan(int index);

    MITimespan getTimespan(String columnName);

    void setTimespan(int index, MITimespan value);

    void setTimespan(String columnName, MITimespan value);

    IFeatureGeometry getFeatureGeometry(int index);

    IFeatureGeometry getFeatureGeometry(String columnName);

    void setFeatureGeometry(int index, IFeatureGeometry value);

    void setFeatureGeometry(String columnName, IFeatureGeometry value);

    IStyle getStyle(int index);

    IStyle getStyle(String columnName);

    void setStyle(int index, IStyle value);

    void setStyle(String columnName, IStyle value);

    IRasterDataset getRasterDataset(int index);

    IRasterDataset getRasterDataset(String columnName);

    void setRasterDataset(int index, IRasterDataset value);

    void setRasterDataset(String columnName, IRasterDataset value);

    IFeature getFeature(int index);

    IFeature getFeature(String columnName);

    void setFeature(int index, IFeature value);

    void setFeature(String columnName, IFeature value);

    IFeatureCollection getFeatureCollection(int index);

    IFeatureCollection getFeatureCollection(String columnName);

    void setFeatureCollection(int index, IFeatureCollection value);

    void setFeatureCollection(String columnName, IFeatureCollection value);

    IMultiFeatureCollection getMultiFeatureCollection(int index);

    IMultiFeatureCollection getMultiFeatureCollection(String columnName);

    void setMultiFeatureCollection(int index, IMultiFeatureCollection value);

    void setMultiFeatureCollection(String columnName, IMultiFeatureCollection value);
}
