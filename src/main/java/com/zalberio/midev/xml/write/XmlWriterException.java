/*
 * Unchecked exception raised for every IXmlWriter failure, carrying a message and, where one
 * exists, the underlying cause.
 */
package com.zalberio.midev.xml.write;

/**
 * Thrown when XML cannot be written.
 */
public class XmlWriterException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public XmlWriterException(String message)
    {
        super(message);
    }

    public XmlWriterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
