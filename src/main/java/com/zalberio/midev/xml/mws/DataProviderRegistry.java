/*
 * Maps short provider type names to data-provider singletons in both directions. A name read from
 * XML gives back a provider, and a provider gives back its name for writing. The map is filled
 * once in the constructor and not changed afterwards.
 */
package com.zalberio.midev.xml.mws;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.geopackage.GeoPackageDataProvider;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.generic.GenericJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.hana.SAPHanaDataProvider;
import com.zalberio.midev.dp.jdbc.oracle.OracleDataProvider;
import com.zalberio.midev.dp.jdbc.postgis.PostGISDataProvider;
import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataProvider;

public class DataProviderRegistry
{
    private final BiMap<String, IDataProvider> m_providers;

    public DataProviderRegistry(final Class<? extends IDataProvider> superType)
    {
        m_providers = HashBiMap.create();
        
        // True when superType is IJDBCDataProvider itself or one of its supertypes. A narrower
        // type leaves the map empty, so every lookup returns null.
        if (superType.isAssignableFrom(IJDBCDataProvider.class))
        {
            // HashBiMap throws IllegalArgumentException if two keys map to equal values, so each
            // provider instance may appear only once.
            m_providers.put("jdbc", GenericJDBCDataProvider.getInstance());
            m_providers.put("oracle", OracleDataProvider.getInstance());
            m_providers.put("sqlserver", SQLServerDataProvider.getInstance());
            m_providers.put("saphana", SAPHanaDataProvider.getInstance());
            m_providers.put("postgis", PostGISDataProvider.getInstance());
            m_providers.put("geopackage", GeoPackageDataProvider.getInstance());
        }
    }
    
    public IDataProvider getDataProvider(final String type)
    {
        return m_providers.get(type);
    }

    public String getType(final IDataProvider dataProvider)
    {
        // Reverse lookup that returns null for a provider not registered here.
        return m_providers.inverse().get(dataProvider);
    }
}
