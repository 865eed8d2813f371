package com.zalberio.midev.geometry.oraso;

import oracle.spatial.geometry.JGeometry;

/** A runtime exception that carries the Oracle JGeometry
 * which did not meet the requirements of the operation that raised it.
 */
public class OraUnifiedMultiFeatureGeometryRuntimeException
    extends java.lang.RuntimeException {

    /**
     * Held by reference; a handler receives the same object the code that raised the exception
     * passed in.
     */
    private final JGeometry m_geometry;

    /** Constructs the  exception with  a message  string and  the value
     *  of  {@link #getJGeometry()}.
     *
     *  @param  messageKey  The message of this exception.
     *  @param  geometry    The Oracle JGeometry that caused this exception.
     */
    public OraUnifiedMultiFeatureGeometryRuntimeException(String messageKey,
            JGeometry geometry) {
        // The string is passed to RuntimeException as the message, so getMessage returns it.
        super(messageKey);
        this.m_geometry = geometry;
    }

    /** Returns the Oracle JGeometry supplied to the constructor.
     * Does <i>not</i> clone the JGeometry.
     *
     * @return  The Oracle JGeometry that caused this exception.
     */
    public JGeometry getJGeometry() {
        // May be null if the constructor was given null.
        return m_geometry;
    }
}
