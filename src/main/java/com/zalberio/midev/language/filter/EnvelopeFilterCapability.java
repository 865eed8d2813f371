package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run envelope filters.
 */
public final class EnvelopeFilterCapability extends AbstractCapability
{
    /**
     * Holds no settings; supportsFilterCapability only checks that an instance is present.
     */
    public EnvelopeFilterCapability()
    {
    }
}
