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

        assertTrue(constraint.isVisible(closest));
        assertEquals(100, closest.getZoom().getValue(LinearUnit.METER), 1e-6);
    }
}
