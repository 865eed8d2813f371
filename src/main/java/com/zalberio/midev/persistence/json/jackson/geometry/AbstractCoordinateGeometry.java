package com.zalberio.midev.persistence.json.jackson.geometry;

import java.util.Arrays;
import java.util.List;

/**
 * Base class of the geometries whose "coordinates" member is a list: of positions (LineString,
 * MultiPoint), of position lists (Polygon, MultiLineString) or of polygons (MultiPolygon).
 * Positions are arrays, so equality and hash codes go through an {@link EqualityHelper} that
 * compares them by content.
 *
 * @param <T> the type of one element of the coordinates list
 */
public abstract class AbstractCoordinateGeometry<T> extends AbstractGeometry
{
    /** Kept as passed, not copied. */
    private final List<T> m_coordinates;

    /**
     * The subclass picks the helper to match the nesting depth of T; the generic types force the
     * two to agree.
     */
    private final EqualityHelper<T> m_equalityHelper;

    AbstractCoordinateGeometry(final List<T> coordinates, final String crs, final double[] bbox, final EqualityHelper<T> equalityHelper)
    {
        super(bbox, crs);

        m_coordinates = coordinates;
        m_equalityHelper = equalityHelper;
    }

    /**
     * Gets the coordinates.
     * 
     * @return Gets the coordinates.
     */
    public final List<T> getCoordinates()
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

        // The cast below assumes super.equals has already returned false for null or an object of
        // another class.
        if (!super.equals(o))
        {
            return false;
        }

        @SuppressWarnings("unchecked")
        final AbstractCoordinateGeometry<T> that = (AbstractCoordinateGeometry<T>) o;

        // Arrays are compared by content, so two lists holding distinct but equal arrays are
        // equal.
        return m_equalityHelper.listEquals(m_coordinates, that.m_coordinates);
    }

    @Override
    public int hashCode()
    {
        // Uses the same content-based helper as equals, so equal geometries get equal hash codes.
        return 31 * super.hashCode() + m_equalityHelper.listHashCode(m_coordinates);
    }

    @Override
    public String toString()
    {
        // deepToString prints the values of the nested double arrays, which plain list printing
        // would show only as array identities.
        return getClass().getSimpleName() + "{m_coordinates=" + Arrays.deepToString(m_coordinates.toArray()) + ", " + super.toString() + "} ";
    }

    /**
     * Compares coordinate lists by content.
     *
     * @param <T> the type of one element of the lists
     */
    interface EqualityHelper<T>
    {
        boolean equals(T a, T b);

        int hashCode(T value);

        default boolean listEquals(final List<T> a, final List<T> b)
        {
            // Two null lists are equal; a null list and a non-null one are not.
            if (a == null || b == null)
            {
                return a == b;
            }
            if (a.size() != b.size())
            {
                return false;
            }
            for (int i = 0; i < a.size(); i++)
            {
                if (!equals(a.get(i), b.get(i)))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * Same scheme as List.hashCode, with element hashes from this helper: a null list gives 0,
         * an empty one 1.
         */
        default int listHashCode(final List<T> values)
        {
            if (values == null)
            {
                return 0;
            }
            int result = 1;
            for (T value : values)
            {
                result = 31 * result + hashCode(value);
            }
            return result;
        }
    }

    /**
     * Compares positions ({@code double[]}), as in the coordinates of a LineString or MultiPoint.
     */
    static final class LineStringEqualityHelper implements EqualityHelper<double[]>
    {
        /**
         * Stateless, so one shared instance serves every geometry.
         */
        private static final LineStringEqualityHelper INSTANCE = new LineStringEqualityHelper();

        private LineStringEqualityHelper()
        {
        }

        static LineStringEqualityHelper getInstance()
        {
            return INSTANCE;
        }

        @Override
        public boolean equals(final double[] a, final double[] b)
        {
            // Arrays.equals compares doubles by bit pattern: NaN equals NaN, and 0.0 differs from
            // -0.0.
            return Arrays.equals(a, b);
        }

        @Override
        public int hashCode(final double[] value)
        {
            return Arrays.hashCode(value);
        }
    }

    /**
     * Compares lists element by element through the helper of their elements, as in the
     * coordinates of a Polygon (lists of positions) or a MultiPolygon (lists of those).
     *
     * @param <E> the element type of the compared lists
     */
    static final class ListEqualityHelper<E> implements EqualityHelper<List<E>>
    {
        private final EqualityHelper<E> m_elementHelper;

        /**
         * Each wrapper adds one list level: one over the position helper compares
         * List<List<double[]>>, two compare one level deeper.
         */
        ListEqualityHelper(final EqualityHelper<E> elementHelper)
        {
            m_elementHelper = elementHelper;
        }

        @Override
        public boolean equals(final List<E> a, final List<E> b)
        {
            return m_elementHelper.listEquals(a, b);
        }

        @Override
        public int hashCode(final List<E> value)
        {
            return m_elementHelper.listHashCode(value);
        }
    }
}
