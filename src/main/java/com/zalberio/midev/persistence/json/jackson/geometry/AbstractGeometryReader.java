package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;
import com.zalberio.midev.persistence.json.jackson.ObjectReaderDoer;

/**
 * Reads GeoJSON objects into {@link AbstractGeometry} instances.
 */
public final class AbstractGeometryReader
{
    /**
     * Built once per reader from the default mapper; every read call goes through this single
     * instance.
     */
    private final ObjectReaderDoer<AbstractGeometry> m_objectReaderDoer;

    /**
     * Default constructor.<br>
     */
    public AbstractGeometryReader()
    {
        final ObjectMapper objectMapper = ObjectMapperFactory.defaultInstance();
        // Reading for the abstract type lets the "type" property choose the subclass listed in
        // AbstractGeometry's subtypes.
        final ObjectReader objectReader = objectMapper.readerFor(AbstractGeometry.class);

        m_objectReaderDoer = new ObjectReaderDoer<>(objectReader);
    }

    /**
     * Read value.
     * 
     * @param content
     *            JSON content.
     * @return the read value.
     */
    public AbstractGeometry read(final String content)
    {
        return m_objectReaderDoer.readValue(content);
    }

    /**
     * Read value.
     * 
     * @param jsonParser
     *            {@link JsonParser}
     * @return the read value.
     */
    public AbstractGeometry read(final JsonParser jsonParser)
    {
        return m_objectReaderDoer.readValue(jsonParser);
    }

    /**
     * Read value.
     * 
     * @param jsonNode
     *            {@link JsonNode}
     * @return the read value.
     */
    public AbstractGeometry read(final JsonNode jsonNode)
    {
        return m_objectReaderDoer.readValue(jsonNode);
    }
}
