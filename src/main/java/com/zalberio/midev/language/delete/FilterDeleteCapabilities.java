package com.zalberio.midev.language.delete;

import com.zalberio.midev.language.ICapability;
import com.zalberio.midev.language.filter.FilterCapabilities;

import java.util.Map;

/**
 * What a table supports of the filter delete language: the filters a delete may take.
 */
public final class FilterDeleteCapabilities extends FilterCapabilities
{
    /**
     * Private, so instances come only from the nested Builder.
     */
    private FilterDeleteCapabilities(Map<Class<? extends ICapability>, ICapability> capabilities)
    {
        super(capabilities);
    }

    /**
     * Builds filter delete capabilities from the filter capabilities set on it.
     */
    public static final class Builder extends FilterCapabilities.Builder
    {
        public Builder()
        {
        }

        /**
         * Narrows the return type to FilterDeleteCapabilities. m_capabilities is inherited from
         * FilterCapabilities.Builder, so all the filter setters of that builder apply here
         * unchanged.
         */
        @Override
        public FilterDeleteCapabilities build()
        {
            return new FilterDeleteCapabilities(m_capabilities);
        }
    }
}
