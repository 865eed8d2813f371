/*
 * Describes a raster table as read-only metadata for a single feature: the count is fixed at 1, no
 * geometry kinds are reported, and adds, removes and default-view changes are refused.
 * Description, attributes, primary key, envelope and default view are answered by a
 * TableMetadataDelegate built once in the constructor, while the charset and the raster metadata
 * are held directly. The advertised filter capabilities, envelope and key filters, are the two
 * filter kinds RasterTable.search handles.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.TableMetadataDelegate;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The metadata for a Raster Table
 */
final class RasterTableMetadata<T> implements ITableMetadata, IRasterTableMetadata {

  /**
   * Raster size, grid flag and extra info, as built by RasterTableHandler.openTable.
   */
  private final IRasterMetadata<T> m_rasterMetadata;

  private static final Map<ILanguage, ILanguageCapabilities> DEFAULT_LANGUAGE_CAPABILITIES;

  static {
    // Built once per class and shared by every instance; the map is unmodifiable so callers cannot
    // alter the advertised capabilities.
    final FilterCapabilities filterCapabilities = new FilterCapabilities.Builder()
            .setEnvelopeFilterCapability(new EnvelopeFilterCapability())
            .setKeyFilterCapability(new KeyFilterCapability()).build();

    final Map<ILanguage, ILanguageCapabilities> caps = new HashMap<ILanguage, ILanguageCapabilities>(1);
    caps.put(FilterLanguage.getInstance(), filterCapabilities);
    DEFAULT_LANGUAGE_CAPABILITIES = Collections.unmodifiableMap(caps);
  }

  private final TableMetadataDelegate m_tableMetadataDelegate;
  /**
   * One charset for the whole table, returned for any valid attribute name.
   */
  private final CharSet m_charSet;

  /**
   * Constructor for this object.
   *
   * @param description A short name for the table
   * @param attributeDefinitions A collection of attribute definitions
   * @param bounds Minimum bounding rectangle for the table
   * @param defaultView The default map view for the table
   * @param metadata Metadata for the table
   */
  public RasterTableMetadata(final String description, final AttributeDefinitionCollection attributeDefinitions,
                             final Envelope bounds, final Envelope defaultView, final Metadata metadata,
                             final CharSet charSet, IRasterMetadata<T> rasterMetadata) {
    // The envelope and the default view are both stored under "MI_RASTER", so lookups by
    // other names go through the delegate with that key.
    m_tableMetadataDelegate = new TableMetadataDelegate(description, attributeDefinitions,
                                                        NativeDataProvider.PRIMARY_KEY_METADATA, metadata,
                                                        Collections.<String>emptyList(), Collections.emptyMap(),
                                                        Collections.<String, Envelope>singletonMap("MI_RASTER", bounds),
                                                        Collections.<String, Envelope>singletonMap("MI_RASTER", defaultView), 1L);
    m_charSet = charSet;
    m_rasterMetadata = rasterMetadata;
  }

  @Override
  public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
    return DEFAULT_LANGUAGE_CAPABILITIES;
  }

  @Override
  public Map<CursorProperties, Object> getSupportedCursorProperties() {
    return Collections.emptyMap();
  }

  @Override
  public boolean isIndexed(final String attributeName) {
    // Validates the name through the delegate before reporting that no attribute is indexed.
    m_tableMetadataDelegate.assertValidAttributeName(attributeName);
    return false;
  }

  @Override
  public CharSet getCharSet(final String attributeName) {
    // Every valid column shares m_charSet; RasterTable asks with MI_RASTER to pick the charset for
    // opening the raster.
    m_tableMetadataDelegate.assertValidAttributeName(attributeName);
    return m_charSet;
  }

  @Override
  public void setDefaultView(final String geometryAttributeName, final Envelope view) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isReadOnly() {
    return true;
  }

  @Override
  public Collection<String> getNames() {
    return Collections.emptyList();
  }

  @Override
  public String getDescription() {
    return m_tableMetadataDelegate.getDescription();
  }

  @Override
  public boolean isCountKnown() {
    return true;
  }

  @Override
  public long getCount() {
    // Fixed at 1 because the table exposes the whole raster as a single feature with key 1.
    return 1;
  }

  @Override
  public Envelope getEnvelope(final String geometryAttributeName) {
    // Only MI_RASTER has a stored envelope and default view in the delegate; how other names are
    // handled is up to the delegate, and RasterTable treats any exception here as no envelope.
    return m_tableMetadataDelegate.getEnvelope(geometryAttributeName);
  }

  @Override
  public Envelope getDefaultView(final String geometryAttributeName) {
    return m_tableMetadataDelegate.getDefaultView(geometryAttributeName);
  }

  @Override
  public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
    // Rejects columns whose type is not RASTER, then reports the geometry type as unknown.
    assertValidRasterColumnName(geometryAttributeName);
    return false;
  }

  @Override
  public GeometryType getPredominantGeometryType(String geometryAttributeName) {
    assertValidRasterColumnName(geometryAttributeName);
    // Null pairs with isPredominantGeometryTypeKnown returning false.
    return null;
  }

  /**
   * These four has-geometry methods skip name validation and answer FALSE for any name.
   */
  @Override
  public MVL hasPointGeometries(String geometryAttributeName) {
    return MVL.FALSE;
  }

  @Override
  public MVL hasLineGeometries(String geometryAttributeName) {
    return MVL.FALSE;
  }

  @Override
  public MVL hasAreaGeometries(String geometryAttributeName) {
    return MVL.FALSE;
  }

  @Override
  public MVL hasTextGeometries(String geometryAttributeName) {
    return MVL.FALSE;
  }

  @Override
  public boolean supportsAdd() {
    // Matches RasterTable, whose add and remove methods throw.
    return false;
  }

  @Override
  public boolean supportsRemove() {
    return false;
  }

  @Override
  public Metadata getMetadata() {
    return m_tableMetadataDelegate.getMetadata();
  }

  @Override
  public AttributeDefinitionCollection getAttributeDefinitions() {
    return m_tableMetadataDelegate.getAttributeDefinitions();
  }

  @Override
  public PrimaryKeyMetadata getPrimaryKeyMetadata() {
    return m_tableMetadataDelegate.getPrimaryKeyMetadata();
  }

  /**
   * Looks the attribute up through the delegate and compares its data type, so the style column or
   * any other non-raster column throws DataAccessException.
   */
  private void assertValidRasterColumnName(final String attributeName) {
    if (m_tableMetadataDelegate.getAttributeDefinition(attributeName).getDataType() != AttributeType.RASTER) {
      throw new DataAccessException("Specified attribute is not a raster.");
    }
  }

  @Override
  public IRasterMetadata<T> getRasterMetadata() {
    // Returns the instance given to the constructor, so later changes through RasterMetadata's
    // setters show through here.
    return m_rasterMetadata;
  }

}
