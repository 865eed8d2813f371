package com.zalberio.midev.mapping.legend;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Support for classes that allows legend row overrides to be added.
 */
public class LegendRowOverrideSupport<T> {

    private Map<T, LegendRowOverride> m_legendRowOverrideMap;


    /**
     * Creates a new LegendRowOverrideSupport.
     */
    public LegendRowOverrideSupport() {
        // A HashMap allows a null key and does not keep entries in order.
        m_legendRowOverrideMap = new HashMap<T, LegendRowOverride>();
    }

    /**
     * Copy constructor for LegendRowOverrideSupport.
     *
     * @param toCopy the support whose overrides are copied
     */
    private LegendRowOverrideSupport(LegendRowOverrideSupport<T> toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        m_legendRowOverrideMap = new HashMap<T, LegendRowOverride>();
        // Each override is copied, so editing an override in the copy does not change the
        // original. The keys are shared as they are.
        for (Map.Entry<T, LegendRowOverride> entry : toCopy.m_legendRowOverrideMap.entrySet()) {
            m_legendRowOverrideMap.put(entry.getKey(), entry.getValue().getCopy());
        }
    }

    /**
     * Gets the legend row override to allow the row to be made invisible
     * and/or its description changed for the MapLayer.
     *
     * @return the legend row override to apply to this MapLayer
     */
    public Map<T, LegendRowOverride> getLegendRowOverride() {
        // The live map is returned, so callers change overrides by editing it directly.
        return m_legendRowOverrideMap;
    }

    /**
     * Gets a deep copy of this legend override support with legend overrides unchanged.
     *
     * @return a deep copy of this legend override support
     */
    public LegendRowOverrideSupport<T> getCopy() {
        return new LegendRowOverrideSupport<T>(this);
    }
}
