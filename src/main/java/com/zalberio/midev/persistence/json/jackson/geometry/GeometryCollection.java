/*
 * Groups nested geometries under one bbox and crs. Each element is read through AbstractGeometry's
 * type mapping, so a collection can mix Points, Polygons and even other collections. Equality and
 * hashing add the list to the base fields.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

/**
 * GeometryCollection object.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class GeometryCollection extends AbstractGeometry
{
    /**
     * Kept as passed. List.equals is order-sensitive, so two collections holding the same
     * geometries in a different order are unequal.
     */
    private final List<AbstractGeometry> m_geometries;

    /**
     * Constructor
     * 
     * @param geometries
     *            The specified list of geometries.
     * @param crs
     *            The specified coordinate reference system.
     * @param bbox
     *            The bounding box.
     */
    @JsonCreator
    public GeometryCollection(@JsonProperty(value = "geometries", required = true) final List<AbstractGeometry> geometries,
            @JsonDeserialize(using = CrsDeserializer.class) @JsonProperty(value = "crs") final String crs, @JsonProperty(value = "bbox") final double[] bbox)
    {
        // Runs before the null check below, so a bad bbox is reported even when geometries is also
        // null.
        super(bbox, crs);

        // An empty list passes. Only null is rejected, with IllegalArgumentException.
        Preconditions.checkArgument(geometries != null, "Specified geometries cannot be null.");

        m_geometries = geometries;
    }

    /**
     * Gets the geometries.
     * 
     * @return Gets the geometries.
     */
    public List<AbstractGeometry> getGeometries()
    {
        return m_geometries;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        // Compares the bbox contents and the crs.
        if (!super.equals(o))
        {
            return false;
        }

        GeometryCollection that = (GeometryCollection) o;

        // Delegates to each element's own equals, in order.
        return Objects.equals(m_geometries, that.m_geometries);
    }

    @Override
    public int hashCode()
    {
        // Mixes the base hash with the list's hash so that it matches equals.
        return Objects.hash(super.hashCode(), m_geometries);
    }
}
