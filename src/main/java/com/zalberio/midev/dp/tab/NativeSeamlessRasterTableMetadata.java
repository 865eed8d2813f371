/*
 * Pairs a table metadata with a raster metadata. getRasterMetadata returns the raster metadata,
 * and every ITableMetadata method forwards unchanged to the wrapped table metadata. Beyond the two
 * references it holds no state of its own. As a result, a change made through setDefaultView lands
 * in the wrapped object and is seen by anyone else holding it.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.IRasterTableMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.IRasterMetadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.Map;

/**
 * The metadata of a seamless table whose children are rasters: that of the seamless table, with
 * the raster metadata of its first child.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
final class NativeSeamlessRasterTableMetadata implements ITableMetadata, IRasterTableMetadata
{
    // The target of every ITableMetadata call, fixed at construction.
    private final ITableMetadata m_metadata;
    // Returned as given and consulted by no other method here. Envelopes, counts and geometry
    // types all come from the table metadata, not from the raster.
    private final IRasterMetadata m_rasterMetadata;

    // Neither argument is checked. A null table metadata only surfaces as a NullPointerException
    // on the first forwarded call.
    NativeSeamlessRasterTableMetadata(ITableMetadata metadata, IRasterMetadata rasterMetadata)
    {
        m_metadata = metadata;
        m_rasterMetadata = rasterMetadata;
    }

    public IRasterMetadata getRasterMetadata()
    {
        return m_rasterMetadata;
    }

    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return m_metadata.getSupportedLanguages();
    }

    public Map<CursorProperties, Object> getSupportedCursorProperties()
    {
        return m_metadata.getSupportedCursorProperties();
    }

    public boolean isIndexed(String attributeName)
    {
        return m_metadata.isIndexed(attributeName);
    }

    public CharSet getCharSet(String attributeName)
    {
        return m_metadata.getCharSet(attributeName);
    }

    // The wrapped table metadata decides this, and the answer is not fixed here.
    public boolean isReadOnly()
    {
        return m_metadata.isReadOnly();
    }

    // Writes through to the wrapped metadata, so getDefaultView for the same attribute reads the
    // new view back from there.
    public void setDefaultView(String geometryAttributeName, Envelope view)
    {
        m_metadata.setDefaultView(geometryAttributeName, view);
    }

    public String getDescription()
    {
        return m_metadata.getDescription();
    }

    public Collection<String> getNames()
    {
        return m_metadata.getNames();
    }

    public Metadata getMetadata()
    {
        return m_metadata.getMetadata();
    }

    public boolean isCountKnown()
    {
        return m_metadata.isCountKnown();
    }

    // Forwarded alongside isCountKnown, so both answers describe the same wrapped table.
    public long getCount()
    {
        return m_metadata.getCount();
    }

    // The envelope is that of the wrapped table metadata; the raster metadata's extent is not
    // merged in.
    public Envelope getEnvelope(String geometryAttributeName)
    {
        return m_metadata.getEnvelope(geometryAttributeName);
    }

    public Envelope getDefaultView(String geometryAttributeName)
    {
        return m_metadata.getDefaultView(geometryAttributeName);
    }

    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        return m_metadata.isPredominantGeometryTypeKnown(geometryAttributeName);
    }

    public GeometryType getPredominantGeometryType(String geometryAttributeName)
    {
        return m_metadata.getPredominantGeometryType(geometryAttributeName);
    }

    public MVL hasPointGeometries(String geometryAttributeName)
    {
        return m_metadata.hasPointGeometries(geometryAttributeName);
    }

    public MVL hasLineGeometries(String geometryAttributeName)
    {
        return m_metadata.hasLineGeometries(geometryAttributeName);
    }

    public MVL hasAreaGeometries(String geometryAttributeName)
    {
        return m_metadata.hasAreaGeometries(geometryAttributeName);
    }

    public MVL hasTextGeometries(String geometryAttributeName)
    {
        return m_metadata.hasTextGeometries(geometryAttributeName);
    }

    // Add and remove support are those of the wrapped metadata, unchanged by the raster pairing.
    public boolean supportsAdd()
    {
        return m_metadata.supportsAdd();
    }

    public boolean supportsRemove()
    {
        return m_metadata.supportsRemove();
    }

    // The columns are those of the wrapped table metadata; the raster metadata adds none.
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_metadata.getAttributeDefinitions();
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_metadata.getPrimaryKeyMetadata();
    }
}
