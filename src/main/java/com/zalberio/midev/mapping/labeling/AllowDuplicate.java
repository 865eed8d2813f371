package com.zalberio.midev.mapping.labeling;

/**
 * Which labels of the same text may be drawn: all of them, or only one per layer (INTRALAYER) or
 * one over all layers (INTERLAYER).
 */
public enum AllowDuplicate
{
    /**
     * ALL puts no limit on labels of the same text.
     */
    ALL,
    INTERLAYER,
    INTRALAYER
}
