/*
 * Answers metadata queries for a seamless table made of child tables, passing most queries to a
 * TableMetadataDelegate and keeping the geometry-presence flags and character set itself. The four
 * point, line, area and text flags start from the constructor's values. If one is asked for while
 * it is not TRUE, readAllChildTables updates all four at once from child map headers. A flag that
 * is TRUE never changes again. After one complete scan the cached flags are returned as they
 * stand. All add, remove, update and default-view changes are refused, so the table behaves as
 * read-only.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.dp.tab.map.MAPFileReaderException;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.io.channels.IFileChannelProvider;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Any of the four has*Geometries methods can start the one shared child scan, and that scan also
 * updates the other three flags.
 */
final class NativeSeamlessTableMetadata implements ITableMetadata, IUpdateableTableMetadata {
    private final TableMetadataDelegate m_delegate;
    private MVL m_hasPointGeometries;
    private MVL m_hasLineGeometries;
    private MVL m_hasAreaGeometries;
    private MVL m_hasTextGeometries;
    private final CharSet m_dataCharSet;
    private final List<File> m_childTableList;
    private final boolean m_isVolatile;
    /**
     * Set only when a scan finishes without an exception, so a failed scan is tried again on the
     * next query.
     */
    private boolean m_haveReadAllChildTables;
    private Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;

    /**
     * The envelope is keyed by the default raster column when the attribute collection has one,
     * and by "Obj" otherwise; the default view is always keyed by "Obj". So with a raster column
     * R, getEnvelope answers for R while getDefaultView answers for "Obj".
     */
    NativeSeamlessTableMetadata(String description, AttributeDefinitionCollection publicAttributeDefinitionCollection, Metadata metadata, Collection<String> indexedColumns, int recordCount, Envelope bounds, Envelope defaultView, MVL hasPoints, MVL hasLines, MVL hasAreas, MVL hasTexts, CharSet dataCharSet, boolean isVolatile, List<File> childTableList, Map<ILanguage, ILanguageCapabilities> languageCapabilities) {
        String rasterName = FeatureUtilities.getDefaultRasterName(publicAttributeDefinitionCollection);
        String renderColumn = rasterName != null ? rasterName : "Obj";
        this.m_delegate = new TableMetadataDelegate(description, publicAttributeDefinitionCollection, NativeDataProvider.PRIMARY_KEY_METADATA, metadata, indexedColumns, Collections.emptyMap(), Collections.singletonMap(renderColumn, bounds), Collections.singletonMap("Obj", defaultView), recordCount);
        this.m_hasPointGeometries = hasPoints;
        this.m_hasLineGeometries = hasLines;
        this.m_hasAreaGeometries = hasAreas;
        this.m_hasTextGeometries = hasTexts;
        this.m_dataCharSet = dataCharSet;
        this.m_childTableList = childTableList;
        this.m_haveReadAllChildTables = false;
        this.m_isVolatile = isVolatile;
        this.m_languageCapabilities = languageCapabilities;
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        return this.m_languageCapabilities;
    }

    @Override
    public Metadata getMetadata() {
        return this.m_delegate.getMetadata();
    }

    @Override
    public boolean isIndexed(String attributeName) {
        return this.m_delegate.isIndexed(attributeName);
    }

    /**
     * Every attribute gets the same data character set, because the name is ignored.
     */
    @Override
    public CharSet getCharSet(String attributeName) {
        return this.m_dataCharSet;
    }

    @Override
    public void setDefaultView(String geometryAttributeName, Envelope view) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCountKnown() {
        return this.m_delegate.isCountKnown();
    }

    @Override
    public long getCount() {
        return this.m_delegate.getCount();
    }

    @Override
    public Envelope getEnvelope(String geometryAttributeName) {
        return this.m_delegate.getEnvelope(geometryAttributeName);
    }

    @Override
    public Envelope getDefaultView(String geometryAttributeName) {
        return this.m_delegate.getDefaultView(geometryAttributeName);
    }

    /**
     * Always false, which agrees with getPredominantGeometryType returning null.
     */
    @Override
    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
        return false;
    }

    @Override
    public GeometryType getPredominantGeometryType(String geometryAttributeName) {
        return null;
    }

    @Override
    public MVL hasPointGeometries(String geometryAttributeName) {
        this.m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        // The scan runs only while this flag is not TRUE and no scan has finished. For example,
        // FALSE before any scan triggers a scan, but FALSE after a scan is returned without
        // reading any files.
        if (this.m_hasPointGeometries != MVL.TRUE && !this.m_haveReadAllChildTables) {
            readAllChildTables();
        }
        return this.m_hasPointGeometries;
    }

    @Override
    public MVL hasLineGeometries(String geometryAttributeName) {
        this.m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (this.m_hasLineGeometries != MVL.TRUE && !this.m_haveReadAllChildTables) {
            readAllChildTables();
        }
        return this.m_hasLineGeometries;
    }

    @Override
    public MVL hasAreaGeometries(String geometryAttributeName) {
        this.m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (this.m_hasAreaGeometries != MVL.TRUE && !this.m_haveReadAllChildTables) {
            readAllChildTables();
        }
        return this.m_hasAreaGeometries;
    }

    @Override
    public MVL hasTextGeometries(String geometryAttributeName) {
        this.m_delegate.assertValidGeometryAttributeName(geometryAttributeName);
        if (this.m_hasTextGeometries != MVL.TRUE && !this.m_haveReadAllChildTables) {
            readAllChildTables();
        }
        return this.m_hasTextGeometries;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return this.m_delegate.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return this.m_delegate.getPrimaryKeyMetadata();
    }

    @Override
    public Map<CursorProperties, Object> getSupportedCursorProperties() {
        return Collections.emptyMap();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public Collection<String> getNames() {
        return Collections.emptySet();
    }

    @Override
    public String getDescription() {
        return this.m_delegate.getDescription();
    }

    @Override
    public boolean supportsAdd() {
        return false;
    }

    @Override
    public boolean supportsRemove() {
        return false;
    }

    @Override
    public boolean supportsUpdate() {
        return false;
    }

    // Scans the map headers of the remaining child tables until every geometry kind is known to be present.
    // The first child's character set is used for all headers.
    private void readAllChildTables() {
        // Requires at least one child, because get(0) is called even when no other child exists.
        // With exactly one child the loop does not run, the flags keep the constructor's values,
        // and they are marked as read.
        TABFile fileTAB = NativeFileReaderFactory.getTABFile(this.m_childTableList.get(0));
        IFileChannelProvider fcProvider = NativeFileChannelPool.getProvider(this.m_isVolatile);
        // Starts at index 1, so the first child is opened only for its TAB character set. The loop
        // also stops early once all four flags are TRUE, so later headers are left unread.
        for (int i = 1; i < this.m_childTableList.size() && (this.m_hasPointGeometries != MVL.TRUE || this.m_hasLineGeometries != MVL.TRUE || this.m_hasAreaGeometries != MVL.TRUE || this.m_hasTextGeometries != MVL.TRUE); i++) {
            File tableTABfile = this.m_childTableList.get(i);
            // A child that has no matching .map file is skipped and leaves every flag unchanged.
            File tableMAPfile = FileUtilities.getActualFile(IOUtilities.replaceExtension(tableTABfile, ".map"));
            if (tableMAPfile != null) {
                IFileChannel fileChannel = fcProvider.get(tableMAPfile);
                try {
                    MapFileHeader mapFileHeader = new MapFileHeader(fileChannel, fileTAB.getCharSet());
                    // A flag that is not yet TRUE is replaced by each header in turn until some
                    // header has a positive count. For children b and c with point counts 0 and 3,
                    // the flag goes to FALSE after b and to TRUE after c. It stays FALSE only if
                    // every header read had a count of zero.
                    if (this.m_hasPointGeometries != MVL.TRUE) {
                        long pointCount = mapFileHeader.getNumPointGeometries();
                        this.m_hasPointGeometries = pointCount > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (this.m_hasLineGeometries != MVL.TRUE) {
                        long lineCount = mapFileHeader.getNumLineGeometries();
                        this.m_hasLineGeometries = lineCount > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (this.m_hasAreaGeometries != MVL.TRUE) {
                        long areaCount = mapFileHeader.getNumAreaGeometries();
                        this.m_hasAreaGeometries = areaCount > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                    if (this.m_hasTextGeometries != MVL.TRUE) {
                        long textCount = mapFileHeader.getNumTextGeometries();
                        this.m_hasTextGeometries = textCount > 0 ? MVL.TRUE : MVL.FALSE;
                    }
                } catch (IOException e) {
                    // Flags already changed by earlier children are kept, and
                    // m_haveReadAllChildTables stays false, so a later query rescans from index 1.
                    throw new MAPFileReaderException(tableTABfile, e);
                } finally {
                    // Runs on success and on failure, so each channel taken from the pool provider
                    // is closed before the next child is read.
                    IOUtils.closeQuietly(fileChannel);
                }
            }
        }
        this.m_haveReadAllChildTables = true;
    }
}
