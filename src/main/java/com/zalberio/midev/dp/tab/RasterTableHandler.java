/*
 * Opens raster and grid TAB tables: openTable reads the raster details from the TAB file, opens
 * the raster dataset once to learn its size, grid flag, grid info and map bounds, disposes it, and
 * builds RasterTableMetadata with a raster column and a style column around those facts.
 * createRasterDataset is shared with RasterTable, which calls it again for each search that
 * returns the feature.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.RasterInfo;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.raster.mrr.IMRRGridRasterDataset;
import com.zalberio.midev.raster.mrr.MRRRasterInfo;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class RasterTableHandler implements ITableHandler {

  @Override
  public IDataSourceTable openTable(final NativeDataSource dataSource, final NativeTableDefinition tableDefinition, final TABFile fileTAB) {
    // Any TAB type other than RASTER or GRID gives null instead of a table.
    if (fileTAB.getTabType() != NativeType.RASTER && fileTAB.getTabType() != NativeType.GRID) {
      return null;
    }
    final String tableName = tableDefinition.getTableName();
    final File tabFile = new File(tableDefinition.getDirectory(), tableName + ".tab");
    final DATReaderFactory datReaderFactory = new DATReaderFactory(tableDefinition, fileTAB);
    final NativeFileReaderFactory fileReaderFactory = new NativeFileReaderFactory(fileTAB,
                                                                                  tabFile, datReaderFactory);
    final RasterInfo rasterInfo = fileReaderFactory.getTABFile().getRasterInfo();

    // infer envelope from raster
    IRasterDataset rasterDataset = createRasterDataset(rasterInfo, tableDefinition, Charset.forName(fileTAB.getCharSet().getJavaNIOEncoding()));
    // The dataset is opened here only for its properties; the finally block disposes it even when
    // reading the transform or coordinate system throws.
    final Dimension dimension = rasterDataset.getDimension();
    RasterMetadata<MRRRasterInfo> rasterMetadata = new RasterMetadata<MRRRasterInfo>(dimension.width, dimension.height);
    Envelope bounds;
    // Non-grid datasets stay numeric; only a grid dataset reports its own value.
    boolean isNumeric = true;
    try {
      if (rasterDataset instanceof IGridFormatDataset) {
        isNumeric = ((IGridFormatDataset)rasterDataset).isNumeric();
        rasterMetadata.setGrid(true);
      }
      // MRR grid datasets also supply the extra info stored in RasterMetadata; other datasets
      // leave it null.
      if (rasterDataset instanceof IMRRGridRasterDataset) {
        rasterMetadata.setRasterInfo(((IMRRGridRasterDataset)rasterDataset).getMRRRasterInfo());
      }
      DoubleRect doubleRect = new DoubleRect(0, 0, rasterDataset.getDimension().getWidth(), rasterDataset.getDimension().getHeight());
      // Maps the pixel rectangle into map coordinates through the inverse of the map-to-raster
      // transform; for example, if the inverse scales by 2 and shifts by 10, corners (0,0) and
      // (200,100) become (10,10) and (410,210).
      doubleRect = doubleRect.getCopy(rasterDataset.getRasterRegistrationInfo().getMapToRasterTransform().createInverse());
      final CoordSys coordSys = rasterDataset.getCoordSys();
      // The bounds carry the dataset's coordinate system, and RasterTable later tests envelope
      // filters against them.
      bounds = new Envelope(doubleRect.getMinX(), doubleRect.getMinY(), doubleRect.getMaxX(), doubleRect.getMaxY(), new SpatialInfo(coordSys));
    } finally {
      rasterDataset.dispose();
    }
    final List<IAttributeDefinition> attributeDefinitionList = new ArrayList<IAttributeDefinition>(2);
    // The raster column's spatial info uses the coordinate system declared in the TAB file, not
    // the one read from the dataset.
    attributeDefinitionList.add(AttributeDefinitionFactory.createRasterDatasetAttributeDefinition("MI_RASTER", SpatialInfo.create(fileTAB.getRasterInfo().getRasterCoordSys()), isNumeric, false, true, null));
    attributeDefinitionList.add(AttributeDefinitionFactory.createStyleAttributeDefinition("MI_Style", false, false, true));
    final AttributeDefinitionCollection attributeDefinitions = new AttributeDefinitionCollection(attributeDefinitionList);
    // The same bounds serve as both the envelope and the default view.
    final RasterTableMetadata tableMetadata = new RasterTableMetadata<MRRRasterInfo>(tableDefinition.getName(), attributeDefinitions, bounds, bounds, fileTAB.getMetadata(), fileTAB.getCharSet(), rasterMetadata);
    return new RasterTable(dataSource, tableDefinition, tableMetadata, rasterInfo);
  }

  static IRasterDataset createRasterDataset(final RasterInfo rasterInfo, NativeTableDefinition tableDefinition, final Charset encoding) {
    try {
      // The raster file name is resolved against the table's directory.
      final File rasterFile = FileUtilities.getRequiredActualFile(new File(tableDefinition.getDirectory(), rasterInfo.getRasterFileName()));
      IRasterDataset raster = RasterDatasetFactory.getInstance(rasterInfo.getRasterCoordSys(),
              rasterInfo.getRasterRegistrationInfo(), rasterFile, encoding);
      return raster;
    } catch (IOException ex) {
      // I/O failures become a DataAccessException carrying only the original message.
      throw new DataAccessException(ex.getMessage());
    }
  }

}
