package com.zalberio.midev.dp.tab;

/**
 * A metadata key the .tab must have is missing.
 */
public final class MetadataPropertyNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * The message names only the missing key.
     */
    public MetadataPropertyNotFoundException(String key)
    {
        super("Missing metadata property: " + key);
    }
}
