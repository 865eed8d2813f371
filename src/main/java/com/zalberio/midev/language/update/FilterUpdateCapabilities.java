package com.zalberio.midev.language.update;

import com.zalberio.midev.language.ICapability;
import com.zalberio.midev.language.filter.FilterCapabilities;

import java.util.Map;

/**
 * What a table supports of the filter update language: the filters a update may take.
 */
public final class FilterUpdateCapabilities extends FilterCapabilities
{
    /**
     * Private, so instances come only from the builder.
     */
    private FilterUpdateCapabilities(Map<Class<? extends ICapability>, ICapability> capabilities)
    {
        super(capabilities);
    }

    /**
     * Builds filter update capabilities from the filter capabilities set on it.
     */
    public static final class Builder extends FilterCapabilities.Builder
    {
        public Builder()
        {
        }

        @Override
        public FilterUpdateCapabilities build()
        {
            // Overridden so that building returns this subtype instead of plain filter
            // capabilities.
            return new FilterUpdateCapabilities(m_capabilities);
        }
    }
}
