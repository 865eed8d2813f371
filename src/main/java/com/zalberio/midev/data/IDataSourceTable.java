package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.ISearch;

import java.util.List;
import java.util.Map;

/**
 * A table of a data source: features that can be searched and added.
 */
public interface IDataSourceTable extends IFeatureCollection, AutoCloseable
{
    ITableDefinition getDefinition();

    IDataSource getDataSource();

    /**
     * Narrows the collection metadata to table metadata, through a covariant return.
     */
    @Override
    ITableMetadata getMetadata();

    /**
     * The cursor must be disposed when no longer needed, as ICursor requires.
     */
    ICursor search(ISearch search);

    ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties);

    /**
     * Summarises the styles and geometry types of the features in {@code view}, described by {@code descriptionColumn}.
     */
    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view);

    IKey insert(IFeature feature);

    List<IKey> insert(IFeatureCollection featureCollection);

    List<IKey> insert(IFeatureCollection featureCollection, int commitInterval);

    /**
     * Listeners are told through tableClosed when this table is closed.
     */
    void add(IDataSourceTableListener listener);

    void remove(IDataSourceTableListener listener);

    /**
     * Redeclared without AutoCloseable's checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();

    boolean isClosed();
}
