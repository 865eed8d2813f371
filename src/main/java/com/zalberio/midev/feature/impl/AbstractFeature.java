/*
 * Implements every typed getter and setter of IFeature by index, forwarding each to the attribute
 * value for that index: reads use getAttributeValue and writes use getWritableAttributeValue. A
 * subclass supplies storage through the single abstract method and can refuse or redirect writes
 * by overriding the writable one. Conversions, range checks and null handling are therefore those
 * of the value returned, not of this class.
 */
package com.zalberio.midev.feature.impl;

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
 * Base of the features: every typed read and write of an attribute goes through the
 * IAttributeValue that {@link #getAttributeValue(int)} gives for its index.
 */
public abstract class AbstractFeature implements IFeature {

    /**
     * The value of the attribute at {@code index}, read and written in place.
     */
    protected abstract IAttributeValue getAttributeValue(int index);

    /**
     * The value written by the setters; a read-only feature throws here.
     */
    protected IAttributeValue getWritableAttributeValue(int index) {
        // By default writes reach the same value object as reads, so a subclass that overrides
        // nothing is writable.
        return getAttributeValue(index);
    }

    /**
     * A Feature holding a deep copy of this feature's values, key, description and names.
     */
    protected Feature copyToFeature() {
        // The copy is built from the metadata and key returned here; its attribute values are then
        // filled in one by one.
        Feature copy = new Feature(getMetadata(), getKey());
        // Indexes run from zero up to the number of attribute definitions, so the copy must expose
        // one value per definition, in the same order.
        for (int i = 0; i < getMetadata().getAttributeDefinitions().size(); i++) {
            // Passing true asks the copy's value to deep-copy. With AllType, for example,
            // binaries, geometries, styles, features and collections are then copied rather than
            // shared, while rasters are shared either way.
            copy.getAttributeValue(i).setValue(getAttributeValue(i), true);
        }
        copy.setDescription(getDescription());
        // Names are appended to whatever list the copy already holds rather than replacing it.
        copy.getNames().addAll(getNames());
        return copy;
    }

    @Override
    public boolean isNull(int index) {
        // Reads never use the writable path, so a feature that refuses writes can still be
        // queried.
        return getAttributeValue(index).isNull();
    }

    @Override
    public void setNull(int index) {
        // Clearing goes through the writable path like every setter, so any check an override adds
        // applies to it as well.
        getWritableAttributeValue(index).setNull();
    }

    @Override
    public boolean getBoolean(int index) {
        // Any conversion, such as reading a number or a string as a boolean, is done by the
        // attribute value, so the result depends on that value's type.
        return getAttributeValue(index).getBoolean();
    }

    @Override
    public void setBoolean(int index, boolean value) {
        getWritableAttributeValue(index).setBoolean(value);
    }

    @Override
    public byte getByte(int index) {
        // Narrowing to byte and its range check belong to the attribute value; this method adds
        // none.
        return getAttributeValue(index).getByte();
    }

    @Override
    public void setByte(int index, byte value) {
        getWritableAttributeValue(index).setByte(value);
    }

    @Override
    public char getChar(int index) {
        return getAttributeValue(index).getChar();
    }

    @Override
    public void setChar(int index, char value) {
        getWritableAttributeValue(index).setChar(value);
    }

    @Override
    public short getShort(int index) {
        return getAttributeValue(index).getShort();
    }

    @Override
    public void setShort(int index, short value) {
        getWritableAttributeValue(index).setShort(value);
    }

    @Override
    public int getInt(int index) {
        // Every type below follows the same pattern: one call to the read path per get and one to
        // the writable path per set.
        return getAttributeValue(index).getInt();
    }

    @Override
    public void setInt(int index, int value) {
        getWritableAttributeValue(index).setInt(value);
    }

    @Override
    public long getLong(int index) {
        return getAttributeValue(index).getLong();
    }

    @Override
    public void setLong(int index, long value) {
        getWritableAttributeValue(index).setLong(value);
    }

    @Override
    public float getFloat(int index) {
        return getAttributeValue(index).getFloat();
    }

    @Override
    public void setFloat(int index, float value) {
        getWritableAttributeValue(index).setFloat(value);
    }

    @Override
    public double getDouble(int index) {
        return getAttributeValue(index).getDouble();
    }

    @Override
    public void setDouble(int index, double value) {
        getWritableAttributeValue(index).setDouble(value);
    }

    @Override
    public String getString(int index) {
        return getAttributeValue(index).getString();
    }

    @Override
    public void setString(int index, String value) {
        getWritableAttributeValue(index).setString(value);
    }

    @Override
    public byte[] getBinary(int index) {
        // Returns whatever array the value returns; whether it is shared with the stored value is
        // up to that implementation.
        return getAttributeValue(index).getBinary();
    }

    @Override
    public void setBinary(int index, byte[] value) {
        // The array is handed over as given; no copy is made here.
        getWritableAttributeValue(index).setBinary(value);
    }

    @Override
    public MIDate getDate(int index) {
        return getAttributeValue(index).getDate();
    }

    @Override
    public void setDate(int index, MIDate value) {
        getWritableAttributeValue(index).setDate(value);
    }

    @Override
    public MITime getTime(int index) {
        return getAttributeValue(index).getTime();
    }

    @Override
    public void setTime(int index, MITime value) {
        getWritableAttributeValue(index).setTime(value);
    }

    @Override
    public MIDateTime getDateTime(int index) {
        return getAttributeValue(index).getDateTime();
    }

    @Override
    public void setDateTime(int index, MIDateTime value) {
        getWritableAttributeValue(index).setDateTime(value);
    }

    @Override
    public MIDateTimeZone getDateTimeZone(int index) {
        return getAttributeValue(index).getDateTimeZone();
    }

    @Override
    public void setDateTimeZone(int index, MIDateTimeZone value) {
        getWritableAttributeValue(index).setDateTimeZone(value);
    }

    @Override
    public MITimespan getTimespan(int index) {
        return getAttributeValue(index).getTimespan();
    }

    @Override
    public void setTimespan(int index, MITimespan value) {
        getWritableAttributeValue(index).setTimespan(value);
    }

    @Override
    public IFeatureGeometry getFeatureGeometry(int index) {
        // No coordinate system conversion happens here; the geometry comes back as the value holds
        // it.
        return getAttributeValue(index).getFeatureGeometry();
    }

    @Override
    public void setFeatureGeometry(int index, IFeatureGeometry value) {
        getWritableAttributeValue(index).setFeatureGeometry(value);
    }

    @Override
    public IStyle getStyle(int index) {
        return getAttributeValue(index).getStyle();
    }

    @Override
    public void setStyle(int index, IStyle value) {
        getWritableAttributeValue(index).setStyle(value);
    }

    @Override
    public IRasterDataset getRasterDataset(int index) {
        // Rasters go through the same forwarding; this class keeps no reference of its own.
        return getAttributeValue(index).getRasterDataset();
    }

    @Override
    public void setRasterDataset(int index, IRasterDataset value) {
        getWritableAttributeValue(index).setRasterDataset(value);
    }

    @Override
    public IFeature getFeature(int index) {
        return getAttributeValue(index).getFeature();
    }

    @Override
    public void setFeature(int index, IFeature value) {
        getWritableAttributeValue(index).setFeature(value);
    }

    @Override
    public IFeatureCollection getFeatureCollection(int index) {
        return getAttributeValue(index).getFeatureCollection();
    }

    @Override
    public void setFeatureCollection(int index, IFeatureCollection value) {
        getWritableAttributeValue(index).setFeatureCollection(value);
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection(int index) {
        return getAttributeValue(index).getMultiFeatureCollection();
    }

    @Override
    public void setMultiFeatureCollection(int index, IMultiFeatureCollection value) {
        // The last setter, like all the others, depends on the subclass's
        // getWritableAttributeValue for where the value lands.
        getWritableAttributeValue(index).setMultiFeatureCollection(value);
    }
}
