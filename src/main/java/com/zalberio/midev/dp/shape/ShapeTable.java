/*
 * Exposes one shapefile group as a read-only table. The constructor opens the group with the
 * definition's charset (ISO-8859-1 when none is set), may generate a missing .qix, and then builds
 * the metadata and table support. search picks a base cursor that reads only the records a filter
 * can reach, or every record otherwise, and passes it to SearchUtilities with the whole search.
 * Each base pairs a source of record numbers or geometries with a ShapeFeatureBuilder from
 * newBuilder, which opens the .dbf only when a selected column needs it. The insert and legend
 * calls throw.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.dp.shape.shp.ShapeEnvelopeIntersectsFilter;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.dp.shape.util.ICloseableIterator;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read-only shapefile table. Searches read the candidate records (through the .qix index or a
 * scan of the record boxes for an envelope filter, through the .shx for a key filter, from the
 * .dbf alone when no geometry is wanted) and the rest of the search runs in memory.
 */
public final class ShapeTable implements IDataSourceTable, ICacheable
{
    private static final Logger LOG = LoggerFactory.getLogger(ShapeTable.class);

    private final DataSourceTableSupport m_tableSupport;
    private final ShapeFileGroup m_group;
    private final ShapeTableMetadata m_metadata;

    ShapeTable(ShapeDataSource dataSource, ShapeTableDefinition definition)
    {
        final SpatialInfo spatialInfo = SpatialInfo.create(definition.getCoordSys());
        m_group = new ShapeFileGroup(definition.getFile(), spatialInfo,
                definition.getCharset() == null ? StandardCharsets.ISO_8859_1 : definition.getCharset(),
                NonCachingFileChannelProvider.getInstance());
        // A .qix is generated only on request, only when a .dbf is present and never over an
        // existing one, and this happens before the metadata is built from the group.
        if (definition.generateSpatialIndex() && m_group.hasDBF() && !m_group.hasQIX())
        {
            m_group.generateQIX();
        }
        m_metadata = new ShapeTableMetadata(definition, spatialInfo, m_group);
        m_tableSupport = new DataSourceTableSupport(dataSource, definition, m_metadata, LOG);
    }

    @Override
    public ShapeTableDefinition getDefinition()
    {
        return (ShapeTableDefinition) m_tableSupport.getTableDefinition();
    }

    @Override
    public ShapeDataSource getDataSource()
    {
        return (ShapeDataSource) m_tableSupport.getDataSource();
    }

    @Override
    public ShapeTableMetadata getMetadata()
    {
        return m_metadata;
    }

    /** A volatile table is modified when its .shp or .dbf changed since it was opened. */
    @Override
    public boolean isModified()
    {
        return getDefinition().isVolatile() && m_group.isModified();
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
        m_tableSupport.assertNotClosed();
        ICursor base = null;
        // Only filter searches get a narrowed base. Any other search, and any case below that
        // leaves base null, reads every .shp record with its geometry.
        if (search instanceof FilterSearch)
        {
            final FilterSearch filterSearch = (FilterSearch) search;
            final IFilter filter = filterSearch.getFilter();
            final boolean geometryWanted = selectsGeometry(filterSearch.getSelectList());
            if (filter instanceof EnvelopeFilter)
            {
                base = envelopeCursor(((EnvelopeFilter) filter).getSearchEnvelope());
            }
            else if (filter instanceof KeyFilter && m_metadata.isCountKnown())
            {
                base = keyCursor(((KeyFilter) filter).getKeyList(), geometryWanted);
            }
            else if (filter == null && !geometryWanted && m_group.hasDBF())
            {
                // With no filter and no geometry wanted, RecordNumbers supplies ids 1 to count and
                // the builder reads the .dbf; no .shp reader is created here.
                base = new IDFirstCursor(new RecordNumbers(1, m_metadata.getCount()), newBuilder(false));
            }
        }
        if (base == null)
        {
            // The full scan gives the shape reader a null filter and builds features with
            // geometry.
            base = new GeometryFirstCursor(m_group.newShapeReader().iterator(null), newBuilder(true));
        }
        // The whole search is passed on with the base, so what the base did not narrow is applied
        // in memory.
        return SearchUtilities.search(this, base, search, cursorProperties);
    }

    private boolean selectsGeometry(SelectList selectList)
    {
        // Geometry counts as wanted when the select list selects everything or names the geometry
        // attribute.
        return AttributeDefinitionFilterUtilities.selectsAll(selectList)
                || selectList.contains(m_metadata.getGeometryName());
    }

    /**
     * The records whose boxes meet the envelope, or null when the envelope is in another
     * coordinate system (the search then runs over all records).
     */
    private ICursor envelopeCursor(Envelope envelope)
    {
        final Envelope bounds = m_metadata.getEnvelope(m_metadata.getGeometryName());
        // Objects.equals treats two null coordinate systems as equal, so an envelope without one
        // matches a table without one.
        if (!Objects.equals(envelope.getCoordSys(), bounds.getCoordSys()))
        {
            return null;
        }
        final ICloseableIterator<ShapeGeometry> geometries;
        // The index path needs the .shx as well as the .qix; otherwise each record's box in the
        // .shp is tested against the envelope.
        if (m_group.hasQIX() && m_group.hasSHX())
        {
            geometries = new QIXGeometryIterator(m_group, envelope.asDoubleRect());
        }
        else
        {
            geometries = m_group.newShapeReader().iterator(new ShapeEnvelopeIntersectsFilter(envelope.asDoubleRect()));
        }
        return new GeometryFirstCursor(geometries, newBuilder(true));
    }

    /**
     * The records of the keys that are record numbers of this table, or null without a .shx.
     */
    private ICursor keyCursor(Iterable<String> keys, boolean geometryWanted)
    {
        final List<Integer> ids = new ArrayList<Integer>();
        for (String key : keys)
        {
            try
            {
                // Keys are trimmed decimal record numbers. With 10 records, " 3" gives 3, while
                // "0", "11" and "x" give nothing; duplicates and order are kept.
                final int id = Integer.parseInt(key.trim());
                if (id >= 1 && id <= m_metadata.getCount())
                {
                    ids.add(id);
                }
            }
            catch (NumberFormatException e)
            {
                // not a record number: no record has this key
            }
        }
        // Without geometry, the .dbf alone serves the ids, even when there is no .shx.
        if (!geometryWanted && m_group.hasDBF())
        {
            return new IDFirstCursor(ids.iterator(), newBuilder(false));
        }
        if (!m_group.hasSHX())
        {
            // Returning null here sends the search to a scan of every .shp record.
            return null;
        }
        return new GeometryFirstCursor(new KeyGeometryIterator(ids.iterator()), newBuilder(true));
    }

    private ShapeFeatureBuilder newBuilder(boolean withGeometry)
    {
        final AttributeDefinitionCollection all = m_metadata.getAttributeDefinitions();
        final AttributeDefinitionCollection attributes;
        if (withGeometry)
        {
            attributes = all;
        }
        else
        {
            final List<IAttributeDefinition> list = new ArrayList<IAttributeDefinition>(all.toList());
            // Index 0 is removed as the geometry attribute, which leaves only attributes that map
            // to .dbf columns.
            list.remove(0);
            attributes = new AttributeDefinitionCollection(list);
        }
        final int[] columns = m_metadata.getColumns(attributes);
        return new ShapeFeatureBuilder(m_metadata, attributes, columns,
                columns.length > (withGeometry ? 1 : 0) ? m_group.newDBFReader() : null);
    }

    @Override
    public IFeatureIterator iterator()
    {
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
        throw new UnsupportedOperationException("A shapefile table is read only.");
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection)
    {
        throw new UnsupportedOperationException("A shapefile table is read only.");
    }

    @Override
    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval)
    {
        throw new UnsupportedOperationException("A shapefile table is read only.");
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
        m_tableSupport.close(this);
    }

    @Override
    public boolean isClosed()
    {
        return m_tableSupport.isClosed();
    }

    /** The record numbers from..to. */
    private static final class RecordNumbers implements Iterator<Integer>
    {
        private int m_next;
        private final long m_last;

        private RecordNumbers(int first, long last)
        {
            m_next = first;
            m_last = last;
        }

        public boolean hasNext()
        {
            // Both ends are inclusive: RecordNumbers(1, 3) yields 1, 2 and 3, and RecordNumbers(1,
            // 0) yields nothing, which covers an empty table.
            return m_next <= m_last;
        }

        public Integer next()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            // The number is returned before it is incremented, so hasNext turns false once m_last
            // has been returned.
            return m_next++;
        }
    }

    /** The records of the given record numbers, found through the .shx. */
    private final class KeyGeometryIterator implements ICloseableIterator<ShapeGeometry>
    {
        private final Iterator<Integer> m_ids;
        /**
         * Both readers are opened when the iterator is created, before any record number is taken,
         * and stay open until close.
         */
        private final SHXReader m_shxReader = m_group.newSHXReader();
        private final ShapeReader m_shapeReader = m_group.newShapeReader();

        private KeyGeometryIterator(Iterator<Integer> ids)
        {
            m_ids = ids;
        }

        public boolean hasNext()
        {
            return m_ids.hasNext();
        }

        public ShapeGeometry next()
        {
            // The .shx turns each record number into a .shp offset, and the record at that offset
            // is then read.
            return m_shapeReader.read(m_shxReader.getOffset(m_ids.next()), null);
        }

        public void close()
        {
            // closeQuietly lets the shape reader close even if closing the .shx reader throws.
            IOUtils.closeQuietly(m_shxReader);
            IOUtils.closeQuietly(m_shapeReader);
        }
    }
}
