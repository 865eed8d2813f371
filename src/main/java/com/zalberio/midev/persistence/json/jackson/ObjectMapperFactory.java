package com.zalberio.midev.persistence.json.jackson;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Gives the {@link ObjectMapper} the JSON persistence classes share.
 */
public final class ObjectMapperFactory
{
    /**
     * Built once; a configured mapper is thread-safe. Absent (null) members, such as a geometry
     * without "bbox" or "crs", are left out of the written JSON.
     */
    private static final ObjectMapper DEFAULT_INSTANCE = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Holds only the shared mapper, so it is never instantiated.
     */
    private ObjectMapperFactory()
    {
    }

    /**
     * @return the shared mapper; callers must not reconfigure it.
     */
    public static ObjectMapper defaultInstance()
    {
        // Every caller gets this same instance, so any change to its settings reaches all of them.
        return DEFAULT_INSTANCE;
    }
}
