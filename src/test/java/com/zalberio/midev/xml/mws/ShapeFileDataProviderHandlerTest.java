/*
 * Writes shapefile data-source definitions with ShapeFileDataProviderHandler and reads them back
 * with the same handler. The first test checks that the file path, charset, coordinate system, the
 * two boolean options and the empty hints survive. The second checks that the charset is still
 * recovered when a styled geometry hint is written too. Both write inside a directory passed to
 * the handler and read back with no connections.
 */
package com.zalberio.midev.xml.mws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.shape.ShapeTableDefinition;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ShapeFileDataProviderHandlerTest
{
    @Test
    void shapefileDefinitionIsWrittenAndReadBack()
    {
        // The directory is never touched; the files only need a path inside it.
        File dir = new File("/data/maps");
        // Going by the checks below, the two booleans come back as generateSpatialIndex false and
        // isVolatile true, and the hints are null.
        ShapeTableDefinition definition = new ShapeTableDefinition(new File(dir, "roads.shp"),
                CoordSysConstants.longLatWGS84, StandardCharsets.UTF_8, false, true, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        // The handler reports success by returning true. With dir passed in, the file is written
        // relative to it, which is why the path reads back as plain "roads.shp".
        assertTrue(new ShapeFileDataProviderHandler().writeDataSourceDefinition(w,
                new DataSourceDefinition("Roads", definition, "id7"), dir));
        w.close();

        MWSDataSourceDefinition read = new ShapeFileDataProviderHandler().readDataSourceDefinition(
                XmlReaderUtilities.getReader(new String(out.toByteArray(), StandardCharsets.UTF_8)),
                Collections.<MWSConnectionDefinition>emptyList());
        ShapeTableDefinition back = (ShapeTableDefinition) read.getTableDefinition();
        assertEquals("roads.shp", back.getFile().getPath());
        assertEquals(StandardCharsets.UTF_8, back.getCharset());
        assertFalse(back.generateSpatialIndex());
        assertTrue(back.isVolatile());
        // The null hints come back as an empty list.
        assertEquals(List.of(), back.getHints());
        assertEquals(definition.getCoordSys(), back.getCoordSys());
    }

    @Test
    void charsetWrittenAfterTheFeatureStyleIsReadBack()
    {
        File dir = new File("/data/maps");
        // A geometry hint with a line style, so that style elements are written before the charset
        // is read.
        ColumnHint geometry = new ColumnHint("Obj");
        geometry.setAttributeType(AttributeType.FEATURE_GEOMETRY);
        geometry.setSpatialInfo(new SpatialInfo(CoordSysConstants.longLatWGS84));
        geometry.setStyle(StyleFactory.createLineStyle(Color.RED, new PaperLength(2, PaperUnit.PIXEL)));
        ShapeTableDefinition definition = new ShapeTableDefinition(new File(dir, "roads.shp"),
                CoordSysConstants.longLatWGS84, StandardCharsets.ISO_8859_1, false, true, new ArrayList<>(List.of(geometry)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        new ShapeFileDataProviderHandler().writeDataSourceDefinition(w, new DataSourceDefinition("Roads", definition, "id7"), dir);
        w.close();

        MWSDataSourceDefinition read = new ShapeFileDataProviderHandler().readDataSourceDefinition(
                XmlReaderUtilities.getReader(new String(out.toByteArray(), StandardCharsets.UTF_8)),
                Collections.<MWSConnectionDefinition>emptyList());
        // The charset is still recovered even though the feature style is written ahead of it.
        assertEquals(StandardCharsets.ISO_8859_1, ((ShapeTableDefinition) read.getTableDefinition()).getCharset());
    }
}
