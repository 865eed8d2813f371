/*
 * Hands out a single lazily created provider whose create method returns a new, empty, mutable map
 * of cursor properties on each call, so callers can fill it without affecting one another.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;

import java.util.HashMap;
import java.util.Map;

final public class CursorCapabilitiesProvider implements ICursorCapabilitiesProvider
{
    private static CursorCapabilitiesProvider instance;
    
    private CursorCapabilitiesProvider()
    {
    }

    public static CursorCapabilitiesProvider getInstance()
    {
        if (instance == null) {
            instance = new CursorCapabilitiesProvider();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<CursorProperties, Object> create()
    {
        return new HashMap<>();
    }
}
