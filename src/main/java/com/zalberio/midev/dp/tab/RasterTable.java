/*
 * Exposes one raster file as a read-only table whose searches return at most one feature, keyed 1.
 * search turns a filter search into either a cursor over that feature, with a raster dataset
 * opened for that search, or an empty cursor. The table envelope from RasterTableMetadata lets
 * envelope filters be rejected without opening the raster; when that envelope cannot be read, the
 * raster is opened first and its own bounds are tested. Table state, listeners and closing go
 * through a DataSourceTableSupport, and modification tracking watches the table's file.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.tab.tab.RasterInfo;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.UnsupportedSearchException;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.EmptyCursor;
import com.zalberio.midev.util.SingleFeatureCursor;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every write path either throws UnsupportedOperationException or forwards to an insert overload
 * that does.
 */
final class RasterTable implements IDataSourceTable, ICacheable {

  private static final Logger LOG = Logger.getInstance(RasterTable.class);

  /**
   * Holds the data source, definition and metadata; getDefinition and getMetadata read back
   * through it.
   */
  private final DataSourceTableSupport m_tableDelegate;
  /**
   * Raster file name, coordinate system, registration and style read from the TAB file; needed
   * each time a dataset is opened.
   */
  private final RasterInfo m_rasterInfo;
  private final IsModifiedFileHelper m_isModifiedFileHelper;

  public RasterTable(final NativeDataSource dataSource, final NativeTableDefinition tableDefinition, final RasterTableMetadata tableMetadata,
                     final RasterInfo rasterInfo) {
    m_tableDelegate = new DataSourceTableSupport(dataSource, tableDefinition, tableMetadata, LOG.getBaseLogger());
    m_rasterInfo = rasterInfo;
    // The table file is registered at construction so later isModified calls can report changes to
    // that file.
    m_isModifiedFileHelper = new IsModifiedFileHelper();
    m_isModifiedFileHelper.register(tableDefinition.getFile());
  }

  @Override
  public boolean isModified() {
    // Non-volatile tables never report modification, so the file check is skipped for them.
    if (!getDefinition().isVolatile()) {
      return false;
    }
    return m_isModifiedFileHelper.isModified();
  }

  @Override
  public NativeTableDefinition getDefinition() {
    return (NativeTableDefinition)m_tableDelegate.getTableDefinition();
  }

  public IDataSource getDataSource() {
    return m_tableDelegate.getDataSource();
  }

  @Override
  public ITableMetadata getMetadata() {
    return m_tableDelegate.getTableMetadata();
  }

  @Override
  public ICursor search(final ISearch search) {
    return search(search, null);
  }

  @Override
  public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties) {
    // Only FilterSearch is accepted; other search kinds fail with the search class name in the
    // exception message.
    if (!(search instanceof FilterSearch)) {
      throw new UnsupportedSearchException(search.getClass().toString());
    }
    final FilterSearch filterSearch = (FilterSearch)search;
    final IFilter filter = filterSearch.getFilter();
    // optimization
    Envelope rasterEnvelope = getRasterTableEnvelope();
    // Builds the result feature layout from the select list against the table attributes; an empty
    // cursor still carries these definitions.
    final IFeatureMetadata metadata = new FeatureMetadata(NativeDataProvider.filterAttributes(filterSearch.getSelectList(), getMetadata().getAttributeDefinitions(), true));
    // With no stored envelope the raster itself must be opened to test intersection, so it is
    // created here and has to be disposed on every path that does not hand it to a cursor.
    if (rasterEnvelope == null) {
      // The charset is the single table charset that RasterTableMetadata returns for the MI_RASTER
      // column.
      IRasterDataset raster = RasterTableHandler.createRasterDataset(m_rasterInfo, getDefinition(), Charset.forName(m_tableDelegate.getTableMetadata().getCharSet("MI_RASTER").getJavaNIOEncoding()));
      if (filter instanceof EnvelopeFilter) {
        final EnvelopeFilter envelopeFilter = (EnvelopeFilter)filter;
        if (!intersectsRaster(envelopeFilter, raster)) {
          raster.dispose();
          raster = null;
        }
      } else if (filter instanceof KeyFilter) {
        final KeyFilter keyFilter = (KeyFilter)filter;
        final Set<String> keysAsStrings = keyFilter.getKeyList();
        // The only feature has key 1, so a key list without "1" matches nothing; any other keys in
        // the list are ignored.
        if (!keysAsStrings.contains("1")) {
            raster.dispose();
            raster = null;
        }
      } else if (filter != null) {
        // Disposed before throwing, since no cursor will own the dataset.
        raster.dispose();
        throw new UnsupportedOperationException("Filter \"" + filter.getClass() + "\" is not supported");
      }
      // A null filter, or an envelope or key filter that matched, leaves the raster open for the
      // cursor.
      if (raster != null) {
        return new SingleFeatureCursor(createRasterFeature(metadata, raster, m_rasterInfo));
      } else {
        return new EmptyCursor(metadata.getAttributeDefinitions());
      }
    } else {
      // Here the cheaper stored-envelope test runs first, and the raster is opened at the end only
      // when the filter lets the feature through.
      if (filter instanceof EnvelopeFilter) {
        final EnvelopeFilter envelopeFilter = (EnvelopeFilter)filter;
        if (!intersectsRaster(envelopeFilter, rasterEnvelope)) {
          return new EmptyCursor(metadata.getAttributeDefinitions());
        }
      } else if (filter instanceof KeyFilter) {
        final KeyFilter keyFilter = (KeyFilter)filter;
        final Set<String> keysAsStrings = keyFilter.getKeyList();
        if (!keysAsStrings.contains("1")) {
          return new EmptyCursor(metadata.getAttributeDefinitions());
        }
      } else if (filter != null) {
        throw new UnsupportedOperationException("Filter \"" + filter.getClass() + "\" is not supported");
      }
    }
    // Reached only from the stored-envelope branch after its filter passed; each such search opens
    // its own dataset.
    IRasterDataset raster = RasterTableHandler.createRasterDataset(m_rasterInfo, getDefinition(), Charset.forName(m_tableDelegate.getTableMetadata().getCharSet("MI_RASTER").getJavaNIOEncoding()));
    return new SingleFeatureCursor(createRasterFeature(metadata, raster, m_rasterInfo));
  }

  @Override
  public void close() {
    m_tableDelegate.close(this);
  }

  @Override
  public boolean isClosed() {
    return m_tableDelegate.isClosed();
  }

  @Override
  public void add(final IDataSourceTableListener listener) {
    m_tableDelegate.add(listener);
  }

  @Override
  public void remove(final IDataSourceTableListener listener) {
    m_tableDelegate.remove(listener);
  }

  @Override
  public boolean isTransient() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public IFeatureIterator iterator() {
    // Iterates through an unfiltered search, so each iteration opens the raster dataset once.
    return search(FilterSearch.searchALL());
  }

  @Override
  public void add(final IFeature feature) {
    insert(feature);
  }

  @Override
  public void addAll(final IFeatureCollection features) {
    insert(features);
  }

  @Override
  public void remove(final IFeature feature) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeAll(final IFeatureCollection features) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clear() {
    throw new UnsupportedOperationException();
  }

  /**
   * Compares in the raster's coordinate system: the search envelope is transformed into it, and
   * the pixel rectangle (0,0)-(width,height) is mapped into map units through the inverse of the
   * map-to-raster transform before the intersection test.
   */
  private boolean intersectsRaster(final EnvelopeFilter envelopeFilter, final IRasterDataset raster) {
    final Envelope envelope = envelopeFilter.getSearchEnvelope();
    DoubleRect viewBounds = new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());
    CoordTransform ct = envelope.getSpatialInfo().getCoordSys().createCoordTransform(raster.getCoordSys());
    viewBounds = ct.transform(viewBounds);

    DoubleRect rasterBounds = new DoubleRect(0, 0, raster.getDimension().getWidth(), raster.getDimension().getHeight());
    rasterBounds = rasterBounds.getCopy(raster.getRasterRegistrationInfo().getMapToRasterTransform().createInverse());

    return rasterBounds.intersects(viewBounds);
  }

  /**
   * Compares the stored table envelope with the search envelope directly, without any coordinate
   * transform.
   */
  private boolean intersectsRaster(final EnvelopeFilter envelopeFilter, final Envelope rasterTableEnvelope) {
    final Envelope envelope = envelopeFilter.getSearchEnvelope();
    return rasterTableEnvelope.intersects(envelope);
  }

  /**
   * Any exception while reading the stored envelope yields null, which sends search down the path
   * that opens the raster.
   */
  private Envelope getRasterTableEnvelope() {
    try {
      return m_tableDelegate.getTableMetadata().getEnvelope("MI_RASTER");
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Fills only the columns present in the selected metadata, so a select list without MI_RASTER
   * yields a feature that does not carry the opened dataset.
   */
  private static IFeature createRasterFeature(final IFeatureMetadata metadata, IRasterDataset raster, final RasterInfo rasterInfo) {
    final AttributeDefinitionCollection attributeDefinitions = metadata.getAttributeDefinitions();
    // Key 1 is the same key that search looks for in KeyFilter lists.
    final IFeature f = new Feature(metadata, IntegerKey.valueOf(1));
    if (attributeDefinitions.contains("MI_RASTER")) {
      f.setRasterDataset("MI_RASTER", raster);
    }
    if (attributeDefinitions.contains("MI_Style")) {
      f.setStyle("MI_Style", rasterInfo.getRasterStyle());
    }
    if (attributeDefinitions.contains("MapInfo_ID")) {
      f.setInt("MapInfo_ID", 1);
    }
    return f;
  }

  @Override
  public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
    throw new UnsupportedOperationException();
  }

  @Override
  public IKey insert(IFeature feature) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<IKey> insert(IFeatureCollection featureCollection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
    throw new UnsupportedOperationException();
  }

}
