package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * MultiLineString object: its coordinates are a list of line strings, each a list of positions.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class MultiLineString extends AbstractCoordinateGeometry<List<double[]>>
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
    public MultiLineString(@JsonProperty(value = "coordinates", required = true) final List<List<double[]>> coordinates,
            @JsonDeserialize(using = CrsDeserializer.class) @JsonProperty(value = "crs") final String crs,
            @JsonProperty(value = "bbox") final double[] bbox)
    {
        // One list level over positions: line strings are compared in order, each position by
        // position. A missing "coordinates" fails reading; absent crs and bbox stay null.
        super(coordinates, crs, bbox, new AbstractCoordinateGeometry.ListEqualityHelper<>(AbstractCoordinateGeometry.LineStringEqualityHelper.getInstance()));
    }
}
