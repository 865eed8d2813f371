/*
 * Records how a table's key is given and the ordered attributes that form it, fixed once built.
 * The create methods copy the caller's attributes with List.copyOf, so later changes to that list
 * do not show here, and a null element throws NullPointerException. NONE is one shared instance
 * with no attributes.
 */
package com.zalberio.midev.feature;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kind of a table's primary key and the attributes it is made of.
 */
public final class PrimaryKeyMetadata implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * No primary key.
     */
    public static final PrimaryKeyMetadata NONE = new PrimaryKeyMetadata(KeyType.NONE, Collections.<IAttributeDefinition>emptyList());

    private final KeyType m_keyType;

    private final List<IAttributeDefinition> m_attributes;

    private PrimaryKeyMetadata(KeyType keyType, List<IAttributeDefinition> attributes)
    {
        m_keyType = keyType;
        m_attributes = Collections.unmodifiableList(attributes);
    }

    public static PrimaryKeyMetadata create(KeyType keyType, List<? extends IAttributeDefinition> attributes)
    {
        return new PrimaryKeyMetadata(keyType, List.copyOf(attributes));
    }

    public static PrimaryKeyMetadata create(KeyType keyType, IAttributeDefinition... attributes)
    {
        // Arrays.asList only wraps the varargs array; the copy made in the other create detaches
        // the result from that array.
        return create(keyType, Arrays.asList(attributes));
    }

    public KeyType getKeyType()
    {
        return m_keyType;
    }

    /**
     * The key attributes, in key order.
     */
    public List<IAttributeDefinition> getAttributes()
    {
        return m_attributes;
    }
}
