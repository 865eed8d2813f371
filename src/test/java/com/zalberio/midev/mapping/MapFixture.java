/*
 * Builds test data for the mapping tests: a memory table of features, a grid raster table and a
 * fixed view. Each feature carries a geometry, an optional style, a name and a value on a plane
 * measured in metres. add appends a feature and returns the fixture so calls chain, and table
 * wraps the features collected so far in a memory data source. The static helpers build
 * geometries, the grid table and a view that all use PLANE.
 */
package com.zalberio.midev.mapping;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.dp.tab.NativeDataProvider;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.raster.nwgrid.NWGridRasterHandlerTest;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * A memory table of named, valued features on a 100 x 100 m plane, and a 100 x 100 pixel view of it
 * (one pixel a metre, y up).
 */
public final class MapFixture
{
    /**
     * The coordinate system used by every geometry, the grid table and the view.
     */
    public static final SpatialInfo PLANE = SpatialInfo.create(
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));

    /**
     * Columns in order: the geometry Obj, which names Geom_Style as its style column, then
     * Geom_Style, Name of up to 20 characters, and Value.
     */
    private final FeatureMetadata m_metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
            AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", PLANE, true, false, null, "Geom_Style"),
            AttributeDefinitionFactory.createStyleAttributeDefinition("Geom_Style"),
            AttributeDefinitionFactory.createStringAttributeDefinition("Name", 20),
            AttributeDefinitionFactory.createDoubleAttributeDefinition("Value")));

    /**
     * Features accumulate here across add calls, and table reads them.
     */
    private final FeatureCollection m_features = new FeatureCollection("t", m_metadata);

    /**
     * Builds an axis-aligned rectangle as a closed ring of five points, the last repeating the
     * first, wrapped in a MultiPolygon with one part.
     */
    public static IFeatureGeometry square(double x0, double y0, double x1, double y1)
    {
        XYDirectPositionArray points = new XYDirectPositionArray(5);
        points.add(x0, y0);
        points.add(x1, y0);
        points.add(x1, y1);
        points.add(x0, y1);
        points.add(x0, y0);
        return new MultiPolygon(PLANE, new Ring(PLANE, new LineString(PLANE, points)));
    }

    public static IFeatureGeometry point(double x, double y)
    {
        return new GeometryFactory(PLANE).newPoint(new DirectPosition(x, y));
    }

    public MapFixture add(IFeatureGeometry geometry, IStyle style, String name, double value)
    {
        // Each feature shares the fixture's metadata, so the column names below must match it.
        IFeature feature = new Feature(m_metadata);
        feature.setFeatureGeometry("Obj", geometry);
        // With a null style the style column is left unset.
        if (style != null)
        {
            feature.setStyle("Geom_Style", style);
        }
        feature.setString("Name", name);
        feature.setDouble("Value", value);
        // Collected in insertion order; later table calls see this feature too.
        m_features.add(feature);
        return this;
    }

    public Table table()
    {
        // Each call opens a new memory data source over the same collection.
        return new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(m_features)));
    }

    /**
     * @return a grid TAB table written in dir: the 3 x 2 grid of NWGridRasterHandlerTest (1 2 3 /
     * null 5 6, ramp 0 red to 20 blue) over the whole plane
     */
    public static Table gridTable(Path dir) throws IOException
    {
        // The grid data goes next to the TAB file, which refers to it by relative name.
        Files.write(dir.resolve("grid.grd"), NWGridRasterHandlerTest.grid("HGPC1", 2.0f));
        // Each control point gives a world position and then a pixel position, so the 3 columns
        // span 100 m at 33⅓ m each and the 2 rows 50 m each, with y flipped. Bytes are written as
        // ISO-8859-1 to match the declared charset.
        Path tab = Files.write(dir.resolve("grid.tab"), ("!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n"
                + "  File \"grid.grd\"\n  Type \"RASTER\"\n  (0,100) (0,0) Label \"1\",\n  (100,100) (3,0) Label \"2\",\n"
                + "  (0,0) (0,2) Label \"3\"\n  CoordSys NonEarth Units \"m\"\n").getBytes(StandardCharsets.ISO_8859_1));
        return new Table(NativeDataProvider.getInstance().openTable(tab.toFile(), false));
    }

    /**
     * @return the view, on a white background
     */
    public static MapView view()
    {
        // The 100 m envelope on 100 pixels gives one metre per pixel.
        MapView view = new MapView(new Envelope(0, 0, 100, 100, PLANE), new PaperDimension(100, 100, PaperUnit.PIXEL));
        // A white background lets coloured pixels be found by their channel values.
        view.getDisplayOptions().setBackgroundStyle(StyleFactory.createAreaStyle(Color.WHITE, null, null));
        return view;
    }
}
