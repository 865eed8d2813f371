/*
 * Holds the bounding box and coordinate reference system that every geometry type carries, and
 * tells Jackson to choose the concrete subclass from the "type" property. Without a @JsonTypeName,
 * Jackson uses each listed subclass's simple class name as the type id. The shown subclasses pass
 * bbox and crs up through the package-private constructor first, then build their own equals,
 * hashCode and toString on top of the versions here.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Base class for geometry objects.
 * 
 * Object does not need to be constructed by end-user.
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonNaming(value = PropertyNamingStrategies.UpperCamelCaseStrategy.class)
@JsonPropertyOrder({ "type", "crs", "coordinates" })
@JsonSubTypes({ @JsonSubTypes.Type(value = Point.class), @JsonSubTypes.Type(value = Polygon.class), @JsonSubTypes.Type(value = LineString.class),
                @JsonSubTypes.Type(value = MultiPoint.class), @JsonSubTypes.Type(value = MultiLineString.class),
                @JsonSubTypes.Type(value = MultiPolygon.class), @JsonSubTypes.Type(value = GeometryCollection.class) })
public abstract class AbstractGeometry implements Serializable
{
    // Either null or exactly four numbers, as enforced by the constructor.
    private final double[] m_bbox;
    // Not final because setCrs can replace it after construction.
    private String m_crs;

    AbstractGeometry(final double[] bbox, final String crs)
    {
        // A six-number bbox, as a three-dimensional one would have, throws
        // IllegalArgumentException here. Null means no bbox.
        Preconditions.checkArgument(bbox == null || bbox.length == 4);

        m_bbox = bbox;
        m_crs = crs;
    }

    /**
     * Gets the bounding box.
     * 
     * @return Gets the bounding box.
     */
    public final double[] getBbox()
    {
        // Returns the stored array itself.
        return m_bbox;
    }

    /**
     * Gets the coordinate reference system.
     * 
     * @return Gets the coordinate reference system.
     */
    @JsonSerialize(using = CrsSerializer.class)
    public final String getCrs()
    {
        return m_crs;
    }

    /**
     * Sets the coordinate reference system.
     * 
     * @param crs
     *            Sets the coordinate reference system.
     */
    public void setCrs(String crs)
    {
        this.m_crs = crs;
    }

    // Because of the getClass comparison, a Point and a LineString with the same bbox and crs are
    // never equal.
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

        final AbstractGeometry that = (AbstractGeometry) o;

        return Arrays.equals(m_bbox, that.m_bbox) && Objects.equals(m_crs, that.m_crs);
    }

    @Override
    public int hashCode()
    {
        // Arrays.hashCode hashes the array contents, so it stays consistent with the Arrays.equals
        // test in equals.
        return Objects.hash(Arrays.hashCode(m_bbox), m_crs);
    }

    @Override
    public String toString()
    {
        // Carries no class name or braces, so a subclass can wrap it, as Point.toString does.
        return "m_bbox=" + Arrays.toString(m_bbox) + ", m_crs='" + m_crs + '\'';
    }
}
