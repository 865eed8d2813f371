package com.zalberio.midev.util;

/**
 * The direction of an ordering.
 */
@PublicAPI
public enum OrderByDirection
{
    ASCENDING,
    DESCENDING
}
