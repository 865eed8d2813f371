package com.zalberio.midev.coordsys;

/**
 * Thrown when an invalid coordsys xml file is loaded.
 */
public final class InvalidCoordSysXMLFileException extends RuntimeException
{

    private final String m_filename;


    /**
     * Creates a {@link InvalidCoordSysXMLFileException}.
     *
     * @param filename name of coordsys xml file which is invalid.
     * @param e        the exception thrown.
     */
    public InvalidCoordSysXMLFileException(String filename, Exception e)
    {
        // The cause is chained, so the underlying parse or IO error stays available through
        // getCause.
        super("Invalid coordsys file: " + filename, e);
        this.m_filename = filename;
    }

    /**
     * Gets the filename of a coordsys xml file which is invalid.
     *
     * @return name of coordsys xml file.
     */
    public String getFilename()
    {
        return m_filename;
    }

}
