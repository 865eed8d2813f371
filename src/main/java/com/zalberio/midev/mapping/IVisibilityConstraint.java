package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;

import java.io.Serializable;

/**
 * A visibility constraint that is used control where data is rendered. A visibility constraint will veto the rendering if
 * the contraint is not met.
 */
public interface IVisibilityConstraint extends Serializable {
    /**
     * Returns if the VisibilityConstraint is enabled.
     * @return true if it is enable.
     */
    boolean isEnabled();

    /**
     * Returns true if the specified mapView meets this VisibilityContraint criteria for visibility.
     *
     * @param mapView - MapView
     * @return true if the specified mapView meets this VisibilityContraint criteria for visibility
     */
    boolean isVisible(MapView mapView);

    /**
     * Returns a copy of this IVisibiltyConstraint object.
     *
     * @return a copy of this IVisibiltyConstraint object
     */
    IVisibilityConstraint getCopy();

    /**
      * Returns a view which can be seen (or returns the view including the Bounds specified).
      * @param view The view to find the closest visible view for.
      * @return The closest view that is visible (view sent in if it is the only one).
      */
     MapView closestVisible(MapView view);
}
