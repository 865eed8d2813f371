package com.zalberio.midev.xml.read;

/**
 * Thrown when an XML document cannot be read, or is not in the form the caller expects.
 */
public class XmlReaderException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public XmlReaderException(String message)
    {
        super(message);
    }

    /**
     * The cause keeps the parser's or stream's exception. Being unchecked, it need not be
     * declared.
     */
    public XmlReaderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
