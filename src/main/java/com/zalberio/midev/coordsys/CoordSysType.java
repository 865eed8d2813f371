package com.zalberio.midev.coordsys;

import com.zalberio.midev.util.PublicAPI;

/**
 * Indicates the type of a {@link CoordSys}.
 */
@PublicAPI
public enum CoordSysType
{
    /**
     * A geographic coordinate system.  In this case the coordinates are theta (longitude) and phi (latitude) in
     * degrees or some other angular measurement.
     */
    GEOGRAPHIC,

    /**
     * An engineering coordinate system.  In this case, the coordinates are usually measured in some unit of linear
     * measure such as metres or feet.  The coordinates are used as-is with no offset, rotation or scale factor applied.
     */
    ENGINEERING
}
