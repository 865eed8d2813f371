/*
 * Parses a .tab through NativeFileReaderFactory only to report which native table type it
 * declares.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.tab.NativeType;

import java.io.File;

/**
 * Helpers for .tab files.
 */
public final class NativeTableHelper
{
    private NativeTableHelper()
    {
    }

    public static NativeType getNativeType(File tab)
    {
        return NativeFileReaderFactory.getTABFile(tab).getTabType();
    }
}
