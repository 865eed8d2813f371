package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.util.ICopiable;

/**
 * This is a container that holds an {@link IMap} and a {@link MapView}.
 */
public interface IMapAndView extends ICopiable<IMapAndView> {
    /**
     * Returns the {@link IMap} associated with this container.
     *
     * @return the {@link IMap}, not {@code null}
     */
    IMap getMap();


    /**
     * Returns the {@link MapView} associated with this container.
     *
     * @return the {@link MapView}, not {@code null}
     */
    MapView getView();

    /**
     * Returns a deep copy of this {@link IMapAndView}.
     *
     * @return the copy, never {@code null}
     */
    IMapAndView getCopy();
}
