package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;

/**
 * A null value of a given type, for example a null parameter of an SQL statement.
 */
public class NullAttributeValue extends AllType {

    private static final long serialVersionUID = 1L;

    /**
     * Only the type is carried, so a null can still be bound with its type.
     */
    public NullAttributeValue(AttributeType type) {
        super(type);
    }
}
