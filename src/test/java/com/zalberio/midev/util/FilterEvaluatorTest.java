/*
 * Evaluates each kind of filter against four fixed features and lists which ones match, identified
 * by their a value. Attribute filters cover ranges, lists, nulls, column comparisons, keys,
 * patterns with escapes and negation. Spatial filters cover envelopes, containment, equality of
 * two geometry columns and three kinds of distance test.
 */
package com.zalberio.midev.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FilterEvaluatorTest
{
    private static final SpatialInfo PLANE = SpatialInfo.create(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));

    private static final GeometryFactory GEOMETRIES = new GeometryFactory(PLANE);

    private static final FeatureMetadata METADATA = new FeatureMetadata(List.<IAttributeDefinition>of(
            AttributeDefinitionFactory.createStringAttributeDefinition("name", 10),
            AttributeDefinitionFactory.createIntegerAttributeDefinition("a"),
            AttributeDefinitionFactory.createIntegerAttributeDefinition("b"),
            AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("g", PLANE),
            AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("h", PLANE)));

    /** Unit squares at x = 0, 10, 20, 30; b null on the second; h the square at 0 for all. */
    private static final List<IFeature> FEATURES = new ArrayList<>();

    /**
     * Feature i gets key i + 1, a = i and g the square at x = 10 * i, so a also identifies each
     * feature in results. The names mix a literal _ and % with plain letters for the pattern
     * tests.
     */
    static
    {
        final String[] names = {"a_1", "ab", "a%", "x"};
        for (int i = 0; i < names.length; i++)
        {
            final Feature feature = new Feature(METADATA, IntegerKey.valueOf(i + 1));
            feature.setString("name", names[i]);
            feature.setInt("a", i);
            if (i != 1)
            {
                feature.setInt("b", 2);
            }
            feature.setFeatureGeometry("g", square(10 * i));
            feature.setFeatureGeometry("h", square(0));
            FEATURES.add(feature);
        }
    }

    private static com.zalberio.midev.geometry.IFeatureGeometry square(double x)
    {
        return GEOMETRIES.newRectangle(new DirectPosition(x, 0), new DirectPosition(x + 1, 1));
    }

    /**
     * Builds one evaluator per filter against METADATA and returns a for each matching feature in
     * the order of FEATURES. Expected lists are therefore ascending, whatever order the filter
     * names its values in.
     */
    private static List<Integer> matches(IFilter filter)
    {
        final FilterEvaluator evaluator = FilterEvaluator.createFilterEvaluator(METADATA, filter);
        final List<Integer> found = new ArrayList<>();
        for (IFeature feature : FEATURES)
        {
            if (evaluator.evaluate(feature))
            {
                found.add(feature.getInt("a"));
            }
        }
        return found;
    }

    @Test
    void attributeFiltersAndNulls()
    {
        // The lower bound is inclusive and the bounds may mix integer and decimal: 1 and 2 fall
        // within 1..2.5, but 3 does not.
        assertEquals(List.of(1, 2), matches(new BetweenFilter("a", new AllType(1), new AllType(2.5))));
        assertEquals(List.of(0, 3), matches(new InListFilter("a", List.of(new AllType(3), new AllType(0)))));
        assertEquals(List.of(1), matches(new IsNullFilter("b")));
        // a null value meets no comparison, not even NOT_EQUAL
        assertEquals(List.of(0, 3), matches(new AttributeJoinFilter("a", ComparisonOperator.NOT_EQUAL, "b")));
        // Keys given as the strings 2 and 3 match the integer keys of the features with a = 1 and
        // 2.
        assertEquals(List.of(1, 2), matches(new KeyFilter(Set.of("2", "3"))));
        // The pattern is any one character, a literal underscore, then anything. Only a_1 matches,
        // so NOT keeps a = 1, 2 and 3.
        assertEquals(List.of(1, 2, 3), matches(new LogicalFilter(LogicalOperator.NOT,
                List.of(new LikeFilter("name", new AllType("_\\_%"), '\\')))));
        // With ! as escape, _!% means one character followed by a literal percent sign, which only
        // a% is.
        assertEquals(List.of(2), matches(new LikeFilter("name", new AllType("_!%"), '!')));
        assertThrows(AttributeNotFoundException.class, () -> matches(new IsNullFilter("nope")));
    }

    @Test
    void spatialFilters()
    {
        // The box spans x 5 to 20.5, overlapping the squares at 10 and 20 but not those at 0 or
        // 30.
        assertEquals(List.of(1, 2), matches(new EnvelopeFilter("g", new Envelope(5, 0, 20.5, 1, PLANE))));
        assertEquals(List.of(1), matches(new GeometryFilter("g", GeometryOperator.CONTAINS,
                GEOMETRIES.newPoint(new DirectPosition(10.5, 0.5)))));
        // Only the first feature has g at the same place as h.
        assertEquals(List.of(0), matches(new GeometryJoinFilter("g", GeometryOperator.EQUALS, "h")));
        final Length near = new Length(9.5, LinearUnit.METER);
        // square(0) ends at x = 1, so the square at 10 lies 9 m away, within 9.5, and the square
        // at 20 lies 19 m away. ENTIRELY_WITHIN keeps only the square at 0, which fits the square
        // at 10 reaching x = 11, 10 m out.
        assertEquals(List.of(0, 1), matches(new DistanceFilter("g", square(0), near, DistanceFilterType.INTERSECTS)));
        assertEquals(List.of(0), matches(new DistanceFilter("g", square(0), near, DistanceFilterType.ENTIRELY_WITHIN)));
        // Centroids at x = 20.5 and 30.5 lie more than 9.5 m from square(0). The centroid at 10.5
        // is exactly 9.5 m from x = 1 and is not counted, which fits a strict beyond.
        assertEquals(List.of(2, 3), matches(new DistanceFilter("g", square(0), near, DistanceFilterType.CENTROID_BEYOND)));
    }
}
