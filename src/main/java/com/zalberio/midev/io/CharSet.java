package com.zalberio.midev.io;

/**
 * The character sets text may be stored in.
 */
public enum CharSet
{
    UTF_8
}
