/*
 * Attribute holds one typed attribute value whose kind is fixed by its IAttributeDefinition. The
 * value itself lives in a shared AllType holder, and every getter reads it straight from there.
 * The numeric and date/time setters that do not match the definition's type route the value
 * through setLong or setDateTime. These paths end at the setter that matches the definition, or
 * throw InconvertableTypeException when the value is out of range or the type is incompatible.
 * Most setters skip the write when the holder already holds an equal value.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.data.MetadataMismatchException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.compare.AttributeDefinitionCollectionComparator;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class Attribute implements IAttributeValue {
    /**
     * DBASE_DECIMAL and DOUBLE both store through setDouble, so setDouble accepts either
     * definition type.
     */
    private static final Set<AttributeType> DOUBLE_GROUP = EnumSet.of(AttributeType.DBASE_DECIMAL, AttributeType.DOUBLE);

    /**
     * Fixed for the lifetime of the instance; every setter consults its data type before storing.
     */
    private final IAttributeDefinition m_definition;
    /**
     * Holds the current value and null state; getCopy passes a copy of it to a new Attribute.
     */
    private final AllType m_allType;

    /**
     * Starts with a fresh AllType, so the value begins in whatever state a new AllType has.
     */
    public Attribute(IAttributeDefinition definition) {
        this(definition, new AllType());
    }

    /**
     * Private so that getCopy can pair the same definition with a copied holder; a null definition
     * is rejected before either field is set.
     */
    private Attribute(IAttributeDefinition definition, AllType allType) {

        // Record the created definition
        ArgumentValidator.assertNotNullReference("definition", definition);
        m_definition = definition;
        m_allType = allType;
    }

    //------------------------
    // Type validation: helper methods
    //------------------------

    private void checkType(AttributeType type) {
        // Requires an exact match between the requested type and the definition's type.
        if (type != m_definition.getDataType()) {
            throw new InconvertableTypeException();
        }
    }

    /**
     * Set form of the check, used where several definition types share one storage path.
     */
    private void checkType(Set<AttributeType> type) {
        if (!type.contains(m_definition.getDataType())) {
            throw new InconvertableTypeException();
        }
    }

    public IAttributeDefinition getAttributeDefinition() {
        return m_definition;
    }

    @Override
    public AttributeType getDataType() {
        return m_definition.getDataType();
    }

    /**
     * Package-private access to the raw holder, used by the AllType static helpers that set this
     * value from another value or feature.
     */
    AllType getAllType() {
        return m_allType;
    }

    /**
     * Returns a copy of this attribute value.
     *
     * @return An IAttributeValue instance that represents a copy of this Object.
     */
    @Override
    public Attribute getCopy() {
        // The definition object is shared between the original and the copy; only the value holder
        // is copied.
        return new Attribute(m_definition, m_allType.getCopy());
    }

    @Override
    public void setValue(IAttributeValue from, boolean bDeepCopy) {
        // The copy logic, including the meaning of bDeepCopy, lives in AllType; this instance is
        // passed in as the target.
        AllType.setFromValue(this, from, bDeepCopy);
    }

    @Override
    public void setFromFeature(IFeature feature, int attributeIndex, boolean bDeepCopy) {
        AllType.setFromFeature(this, feature, attributeIndex, bDeepCopy);
    }

    @Override
    public boolean isNull() {
        return m_allType.isNull();
    }

    @Override
    public void setNull() {
        m_allType.setNull();
    }

    @Override
    public boolean getBoolean() {
        return m_allType.getBoolean();
    }

    @Override
    public void setBoolean(boolean b) {
        // The value is stored as a boolean only when the definition says BOOLEAN.
        if (m_definition.getDataType() == AttributeType.BOOLEAN) {
            if (m_allType.isNull() || b != m_allType.getBoolean()) {
                m_allType.setBoolean(b);
            }
        } else {
            // For any other type, true becomes 1 and false becomes 0 and goes through setLong. For
            // example, a LONG_INTEGER definition stores 1, and a STRING definition throws.
            setLong(b ? 1 : 0);
        }
    }

    @Override
    public byte getByte() {
        return m_allType.getByte();
    }

    @Override
    public void setByte(byte b) {
        // Each narrow integer setter stores directly only on an exact type match; otherwise it
        // widens to long and lets setLong pick the target.
        if (m_definition.getDataType() == AttributeType.BYTE) {
            if (m_allType.isNull() || b != m_allType.getByte()) {
                m_allType.setByte(b);
            }
        } else {
            setLong(b);
        }
    }

    @Override
    public char getChar() {
        return m_allType.getChar();
    }

    @Override
    public void setChar(char c) {
        if (m_definition.getDataType() == AttributeType.CHAR) {
            if (m_allType.isNull() || c != m_allType.getChar()) {
                m_allType.setChar(c);
            }
        } else {
            setLong(c);
        }
    }

    @Override
    public short getShort() {
        return m_allType.getShort();
    }

    @Override
    public void setShort(short s) {
        if (m_definition.getDataType() == AttributeType.SHORT_INTEGER) {
            if (m_allType.isNull() || s != m_allType.getShort()) {
                m_allType.setShort(s);
            }
        } else {
            setLong(s);
        }
    }

    @Override
    public int getInt() {
        return m_allType.getInt();
    }

    @Override
    public void setInt(int i) {
        if (m_definition.getDataType() == AttributeType.INTEGER) {
            if (m_allType.isNull() || i != m_allType.getInt()) {
                m_allType.setInt(i);
            }
        } else {
            setLong(i);
        }
    }

    @Override
    public long getLong() {
        return m_allType.getLong();
    }

    @Override
    public void setLong(long l) {
        // setLong is the hub for integer conversion. For example, setInt(100) on a BYTE definition
        // calls setLong(100), which passes the range check and calls setByte((byte) 100), where
        // the BYTE branch stores it. The re-dispatch cannot loop, because each narrow setter
        // stores directly once its own type matches.
        switch (m_definition.getDataType()) {
            // Down-convert ints:
            case BYTE:
                // Narrowing is checked before the cast. On a BYTE definition, 200 exceeds 127 and
                // throws rather than wrapping to -56.
                if (l > Byte.MAX_VALUE || l < Byte.MIN_VALUE) {
                    throw new InconvertableTypeException();
                }
                setByte((byte) l);
                return;
            case CHAR:
                // CHAR accepts 0 through 65535, so setLong(-1) or setInt(70000) throws on a CHAR
                // definition.
                if (l < Character.MIN_VALUE || l > Character.MAX_VALUE) {
                    throw new InconvertableTypeException();
                }
                setChar((char) l);
                return;
            case SHORT_INTEGER:
                // For example, setInt(40000) on a SHORT_INTEGER definition reaches here through
                // setLong, and throws because 40000 exceeds 32767.
                if (l > Short.MAX_VALUE || l < Short.MIN_VALUE) {
                    throw new InconvertableTypeException();
                }
                setShort((short) l);
                return;
            case INTEGER:
                if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) {
                    throw new InconvertableTypeException();
                }
                setInt((int) l);
                return;

            // Convert to floating point
            case DOUBLE:
                // A long converted to double can lose precision beyond 2^53; no range check
                // applies here.
                setDouble(l);
                return;
            case FLOAT:
                // setFloat then finds a FLOAT definition and stores the float, which keeps about
                // 24 bits of precision.
                setFloat(l);
                return;
            case DBASE_DECIMAL:
                setDouble(l);
                return;

            // Convert straight through
            case LONG_INTEGER:
                // The only branch where the long is stored as is.
                if (m_allType.isNull() || l != m_allType.getLong()) {
                    m_allType.setLong(l);
                }
                return;
            default:
                // Covers every non-numeric definition, such as STRING or DATE.
                throw new InconvertableTypeException();
        }
    }

    @Override
    public float getFloat() {
        return m_allType.getFloat();
    }

    @Override
    public void setFloat(float f) {
        if (m_definition.getDataType() == AttributeType.FLOAT) {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, so those
            // cases behave unlike == when deciding whether to write.
            if (m_allType.isNull() || Float.compare(f, m_allType.getFloat()) != 0) {
                m_allType.setFloat(f);
            }
        } else {
            // A float on a non-FLOAT definition is widened to double; setDouble then throws unless
            // the type is DOUBLE or DBASE_DECIMAL.
            setDouble(f);
        }
    }

    @Override
    public double getDouble() {
        return m_allType.getDouble();
    }

    @Override
    public void setDouble(double d) {
        // Unlike the integer setters, a double is never narrowed. Setting 1.0 on an INTEGER
        // definition throws.
        checkType(DOUBLE_GROUP);
        if (m_allType.isNull() || Double.compare(d, m_allType.getDouble()) != 0) {
            m_allType.setDouble(d);
        }
    }

    @Override
    public String getString() {
        return m_allType.getString();
    }

    @Override
    public void setString(String s) {
        if (m_allType.isNull() || !m_allType.getString().equals(s)) {
            checkType(AttributeType.STRING);
            m_allType.setString(s);
        }
    }

    @Override
    public byte[] getBinary() {
        return m_allType.getBinary();
    }

    @Override
    public void setBinary(byte[] b) {
        if (m_allType.isNull() || !Arrays.equals(b, m_allType.getBinary())) {
            checkType(AttributeType.BINARY);
            m_allType.setBinary(b);
        }
    }

    @Override
    public MIDate getDate() {
        return m_allType.getDate();
    }

    @Override
    public void setDate(MIDate d) {
        if (m_allType.isNull() || !d.equals(m_allType.getDate())) {
            checkType(AttributeType.DATE);
            m_allType.setDate(d);
        }
    }

    @Override
    public MITime getTime() {
        return m_allType.getTime();
    }

    @Override
    public void setTime(MITime t) {
        if (m_allType.isNull() || !t.equals(m_allType.getTime())) {
            checkType(AttributeType.TIME);
            m_allType.setTime(t);
        }
    }

    @Override
    public MIDateTime getDateTime() {
        return m_allType.getDateTime();
    }

    @Override
    public void setDateTime(MIDateTime d) {
        // A date-time is narrowed to its date or time part for DATE or TIME definitions, and
        // stored whole only for DATE_TIME.
        switch (m_definition.getDataType()) {
            // Convert date/time:
            case DATE:
                // Hour, minute and seconds are dropped, so a value on the same day compares equal
                // to the stored date and causes no write.
                setDate(new MIDate(d.getYear(), d.getMonth(), d.getDay()));
                return;
            case TIME:
                setTime(new MITime(d.getHour(), d.getMinute(), d.getSeconds()));
                return;

            // Everything else tries straight-through
            case DATE_TIME:
                if (m_allType.isNull() || !d.equals(m_allType.getDateTime())) {
                    m_allType.setDateTime(d);
                }
                return;
            default:
                throw new InconvertableTypeException();
        }
    }

    @Override
    public MIDateTimeZone getDateTimeZone() {
        return m_allType.getDateTimeZone();
    }

    @Override
    public void setDateTimeZone(MIDateTimeZone d) {
        switch (m_definition.getDataType()) {
            // Convert date/time:
            case DATE:
                setDate(new MIDate(d.getYear(), d.getMonth(), d.getDay()));
                return;
            case TIME:
                setTime(new MITime(d.getHour(), d.getMinute(), d.getSeconds()));
                return;
            case DATE_TIME:
                // The zone information is not carried into MIDateTime. The call then reaches the
                // DATE_TIME branch of setDateTime.
                setDateTime(new MIDateTime(d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSeconds()));
                return;

            // Everything else tries straight-through
            case DATE_TIME_ZONE:
                if (m_allType.isNull() || !d.equals(m_allType.getDateTimeZone())) {
                    m_allType.setDateTimeZone(d);
                }
                return;
            default:
                throw new InconvertableTypeException();
        }
    }

    @Override
    public MITimespan getTimespan() {
        return m_allType.getTimespan();
    }

    @Override
    public void setTimespan(MITimespan t) {
        if (m_allType.isNull() || !t.equals(m_allType.getTimespan())) {
            checkType(AttributeType.TIMESPAN);
            m_allType.setTimespan(t);
        }
    }

    @Override
    public IFeatureGeometry getFeatureGeometry() {
        return m_allType.getFeatureGeometry();
    }

    @Override
    public void setFeatureGeometry(IFeatureGeometry g) {
        // Check type
        checkType(AttributeType.FEATURE_GEOMETRY);
        // The type check runs first, so the cast to IGeometryAttributeDefinition below is reached
        // only for FEATURE_GEOMETRY definitions; a null geometry is rejected.
        ArgumentValidator.assertNotNullReference("g", g);

        // Check coordinate system
        final SpatialInfo defSI = ((IGeometryAttributeDefinition) m_definition).getSpatialInfo();
        // The geometry is brought into the coordinate system of the definition's SpatialInfo
        // before being stored.
        g = GeometryUtilities.convertIfNecessary(g, defSI.getCoordSys());

        final IFeatureGeometry originalGeometry;
        if (m_allType.isNull()) {
            originalGeometry = null;
        } else {
            originalGeometry = m_allType.getFeatureGeometry();
        }

        // set the value
        m_allType.setFeatureGeometry(g);
    }

    @Override
    public IStyle getStyle() {
        return m_allType.getStyle();
    }

    @Override
    public void setStyle(IStyle s) {
        // Style, raster, feature collection and multi-feature collection setters check only the
        // type and always write, with no equality shortcut.
        checkType(AttributeType.STYLE);
        m_allType.setStyle(s);
    }

    @Override
    public IRasterDataset getRasterDataset() {
        return m_allType.getRasterDataset();
    }

    @Override
    public void setRasterDataset(IRasterDataset r) {
        // Check type
        checkType(AttributeType.RASTER);
        // Set the raster dataset
        m_allType.setRasterDataset(r);
    }

    @Override
    public IFeature getFeature() {
        return m_allType.getFeature();
    }

    @Override
    public void setFeature(IFeature f) {
        // Check type
        checkType(AttributeType.FEATURE);
        // A null feature is accepted. A non-null one must have attribute definitions strictly
        // equal to the nested definitions of this FEATURE attribute, or MetadataMismatchException
        // is thrown.
        if (f != null
                && !AttributeDefinitionCollectionComparator.STRICT.equals(
                f.getMetadata().getAttributeDefinitions(),
                ((IFeatureAttributeDefinition) m_definition).getAttributeDefinitions())) {
            throw new MetadataMismatchException();
        }
        m_allType.setFeature(f);
    }

    @Override
    public IFeatureCollection getFeatureCollection() {
        return m_allType.getFeatureCollection();
    }

    @Override
    public void setFeatureCollection(IFeatureCollection f) {
        // Set the dataset
        checkType(AttributeType.FEATURE_COLLECTION);
        m_allType.setFeatureCollection(f);
    }

    @Override
    public IMultiFeatureCollection getMultiFeatureCollection() {
        return m_allType.getMultiFeatureCollection();
    }

    @Override
    public void setMultiFeatureCollection(IMultiFeatureCollection f) {
        // Set the dataset
        checkType(AttributeType.MULTIFEATURE_COLLECTION);
        m_allType.setMultiFeatureCollection(f);
    }
}
