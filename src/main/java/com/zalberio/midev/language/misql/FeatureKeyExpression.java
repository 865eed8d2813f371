/*
 * Reads a primary-key value from the feature most recently given to setFeature: either one column
 * of a composite key, picked by index, or the whole key. The value type comes from the column
 * definition and falls back to STRING when there is none. evaluate writes an int, a long, a string
 * or null into the result holder according to the key's runtime class. setFeature must be called
 * before evaluate, and the bound feature is not carried over by getShallowCopy.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.CompositeKey;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.impl.AllType;

/**
 * A value of the bound feature's primary key: one column of the key, or the whole key as text.
 */
public class FeatureKeyExpression extends AbstractExpression
{
    private final String m_name;

    private final IAttributeDefinition m_attributeDefinition;

    private final int m_keyIndex;

    /**
     * Set by setFeature and read on each evaluate; until it is set, evaluate throws
     * IllegalStateException.
     */
    private IFeature m_feature;

    /**
     * @param attributeDefinition the key column, or null for the whole key as text
     * @param keyIndex the index of the column in a composite key, or -1 for the whole key
     */
    public FeatureKeyExpression(String name, IAttributeDefinition attributeDefinition, int keyIndex)
    {
        m_name = name;
        m_attributeDefinition = attributeDefinition;
        m_keyIndex = keyIndex;
    }

    public String getName()
    {
        return m_name;
    }

    @Override
    public AttributeType getValueType()
    {
        return m_attributeDefinition == null ? AttributeType.STRING : m_attributeDefinition.getDataType();
    }

    @Override
    public ExpressionType getExpressionType()
    {
        return ExpressionType.FEATURE_VALUED;
    }

    @Override
    public void setFeature(IFeature feature)
    {
        m_feature = feature;
    }

    @Override
    public void evaluate(AllType result)
    {
        if (m_feature == null)
        {
            throw new IllegalStateException("No feature to read " + m_name + " from");
        }
        IKey key = m_feature.getKey();
        // The index is used only when the key really is a CompositeKey; with a single key, or
        // index -1, the whole key is read, so a composite key with index -1 falls through to the
        // text branches.
        if (m_keyIndex >= 0 && key instanceof CompositeKey)
        {
            key = ((CompositeKey) key).getKeys().get(m_keyIndex);
        }
        if (key == null)
        {
            result.setNull();
        }
        else if (m_attributeDefinition == null)
        {
            // A Key gives its text through getValue; any other key class is rendered with
            // toString.
            result.setString(key instanceof Key ? ((Key) key).getValue() : key.toString());
        }
        else if (key instanceof IntegerKey)
        {
            // Integer and long keys keep their numeric type only when a column definition is
            // present; without one they take the text branch above.
            result.setInt(((IntegerKey) key).getValue());
        }
        else if (key instanceof LongKey)
        {
            result.setLong(((LongKey) key).getValue());
        }
        else
        {
            result.setString(key instanceof Key ? ((Key) key).getValue() : key.toString());
        }
    }

    @Override
    public IExpression getShallowCopy()
    {
        // The bound feature is not passed on, so the copy needs its own setFeature before it can
        // be evaluated.
        return new FeatureKeyExpression(m_name, m_attributeDefinition, m_keyIndex);
    }

    @Override
    protected String getDisplayName()
    {
        return m_name;
    }
}
