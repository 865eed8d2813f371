/*
 * Checks scale and zoom constraints when the view sits exactly on an exclusive maximum. In both
 * cases closestVisible must return a view that passes isVisible. Both tests start from the fixture
 * view, which shows 100 m.
 */
package com.zalberio.midev.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import org.junit.jupiter.api.Test;

class VisibilityConstraintTest
{
    @Test
    void viewAtAnExclusiveMaximumScaleIsZoomedJustInside()
    {
        MapView view = MapFixture.view();
        // only a maximum, exclusive by default, equal to the view's scale
        ScaleVisibilityConstraint constraint = new ScaleVisibilityConstraint(null, view.getScale());

        MapView closest = constraint.closestVisible(view);

        // The returned view must pass the constraint.
        assertTrue(constraint.isVisible(closest));
        // Its zoom still reads 100 m to within 1e-6, so it moves only a sliver below the limit.
        assertEquals(100, closest.getZoom().getValue(LinearUnit.METER), 1e-6);
    }

    @Test
    void viewAtAnExclusiveMaximumZoomIsSnappedBelowTheMaximumNotToTheMinimum()
    {
        MapView view = MapFixture.view();
        // the fixture view shows 100 m
        ZoomVisibilityConstraint constraint = new ZoomVisibilityConstraint(new Length(10, LinearUnit.METER), new Length(100, LinearUnit.METER));

        MapView closest = constraint.closestVisible(view);

        assertTrue(constraint.isVisible(closest));
        // The result stays at 100 m within tolerance instead of jumping to the 10 m minimum.
        assertEquals(100, closest.getZoom().getValue(LinearUnit.METER), 1e-6);
    }
}
