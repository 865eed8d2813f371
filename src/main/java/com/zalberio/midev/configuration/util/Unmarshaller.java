package com.zalberio.midev.configuration.util;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * A wrapper around the unmarshalling functionality of JAXB.
 *
 * @param <T> The type of the object to unmarshal.
 */
public final class Unmarshaller<T>
{
    public Unmarshaller(final Class<T> clazz)
    {
        try
        {
            // Building a JAXBContext is costly, so it is built once here and reused by each
            // unmarshal call.
            m_context = JAXBContext.newInstance(clazz);
        }
        catch(JAXBException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unmarshal the JAXB object.
     */
    public Object unmarshal(final InputStream inputStream)
    {
        try
        {
            // A new Unmarshaller is created per call because JAXB unmarshallers are not
            // thread-safe, while the shared context is.
            return m_context.createUnmarshaller().unmarshal(inputStream);
        }
        catch(JAXBException e)
        {
            // The checked exception is wrapped so callers need no JAXB handling; the result must
            // be cast by the caller.
            throw new RuntimeException(e);
        }

    }

    private final JAXBContext m_context;
}
