/*
 * Opens a seamless TAB as a SeamlessTable and returns null for any TAB that is not of the SEAMED
 * type. The index's own DAT schema and MAP bounds are first packed into a NativeTableMetadata, and
 * the index is opened as a NativeTable to read child file names from its first column. Schema,
 * indexed columns, geometry flags, raster metadata and distance-to-edge support come from the
 * first child table that opens. Files named in the remaining rows are only resolved and collected.
 * All of this feeds NativeSeamlessTableMetadata, wrapped for rasters when needed, and the
 * SeamlessTable constructor.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.type.MVL;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Seamless TableHandler
 */
public final class SeamlessTableHandler implements ITableHandler {
	private static final Logger LOG = LoggerFactory.getLogger(SeamlessTableHandler.class);

    @Override
    public IDataSourceTable openTable(final NativeDataSource dataSource, final NativeTableDefinition tableDefinition, final TABFile fileTAB) {
        // Non-seamed tables get null rather than an exception.
        if (fileTAB.getTabType() != NativeType.SEAMED) {
            return null;
        }

        return openSeamlessTable(dataSource, tableDefinition, fileTAB);
    }

    private static IDataSourceTable openSeamlessTable(final NativeDataSource dataSource, final NativeTableDefinition tableDefinition, final TABFile fileTAB) {
        final String tableName = tableDefinition.getTableName();
        final File tabFile = new File(tableDefinition.getDirectory(), tableName + ".tab");

        final DATReaderFactory datReaderFactory = new DATReaderFactory(tableDefinition, fileTAB);
        final DATTableInfo tableInfo = datReaderFactory.getTableInfo();
        // Record count of the index itself, used only in the index's own metadata.
        long numFeatures = datReaderFactory.getRecordCount();
        final NativeFileReaderFactory fileReaderFactory = new NativeFileReaderFactory(fileTAB, tabFile, datReaderFactory);

        Envelope bounds = null;
        Envelope defaultView = null;
        long numAreas = 0;

        // The MAP reader may be null; then bounds and default view stay null and the area count
        // stays 0. When it exists, it is closed quietly once its values are read.
        final MapFile mapFile = fileReaderFactory.createMAPReader(tableDefinition.isVolatile());
        if (mapFile != null) {
            try {
                bounds = getBounds(mapFile);
                defaultView = getDefaultView(mapFile);
                final MapFileHeader mapFileHeader = mapFile.getMapHeader();
                numAreas = mapFileHeader.getNumAreaGeometries();
            } finally {
                IOUtils.closeQuietly(mapFile);
            }
        }

        final List<IAttributeDefinition> attributeDefinitionList = new ArrayList<>();
        // Any index column named Obj, MI_Style or MI_RASTER, in any case, aborts opening with
        // DataAccessException.
        if (tableInfo != null) {
            for (int n = 0; n < tableInfo.getColumnCount(); ++n) {
                final IAttributeDefinition attrDef = tableInfo.getColumnInfo(n);
                if (isReservedColumnName(attrDef.getName())) {
                    throw new DataAccessException("Field name " + attrDef.getName() + " is a reserved name.");
                } else {
                    attributeDefinitionList.add(attrDef);
                }
            }
        }

        final AttributeDefinitionCollection attributeDefinitions = new AttributeDefinitionCollection(attributeDefinitionList);
        // Index-only metadata, with zero counts and empty lists for everything else; it exists so
        // the index can be opened and searched as a NativeTable below.
        final NativeTableMetadata nativeTableMetadata = new NativeTableMetadata(
                fileTAB.getDescription(),
                attributeDefinitions,
                fileTAB.getMetadata(),
                Collections.emptyList(),
                fileTAB.getCharSet(),
                numFeatures,
                bounds,
                defaultView,
                0,
                0,
                numAreas,
                0,
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                fileTAB.getDataCharSet(),
                fileTAB.getDbType(),
                Collections.emptyList(),
                Collections.emptyList());

        // Determine the seamed metadata (schema)
        IRasterMetadata rasterMetadata = null;
        // Set from whichever child supplies the schema; other children are not checked.
        boolean supportsDTE = false;
        List<File> childTableList = new ArrayList<>();
        ITableMetadata seamlessMetadata;
        int numRecords;
        MVL hasPoints;
        MVL hasLines;
        MVL hasAreas;
        MVL hasTexts;
        AttributeDefinitionCollection publicAttributeDefinitions;
        Collection<String> indexedColumns;

        // try-with-resources closes the index table once all child names are read.
        try (NativeTable nativeTable = new NativeTable(dataSource, tableDefinition, nativeTableMetadata, fileReaderFactory, tableInfo)) {
            // Child file basenames are read from the index's first attribute column.
            final FilterSearch filterSearch = new FilterSearch(new String[] { attributeDefinitions.get(0).getName() });
            numRecords = 0;

            hasPoints = MVL.UNKNOWN;
            hasLines = MVL.UNKNOWN;
            hasAreas = MVL.UNKNOWN;
            hasTexts = MVL.UNKNOWN;

            publicAttributeDefinitions = null;
            indexedColumns = new ArrayList<>();

            final ICursor cursor = nativeTable.search(filterSearch);
            try {
                boolean schemaFound = false;
                // Rows are tried until one child opens. A child that throws is logged at info
                // level and the next row is tried, but its file is still in childTableList,
                // because add runs before the open.
                while (cursor.hasNext() && (schemaFound == false)) {
                    final IFeature feature = cursor.next();
                    final String basename = feature.getString(0);

                    try {
                        // SeamlessUtil.getFile resolves the basename against the index's
                        // directory.
                        final File file = SeamlessUtil.getFile(tableDefinition.getDirectory(), basename);
                        childTableList.add(file);
                        // Each child is opened through NativeDataProvider with the same volatile
                        // flag as the seamless table.
                        final IDataSourceTable childTable = NativeDataProvider.getInstance().openTable(file, tableDefinition.isVolatile());
                        final ITableMetadata tableMetadata = childTable.getMetadata();

                        supportsDTE = FilterCapabilities.getCapabilities(tableMetadata.getSupportedLanguages())
                                .supportsFilterCapability(DistanceToEdgeFilterCapability.class);

                        if (publicAttributeDefinitions == null) {
                            // The schema of the first child that opens becomes the seamless
                            // table's public schema.
                            publicAttributeDefinitions = tableMetadata.getAttributeDefinitions();

                            for (final IAttributeDefinition fakeAttributeDefinition : publicAttributeDefinitions) {
                                final String attributeName = fakeAttributeDefinition.getName();
                                // Only columns indexed in that child are reported as indexed.
                                if (tableMetadata.isIndexed(attributeName)) {
                                    // Only columns indexed in the child table are reported as indexed.
                                    indexedColumns.add(attributeName);
                                }
                            }
                        }

                        if (hasPoints != MVL.TRUE) {
                            // Geometry flags are read from the child's Obj column and start as
                            // MVL.UNKNOWN.
                            hasPoints = tableMetadata.hasPointGeometries("Obj");
                        }

                        if (hasLines != MVL.TRUE) {
                            hasLines = tableMetadata.hasLineGeometries("Obj");
                        }

                        if (hasAreas != MVL.TRUE) {
                            hasAreas = tableMetadata.hasAreaGeometries("Obj");
                        }

                        if (hasTexts != MVL.TRUE) {
                            hasTexts = tableMetadata.hasTextGeometries("Obj");
                        }

                        if (tableMetadata instanceof IRasterTableMetadata) {
                            // A raster child's metadata is kept so the seamless metadata can be
                            // wrapped as raster metadata later.
                            rasterMetadata = ((IRasterTableMetadata) tableMetadata).getRasterMetadata();
                        }

                        schemaFound = true;
                    } catch (Exception e) {
                        LOG.info("Exception while loading " + basename + " which is a child table of seamless table " + tableDefinition.getName());
                    }
                }

                // The remaining rows are not opened, only resolved with
                // FileUtilities.getActualFile; a null result drops that row from childTableList.
                while (cursor.hasNext()) {
                    File file = new File(tableDefinition.getDirectory(), cursor.next().getString(0));
                    file = FileUtilities.getActualFile(file);
                    if (file != null) {
                        childTableList.add(file);
                    }
                }
            } finally {
                cursor.dispose();
            }
        }

        // If no child could be opened, there is no schema and opening fails with a
        // RuntimeException naming the table.
        if (publicAttributeDefinitions == null) {
            throw new RuntimeException("Unable to get schema for seamless table: " + tableDefinition.getName());
        }

        Map<ILanguage, ILanguageCapabilities> languageCapabilities = NativeTableMetadata.DEFAULT_LANGUAGE_CAPABILITIES;
        // Distance-to-edge support is added to a copy of the default capability map, which is then
        // made unmodifiable, so the shared default map is never changed.
        if (supportsDTE) {
            FilterCapabilities filterCapabilities = new FilterCapabilities.Builder(FilterCapabilities.getCapabilities(languageCapabilities))
                    .setDistanceToEdgeFilterCapability(new DistanceToEdgeFilterCapability()).build();

            languageCapabilities = new HashMap<>(languageCapabilities);
            languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilities);
            languageCapabilities = Collections.unmodifiableMap(languageCapabilities);
        }

        // Combines the child's schema and geometry flags with the index's bounds and default view
        // from the MAP file.
        seamlessMetadata = new NativeSeamlessTableMetadata(
                fileTAB.getDescription(),
                publicAttributeDefinitions,
                fileTAB.getMetadata(),
                indexedColumns,
                numRecords - 1,
                bounds,
                defaultView,
                hasPoints,
                hasLines,
                hasAreas,
                hasTexts,
                fileTAB.getDataCharSet(),
                tableDefinition.isVolatile(),
                childTableList,
                languageCapabilities);

        if (rasterMetadata != null) {
            // Wraps the metadata with the child's raster metadata so callers can treat the
            // seamless table as raster.
            seamlessMetadata = new NativeSeamlessRasterTableMetadata(seamlessMetadata, rasterMetadata);
        }

        return new SeamlessTable(tableDefinition, seamlessMetadata, dataSource, childTableList);
    }

    /**
     * Returns the MAP file's default view as an Envelope in the MAP header's coordinate system.
     */
    private static Envelope getDefaultView(final MapFile mapFile) {
        final MapFileHeader mapFileHeader = mapFile.getMapHeader();
        final CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getDefaultView(), SpatialInfo.create(csys));
    }

    /**
     * Returns the MAP file's bounds as an Envelope in the same coordinate system as the default
     * view.
     */
    private static Envelope getBounds(final MapFile mapFile) {
        final MapFileHeader mapFileHeader = mapFile.getMapHeader();
        final CoordSys csys = mapFileHeader.getCoordSys();
        return new Envelope(mapFile.getBounds(), SpatialInfo.create(csys));
    }

    /**
     * Compared without case, so "obj" or "MI_STYLE" are rejected as well.
     */
    private static boolean isReservedColumnName(final String colName) {
        return colName.equalsIgnoreCase("Obj") || colName.equalsIgnoreCase("MI_Style") || colName.equalsIgnoreCase("MI_RASTER");
    }
}
