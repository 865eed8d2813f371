/*
 * Control bytes that end fields, units and subfield names in ISO records.
 */
package com.zalberio.midev.raster.adrg;

public interface Constants
{
    byte ISO_FIELD_TERMINATOR = 0x1e;
    byte ISO_UNIT_TERMINATOR = 0x1f;
    byte ISO_SUBFIELDNAME_TERMINATOR = 0x21;
}
