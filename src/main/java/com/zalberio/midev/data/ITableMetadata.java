package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;

import java.util.Map;

/**
 * Describes a table: its features, what its searches support and how its attributes are indexed.
 */
public interface ITableMetadata extends IFeatureCollectionMetadata
{
    Map<ILanguage, ILanguageCapabilities> getSupportedLanguages();

    /**
     * What a search may ask for in its cursor properties, such as PAGEABLE.
     */
    Map<CursorProperties, Object> getSupportedCursorProperties();

    /**
     * Whether searches on this attribute can use an index.
     */
    boolean isIndexed(String attributeName);

    CharSet getCharSet(String attributeName);

    boolean isReadOnly();

    /**
     * Sets the default view for one geometry attribute, named by geometryAttributeName.
     */
    void setDefaultView(String geometryAttributeName, Envelope view);
}
