package com.zalberio.midev.mapping.labeling;

/**
 * How a label of a line lies against it: parallel to it, or following its path.
 */
public enum LabelRelativeOrientationType
{
    PARALLEL,
    FOLLOW_PATH
}
