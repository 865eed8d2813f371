/*
 * A read-only .tab table. Each search builds a fresh Records iterator over the .dat and, when the
 * columns start with geometry and style, over the .map. It hands the full cursor to
 * SearchUtilities, which applies the search. Records reads one record ahead, fills the .dat
 * columns from m_firstColumn on, and closes its files when it runs out or is disposed. Inserts and
 * legends throw UnsupportedOperationException. Listeners and closing go through
 * DataSourceTableSupport.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.FeatureIteratorCursor;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read-only plain .tab table: one feature a .dat record (deleted records skipped), keyed by the
 * record number. With a .map file the features start with the Obj geometry and MI_Style columns,
 * read through {@link MapFile}. Searches run in memory over the records.
 */
public final class NativeTable implements IDataSourceTable, AutoCloseable
{
    private static final Logger LOG = LoggerFactory.getLogger(NativeTable.class);

    private final DataSourceTableSupport m_tableSupport;
    private final NativeFileReaderFactory m_readerFactory;
    /**
     * Built once from the table metadata and shared by every feature that Records creates.
     */
    private final FeatureMetadata m_featureMetadata;
    /** Index of the first .dat column in the features (the metadata's columns before the .dat's): 2 after Obj and MI_Style, else 0. */
    private final int m_firstColumn;

    public NativeTable(NativeDataSource dataSource, NativeTableDefinition tableDefinition, NativeTableMetadata metadata,
                       NativeFileReaderFactory readerFactory, DATTableInfo tableInfo)
    {
        m_tableSupport = new DataSourceTableSupport(dataSource, tableDefinition, metadata, LOG);
        m_readerFactory = readerFactory;
        m_featureMetadata = new FeatureMetadata(metadata.getAttributeDefinitions(), metadata.getPrimaryKeyMetadata());
        // For example, metadata columns Obj, MI_Style, Name and Pop with a 2-column .dat give 4 -
        // 2 = 2. tableInfo must not be null, or getColumnCount throws here.
        m_firstColumn = metadata.getAttributeDefinitions().size() - tableInfo.getColumnCount();
    }

    @Override
    public NativeTableDefinition getDefinition()
    {
        return (NativeTableDefinition) m_tableSupport.getTableDefinition();
    }

    @Override
    public NativeDataSource getDataSource()
    {
        return (NativeDataSource) m_tableSupport.getDataSource();
    }

    @Override
    public NativeTableMetadata getMetadata()
    {
        return (NativeTableMetadata) m_tableSupport.getTableMetadata();
    }

    @Override
    public ICursor search(ISearch search)
    {
        return search(search, null);
    }

    @Override
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties)
    {
        ArgumentValidator.assertNotNullReference("search", search);
        // Closure is checked only when a search starts. An iterator already handed out keeps its
        // own open readers.
        m_tableSupport.assertNotClosed();
        // Every search opens new .dat and possibly .map channels through a new Records. Records
        // closes them when it runs out or is disposed.
        final ICursor all = new FeatureIteratorCursor(m_featureMetadata.getAttributeDefinitions(), new Records());
        return SearchUtilities.search(this, all, search, cursorProperties);
    }

    @Override
    public IFeatureIterator iterator()
    {
        // A search for all records, so each iterator also opens its own files.
        return search(FilterSearch.searchALL());
    }

    @Override
    public boolean isTransient()
    {
        return false;
    }

    @Override
    public boolean isReadOnly()
    {
        // Always true, whatever read-only flag the table definition passed into the .dat columns.
        return true;
    }

    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public IKey insert(IFeature feature)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(IDataSourceTableListener listener)
    {
        m_tableSupport.add(listener);
    }

    @Override
    public void remove(IDataSourceTableListener listener)
    {
        m_tableSupport.remove(listener);
    }

    @Override
    public void close()
    {
        // Passes this table so the support object can close it and notify its listeners.
        m_tableSupport.close(this);
    }

    @Override
    public boolean isClosed()
    {
        return m_tableSupport.isClosed();
    }

    /**
     * The records in file order; the files are closed at the end or on dispose.
     */
    private final class Records implements IFeatureIterator
    {
        /**
         * Field initializers run before the constructor body, so both files are open before the
         * first advance.
         */
        private final DATReader m_datReader = m_readerFactory.getDATReaderFactory().newReader();
        /**
         * The .map is opened only when geometry and style columns come before the .dat columns.
         */
        private final MapFile m_mapFile = m_firstColumn == 0 ? null : m_readerFactory.createMAPReader(false);
        /**
         * Starts at 0; the pre-increment in advance makes record numbers start at 1, the numbering
         * read and used as the key.
         */
        private int m_record;
        private IFeature m_next;
        private boolean m_disposed;

        private Records()
        {
            m_next = advance();
        }

        private IFeature advance()
        {
            // The record count is read on each pass, through the same reader that reads the
            // records.
            while (++m_record <= m_datReader.getRecordCount())
            {
                final Feature feature = new Feature(m_featureMetadata, IntegerKey.valueOf(m_record));
                // read returning false skips the record, so keys can have gaps; with record 3
                // deleted the keys run 1, 2, 4.
                if (m_datReader.read(m_record, feature, m_firstColumn))
                {
                    if (m_mapFile != null)
                    {
                        // a new feature's attributes are null until set
                        final IFeatureGeometry geometry = m_mapFile.getGeometry(m_record);
                        if (geometry != null)
                        {
                            // Index 0 is the geometry column and index 1 the style column; this
                            // relies on those two leading the columns whenever m_firstColumn is
                            // nonzero.
                            feature.setFeatureGeometry(0, geometry);
                        }
                        final IStyle style = m_mapFile.getStyle(m_record);
                        if (style != null)
                        {
                            feature.setStyle(1, style);
                        }
                    }
                    return feature;
                }
            }
            // Running off the end closes the files at once, so a fully read iterator needs no
            // explicit dispose.
            dispose();
            return null;
        }

        public boolean hasNext()
        {
            return m_next != null;
        }

        /**
         * Reads one record ahead: the prefetched feature is returned and the next one is read now,
         * so a read failure shows up on the call before.
         */
        public IFeature next()
        {
            if (m_next == null)
            {
                throw new NoSuchElementException();
            }
            final IFeature result = m_next;
            m_next = advance();
            return result;
        }

        public boolean isTransient()
        {
            return false;
        }

        public void dispose()
        {
            if (!m_disposed)
            {
                // The flag is set first, so a second dispose after advance's own call does
                // nothing.
                m_disposed = true;
                m_datReader.close();
                if (m_mapFile != null)
                {
                    m_mapFile.close();
                }
            }
        }

        public boolean isDisposed()
        {
            return m_disposed;
        }
    }
}
