/*
 * Serializes GeoJSON geometry objects with the library's default Jackson mapper and parses the
 * text back with AbstractGeometryReader. Round trips are checked with equals, and once with
 * hashCode. One test pins the exact JSON for a point with a named crs and the presence of a bbox.
 * Malformed input is checked by following the cause chain of the UncheckedIOException that read
 * throws down to its innermost message.
 */
package com.zalberio.midev.persistence.json.jackson.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalberio.midev.persistence.json.jackson.ObjectMapperFactory;

import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeoJsonGeometryTest
{
    private final ObjectMapper m_mapper = ObjectMapperFactory.defaultInstance();
    private final AbstractGeometryReader m_reader = new AbstractGeometryReader();

    @Test
    void pointLineAndPolygonRoundTrip() throws Exception
    {
        // A 3D point with a crs name and no bbox: the expected JSON below shows the crs written as
        // a "name" object, no bbox key, and the coordinates written as doubles.
        Point point = new Point(new double[] { 1, 2, 3 }, "EPSG:4326", null);
        // The bbox array (0, 0, 5, 5) is passed explicitly and must appear verbatim in the output.
        LineString line = new LineString(Arrays.asList(new double[] { 0, 0 }, new double[] { 5, 5 }), null, new double[] { 0, 0, 5, 5 });
        // Each ring repeats its first position as its last, so it is closed.
        List<double[]> shell = Arrays.asList(new double[] { 0, 0 }, new double[] { 10, 0 }, new double[] { 10, 10 }, new double[] { 0, 0 });
        List<double[]> hole = Arrays.asList(new double[] { 2, 2 }, new double[] { 3, 2 }, new double[] { 3, 3 }, new double[] { 2, 2 });
        // The outer ring comes first, followed by one hole.
        Polygon polygon = new Polygon(Arrays.asList(shell, hole), null, null);

        String json = m_mapper.writeValueAsString(point);
        assertEquals("{\"type\":\"Point\",\"crs\":{\"type\":\"name\",\"properties\":{\"name\":\"EPSG:4326\"}},\"coordinates\":[1.0,2.0,3.0]}", json);
        // The parsed point holds new arrays, so this passes only if equals compares coordinate
        // contents rather than array identity.
        assertEquals(point, m_reader.read(json));

        String lineJson = m_mapper.writeValueAsString(line);
        assertTrue(lineJson.contains("\"bbox\":[0.0,0.0,5.0,5.0]"), lineJson);
        assertEquals(line, m_reader.read(lineJson));

        AbstractGeometry read = m_reader.read(m_mapper.writeValueAsString(polygon));
        assertEquals(polygon, read);
        // A hash code that matches a content-equal copy shows hashCode is consistent with the
        // content-based equals.
        assertEquals(polygon.hashCode(), read.hashCode());
    }

    @Test
    void collectionOfMultiGeometriesRoundTrip() throws Exception
    {
        List<double[]> ring = Arrays.asList(new double[] { 0, 0 }, new double[] { 1, 0 }, new double[] { 1, 1 }, new double[] { 0, 0 });
        // One of each multi type nested in a collection; the same ring list is reused for both
        // lines and the polygon.
        GeometryCollection collection = new GeometryCollection(Arrays.asList(
                new MultiPoint(Arrays.asList(new double[] { 1, 1 }, new double[] { 2, 2 }), null, null),
                new MultiLineString(Arrays.asList(ring, ring), null, null),
                new MultiPolygon(Arrays.asList(Arrays.asList(ring)), null, null)), null, null);

        assertEquals(collection, m_reader.read(m_mapper.writeValueAsString(collection)));
    }

    @Test
    void readFaults()
    {
        // Jackson wraps what the crs deserializer and the constructors throw
        assertEquals("Expected 'type' property not found or is not text.", rootMessage(
                "{\"type\":\"Point\",\"coordinates\":[1,2],\"crs\":{\"properties\":{\"name\":\"x\"}}}"));
        // A LineString with a single position fails in the constructor with the count named in the
        // message.
        assertEquals("Specified number of coordinates must be greater than 1: 1.",
                rootMessage("{\"type\":\"LineString\",\"coordinates\":[[1,2]]}"));
        // An unknown geometry type name is reported in the innermost message.
        assertTrue(rootMessage("{\"type\":\"Circle\",\"coordinates\":[1,2]}").contains("Circle"));
    }

    private String rootMessage(String json)
    {
        // read must throw UncheckedIOException, and the loop then walks to the deepest cause; for
        // example, in the crs case the text checked is the crs deserializer's own message, not
        // Jackson's wrapper.
        Throwable t = assertThrows(UncheckedIOException.class, () -> m_reader.read(json));
        while (t.getCause() != null)
        {
            t = t.getCause();
        }
        return t.getMessage();
    }
}
