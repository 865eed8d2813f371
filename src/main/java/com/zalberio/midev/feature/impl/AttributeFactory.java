package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;

/**
 * Makes attribute values.
 */
public final class AttributeFactory {

    private AttributeFactory() {
    }

    /**
     * A DOUBLE value, null when {@code value} is null.
     */
    public static IAttributeValue createAttribute(Double value) {
        // A null Double gives a NullAttributeValue typed DOUBLE, never a null reference.
        return value == null ? new NullAttributeValue(AttributeType.DOUBLE) : new AllType(value.doubleValue());
    }
}
