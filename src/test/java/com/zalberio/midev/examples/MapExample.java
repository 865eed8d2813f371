/*
 * Builds three rectangular parcels in a non-earth metre plane and puts them in a memory table in a
 * TableDepot. It defines a view selecting the parcels larger than 1000 square metres, then draws
 * both tables as layers of one map. The map is rendered into a 400 by 400 pixel image and written
 * as a PNG. The view resolves the table name "parcels" through the depot, so the table must be
 * added to the depot before the view definition is opened.
 */
package com.zalberio.midev.examples;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.dp.viewdatasource.ViewDataProvider;
import com.zalberio.midev.dp.viewdatasource.ViewDataSourceDefinition;
import com.zalberio.midev.dp.viewdatasource.ViewTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.Map;
import com.zalberio.midev.mapping.rendering.BufferedImageMapCanvas;
import com.zalberio.midev.mapping.rendering.Renderer;
import com.zalberio.midev.mapping.thematics.FeatureStyleOverride;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The SDK as a library: a memory table of three parcels, a MISQL query of the large ones, and both
 * drawn into target/parcels.png (all parcels grey, the query's rows green on top). From the
 * project root:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.zalberio.midev.examples.MapExample
 */
public class MapExample
{
    public static void main(String[] args) throws Exception
    {
        // A NonEarth system in metres keeps coordinates planar, which is why MI_Area can be asked
        // for 'sq m' directly on these rectangles.
        SpatialInfo plane = SpatialInfo.create(CoordSysFactory.getDefaultCoordSysFactory()
                .getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\""));
        FeatureMetadata metadata = new FeatureMetadata(List.<IAttributeDefinition>of(
                AttributeDefinitionFactory.createStringAttributeDefinition("Name", 20),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", plane)));
        FeatureCollection parcels = new FeatureCollection("parcels", metadata);
        String[] names = {"Mill", "Farm", "Wood"};
        // Areas in square metres: Mill is 20 by 20, giving 400; Farm is 50 by 40, giving 2000;
        // Wood is 60 by 30, giving 1800. Only Farm and Wood pass the query's 1000 threshold.
        Envelope[] bounds = {new Envelope(10, 10, 30, 30, plane), new Envelope(40, 10, 90, 50, plane),
                new Envelope(10, 60, 70, 90, plane)};
        for (int i = 0; i < names.length; i++)
        {
            Feature parcel = new Feature(metadata);
            // Attributes are set by name here; the string column allows up to 20 characters.
            parcel.setString("Name", names[i]);
            parcel.setFeatureGeometry("Obj", GeometryUtilities.convertToFeatureGeometry(bounds[i]));
            parcels.add(parcel);
        }
        TableDepot depot = new TableDepot();
        // The depot key "parcels" is the name the query's FROM clause uses, so the two must match.
        depot.add("parcels", new Table(MemoryDataProvider.getInstance().openDataSource(new MemoryDataSourceDefinition())
                .openTable(new MemoryTableDefinition(parcels))));
        // A view: the rows of a MISQL query over the tables of the depot, as a table of its own.
        ITable large = new Table(ViewDataProvider.getInstance().openDataSource(new ViewDataSourceDefinition()).openTable(
                new ViewTableDefinition("SELECT Name, Obj FROM parcels WHERE MI_Area(Obj, 'sq m') > 1000", "large", depot)));

        IMap map = new Map();
        // The green query layer is added before the grey base layer. Given the green-on-top result
        // described above, earlier entries in the layer list draw over later ones.
        map.getLayers().add(layer(large, Color.GREEN));
        map.getLayers().add(layer(depot.get("parcels"), Color.LIGHT_GRAY));
        // The view spans 0 to 100 metres on both axes onto 400 pixels, which is 4 pixels per
        // metre. The largest parcel coordinate is 90, so every parcel fits inside.
        MapView view = new MapView(new Envelope(0, 0, 100, 100, plane), new PaperDimension(400, 400, PaperUnit.PIXEL));
        // A white area style fills the background, so the unused parts of the canvas are white in
        // the saved image.
        view.getDisplayOptions().setBackgroundStyle(StyleFactory.createAreaStyle(Color.WHITE, null, null));
        BufferedImageMapCanvas canvas = new BufferedImageMapCanvas(view);
        new Renderer(map).render(canvas);
        // The path is relative to the working directory, so the example is run from the project
        // root where target exists.
        ImageIO.write(canvas.getBufferedImage(), "png", new File("target/parcels.png"));
    }

    /**
     * Wraps a table in a feature layer whose areas are filled with the given colour and outlined
     * in black.
     */
    private static FeatureLayer layer(ITable table, Color fill)
    {
        FeatureLayer layer = new FeatureLayer(table);
        // The override is registered under the key "fill" in the layer's modifier list.
        layer.getFeatureStyleModifierList().add("fill",
                new FeatureStyleOverride("fill", StyleFactory.createAreaStyle(fill, Color.BLACK, null)));
        return layer;
    }
}
