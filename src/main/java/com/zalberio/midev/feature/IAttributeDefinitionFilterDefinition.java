package com.zalberio.midev.feature;

/**
 * Describes one change to a list of attribute definitions (renaming, reordering...).
 */
public interface IAttributeDefinitionFilterDefinition
{
}
