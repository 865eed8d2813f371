package com.zalberio.midev.feature;

/**
 * The primary key of a feature.
 */
public interface IKey
{
}
