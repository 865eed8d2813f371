package com.zalberio.midev.geometry;

import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.util.MapInfoRuntimeException;

/**
 * Thrown when a measurement is asked for with a computation type it does not support.
 */
public class InvalidComputationTypeException extends MapInfoRuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidComputationTypeException(ComputationType computationType)
    {
        // The message names the rejected type, which is "null" when none was given.
        // MeasurementUtilities throws this for anything but CARTESIAN and SPHERICAL.
        super("Invalid computation type: " + computationType);
    }
}
