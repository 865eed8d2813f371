/*
 * Loads the transform factories found through Java's ServiceLoader into a read-only list when an
 * instance is created. getTransforms hands out that list, and dispose disposes each factory in it.
 */
package com.zalberio.midev.coordsys.transform.config;

import com.zalberio.midev.coordsys.transform.IGeographicTransformFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @exclude
 */
public class DefaultDatumTransformConfiguration implements IDatumTransformConfiguration 
{
    private static final Logger LOG = LoggerFactory.getLogger(DefaultDatumTransformConfiguration.class);
    /**
     * This is initialised per instance, so each configuration loads its own factory objects. The
     * unmodifiable wrapper stops callers from adding or removing entries.
     */
    private final List<IGeographicTransformFactory> m_transformList = Collections.unmodifiableList(buildList());

    public void dispose() 
    {
        for (IGeographicTransformFactory t : m_transformList) 
        {
            // Factories stay in the list after disposal, so getTransforms still returns them.
            t.dispose();
        }
    }

    public List<IGeographicTransformFactory> getTransforms() 
    {
        return m_transformList;
    }

    private static List<IGeographicTransformFactory> buildList()
    {
        List<IGeographicTransformFactory> result = new ArrayList<>();
        
        // Providers are instantiated lazily during iteration, in the order they are discovered. A
        // broken provider entry surfaces as ServiceConfigurationError from this loop.
        ServiceLoader<IGeographicTransformFactory> factories = ServiceLoader.load(IGeographicTransformFactory.class);
        for (IGeographicTransformFactory factory : factories)
        {
            LOG.debug("Loaded geographic transform: " + factory.getClass().getName());
            result.add(factory);
        }

        return result;
    }
}
