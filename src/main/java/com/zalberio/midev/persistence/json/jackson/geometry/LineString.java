/*
 * Represents a line of two or more positions, each a double array, and leaves storage and equality
 * to the generic base class with a line-specific helper.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * LineString object.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class LineString extends AbstractCoordinateGeometry<double[]>
{
    /**
     * Constructor
     * 
     * @param coordinates
     *            The specified coordinates.
     * @param crs
     *            The specified reference coordinate system.
     * @param bbox
     *            The bounding box.
     */
    @JsonCreator
    public LineString(@JsonProperty(value = "coordinates", required = true) final List<double[]> coordinates,
            @JsonDeserialize(using = CrsDeserializer.class) @JsonProperty(value = "crs") final String crs,
            @JsonProperty(value = "bbox") final double[] bbox)
    {
        // The base constructor runs before this class can check anything, so the size check
        // follows it.
        super(coordinates, crs, bbox, AbstractCoordinateGeometry.LineStringEqualityHelper.getInstance());

        // A single position gives size 1, which throws with the message ending "greater than 1:
        // 1.". Two positions is the smallest accepted line.
        Preconditions.checkArgument(coordinates.size() > 1, "Specified number of coordinates must be greater than 1: %s.", coordinates.size());
    }
}
