package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.mapping.VisibilityConstraintList;

/**
 * A Label Source
 */

public interface ILabelSource {

    /**
     * @return the name of this label source
     */
    String getName();

    /**
     * @param name the name to assign to this label source
     */
    void setName(String name);

    /**
     * @param isRenderable true if this label source is renderable at all times
     */
    void setRenderable(boolean isRenderable);

    /**
     * @return whether or not this label source is renderable at any time
     */
    boolean isRenderable();

    /**
     * @return a VisibilityConstraintList specifying if this label source is currently visible
     */
    VisibilityConstraintList getVisibilityConstraints();

    /**
     * The returned ILabelInfoIterator is generally required to return the same result in future
     * calls if no external state changes.
     *
     * @param view the current state of the view
     *
     * @return an iterator over labels which match the specified view
     */
    ILabelInfoIterator getLabels(final MapView view);

    /**
     * @return a copy of this label source
     */
    ILabelSource getCopy();
}
