/*
 * Finds the .dat file beside a .tab and builds its columns from the .tab's fields. It counts the
 * records once, at construction, by opening a reader and closing it again. Each later call to
 * newReader opens a fresh channel on the same file, decoding text in the .tab's data character set
 * rather than its main one.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the .dat attribute file of a table; its columns take their names and types from the .tab.
 */
public final class DATReaderFactory
{
    private final File m_datFile;
    private final TABFile m_tabFile;
    private final DATTableInfo m_tableInfo;
    private final int m_recordCount;

    public DATReaderFactory(NativeTableDefinition tableDefinition, TABFile tabFile)
    {
        m_tabFile = tabFile;
        m_datFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(tabFile.getFile(), "dat"));
        // A null file means the table has no .dat. The early return leaves the table info null and
        // the record count 0.
        if (m_datFile == null)
        {
            m_tableInfo = null;
            m_recordCount = 0;
            return;
        }
        final List<IAttributeDefinition> columns = new ArrayList<IAttributeDefinition>();
        // There is one column per .tab field, in the .tab's order, so column i of a DATReader is
        // field i. Every column takes the table definition's read-only flag.
        for (TABFile.Field field : tabFile.getFields())
        {
            columns.add(AttributeDefinitionFactory.createAttributeDefinition(field.getName(), field.getType(), true,
                    false, field.getWidth(), field.getDecimals(), tableDefinition.isReadOnly(), null));
        }
        m_tableInfo = new DATTableInfo(columns);
        // try-with-resources closes this counting reader at once. Readers for the records
        // themselves come from separate newReader calls.
        try (DATReader reader = newReader())
        {
            m_recordCount = reader.getRecordCount();
        }
    }

    /** The columns, or null without a .dat file. */
    public DATTableInfo getTableInfo()
    {
        return m_tableInfo;
    }

    public long getRecordCount()
    {
        return m_recordCount;
    }

    public DATReader newReader()
    {
        return new DATReader(NonCachingFileChannelProvider.getInstance().get(m_datFile), Charset.forName(m_tabFile.getDataCharSet().getJavaNIOEncoding()));
    }
}
