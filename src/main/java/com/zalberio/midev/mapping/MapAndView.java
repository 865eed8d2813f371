package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * This class holds an IMap and a MapView.
 * Constructed with a IMap and a MapView.
 */
public final class MapAndView implements IMapAndView
{
    private final IMap m_map;
    private final MapView m_view;

    /**
     * Constructs an M&V with IMap and MapView
     * @param map the IMap
     * @param view a map view
     */
    public MapAndView(IMap map, MapView view)
    {
        m_map = map;
        m_view = view;
    }

    /**
     * Constructs a copy of the map and view supplied.
     *
     * @param toCopy A M&V to be copied
     * @throws IllegalArgumentException if toCopy is null.
     */
    private MapAndView(MapAndView toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        // The map is deep-copied, but the view is shared with the source object.
        m_map = toCopy.m_map.getCopy();
        m_view = toCopy.m_view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MapAndView getCopy()
    {
        return new MapAndView(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IMap getMap()
    {
        return m_map;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public MapView getView()
    {
        return m_view;
    }
}
