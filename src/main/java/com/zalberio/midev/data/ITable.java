/*
 * Declares how the application works with a table: searches that return cursors, legend summaries,
 * inserts of features, collections or insert statements, updates and deletes, and access through
 * getBaseTable to the data source table beneath it.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.IInsert;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.misql.IResolver;

import java.util.List;
import java.util.Map;

/**
 * A table as the application sees it, over a data source table.
 */
public interface ITable extends IFeatureCollection, IResolver
{
    ITableDefinition getDefinition();

    @Override
    ITableMetadata getMetadata();

    IDataSourceTable getBaseTable();

    ICursor search(ISearch search);

    ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties);

    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view);

    Map<String, Object> getSessionProperties();

    IKey insert(IFeature feature);

    List<IKey> insert(IFeatureCollection featureCollection);

    List<IKey> insert(IFeatureCollection featureCollection, int commitInterval);

    /**
     * Unlike the other inserts, this one takes an insert statement and returns both the keys and
     * the count of the inserted features.
     */
    InsertResponse insert(IInsert insert);

    int update(IUpdate update);

    int delete(IDelete delete);

    boolean isModified();

    void close();

    boolean isClosed();
}
