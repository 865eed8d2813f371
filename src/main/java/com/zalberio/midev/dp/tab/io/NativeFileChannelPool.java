package com.zalberio.midev.dp.tab.io;

import com.zalberio.midev.io.channels.IFileChannelProvider;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

/**
 * The file channels native tables read through. Channels are opened per use and closed by the
 * reader, for volatile tables (whose files may change) and others alike.
 */
public final class NativeFileChannelPool
{
    private NativeFileChannelPool()
    {
    }

    public static IFileChannelProvider getProvider(boolean isVolatile)
    {
        // The flag is not consulted: volatile and other tables get the same non-caching provider.
        return NonCachingFileChannelProvider.getInstance();
    }
}
