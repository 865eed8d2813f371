/*
 * Writes a reference-system string as a nested JSON object. The "type" member is always "name",
 * and the string itself goes under "properties" as "name". Jackson supplies the string value and
 * the generator.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes the reference system string as a named crs object,
 * <tt>{"type":"name","properties":{"name":crs}}</tt>; the inverse of {@link CrsDeserializer}.
 */
public final class CrsSerializer extends StdSerializer<String>
{
    @SuppressWarnings("WeakerAccess")
    public CrsSerializer()
    {
        super(String.class);
    }

    @Override
    public void serialize(final String value, final JsonGenerator gen, final SerializerProvider provider) throws IOException
    {
        gen.writeStartObject();
        gen.writeStringField("type", "name");
        // Opens the nested properties object. The two writeEndObject calls close it and then the
        // outer object, so they must stay in the reverse order of the starts.
        gen.writeObjectFieldStart("properties");
        gen.writeStringField("name", value);
        gen.writeEndObject();
        gen.writeEndObject();
    }
}
