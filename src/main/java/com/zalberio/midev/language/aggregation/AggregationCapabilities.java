package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapabilities;
import com.zalberio.midev.language.ICapability;

import java.util.Map;

/**
 * What a table supports of the aggregation language: one capability per kind of aggregation.
 * Built with {@link AggregationCapabilitiesBuilder}.
 */
public final class AggregationCapabilities extends AbstractCapabilities
{
    /**
     * Package-private, so capabilities are only created through AggregationCapabilitiesBuilder in
     * this package.
     */
    AggregationCapabilities(Map<Class<? extends ICapability>, ICapability> capabilities)
    {
        super(capabilities);
    }

    /**
     * Overridden so the builder, in this package, can read the map. It could not call the
     * protected method of AbstractCapabilities from another package.
     */
    @Override
    protected Map<Class<? extends ICapability>, ICapability> getCapabilities()
    {
        return super.getCapabilities();
    }

    /**
     * Lets the builder store entries through AbstractCapabilities.put without being a subclass
     * itself.
     */
    static void putCapability(Map<Class<? extends ICapability>, ICapability> capabilities,
            Class<? extends ICapability> capabilityClass, ICapability capability)
    {
        AbstractCapabilities.put(capabilities, capabilityClass, capability);
    }
}
