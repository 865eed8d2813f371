package com.zalberio.midev.logging;

/**
 * Gives the SDK's {@link Logger}s.
 */
public final class LoggerFactory
{
    /**
     * Only static methods; it is never instantiated.
     */
    private LoggerFactory()
    {
    }

    public static Logger getLogger(Class<?> clazz)
    {
        return Logger.getInstance(clazz);
    }
}
