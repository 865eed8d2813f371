/*
 * Represents a single position of two or three numbers together with the base bbox and crs. The
 * constructor validates the array, and equals, hashCode and toString extend the base versions with
 * the array's contents.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;

import java.util.Arrays;

/**
 * Unknown JSON members, for example an "id", are skipped rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Point extends AbstractGeometry
{
    /**
     * Always length 2 or 3 once constructed.
     */
    private final double[] m_coordinates;

    /**
     * Constructor
     * 
     * @param coordinates
     *            The specified coordinates, of length 2 or 3.
     * @param crs
     *            The specified coordinate reference system.
     * @param bbox
     *            The bounding box.
     */
    @JsonCreator
    public Point(@JsonProperty(value = "coordinates") final double[] coordinates,
            @JsonDeserialize(using = CrsDeserializer.class) @JsonProperty(value = "crs") final String crs, @JsonProperty(value = "bbox") final double[] bbox)
    {
        // The base constructor runs first, so a bbox of the wrong length is reported before any
        // coordinate problem.
        super(bbox, crs);

        // "coordinates" is not marked required. A missing property therefore reaches here as null
        // and is rejected.
        Preconditions.checkArgument(coordinates != null, "Specified coordinates cannot be null.");
        // A four-number position throws with the message ending ": 4.".
        Preconditions.checkArgument(coordinates.length == 2 || coordinates.length == 3,
                "Specified coordinates must be of length 2 or 3: %s.", coordinates.length);

        m_coordinates = coordinates;
    }

    /**
     * Gets the coordinates.
     * 
     * @return Gets the coordinates.
     */
    public double[] getCoordinates()
    {
        return m_coordinates;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        final Point point = (Point) o;

        // Compares array contents, so separately built arrays [1.0, 2.0] match.
        return Arrays.equals(m_coordinates, point.m_coordinates);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();

        // The usual 31 multiplier folds the coordinate hash into the base hash.
        result = 31 * result + Arrays.hashCode(m_coordinates);

        return result;
    }

    @Override
    public String toString()
    {
        // For coordinates [1.0, 2.0] with no bbox or crs, this yields "Point{m_coordinates=[1.0,
        // 2.0]m_bbox=null, m_crs='null'} ".
        return "Point{" + "m_coordinates=" + Arrays.toString(m_coordinates) + super.toString() + "} ";
    }
}
