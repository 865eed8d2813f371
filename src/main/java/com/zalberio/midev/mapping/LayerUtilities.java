package com.zalberio.midev.mapping;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dp.memory.MemoryDataProvider;
import com.zalberio.midev.dp.memory.MemoryDataSource;
import com.zalberio.midev.dp.memory.MemoryDataSourceDefinition;
import com.zalberio.midev.dp.memory.MemoryTable;
import com.zalberio.midev.dp.memory.MemoryTableDefinition;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class provides utilities functionality to layers.
 */
public final class LayerUtilities
{
    /** The name of the field in the memory table that contains the geometries.
     */
    public static final String GEOM_FIELD = "Obj";
	public static final String TABLE_ALIAS = "Geometries";

	private LayerUtilities()
	{
		
	}

	/**
	 * Creates a layer from a collection of IFeatureGeometry.  This method will
	 * determine the coordinate system based on the geometries supplied.
	 * @param layerName the name to be given to the new layer
	 * @param geometries The geometries to use as the base of this layer.
	 * @param style style used for all the geometries in the layer
	 * @return the layer.
	 */
	public static FeatureLayer createLayer(String layerName, Collection<IFeatureGeometry> geometries, IStyle style)
	{
		ArgumentValidator.assertNotNullReference("geometries", geometries);
		// The coordinate system comes from the first geometry; an empty collection makes next()
		// throw NoSuchElementException.
		CoordSys cSys = geometries.iterator().next().getCoordSys();
		return createLayer(layerName, geometries, cSys, style);
	}

	/**
	 * Creates a FeatureLayer from a collection of IFeatureGeometry.
	 * @param layerName the name to be given to the new layer
	 * @param geometries The geometries to use as the base of this layer.
	 * @param coordSys the coordinate system for the layer.
	 * @param style style used for all the geometries in the layer
	 * @return the layer.
	 */
	public static FeatureLayer createLayer(String layerName, Collection<IFeatureGeometry> geometries, CoordSys coordSys, IStyle style)
	{
		ArgumentValidator.assertNotNullReference("geometries", geometries);
		ArgumentValidator.assertNotNullReference("coordSys", coordSys);
        Table table = createObjTable(geometries, coordSys, style);
        FeatureLayer layer = new FeatureLayer(table);
        layer.setDescription(layerName);
        return layer;
	}
	
	/**
	 * Creates a Table with an Obj field from a collection of IFeatureGeometry.
	 * @param geometries the geometries to store in the table
	 * @param cSys the coordinate system the geometries are converted to
	 * @param style Style which is used on all rows.  May be null.
	 * @return a memory based table holding the geometries
	 */
	public static Table createObjTable(Collection<IFeatureGeometry> geometries, CoordSys cSys, IStyle style)
	{
        List<IAttributeDefinition> attrs = new ArrayList<IAttributeDefinition>();
        // The literal "Obj" matches GEOM_FIELD, and the setFeatureGeometry call below must use the
        // same name.
        attrs.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", new SpatialInfo(cSys)));
        attrs.add(AttributeDefinitionFactory.createStyleAttributeDefinition("Geom_Style"));
        IFeatureMetadata metadata = new FeatureMetadata(attrs);
        FeatureCollection fc = new FeatureCollection(TABLE_ALIAS, metadata);

        for (IFeatureGeometry geom : geometries)
        {
            IFeature feature = new Feature(metadata);
            // Each geometry is copied into cSys, so the stored geometries all share the table's
            // coordinate system.
            feature.setFeatureGeometry("Obj", geom.getCopy(cSys));
            // With a null style the style attribute is left unset on every row.
            if (style != null)
                feature.setStyle("Geom_Style", style);
            fc.add(feature);
        }

        MemoryTableDefinition def =  new MemoryTableDefinition(fc);
        MemoryDataProvider fdpDataProvider = MemoryDataProvider.getInstance();
        // A new in-memory data source is opened on every call.
        MemoryDataSource fdpdataSource = fdpDataProvider.openDataSource(new MemoryDataSourceDefinition());
        MemoryTable fdpTable = fdpdataSource.openTable(def);
        return new Table(fdpTable);
	}
	
	/**
	 * Calculates the highest and lowest numeric values of the column for the given table.
	 * This method returns null if all of the table's values are nulls.
	 * If the min value is less than zero, the highest value is the larger of the absolute value of the min value and the max value.
	 * @param table the table to search
	 * @param valueExpression an expression that should produce a numeric value for each row.
	 * @return min and max as double[0] and double[1]
	 */
	public static double[] calculateValueAtSize(ITable table, String valueExpression)
	{
		// The expression is joined into the query text as it is; the table name in it is only a
		// placeholder, because the search runs against the table passed in.
		MISqlParser parser = MISqlParser.parseQuery("SELECT MIN(" + valueExpression + "), MAX(" + valueExpression + ") FROM foo"); //$NON-NLS-1$ //$NON-NLS-2$
		MISqlSearch search = MISqlSearch.search(parser.getSelectClause());
		
		ICursor cursor = table.search(search);
		try
		{
			IFeature searchResultsFeature = cursor.next();
			// Only the MIN column is checked for null; when MIN is null the method returns null.
			if(searchResultsFeature.isNull(0))
				return null;

			double minValue = searchResultsFeature.getDouble(0);
			double maxValue = searchResultsFeature.getDouble(1);
			// The maximum becomes the largest magnitude: min -8 and max 5 give {-8, 8}.
			if(Math.abs(minValue) > maxValue)
				maxValue = Math.abs(minValue);
			return new double[] { minValue, maxValue };
		}
		finally
		{
			// The cursor is disposed even when reading the result throws.
			cursor.dispose();
		}
	}
}
