/*
 * Gives typed read and write access to one row of attribute values, each addressed by its position
 * in the metadata's attribute definitions. Every by-name accessor is a default method that
 * resolves the name through the private index helper and then forwards to its by-index twin.
 * Implementers therefore supply only the index forms plus the metadata, key, copy and naming
 * members. Names are looked up through getMetadata on every call, so the metadata must stay
 * available for as long as the feature is used. The index-based accessors mirror the get/set pairs
 * of IAttributeValue, which can take a value from a feature attribute by index.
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

import java.util.Collection;

/**
 * A row of attribute values described by its metadata, read and written by index or by name.
 */
public interface IFeature
{
    /**
     * Its attribute definitions fix the index of every attribute, and each by-name accessor looks
     * the name up in them on every call.
     */
    IFeatureMetadata getMetadata();

    /**
     * The key classes in this package (IntegerKey, LongKey and Key) compare by their one value in
     * equals and hashCode, so keys returned here can serve as map keys.
     */
    IKey getKey();

    /**
     * True when the feature may be reused by its source after the next read; copy it to keep it.
     */
    boolean isTransient();

    boolean isReadOnly();

    /**
     * This is how to keep a transient feature past its source's next read.
     */
    IFeature getCopy();

    String getDescription();

    /**
     * The names of the feature (a changeable collection).
     */
    Collection<String> getNames();

    /**
     * Primitive getters such as getInt cannot return null, so this is how a null attribute is told
     * apart from zero or false.
     */
    boolean isNull(int index);

    /**
     * Resolves the name with index before forwarding, so an unknown name throws
     * AttributeNotFoundException and the index method is never reached.
     */
    default boolean isNull(String columnName)
    {
        return isNull(index(columnName));
    }

    void setNull(int index);

    default void setNull(String columnName)
    {
        setNull(index(columnName));
    }

    /**
     * Typed reads like this may be asked for a type other than the attribute's own; this package
     * defines InconvertableTypeException for a value that does not convert.
     */
    boolean getBoolean(int index);

    /**
     * The name lookup runs again on every call. When reading many features, resolve the index once
     * through getAttributeDefinitions().indexOf and call getBoolean(int) to avoid it.
     */
    default boolean getBoolean(String columnName)
    {
        return getBoolean(index(columnName));
    }

    void setBoolean(int index, boolean value);

    default void setBoolean(String columnName, boolean value)
    {
        setBoolean(index(columnName), value);
    }

    byte getByte(int index);

    default byte getByte(String columnName)
    {
        return getByte(index(columnName));
    }

    void setByte(int index, byte value);

    default void setByte(String columnName, byte value)
    {
        setByte(index(columnName), value);
    }

    char getChar(int index);

    default char getChar(String columnName)
    {
        return getChar(index(columnName));
    }

    void setChar(int index, char value);

    default void setChar(String columnName, char value)
    {
        setChar(index(columnName), value);
    }

    short getShort(int index);

    default short getShort(String columnName)
    {
        return getShort(index(columnName));
    }

    void setShort(int index, short value);

    default void setShort(String columnName, short value)
    {
        setShort(index(columnName), value);
    }

    int getInt(int index);

    default int getInt(String columnName)
    {
        return getInt(index(columnName));
    }

    void setInt(int index, int value);

    default void setInt(String columnName, int value)
    {
        setInt(index(columnName), value);
    }

    long getLong(int index);

    default long getLong(String columnName)
    {
        return getLong(index(columnName));
    }

    void setLong(int index, long value);

    default void setLong(String columnName, long value)
    {
        setLong(index(columnName), value);
    }

    float getFloat(int index);

    default float getFloat(String columnName)
    {
        return getFloat(index(columnName));
    }

    void setFloat(int index, float value);

    default void setFloat(String columnName, float value)
    {
        setFloat(index(columnName), value);
    }

    double getDouble(int index);

    default double getDouble(String columnName)
    {
        return getDouble(index(columnName));
    }

    void setDouble(int index, double value);

    default void setDouble(String columnName, double value)
    {
        setDouble(index(columnName), value);
    }

    String getString(int index);

    default String getString(String columnName)
    {
        return getString(index(columnName));
    }

    void setString(int index, String value);

    default void setString(String columnName, String value)
    {
        setString(index(columnName), value);
    }

    byte[] getBinary(int index);

    default byte[] getBinary(String columnName)
    {
        return getBinary(index(columnName));
    }

    void setBinary(int index, byte[] value);

    default void setBinary(String columnName, byte[] value)
    {
        setBinary(index(columnName), value);
    }

    MIDate getDate(int index);

    default MIDate getDate(String columnName)
    {
        return getDate(index(columnName));
    }

    void setDate(int index, MIDate value);

    default void setDate(String columnName, MIDate value)
    {
        setDate(index(columnName), value);
    }

    MITime getTime(int index);

    default MITime getTime(String columnName)
    {
        return getTime(index(columnName));
    }

    void setTime(int index, MITime value);

    default void setTime(String columnName, MITime value)
    {
        setTime(index(columnName), value);
    }

    MIDateTime getDateTime(int index);

    default MIDateTime getDateTime(String columnName)
    {
        return getDateTime(index(columnName));
    }

    void setDateTime(int index, MIDateTime value);

    default void setDateTime(String columnName, MIDateTime value)
    {
        setDateTime(index(columnName), value);
    }

    MIDateTimeZone getDateTimeZone(int index);

    default MIDateTimeZone getDateTimeZone(String columnName)
    {
        return getDateTimeZone(index(columnName));
    }

    void setDateTimeZone(int index, MIDateTimeZone value);

    default void setDateTimeZone(String columnName, MIDateTimeZone value)
    {
        setDateTimeZone(index(columnName), value);
    }

    MITimespan getTimespan(int index);

    default MITimespan getTimespan(String columnName)
    {
        return getTimespan(index(columnName));
    }

    void setTimespan(int index, MITimespan value);

    default void setTimespan(String columnName, MITimespan value)
    {
        setTimespan(index(columnName), value);
    }

    IFeatureGeometry getFeatureGeometry(int index);

    default IFeatureGeometry getFeatureGeometry(String columnName)
    {
        return getFeatureGeometry(index(columnName));
    }

    void setFeatureGeometry(int index, IFeatureGeometry value);

    default void setFeatureGeometry(String columnName, IFeatureGeometry value)
    {
        setFeatureGeometry(index(columnName), value);
    }

    IStyle getStyle(int index);

    default IStyle getStyle(String columnName)
    {
        return getStyle(index(columnName));
    }

    void setStyle(int index, IStyle value);

    default void setStyle(String columnName, IStyle value)
    {
        setStyle(index(columnName), value);
    }

    IRasterDataset getRasterDataset(int index);

    default IRasterDataset getRasterDataset(String columnName)
    {
        return getRasterDataset(index(columnName));
    }

    void setRasterDataset(int index, IRasterDataset value);

    default void setRasterDataset(String columnName, IRasterDataset value)
    {
        setRasterDataset(index(columnName), value);
    }

    IFeature getFeature(int index);

    default IFeature getFeature(String columnName)
    {
        return getFeature(index(columnName));
    }

    void setFeature(int index, IFeature value);

    default void setFeature(String columnName, IFeature value)
    {
        setFeature(index(columnName), value);
    }

    IFeatureCollection getFeatureCollection(int index);

    default IFeatureCollection getFeatureCollection(String columnName)
    {
        return getFeatureCollection(index(columnName));
    }

    void setFeatureCollection(int index, IFeatureCollection value);

    default void setFeatureCollection(String columnName, IFeatureCollection value)
    {
        setFeatureCollection(index(columnName), value);
    }

    IMultiFeatureCollection getMultiFeatureCollection(int index);

    default IMultiFeatureCollection getMultiFeatureCollection(String columnName)
    {
        return getMultiFeatureCollection(index(columnName));
    }

    void setMultiFeatureCollection(int index, IMultiFeatureCollection value);

    /**
     * Like every by-name setter, this can throw AttributeNotFoundException before any value is
     * written.
     */
    default void setMultiFeatureCollection(String columnName, IMultiFeatureCollection value)
    {
        setMultiFeatureCollection(index(columnName), value);
    }

    /**
     * The index of the named attribute; the lookup ignores case.
     *
     * @throws AttributeNotFoundException if the feature has no attribute of that name
     */
    private int index(String columnName)
    {
        // A negative result means no definition matched. Turning it into an exception here means
        // no by-name accessor ever hands a negative index to an index method, where each
        // implementation would decide how to handle it. Private interface methods need Java 9 or
        // later and keep this helper out of the public API.
        int index = getMetadata().getAttributeDefinitions().indexOf(columnName);
        if (index < 0)
        {
            throw new AttributeNotFoundException(columnName);
        }
        // Only non-negative indexes reach this return.
        return index;
    }
}
