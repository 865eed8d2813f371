package com.zalberio.midev.mapping.labeling;

/**
 * When the reference position of a label is calculated again: always, only when it is out of the
 * view, or never.
 */
public enum RecalculationType
{
    ALWAYS,
    OUT_OF_VIEW,
    NEVER
}
