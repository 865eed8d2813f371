/*
 * Holds an immutable description of one attribute: its name, type, nullability, uniqueness, width,
 * decimals, read-only flag and data-source metadata. The constructor is package-private, so other
 * code goes through AttributeDefinitionFactory. The geometry and raster subclasses reuse this
 * class and pass fixed values for type, uniqueness, width and decimals.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * An attribute definition; made through AttributeDefinitionFactory.
 */
public class AttributeDefinition implements IAttributeDefinition, Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final AttributeType m_dataType;
    private final boolean m_nullable;
    private final boolean m_unique;
    private final int m_width;
    private final int m_decimals;
    private final boolean m_readOnly;
    private final Metadata m_metadata;

    /**
     * Name and type must be non-null. Width and decimals are stored without any range check, and
     * the factory passes 0 for types that have no size.
     */
    AttributeDefinition(String name, AttributeType dataType, boolean nullable, boolean unique, int width, int decimals,
            boolean readOnly, Metadata metadata) {
        ArgumentValidator.assertNotNullReference("name", name);
        ArgumentValidator.assertNotNullReference("dataType", dataType);
        m_name = name;
        m_dataType = dataType;
        m_nullable = nullable;
        m_unique = unique;
        m_width = width;
        m_decimals = decimals;
        m_readOnly = readOnly;
        // A null metadata is replaced with an empty Metadata, so getDataSourceAttributeMetadata
        // never returns null.
        m_metadata = metadata == null ? new Metadata() : metadata;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public AttributeType getDataType() {
        return m_dataType;
    }

    @Override
    public boolean isNullable() {
        return m_nullable;
    }

    /**
     * The copying factory method reads this only after casting to AttributeDefinition, so copies
     * made from other IAttributeDefinition implementations come out not unique.
     */
    public boolean isUnique() {
        return m_unique;
    }

    @Override
    public int getWidth() {
        return m_width;
    }

    @Override
    public int getDecimals() {
        return m_decimals;
    }

    @Override
    public boolean isReadOnly() {
        return m_readOnly;
    }

    @Override
    public Metadata getDataSourceAttributeMetadata() {
        return m_metadata;
    }

    @Override
    public String toString() {
        // Gives the name, a space, then the string form of the type.
        return m_name + " " + m_dataType;
    }
}
