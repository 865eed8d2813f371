/*
 * Presents one attribute of a feature as an IAttributeValue: each getter and setter forwards to
 * the same-typed method of the held feature at the held index. No value is stored here, so reads
 * see the feature's current state and writes change the feature at once. set can point the same
 * object at another feature or index, and set must be called before any other method. Copying
 * works through AllType, which this view serves as source or target.
 */
package com.zalberio.midev.feature.util;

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

/**
 * The value of one attribute of a feature, read and written through the feature. The view can be
 * moved to another feature or attribute with {@link #set(IFeature, int)}.
 */
public class FeatureAttributeValue implements IAttributeValue {

    /**
     * The feature that holds the value. It is null until set is called, so any accessor before
     * that fails.
     */
    private IFeature m_feature;
    /**
     * The attribute's position in m_feature's attribute definitions. It is not checked here; a bad
     * index fails inside the feature's own methods.
     */
    private int m_index;

    /**
     * Leaves the view without a feature, so set has to be called before the view is used.
     */
    public FeatureAttributeValue() {
    }

    public FeatureAttributeValue(IFeature feature, int index) {
        set(feature, index);
    }

    /**
     * Moves the view without allocating, so one object can walk over many features or attributes.
     * Values read earlier through getCopy are unaffected.
     */
    public void set(IFeature feature, int index) {
        m_feature = feature;
        m_index = index;
    }

    @Override
    public AttributeType getDataType() {
        // The type comes from the feature's metadata at m_index, not from the stored value, so it
        // is reported even when the value is null.
        return m_feature.getMetadata().getAttributeDefinitions().get(m_index).getDataType();
    }

    @Override
    public boolean isNull() {
        // Null is tracked by the feature per attribute; a view never holds a null of its own.
        return m_feature.isNull(m_index);
    }

    @Override
    public void setNull() {
        // Writes null into the feature itself, so every view and reader of that attribute sees it.
        m_feature.setNull(m_index);
    }

    /**
     * A detached copy of the current value.
     */
    @Override
    public IAttributeValue getCopy() {
        // AllType is a standalone value, so the copy keeps today's value after the feature or this
        // view changes.
        AllType copy = new AllType();
        // Passing false asks AllType for a shallow copy of the value.
        copy.setValue(this, false);
        return copy;
    }

    @Override
    public void setValue(IAttributeValue from, boolean bDeepCopy) {
        // This view is the target, so the incoming value is written into the feature's attribute
        // at m_index.
        AllType.setFromValue(this, from, bDeepCopy);
    }

    @Override
    public void setFromFeature(IFeature feature, int attributeIndex, boolean bDeepCopy) {
        // Copies from attribute attributeIndex of the given feature into this view's attribute,
        // again written through to m_feature.
        AllType.setFromFeature(this, feature, attributeIndex, bDeepCopy);
    }

    @Override
    public boolean getBoolean() {
        return m_feature.getBoolean(m_index);
    }

    @Override
    public void setBoolean(boolean value) {
        m_feature.setBoolean(m_index, value);
    }

    @Override
    public byte getByte() {
        return m_feature.getByte(m_index);
    }

    @Override
    public void setByte(byte value) {
        m_feature.setByte(m_index, value);
    }

    @Override
    public char getChar() {
        return m_feature.getChar(m_index);
    }

    @Override
    public void setChar(char value) {
        m_feature.setChar(m_index, value);
    }

    @Override
    public short getShort() {
        return m_feature.getShort(m_index);
    }

    @Override
    public void setShort(short value) {
        m_feature.setShort(m_index, value);
    }

    @Override
    public int getInt() {
        return m_feature.getInt(m_index);
    }

    @Override
    public void setInt(int value) {
        m_feature.setInt(m_index, value);
    }

    @Override
    public long getLong() {
        return m_feature.getLong(m_index);
    }

    @Override
    public void setLong(long value) {
        m_feature.setLong(m_index, value);
    }

    @Override
    public float getFloat() {
        return m_feature.getFloat(m_index);
    }

    @Override
    public void setFloat(float value) {
        m_feature.setFloat(m_index, value);
    }

    @Override
    public double getDouble() {
        return m_feature.getDouble(m_index);
    }

    @Override
    public void setDouble(double value) {
        m_feature.setDouble(m_index, value);
    }

    @Override
    public String getString() {
        return m_feature.getString(m_index);
    }

    @Override
    public void setString(String value) {
        m_feature.setString(m_index, value);
    }

    @Override
    public byte[] getBinary() {
        // Returns whatever array the feature hands back for this attribute.
        return m_feature.getBinary(m_index);
    }

    @Override
    public void setBinary(byte[] value) {
        // The array is handed to the feature as is.
        m_feature.setBinary(m_index, value);
    }

    @Override
    public MIDate getDate() {
        return m_feature.getDate(m_index);
    }

    @Override
    public void setDate(MIDate value) {
        m_feature.setDate(m_index, value);
    }

    @Override
    public MITime getTime() {
        return m_feature.getTime(m_index);
    }

    @Override
    public void setTime(MITime value) {
        m_feature.setTime(m_index, value);
    }

    @Override
    public MIDateTime getDateTime() {
        return m_feature.getDateTime(m_index);
    }

    @Override
    public void setDateTime(MIDateTime value) {
        m_feature.setDateTime(m_index, value);
    }

    @Override
    public MIDateTimeZone getDateTimeZone() {
        return m_feature.getDateTimeZone(m_index);
    }

    @Override
    public void setDateTimeZone(MIDateTimeZone value) {
        m_feature.setDateTimeZone(m_index, value);
    }

    @Override
    public MITimespan getTimespan() {
        return m_feature.getTimespan(m_index);
    }

    @Override
    public void setTimespan(MITimespan value) {
        m_feature.setTimespan(m_index, value);
    }

    @Override
    public IFeatureGeometry getFeatureGeometry() {
        return m_feature.getFeatureGeometry(m_index);
    }

    @Override
    public void setFeatureGeometry(IFeatureGeometry value) {
        m_feature.setFeatureGeometry(m_index, value);
    }

    @Override
    public IStyle getStyle() {
        return m_feature.getStyle(m_index);
    }

    @Override
    public void setStyle(IStyle value) {
        m_feature.setStyle(m_index, value);
    }

    @Override
    public IRasterDataset getRasterDataset() {
        return m_feature.getRasterDataset(m_index);
    }

    @Override
    public void setRasterDataset(IRasterDataset value) {
        m_feature.setRasterDataset(m_index, value);
    }

    @Override
    public IFeature getFeature() {
        // Returns the attribute's value when that value is itself a feature, not m_feature, the
        // feature this view reads from.
        return m_feature.getFeature(m_index);
    }

    @Override
    public void setFeature(IFeature value) {
        m_feature.setFeature(m_index, value);
    }

    @Override
    public IFeatureCollection getFeatureCollection() {
        return m_feature.getFeatureCollection(m_index);
    }

    @Override
    public void setFeatureCollection(IFeatureCollection value) {
        m_feature.setFeatureCollection(m_index, value);
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection() {
        return m_feature.getMultiFeatureCollection(m_index);
    }

    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection value) {
        // Like every setter here, this writes through to m_feature at m_index and changes no state
        // of the view.
        m_feature.setMultiFeatureCollection(m_index, value);
    }
}
