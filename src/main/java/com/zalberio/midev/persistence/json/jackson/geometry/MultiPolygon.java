package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * MultiPolygon object: its coordinates are a list of polygons, each a list of rings.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class MultiPolygon extends AbstractCoordinateGeometry<List<List<double[]>>>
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
    public MultiPolygon(@JsonProperty(value = "coordinates", required = true) final List<List<List<double[]>>> coordinates,
            @JsonDeserialize(using = CrsDeserializer.class) @JsonProperty(value = "crs") final String crs,
            @JsonProperty(value = "bbox") final double[] bbox)
    {
        // Two list levels over positions: polygons, then rings, then positions by content.
        // Polygons and rings are compared in order, so the same parts reordered are unequal.
        super(coordinates, crs, bbox, new AbstractCoordinateGeometry.ListEqualityHelper<>(
                new AbstractCoordinateGeometry.ListEqualityHelper<>(AbstractCoordinateGeometry.LineStringEqualityHelper.getInstance())));
    }
}
