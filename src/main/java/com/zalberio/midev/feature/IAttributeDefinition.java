package com.zalberio.midev.feature;

import com.zalberio.midev.metadata.Metadata;

/**
 * The name, type and size of a feature attribute.
 */
public interface IAttributeDefinition
{
    String getName();

    AttributeType getDataType();

    int getWidth();

    int getDecimals();

    boolean isReadOnly();

    boolean isNullable();

    /**
     * Metadata the data source keeps for the attribute.
     */
    Metadata getDataSourceAttributeMetadata();
}
