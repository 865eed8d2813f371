package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads values through an {@link ObjectReader}, turning its checked {@link IOException}s (which
 * include Jackson's parse and mapping errors) into {@link UncheckedIOException}s.
 *
 * @param <T> the type the reader is built for
 */
public final class ObjectReaderDoer<T>
{
    private final ObjectReader m_objectReader;

    /**
     * The reader fixes the target type and settings; this class only turns its checked exceptions
     * into unchecked ones.
     */
    public ObjectReaderDoer(final ObjectReader objectReader)
    {
        m_objectReader = objectReader;
    }

    public T readValue(final String content)
    {
        try
        {
            return m_objectReader.readValue(content);
        }
        catch (IOException e)
        {
            // The original Jackson exception stays as the cause, so its message and type are not
            // lost.
            throw new UncheckedIOException(e);
        }
    }

    public T readValue(final JsonParser jsonParser)
    {
        try
        {
            return m_objectReader.readValue(jsonParser);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public T readValue(final JsonNode jsonNode)
    {
        try
        {
            // The tree is already parsed, so only mapping errors can come from this call.
            return m_objectReader.readValue(jsonNode);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
