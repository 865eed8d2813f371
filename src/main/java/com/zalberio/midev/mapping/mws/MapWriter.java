/*
 * Serializes a map together with its view into one MapDefinition XML element on a single
 * IXmlWriter. The element gets id, name, alias and optional uniqueId attributes, then
 * DisplayConditions, then a LayerList. DisplayConditions holds the map size in pixels, the zoom
 * and center, the display coordinate system, an optional background style and the raster settings
 * that differ from their defaults. Layers are dispatched by type to injected writers, group layers
 * recurse through the same layer-list loop, and resource layers that have a path become
 * references. Each method closes every element it opens, so callers must position the writer
 * inside the intended parent first.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.feature.DisplayOptions;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.RasterConditions;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IGroupLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.ILayerList;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.persistence.gml.DefaultCoordSysFormat;
import com.zalberio.midev.persistence.gml.Gml3GeometryWriter;
import com.zalberio.midev.persistence.gml.ICoordSysFormat;
import com.zalberio.midev.persistence.gml.NoIdWriter;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Used for writing a map and map definition information to a mapinfo XML document.
 */
public final class MapWriter implements IMapWriter
{
	/**
	 * Shared by every instance, and configured with NoIdWriter; here it writes only the view's
	 * center point.
	 */
	static private final Gml3GeometryWriter GML_WRITER = new Gml3GeometryWriter( new NoIdWriter() );
	/**
	 * Turns the center point's coordinate system into the SRSName text.
	 */
	static private final ICoordSysFormat COORDSYS_FORMAT = new DefaultCoordSysFormat();
	
	/**
	 * Used for both MapDefinition and LayerGroup ids, so one sequence advances across maps and
	 * nested groups alike.
	 */
	private final IDGenerator m_idGenerator;
	/**
	 * Supplies fallback names for maps, group layers and layer references whose name or
	 * description is null or empty.
	 */
	private final IDGenerator m_nameGenerator;
	/**
	 * Built here rather than injected, so each writer instance has its own alias fallback
	 * sequence, used only for maps without an alias.
	 */
	private final IDGenerator m_aliasGenerator = new IDGenerator( "alias" );

	/**
	 * In this class, only group layers use it, to write their visibility constraints and
	 * renderable flag.
	 */
	private final CommonWriter m_commonWriter;

	private final IFeatureLayerWriter m_featureLayerWriter;

	private final ILabelLayerWriter m_labelLayerWriter;
	
	/**
	 * May be null; object theme layers are then skipped without output or error.
	 */
	private final IObjectThemeLayerWriter m_objectThemeLayerWriter;

	/* XML Writer we are writing to */
	private final IXmlWriter m_writer;

	private final IStyleWriter m_styleWriter;

	/**
	 * May be null; line linkage layers are then skipped the same way.
	 */
	private final ILineLinkageLayerWriter m_lineLinkageLayerWriter;
		
	/**
	 * Create a new Map Writer
	 * @param writer XMl writer to write to (null not allowed)
	 * @param idGenerator id generator to produce map ids, can not be null.
	 * @param nameGenerator name generator to produce map names when none present. can not be null.
	 * @param commonWriter common data writer, used for visibility constraints, can not be null.
	 * @param styleWriter style writer to write styles, can not be null.
	 * @param featureLayerWriter feature layer writer to write feature layers, can not be null.
	 * @param labelLayerWriter label layer writer to write label layers, can not be null.
	 * @param objectThemeLayerWriter objectThemeLayerWriter writer to write ObjectTheme layers, can be null.
	 * @param lineLinkageLayerWriter linelinkage layer writer to write line linkage layers, can be null.
	 */
	public MapWriter(		final IXmlWriter writer
						,	final IDGenerator idGenerator
						,	final IDGenerator nameGenerator
						,	final CommonWriter commonWriter
						,	final IStyleWriter styleWriter
						,	final IFeatureLayerWriter featureLayerWriter
						,	final ILabelLayerWriter labelLayerWriter
						,	final IObjectThemeLayerWriter objectThemeLayerWriter
						,	final ILineLinkageLayerWriter lineLinkageLayerWriter )
	{
		// The object theme and line linkage writers are left unchecked because a null value for
		// them is handled by skipping those layers.
		ArgumentValidator.assertNotNullReference( "writer", writer );
		ArgumentValidator.assertNotNullReference( "styleWriter", styleWriter );
		ArgumentValidator.assertNotNullReference( "commonWriter", commonWriter );
		ArgumentValidator.assertNotNullReference( "featureLayerWriter", featureLayerWriter );
		ArgumentValidator.assertNotNullReference( "labelLayerWriter", labelLayerWriter );
		ArgumentValidator.assertNotNullReference( "idGenerator", idGenerator );
		ArgumentValidator.assertNotNullReference( "nameGenerator", nameGenerator );

		m_idGenerator = idGenerator;
		m_nameGenerator = nameGenerator;
		m_writer = writer;
		m_commonWriter = commonWriter;
		m_featureLayerWriter = featureLayerWriter;
		m_styleWriter = styleWriter;
		m_labelLayerWriter = labelLayerWriter;
		m_objectThemeLayerWriter = objectThemeLayerWriter;
		m_lineLinkageLayerWriter = lineLinkageLayerWriter;
	}

	/**
	 * Writes display conditions information.  The existing stream position should be within a mapdefinition element.
	 * @param mapView The map view.  Null not sensible.
	 */
	public void writeDisplayConditions( final MapView mapView )
	{
		// Child order is fixed: MapSize, ZoomAndCenter, DisplayCoordSys, an optional
		// MapBackground, then an optional RasterConditions.
		m_writer.writeStartElement( "DisplayConditions", "http://www.zalberio.com/mxp" );

		final PaperDimension paperDimension = mapView.getPaperDimension();
		m_writer.writeStartElement( "MapSize", "http://www.zalberio.com/mxp" );

		// the map size is always written in pixels, converting at 96 DPI if needed
		final PaperDimension pixel;
		if ( paperDimension.getUnit() == PaperUnit.PIXEL )
		{
			pixel = paperDimension;
		}
		else
		{
			pixel = PaperDimension.convert( paperDimension, PaperUnit.PIXEL, PaperUnit.DEFAULT_DPI );
		}

		// The uom attribute must come straight after the MapSize start tag and before the child
		// elements; it comes from the converted dimension, so it reflects the pixel unit.
		m_writer.writeAttributeString( "uom", MapInfoCodespaceHandler.toString( pixel.getUnit() ) );
		m_writer.writeElementString( "ImageWidth", "http://www.zalberio.com/mxp", XmlConvert.toString( pixel.getWidth() ) );
		m_writer.writeElementString( "ImageHeight", "http://www.zalberio.com/mxp", XmlConvert.toString( pixel.getHeight() ) );
		m_writer.writeEndElement(); // MapSize

		m_writer.writeStartElement( "ZoomAndCenter", "http://www.zalberio.com/mxp" );
		m_writer.writeStartElement( "MapZoom", "http://www.zalberio.com/mxp" );
		// The zoom's unit becomes an attribute and its value becomes the element's text, so the
		// attribute must be written before the text.
		m_writer.writeAttributeString( "uom", MapInfoCodespaceHandler.toString( mapView.getZoom().getUnit() ) );
		m_writer.writeString( XmlConvert.toString( mapView.getZoom().getValue() ) );
		m_writer.writeEndElement(); // MapZoom
		// The center is written as a GML point inside ZoomAndCenter, after MapZoom.
		GML_WRITER.writePoint( m_writer, mapView.getCenter() );
		m_writer.writeEndElement(); // ZoomAndCenter

		m_writer.writeStartElement( "DisplayCoordSys", "http://www.zalberio.com/mxp" );
		// The display coordinate system is not stored separately; it is read from the center
		// point.
		m_writer.writeElementString( "SRSName", "http://www.zalberio.com/mxp", COORDSYS_FORMAT.format(mapView.getCenter().getCoordSys()) );
		m_writer.writeEndElement();	// DisplayCoordSys

		DisplayOptions displayOptions = mapView.getDisplayOptions();
		// MapBackground appears only when a background style is set; the style writer writes its
		// content inside that element.
		if (displayOptions.getBackgroundStyle() != null) {
			m_writer.writeStartElement( "MapBackground", "http://www.zalberio.com/mxp" );
			m_styleWriter.write( displayOptions.getBackgroundStyle() );
			m_writer.writeEndElement();
		}

		final RasterConditions rasterConditions = mapView.getRasterConditions();
		// May write nothing when every raster setting has its default value.
		write( rasterConditions );
		m_writer.writeEndElement(); // DisplayConditions
	}

	/**
	 * Writes out the raster conditions in the xml.  this writes nothing if the conditions are the default ones
	 * @param rasterConditions raster conditions, must not be null.
	 */
	public void write( final RasterConditions rasterConditions )
	{
		// The element is left out entirely when isDefault is true; otherwise each call below adds
		// one attribute, and only for a value that differs from its default.
		if ( !isDefault(rasterConditions) )
		{
			m_writer.writeStartElement( "RasterConditions", "http://www.zalberio.com/mxp" );
			write	( rasterConditions.getDitherMethod() );
			writeTrueColor( rasterConditions.isTrueColor() );
			write( rasterConditions.getRasterLayerOptimization() );
			write( rasterConditions.getVectorLayerOptimization() );
			writeScaleBitmapFillPatterns( rasterConditions.isScaleBitmapFillPatterns() );
			write( rasterConditions.getPolygonHoleHandling() );
			write( rasterConditions.getRasterReprojection() );
			write( rasterConditions.getRasterReprojectionResampling());
			m_writer.writeEndElement();
		}
	}

	public void write( final RasterConditions.RasterReprojectionResampling rasterReprojectionResampling )
	{
		// CUBIC_CONVOLUTION is written as "cubicConvolution"; any other non-default value is
		// written as "nearestNeighbor".
		if ( rasterReprojectionResampling != RasterConditions.DEFAULT_RASTER_REPROJECTION_RESAMPLING )
		{
			m_writer.writeAttributeString(
					"rasterReprojectionResampling",
					(rasterReprojectionResampling == RasterConditions.RasterReprojectionResampling.CUBIC_CONVOLUTION ?
						"cubicConvolution" : "nearestNeighbor"));
		}
	}

	public void write ( final RasterConditions.RasterReprojection rasterReprojection )
	{
		// NONE gives "none" and ALWAYS gives "always"; any other non-default value gives
		// "optimized".
		if ( rasterReprojection != RasterConditions.DEFAULT_RASTER_REPROJECTION )
		{
			m_writer.writeAttributeString(
					"rasterReprojection",
					(rasterReprojection == RasterConditions.RasterReprojection.NONE ?
							"none" : (rasterReprojection == RasterConditions.RasterReprojection.ALWAYS ?
									"always" : "optimized")));
		}
	}

	public void write(final RasterConditions.PolygonHoleHandling polygonHoleHandling)
	{
		// PRINTER gives "printer"; any other non-default value gives "screen".
		if ( polygonHoleHandling != RasterConditions.DEFAULT_POLYGON_HOLE_HANDLING )
		{
			m_writer.writeAttributeString(
					"specialPolygonHoleHandling",
					(polygonHoleHandling == RasterConditions.PolygonHoleHandling.PRINTER ? "printer" : "screen" ) );
		}
	}

	private void writeScaleBitmapFillPatterns( final boolean scaleBitmapFillPatterns )
	{
		// Only false is written, because isDefault treats true as the default for this flag.
		if ( !scaleBitmapFillPatterns ) m_writer.writeAttributeString("scaleBitmapFillPatterns", XmlConvert.toString( scaleBitmapFillPatterns ) );
	}

	public void write( final RasterConditions.VectorLayerOptimization vectorLayerOptimization )
	{
		if ( vectorLayerOptimization != RasterConditions.DEFAULT_VECTOR_LAYER_OPTIMIZATION )
		{
			// PRINTER gives "printer"; any other non-default value gives "screen".
			m_writer.writeAttributeString( "optimizeVectorLayers", (vectorLayerOptimization == RasterConditions.VectorLayerOptimization.PRINTER ? "printer" : "screen") );
		}
	}

	public void write( final RasterConditions.RasterLayerOptimization rasterLayerOptimization )
	{
		if ( rasterLayerOptimization != RasterConditions.DEFAULT_RASTER_LAYER_OPTIMIZATION )
		{
			// PRINTER gives "printer"; any other non-default value gives "screen".
			m_writer.writeAttributeString( "optimizeRasterLayers", (rasterLayerOptimization == RasterConditions.RasterLayerOptimization.PRINTER ? "printer" : "screen") );
		}
	}

	public void write(final RasterConditions.DitherMethod ditherMethod)
	{
		if ( ditherMethod != RasterConditions.DEFAULT_DITHER_METHOD )
		{
			// ERROR_DIFFUSION gives "errorDiffusion"; any other non-default value gives
			// "halfTone".
			m_writer.writeAttributeString( "dither", (ditherMethod == RasterConditions.DitherMethod.ERROR_DIFFUSION ? "errorDiffusion" : "halfTone") );
		}
	}

	private void writeTrueColor(final boolean trueColor) {
		// As with bitmap fill scaling, the attribute appears only when the flag is false.
		if ( !trueColor ) m_writer.writeAttributeString("trueColor", XmlConvert.toString( trueColor) );
	}

	/**
	 * Checks whether the raster conditions all have their default values.
	 * @param rasterConditions raster conditions, must not be null.
	 * @return true if nothing needs to be written for them.
	 */
	public static boolean isDefault( final RasterConditions rasterConditions )
	{
		// Must test the same defaults that the attribute writers skip; if the two drifted apart,
		// an empty RasterConditions element could be written, or a non-default value could be
		// lost.
		return rasterConditions.isScaleBitmapFillPatterns() && rasterConditions.isTrueColor()
				&& rasterConditions.getDitherMethod() == RasterConditions.DEFAULT_DITHER_METHOD
				&& rasterConditions.getPolygonHoleHandling() == RasterConditions.DEFAULT_POLYGON_HOLE_HANDLING
				&& rasterConditions.getRasterLayerOptimization() == RasterConditions.DEFAULT_RASTER_LAYER_OPTIMIZATION
				&& rasterConditions.getVectorLayerOptimization() == RasterConditions.DEFAULT_VECTOR_LAYER_OPTIMIZATION
				&& rasterConditions.getRasterReprojection() == RasterConditions.DEFAULT_RASTER_REPROJECTION
				&& rasterConditions.getRasterReprojectionResampling() == RasterConditions.DEFAULT_RASTER_REPROJECTION_RESAMPLING;
	}

	/**
	 * write map information to the element as a child
	 * @param mapAndView map information
	 */
	@Override
	public void write( final IMapAndView mapAndView )
	{
		m_writer.writeStartElement( "MapDefinition", "http://www.zalberio.com/mxp" );
		// The id always comes from the generator; the map does not supply one.
		m_writer.writeAttributeString( "id" , m_idGenerator.nextID() );
		final IMap map = mapAndView.getMap();

		final MapView mapView = mapAndView.getView();

		String name = map.getName();
		// For example, a map named "" gets the next generated name instead of an empty attribute.
		if ( name == null || name.length() == 0 )
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString( "name" , name );

		String alias = map.getAlias();
		// An alias from the map is written as given; a null or empty alias takes the next value
		// from this instance's alias sequence.
		if ( alias == null || alias.length() == 0 )
		{
			alias = m_aliasGenerator.nextID();
		}
		m_writer.writeAttributeString( "alias" , alias );

		final String uniqueId = map.getUniqueId();
		// Only null suppresses the attribute; an empty uniqueId is still written.
		if ( uniqueId != null )
		{
			m_writer.writeAttributeString("uniqueId",uniqueId);
		}

		// Display conditions must come before the LayerList in the MapDefinition element.
		writeDisplayConditions( mapView );
		m_writer.writeStartElement( "LayerList", "http://www.zalberio.com/mxp" );
		final ILayerList layerList = map.getLayers();
		writeLayerList( layerList );
		m_writer.writeEndElement(); // LayerList
		m_writer.writeEndElement(); // MapDefinition
	}

	private void writeLayerList ( final ILayerList layerList ) {
		for ( ILayer layer : layerList ) {
			// This test runs first, so a Resource with a non-null path is written only as a
			// NamedLayerRef, even if it is also a feature or group layer; its contents are not
			// written.
			if ( layer instanceof Resource && ((Resource)layer).getPath()!=null) {
				// possibly a reference
				writeLayerReference ( layer );
			} else if ( layer instanceof IFeatureLayer) {
				// The remaining branches test in this order, so a layer matching several
				// interfaces goes to the first matching writer.
				m_featureLayerWriter.write( (IFeatureLayer)layer );
			} else if ( layer instanceof ILabelLayer ) {
				m_labelLayerWriter.write( (ILabelLayer)layer );
			} else if ( layer instanceof IGroupLayer ) {
				writeGroupLayer( (IGroupLayer)layer );
			} else if ( layer instanceof IObjectThemeLayer ) {
				// Unlike an unknown layer type, a missing writer skips the layer silently.
				if ( m_objectThemeLayerWriter != null ) m_objectThemeLayerWriter.write( (IObjectThemeLayer)layer );
			} else if ( layer instanceof ILineLinkageLayer ) {
				if ( m_lineLinkageLayerWriter != null ) m_lineLinkageLayerWriter.write( (ILineLinkageLayer)layer );
			} else { 
				// Elements opened by callers stay open when this is thrown, so the output is left
				// incomplete.
				throw new UnsupportedOperationException("Unknown ILayer: " + layer.getClass().getName());
			}
		}
	}

	public void writeGroupLayer( final IGroupLayer layer ) {
		m_writer.writeStartElement( "LayerGroup", "http://www.zalberio.com/mxp" );
		// Takes its id from the same generator as MapDefinition, so writing groups advances the
		// map id sequence.
		m_writer.writeAttributeString( "id", m_idGenerator.nextID() );

		// The group's name comes from its description, with the same generated fallback that maps
		// use.
		String name = layer.getDescription();
		if ( name==null || name.length()==0 ) {
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString( "name", name );
		// The alias is the layer id, written as is, without the generated fallback used for maps.
		m_writer.writeAttributeString( "alias", layer.getLayerId() );
		// Visibility constraints and the renderable flag are written after the attributes and
		// before the nested LayerList.
		m_commonWriter.write( layer.getVisibilityConstraints(), layer.isRenderable() );

		m_writer.writeStartElement( "LayerList", "http://www.zalberio.com/mxp" );
		// The group itself serves as the layer list, so nested groups recurse here with no depth
		// limit.
		writeLayerList( layer );
		m_writer.writeEndElement(); // LayerList

		m_writer.writeEndElement(); // LayerGroup
	}

	private void writeLayerReference ( ILayer layer ) {
		m_writer.writeStartElement( "NamedLayerRef", "http://www.zalberio.com/mxp" );
		String name = layer.getDescription();
		if ( name==null || name.length()==0 ) {
			// Uses the same name sequence as maps and groups.
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString( "name", name );
		// The path is non-null here because writeLayerList only calls this method after checking
		// it.
		m_writer.writeAttributeString( "resourceID", ((Resource)layer).getPath() );
		m_writer.writeEndElement();
	}
}
