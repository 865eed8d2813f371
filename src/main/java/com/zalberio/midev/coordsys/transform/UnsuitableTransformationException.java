/*
 * An unchecked exception that records the source and destination datum operations rejected for a
 * transformation and exposes both to the handler.
 */
package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;

import java.util.Locale;

public final class UnsuitableTransformationException extends RuntimeException 
{
    private final GeodeticDatumOperation m_source;

    private final GeodeticDatumOperation m_destination;

    public UnsuitableTransformationException(final GeodeticDatumOperation source, final GeodeticDatumOperation destination) 
    {
        // Names come from getDisplayName with Locale.US, so the message does not vary with the
        // default locale. A null source or destination throws NullPointerException here.
        super("Specified source (" + source.getDisplayName(Locale.US) + ") and destination (" + 
              destination.getDisplayName(Locale.US) + ") coordinate systems are not suited for this transformation.");
        m_source = source;
        m_destination = destination;
    }

    public GeodeticDatumOperation getSource() 
    {
        return m_source;
    }

    public GeodeticDatumOperation getDestination() 
    {
        return m_destination;
    }
}
