package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.Angle;

/**
 * Text placed in a rectangle on the map.
 */
public interface ILegacyText extends IFeatureGeometry
{
    String getText();

    IRectangle getRectangle();

    Angle getAngle();

    double getHeight();

    double getLineSpacing();

    Justification getJustification();

    /**
     * How the lines of the text are aligned.
     */
    enum Justification
    {
        /**
         * Constant order fixes ordinal(); reordering changes any value stored by ordinal.
         */
        LEFT,
        CENTER,
        RIGHT
    }
}
