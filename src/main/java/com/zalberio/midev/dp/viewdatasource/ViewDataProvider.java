package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.misql.MISqlLanguage;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the view data source, whose tables are MISQL queries over the tables of a table depot.
 * All opens share one data source until it is closed.
 */
public final class ViewDataProvider implements IDataProvider
{
    private static final ViewDataProvider INSTANCE = new ViewDataProvider();

    /** MISQL searches; filter searches with a select list only. */
    private static final Map<ILanguage, ILanguageCapabilities> LANGUAGES;

    static
    {
        final Map<ILanguage, ILanguageCapabilities> languages = new HashMap<ILanguage, ILanguageCapabilities>();
        // MISQL is registered with null capabilities.
        languages.put(MISqlLanguage.getInstance(), null);
        languages.put(FilterLanguage.getInstance(), new FilterCapabilities.Builder().build());
        LANGUAGES = Collections.unmodifiableMap(languages);
    }

    private ViewDataSource m_dataSource;

    private ViewDataProvider()
    {
    }

    public static ViewDataProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * Only the first definition after a close is used; later calls get the same source whatever
     * they pass. A definition of another class throws ClassCastException.
     */
    public synchronized ViewDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        if (m_dataSource == null)
        {
            m_dataSource = new ViewDataSource((ViewDataSourceDefinition) dataSourceDefinition);
        }
        return m_dataSource;
    }

    /**
     * Called by the data source when it closes; the next open makes a new one.
     */
    synchronized void closeDataSource()
    {
        m_dataSource = null;
    }

    public Map<ILanguage, ILanguageCapabilities> getLanguages()
    {
        return LANGUAGES;
    }
}
