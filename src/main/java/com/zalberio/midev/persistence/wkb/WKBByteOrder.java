/*
 * Enumerates the two byte orders a WKB value can use.
 */
package com.zalberio.midev.persistence.wkb;

enum WKBByteOrder {

    BIG_ENDIAN,

    LITTLE_ENDIAN,
}
