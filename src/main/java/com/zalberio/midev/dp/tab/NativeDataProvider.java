/*
 * A single shared provider that builds data sources and their definitions for .tab files. Its
 * openTable overloads wrap a file in a NativeTableDefinition and pass it to a data source the
 * provider creates lazily and replaces once it is closed. That data source caches tables per
 * definition, so repeated calls can return the same table. filterAttributes is a static helper
 * that maps a select list onto a table's columns and is used independently of that shared source.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads .tab tables.
 */
public final class NativeDataProvider implements IFileDataProvider
{
    /** Records are keyed by their record number. */
    public static final PrimaryKeyMetadata PRIMARY_KEY_METADATA = PrimaryKeyMetadata.create(KeyType.IMPLICIT);

    /**
     * Matched ignoring case in filterAttributes, and only when the table has no column of that
     * name.
     */
    private static final String MAPINFO_ID = "MapInfo_ID";

    private static final NativeDataProvider INSTANCE = new NativeDataProvider();

    /**
     * Created on first use and replaced after it closes. It is read and written only inside the
     * synchronized getDataSource.
     */
    private NativeDataSource m_dataSource;

    private NativeDataProvider()
    {
    }

    public static NativeDataProvider getInstance()
    {
        return INSTANCE;
    }

    public NativeDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // The definition must be a FileDataSourceDefinition; any other IDataSourceDefinition fails
        // this cast with a ClassCastException.
        return new NativeDataSource((FileDataSourceDefinition) dataSourceDefinition);
    }

    public NativeDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition)
    {
        return new NativeDataSourceDefinition(connectionDefinition);
    }

    /**
     * Opens a .tab table through the provider's own data source.
     */
    public IDataSourceTable openTable(File tab, boolean isVolatile)
    {
        final NativeTableDefinition definition = new NativeTableDefinition(tab);
        definition.setVolatile(isVolatile);
        return getDataSource().openTable(definition);
    }

    /**
     * Opens the table {@code name} (with or without ".tab") of a directory.
     */
    public IDataSourceTable openTable(File directory, String name, boolean isVolatile)
    {
        // The suffix test ignores case, so "Roads.TAB" is kept as given while "roads" becomes
        // "roads.tab".
        return openTable(new File(directory, name.toLowerCase().endsWith(".tab") ? name : name + ".tab"), isVolatile);
    }

    /**
     * The attributes a select list takes from a table, renamed to their aliases. With
     * {@code withMapInfoID}, "MapInfo_ID" may be selected too: the record number, as an integer.
     *
     * @throws DataAccessException for a name the table does not have
     */
    public static List<IAttributeDefinition> filterAttributes(SelectList selectList,
                                                              AttributeDefinitionCollection attributes,
                                                              boolean withMapInfoID)
    {
        // Selecting everything returns all columns and ignores withMapInfoID, so MapInfo_ID
        // appears only when it is named.
        if (AttributeDefinitionFilterUtilities.selectsAll(selectList))
        {
            return attributes.toList();
        }
        final List<IAttributeDefinition> selected = new ArrayList<IAttributeDefinition>(selectList.size());
        for (QueryAttribute attribute : selectList)
        {
            IAttributeDefinition definition = attributes.get(attribute.getAttributeName());
            // The table's own columns are looked up first, so a real column called MapInfo_ID wins
            // over the synthetic integer one.
            if (definition == null && withMapInfoID && MAPINFO_ID.equalsIgnoreCase(attribute.getAttributeName()))
            {
                definition = AttributeDefinitionFactory.createIntegerAttributeDefinition(MAPINFO_ID);
            }
            if (definition == null)
            {
                throw new DataAccessException("No such attribute: " + attribute.getAttributeName());
            }
            // Output follows the select list's order, one entry per element, duplicates included.
            // An alias yields a renamed definition built from the found one.
            selected.add(attribute.getAlias() == null ? definition
                    : AttributeDefinitionFactory.createAttributeDefinition(definition, attribute.getAlias()));
        }
        return selected;
    }

    private synchronized NativeDataSource getDataSource()
    {
        // A closed source is replaced, so tables opened afterwards belong to a new source and its
        // own cache.
        if (m_dataSource == null || m_dataSource.isClosed())
        {
            m_dataSource = openDataSource(new NativeDataSourceDefinition());
        }
        return m_dataSource;
    }
}
