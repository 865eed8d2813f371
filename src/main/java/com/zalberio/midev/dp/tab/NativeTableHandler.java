/*
 * Builds a NativeTable from a parsed .tab. A DATReaderFactory supplies the columns and the record
 * count. A NativeFileReaderFactory opens the .map, when there is one, just long enough to copy its
 * coordinate system, bounds and object counts. These values go into a NativeTableMetadata, which
 * the table keeps together with the reader factory it later reads records through.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.dat.DATTableInfo;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens a plain .tab table. Its attributes are [Obj, MI_Style, .dat columns...] when it has a
 * .map file (the order seamless tables rely on), else the .dat columns alone.
 */
public final class NativeTableHandler
{
    private NativeTableHandler()
    {
    }

    public static IDataSourceTable openSimpleTable(NativeDataSource dataSource, NativeTableDefinition tableDefinition,
                                                   TABFile fileTAB)
    {
        final DATReaderFactory datReaderFactory = new DATReaderFactory(tableDefinition, fileTAB);
        final DATTableInfo tableInfo = datReaderFactory.getTableInfo();
        // Without column information no table can be built, so this fails instead of returning a
        // table with no attributes.
        if (tableInfo == null)
        {
            throw new DataAccessException("No .dat file for " + fileTAB.getFile());
        }
        final NativeFileReaderFactory readerFactory = new NativeFileReaderFactory(fileTAB, tableDefinition.getFile(),
                datReaderFactory);
        // The volatile flag goes to the reader factory; a null result means no geometry, which
        // leaves the bounds and default view null and all four counts 0.
        final MapFile mapFile = readerFactory.createMAPReader(tableDefinition.isVolatile());
        final List<IAttributeDefinition> attributes = new ArrayList<IAttributeDefinition>();
        Envelope bounds = null;
        Envelope defaultView = null;
        long numPoints = 0;
        long numLines = 0;
        long numAreas = 0;
        long numTexts = 0;
        if (mapFile != null)
        {
            // One SpatialInfo serves the bounds, the default view and the Obj column, so all three
            // share the .map coordinate system.
            final SpatialInfo spatialInfo = SpatialInfo.create(mapFile.getCoordSys());
            bounds = new Envelope(mapFile.getBounds(), spatialInfo);
            defaultView = new Envelope(mapFile.getDefaultView(), spatialInfo);
            final MapFileHeader mapFileHeader = mapFile.getMapHeader();
            numPoints = mapFileHeader.getNumPointGeometries();
            numLines = mapFileHeader.getNumLineGeometries();
            numAreas = mapFileHeader.getNumAreaGeometries();
            numTexts = mapFileHeader.getNumTextGeometries();
            // Closed as soon as the header values are copied, since nothing below reads the .map.
            mapFile.close();
            // Obj comes first and names MI_Style, which comes second, as its style column; the
            // .dat columns then start at index 2, so with a .map the third .dat column is
            // attribute 4.
            attributes.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", spatialInfo, true,
                    true, null, "MI_Style"));
            attributes.add(AttributeDefinitionFactory.createStyleAttributeDefinition("MI_Style"));
        }
        for (int i = 0; i < tableInfo.getColumnCount(); i++)
        {
            attributes.add(tableInfo.getColumnInfo(i));
        }
        // The record count comes from the .dat, not the .map; the indexed-column list is empty, so
        // these tables report no indexed columns, and the constructor ignores the other empty
        // lists.
        final NativeTableMetadata metadata = new NativeTableMetadata(fileTAB.getDescription(),
                new AttributeDefinitionCollection(attributes), fileTAB.getMetadata(), Collections.emptyList(),
                fileTAB.getCharSet(), datReaderFactory.getRecordCount(), bounds, defaultView,
                numPoints, numLines, numAreas, numTexts,
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                fileTAB.getDataCharSet(), fileTAB.getDbType(), Collections.emptyList(), Collections.emptyList());
        return new NativeTable(dataSource, tableDefinition, metadata, readerFactory, tableInfo);
    }
}
