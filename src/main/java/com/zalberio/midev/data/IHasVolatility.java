package com.zalberio.midev.data;

/**
 * A table definition whose data may change outside the SDK.
 */
public interface IHasVolatility
{
    /**
     * True means data read from this table earlier may no longer match it.
     */
    boolean isVolatile();
}
