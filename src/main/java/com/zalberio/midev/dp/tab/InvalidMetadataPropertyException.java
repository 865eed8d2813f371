package com.zalberio.midev.dp.tab;

/**
 * A metadata key of the .tab has an unusable value.
 */
public final class InvalidMetadataPropertyException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * The message holds only the key, not the unusable value.
     */
    public InvalidMetadataPropertyException(String key)
    {
        super("Invalid metadata property: " + key);
    }
}
