/*
 * Turns a crs JSON value into the plain string kept by AbstractGeometry. The geometry constructors
 * in this package apply it to their crs parameter. It reads the whole value as a tree, then checks
 * each expected level in turn. The first failed check throws IllegalStateException, which stops
 * the read of the enclosing geometry.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.common.base.Preconditions;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * When deserializing the "crs" object, no crs object is instanced. Instead, the <tt>name</tt> property of the
 * crs object's <tt>properties</tt> is extracted and used as the reference system string. The crs object must be of
 * type <tt>name</tt>.
 */
public final class CrsDeserializer extends StdDeserializer<String>
{
    /**
     * Shared by every instance and used only to turn the parser's current value into a tree.
     */
    private static final ObjectMapper OBJECT_MAPPER = ObjectMapperFactory.defaultInstance();

    @SuppressWarnings("WeakerAccess")
    public CrsDeserializer()
    {
        // Declares String as the type this deserializer produces.
        super(String.class);
    }

    @Override
    public String deserialize(final JsonParser p, final DeserializationContext ctxt) throws IOException
    {
        // Consumes the whole crs value from the parser, so the enclosing object's parsing
        // continues after it.
        final JsonNode root = OBJECT_MAPPER.readTree(p);
        // A crs given as a string or an array fails here, with no message.
        Preconditions.checkState(root.isObject());

        JsonNode node = root.get("type");
        Preconditions.checkState(node != null && node.isTextual(), "Expected 'type' property not found or is not text.");

        String text = node.asText();
        // The match is exact and case-sensitive, so a "link" crs or "Name" throws.
        Preconditions.checkState("name".equals(text), "Expected 'name' property not found.");

        node = root.get("properties");
        Preconditions.checkState(node != null && node.isObject(), "Expected 'properties' property not found or is not an object.");

        node = node.get("name");
        Preconditions.checkState(node != null && node.isTextual(), "Expected 'name' property not found or is not text.");

        text = node.asText();
        // An empty name such as "" throws, so the returned string is never empty.
        Preconditions.checkState(StringUtils.isNotEmpty(text));

        return text;
    }
}
