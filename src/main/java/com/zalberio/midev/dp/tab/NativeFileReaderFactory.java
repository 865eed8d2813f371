/*
 * Holds an already parsed .tab, its path and the .dat reader factory, and opens the .map beside
 * the .tab when asked. The static getTABFile resolves and parses a .tab file before any factory
 * exists. NativeTable uses the instance methods to open new readers for each search.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

import java.io.File;

/**
 * Opens the files of a .tab table: its header, attribute file and geometry file.
 */
public final class NativeFileReaderFactory
{
    private final TABFile m_tabFile;
    private final File m_tab;
    private final DATReaderFactory m_datReaderFactory;

    public NativeFileReaderFactory(TABFile tabFile, File tab, DATReaderFactory datReaderFactory)
    {
        m_tabFile = tabFile;
        m_tab = tab;
        m_datReaderFactory = datReaderFactory;
    }

    public static TABFile getTABFile(File tab)
    {
        return TABFile.read(FileUtilities.getRequiredActualFile(tab));
    }

    public TABFile getTABFile()
    {
        return m_tabFile;
    }

    public DATReaderFactory getDATReaderFactory()
    {
        return m_datReaderFactory;
    }

    /**
     * @return the .map reader, or null if the table has no .map
     */
    public MapFile createMAPReader(boolean isVolatile)
    {
        // Each call opens a new channel, and the caller owns the returned MapFile and closes it,
        // as NativeTable.Records does. Its text uses the .tab's character set, not the data
        // character set the .dat reader uses.
        final File map = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_tab, "map"));
        return map == null ? null : new MapFile(NonCachingFileChannelProvider.getInstance().get(map), m_tabFile.getCharSet());
    }
}
