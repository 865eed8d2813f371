/*
 * Turns map definition XML into a map paired with its view. parseMapDefinition accepts either an
 * inline MapDefinition or a NamedMapDefinitionRef, whose resource is fetched from a repository
 * session. An inline definition is read in a fixed order: optional data sources, display
 * conditions, layer list, optional legend, then skipped adornments and preferences. Data source
 * XML is captured as text so it can be parsed a second time by a fallback reader, and fixup
 * reconciles the parsed sources with the shared TableDepot. The reader must sit on each expected
 * element in turn, because optional elements are tested with isStartElement one after another.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.feature.DisplayOptions;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.RasterConditions;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.MapAndView;
import com.zalberio.midev.persistence.gml.GmlGeometryReader;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.MapInfoCodeSpace;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.DataProviderHandlerException;
import com.zalberio.midev.xml.mws.DataSourceDefinition;
import com.zalberio.midev.xml.mws.DataSourceDefinitionEx;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.mws.MWSConnectionDefinition;
import com.zalberio.midev.xml.mws.MWSDataSourceDefinition;
import com.zalberio.midev.xml.mws.MWSDataSourceReaderRegistry;
import com.zalberio.midev.xml.mws.MWSNamedDataSourceDefinition;
import com.zalberio.midev.xml.mws.MWSReader;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads MapInfo map definitions (<b>mxp:MapDefinition</b> and <b>mxp:NamedMapDefinitionRef</b>).
 */
public final class MapReader
{
   /**
    * Shared with every LayerReader built here and with fixup, which may add tables to it.
    */
   private final TableDepot m_tableDepot;
   /**
    * Used for layers only when a MapDefinition carries no ConnectionSet of its own.
    */
   private final DataSourceDefinitionSet m_dataSourceDefinitionSet;
   private final File m_workingDir;

   /**
    * Checked only to recognise an Envelope child of DisplayConditions.
    */
   private static final String GML_NAMESPACE = "http://www.opengis.net/gml";


   public MapReader(File workingDir, TableDepot tableDepot, DataSourceDefinitionSet dataSourceDefinitionSet)
   {
      m_tableDepot = tableDepot;
      m_dataSourceDefinitionSet = dataSourceDefinitionSet;
      m_workingDir = workingDir;
   }

   /**
    * The reader must be positioned on one of the two start elements; any other position throws
    * IllegalStateException with no message.
    */
   public IMapAndView parseMapDefinition(IXmlReader r)
   {
      IMapAndView result;
      if (r.isStartElement("MapDefinition", "http://www.zalberio.com/mxp"))
      {
         result = parseCononicalMapDefinition(r);
      }
      else if (r.isStartElement("NamedMapDefinitionRef", "http://www.zalberio.com/mxp"))
      {
         result = parseNamedMapDefinition(r);
      }
      else
      {
         throw new IllegalStateException();
      }
      return result;
   }

   /**
    * Reconciles parsed sources with the depot by name, keeping input order. A name already in the
    * depot with an equal table definition reuses the depot's table; the same name with a different
    * definition gets a fresh name from generateName and a null table; an unknown name is kept and
    * its table is added to the depot. With a null depot the set is returned unchanged.
    */
   private static DataSourceDefinitionSet fixup(DataSourceDefinitionSet dataSourceDefinitionSet, TableDepot tableDepot){
       if(tableDepot == null) return dataSourceDefinitionSet;

       List<DataSourceDefinitionEx> newDefs = new ArrayList<DataSourceDefinitionEx>();
       for(DataSourceDefinitionEx dataSourceDefinition : dataSourceDefinitionSet){
           DataSourceDefinitionEx newDef;
           String dataSourceName = dataSourceDefinition.getName();
           if(tableDepot.contains(dataSourceName)){
               ITableDefinition dataSourceDefinitionTableDefinition = dataSourceDefinition.getTableDefinition();
               ITableDefinition tableDepotTableDefinition = tableDepot.get(dataSourceName).getDefinition();
                if(dataSourceDefinitionTableDefinition.equals(tableDepotTableDefinition)){
                    ITable table = tableDepot.get(dataSourceName);
                    newDef = new DataSourceDefinitionEx(dataSourceDefinition.getName(), table, dataSourceDefinition.getConnection(), dataSourceDefinition.getID());
                }else{
                    // Example: the depot holds "Cities" with columns A and B, and the map defines
                    // "Cities" with A, B and C, so this source is renamed rather than bound to the
                    // depot table.
                    String newTableName = tableDepot.generateName(dataSourceName);
                    DataSourceDefinition newDataSourceDefinitionEx = new DataSourceDefinition(newTableName, dataSourceDefinition.getTableDefinition(), dataSourceDefinition.getConnection(), dataSourceDefinition.getID());
                    newDef = new DataSourceDefinitionEx(newDataSourceDefinitionEx, null);
                }
           }else{
               newDef = dataSourceDefinition;
               // Side effect: later definitions with this name, in this call or later ones, will
               // find it in the depot.
               tableDepot.add(newDef.getName(), newDef.getTable());
           }
           newDefs.add(newDef);
       }
       return new DataSourceDefinitionSet(newDefs);
   }

   /**
    * The ConnectionSet and DataSourceDefinitionSet elements are first copied out as text, because
    * the fallback needs to read them again. The registry-based parseDefinition is tried first; if
    * it throws DataProviderHandlerException, a fresh reader over the same text is passed to
    * MWSReader. Both paths end in fixup.
    */
   public static DataSourceDefinitionSet parseDataSourceDefinitionSet(IXmlReader r, TableDepot tableDepot, File workingDir)
   {
      String xml = readConnectionAndDataSourceDefinitionSet(r);
      try(IXmlReader reader = XmlReaderUtilities.getReader(xml)){
          // Steps inside the synthetic Root wrapper so the next element is ConnectionSet.
          reader.readStartElement();

          MWSNamedDataSourceDefinition namedDataSourceDefinition = parseDefinition(reader);

          // A null working directory is passed on as a null parent directory.
          String parentDir = workingDir != null ? workingDir.getAbsolutePath(): null;

          return buildDataSourceDefinitionSet(namedDataSourceDefinition, tableDepot, parentDir);

      } catch(DataProviderHandlerException ex) {
          try(IXmlReader reader = XmlReaderUtilities.getReader(xml)){
              reader.readStartElement();

              Map<String, IConnection> connectionSet = MWSReader.readConnectionSet(reader);
              DataSourceDefinitionSet dataSourceDefinitionSet = MWSReader.readDataSourceDefinitionSet(reader, connectionSet, workingDir);

              return fixup(dataSourceDefinitionSet, tableDepot);
          }
      }
   }

   /**
    * Consumes each of the two elements from r only if r is positioned on it, and ConnectionSet
    * must come first to be picked up. The result is wrapped in a Root element so both can be read
    * as siblings by a new reader.
    */
   private static String readConnectionAndDataSourceDefinitionSet(IXmlReader r){
       StringBuilder xml = new StringBuilder("<Root>");
       if(r.isStartElement("ConnectionSet", "http://www.zalberio.com/mxp"))
       {
           xml.append(r.readOuterXml());
       }
       if(r.isStartElement("DataSourceDefinitionSet", "http://www.zalberio.com/mxp")){
           xml.append(r.readOuterXml());

       }
       xml.append("</Root>");
       return xml.toString();
   }

   /**
    * Builds the set from an already parsed named definition, then applies the same depot
    * reconciliation as the other parsing paths.
    */
   public static DataSourceDefinitionSet buildDataSourceDefinitionSet(MWSNamedDataSourceDefinition definition, TableDepot tableDepot, String parentDir)
   {
       DataSourceDefinitionSet  dataSourceDefinitionSet = MWSReader.buildDataSourceDefinitionSet(definition, parentDir);
       return fixup(dataSourceDefinitionSet, tableDepot);
   }

   private IMapAndView parseCononicalMapDefinition(IXmlReader r)
   {
      // Attributes are read before readStartElement moves the reader past the MapDefinition start
      // tag.
      final String name = r.getAttribute("name");
      final String alias = r.getAttribute("alias");
      final String uniqueId = r.getAttribute("uniqueId");

      r.readStartElement("MapDefinition", "http://www.zalberio.com/mxp");

      final LayerReader layerReader;
      // An inline ConnectionSet gives this map its own data sources; they are also reconciled into
      // m_tableDepot.
      if(r.isStartElement("ConnectionSet", "http://www.zalberio.com/mxp"))
      {
          DataSourceDefinitionSet dataSourceDefinitionSet = parseDataSourceDefinitionSet(r, m_tableDepot, m_workingDir);
          layerReader = new LayerReader(m_workingDir, m_tableDepot, dataSourceDefinitionSet);
      }
      else
      {
        layerReader = new LayerReader(m_workingDir, m_tableDepot, m_dataSourceDefinitionSet);
      }

      // DisplayConditions is required and must precede LayerList.
      MapView mapView = parseDisplayConditions(r);

      List<ILayer> layerList = parseLayerList(r, layerReader);

      if (r.isStartElement("MapLegendSet", "http://www.zalberio.com/mxp"))
      {
         // Legends refer to layers, so this must run after the layer list has been parsed.
         MapLegendReader.getInstance().parseMapLegend(r, layerList);
      }

      if (r.isStartElement("AdornmentList", "http://www.zalberio.com/mxp"))
      {
         // Adornments and preferences are consumed but not kept.
         r.skip();
      }

      if (r.isStartElement("MapPreferences", "http://www.zalberio.com/mxp"))
      {
         r.skip();
      }

      // Qualified name because java.util.Map is imported.
      IMap map = new com.zalberio.midev.mapping.Map();
      map.setName(name);
      map.setAlias(alias);
      map.setUniqueId(uniqueId);
      map.getLayers().addAll(layerList);

      r.readEndElement();

      return new MapAndView(map, mapView);
   }

   /**
    * The resourceID attribute is read before entering the element. Any exception from getResource
    * becomes a MapInfoRuntimeException, and any exception reaching the outer catch, including that
    * one, leaves as a RuntimeException.
    */
   private IMapAndView parseNamedMapDefinition(IXmlReader r)
   {
      final String name = r.getAttribute("resourceID");
      r.readStartElement("NamedMapDefinitionRef", "http://www.zalberio.com/mxp");


      IMapAndView result;
      Session session = null;
      try
      {
         session = Repository.login();
         try
         {
            result = (IMapAndView)session.getResource(name, m_tableDepot);
         }
         catch (Exception e)
         {
            throw new MapInfoRuntimeException(e.getLocalizedMessage(), e);
         }
      }
      catch (Exception e)
      {
         throw new RuntimeException(e);
      }
      finally
      {
         // Runs on every path; if login threw, session is still null here.
         Repository.logout(session);
      }

      // Reached only after a successful fetch, so a failure leaves the reader inside the element.
      r.readEndElement();

      return result;
   }

   /**
    * Expects MapSize, then exactly one of ScaleAndCenter, ZoomAndCenter or a GML Envelope, then
    * DisplayCoordSys, then optional elements in the order checked below, and consumes the closing
    * DisplayConditions tag.
    */
   private MapView parseDisplayConditions(IXmlReader r)
   {
      r.readStartElement("DisplayConditions", "http://www.zalberio.com/mxp");

      MapView result;

      // The map size is read first because the scale branch converts its scale to a zoom using
      // this paper dimension.
      PaperDimension mapSize = parseMapSize(r);

      GmlGeometryReader gmlGeometryReader = new GmlGeometryReader();

      if (r.isStartElement("ScaleAndCenter", "http://www.zalberio.com/mxp"))
      {
         r.readStartElement("ScaleAndCenter", "http://www.zalberio.com/mxp");
         final String scale = r.readElementString("MapScale", "http://www.zalberio.com/mxp");
         final IPoint center = gmlGeometryReader.readPoint(r);
         // The scale text is converted to a zoom in meters using the map size and the default DPI;
         // non-numeric text throws NumberFormatException.
         result = new MapView(center, MapView.scaleToZoom(Double.parseDouble(scale), mapSize, LinearUnit.METER,PaperUnit.DEFAULT_DPI),mapSize);
         r.readEndElement();
      }
      else if (r.isStartElement("ZoomAndCenter", "http://www.zalberio.com/mxp"))
      {
         r.readStartElement("ZoomAndCenter", "http://www.zalberio.com/mxp");
         // The uom is taken from the ZoomAndCenter element itself and sets the zoom's linear unit.
         final String uom = r.getAttribute("uom");
         final String zoom = r.readElementString("MapZoom", "http://www.zalberio.com/mxp");
         final IPoint center = gmlGeometryReader.readPoint(r);
         result = new MapView(center, new Length(Double.parseDouble(zoom), MapInfoCodespaceHandler.toLinearUnit(uom)), mapSize);
         r.readEndElement();
      }
      else if (r.isStartElement("Envelope", GML_NAMESPACE))
      {
         final Envelope envelope = gmlGeometryReader.readEnvelope(r);
         result = new MapView(envelope, mapSize);
      }
      else
      {
         // No recognised view element leaves no way to build a MapView, so parsing stops here.
         throw new IllegalArgumentException();
      }

      r.readStartElement("DisplayCoordSys", "http://www.zalberio.com/mxp");
      final String srsName = r.readElementString("SRSName", "http://www.zalberio.com/mxp");

      // The SRS name is parsed into a code and resolved through the default factory.
      CoordSys displayCsys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(Code.parse(srsName));
      // When the display system differs from the one the view was built in, the view is copied
      // into the display system; an equivalent system keeps the original view.
      if (!displayCsys.equivalent(result.getView().getSpatialInfo().getCoordSys()))
      {
         result = new MapView(result.getView().getCopy(new SpatialInfo(displayCsys)),result.getPaperDimension());
      }
      r.readEndElement();

      if (r.isStartElement("ResizeMethod", "http://www.zalberio.com/mxp"))
      {
         r.skip();
      }

      if (r.isStartElement("MapClipRegion", "http://www.zalberio.com/mxp"))
      {
         r.skip();
      }

      if (r.isStartElement("MapRotation", "http://www.zalberio.com/mxp"))
      {
         r.skip();
      }

      if (r.isStartElement("MapBackground", "http://www.zalberio.com/mxp"))
      {
         r.readStartElement("MapBackground", "http://www.zalberio.com/mxp");
         IAreaStyle astyle = StyleReader.parseAreaStyle(r);
         // The background style is stored on the view's own display options, not on the map.
         DisplayOptions dp = result.getDisplayOptions();
         dp.setBackgroundStyle(astyle);
         r.readEndElement();
      }

      if (r.isStartElement("RasterConditions", "http://www.zalberio.com/mxp"))
      {
         // Fills the view's existing RasterConditions object in place.
         parseRasterConditions(r, result.getRasterConditions());
      }

      if (r.isStartElement("RenderingOptions", "http://www.zalberio.com/mxp"))
      {
         r.skip();
      }

      r.readEndElement();

      return result;
   }

   /**
    * Every setting comes from an attribute of the RasterConditions start tag, so all are read
    * while the reader is still on it. Missing attributes give ERROR_DIFFUSION, true colour on,
    * SCREEN for both layer optimisations, scaled fill patterns on, SCREEN hole handling, OPTIMIZED
    * reprojection and NEAREST_NEIGHBOR resampling.
    */
   private void parseRasterConditions(IXmlReader r, RasterConditions rasterConditions)
   {
      if (r.isStartElement("RasterConditions", "http://www.zalberio.com/mxp"))
      {
         rasterConditions.setDitherMethod(parseDitherMethod(r));
         rasterConditions.setTrueColor(parseTrueColor(r));
         rasterConditions.setRasterLayerOptimization(parseRasterLayerOptimization(r));
         rasterConditions.setVectorLayerOptimization(parseVectorLayerOptimization(r));
         rasterConditions.setScaleBitmapFillPatterns(parseScaleBitmapFillPatterns(r));
         rasterConditions.setPolygonHoleHandling(parsePolygonHoleHandling(r));
         rasterConditions.setRasterReprojection(parseRasterReprojection(r));
         rasterConditions.setRasterReprojectionResampling(parseRasterReprojectionResampling(r));
         // Must come last, because the attributes above are no longer available once the element
         // is consumed.
         r.readElementString(); // consume the RasterConditions element
      }
   }

   private RasterConditions.DitherMethod parseDitherMethod(IXmlReader r)
   {
      final String value = r.getAttribute("dither");
      // Matching ignores case; any other value, including a missing one, gives ERROR_DIFFUSION.
      return "halfTone".equalsIgnoreCase(value) ? RasterConditions.DitherMethod.HALFTONE : RasterConditions.DitherMethod.ERROR_DIFFUSION;

   }

   private boolean parseTrueColor(IXmlReader r)
   {
      final String value = r.getAttribute("trueColor");
      // A missing attribute means true; a present one is converted by XmlConvert.
      return value == null || XmlConvert.parseBoolean(value);
   }
   
   private RasterConditions.RasterLayerOptimization parseRasterLayerOptimization(IXmlReader r)
   {
      final String value = r.getAttribute("optimizeRasterLayers");
      // Only "printer", in any case, selects PRINTER.
      return "printer".equalsIgnoreCase(value) ? RasterConditions.RasterLayerOptimization.PRINTER : RasterConditions.RasterLayerOptimization.SCREEN;
   }

   private RasterConditions.VectorLayerOptimization parseVectorLayerOptimization(IXmlReader r)
   {
      final String value = r.getAttribute("optimizeVectorLayers");
      return "printer".equalsIgnoreCase(value) ? RasterConditions.VectorLayerOptimization.PRINTER : RasterConditions.VectorLayerOptimization.SCREEN;
   }

   private boolean parseScaleBitmapFillPatterns(IXmlReader r)
   {
      final String value = r.getAttribute("scaleBitmapFillPatterns");
      return value == null || XmlConvert.parseBoolean(value);
   }

   private RasterConditions.PolygonHoleHandling parsePolygonHoleHandling(IXmlReader r)
   {
      final String value = r.getAttribute("specialPolygonHoleHandling");
      return "printer".equalsIgnoreCase(value) ? RasterConditions.PolygonHoleHandling.PRINTER : RasterConditions.PolygonHoleHandling.SCREEN;
   }

   private RasterConditions.RasterReprojection parseRasterReprojection(IXmlReader r)
   {
      final String value = r.getAttribute("rasterReprojection");
      // Example: "Always" gives ALWAYS, "NONE" gives NONE, and a missing or unknown value gives
      // OPTIMIZED.
      return "none".equalsIgnoreCase(value) ? RasterConditions.RasterReprojection.NONE :
             "always".equalsIgnoreCase(value) ? RasterConditions.RasterReprojection.ALWAYS : RasterConditions.RasterReprojection.OPTIMIZED;
   }

   private RasterConditions.RasterReprojectionResampling parseRasterReprojectionResampling(IXmlReader r)
   {
      final String value = r.getAttribute("rasterReprojectionResampling");
      // Only "cubicConvolution", in any case, selects cubic convolution.
      return "cubicConvolution".equalsIgnoreCase(value) ? RasterConditions.RasterReprojectionResampling.CUBIC_CONVOLUTION : 
             RasterConditions.RasterReprojectionResampling.NEAREST_NEIGHBOR;
   }

   private PaperDimension parseMapSize(IXmlReader r)
   {
      // The unit attribute belongs to MapSize and is read before entering it; it applies to both
      // width and height.
      final String uom = r.getAttribute("uom");
      r.readStartElement("MapSize", "http://www.zalberio.com/mxp");

      final String width = r.readElementString("ImageWidth", "http://www.zalberio.com/mxp");
      final String height = r.readElementString("ImageHeight", "http://www.zalberio.com/mxp");

      // Width and height are parsed as doubles, so non-numeric text throws NumberFormatException.
      PaperDimension mapSize = new PaperDimension(Double.parseDouble(width), Double.parseDouble(height), MapInfoCodeSpace.decodePaperUnit(uom));

      r.readEndElement();

      return mapSize;
   }

   private List<ILayer> parseLayerList(IXmlReader r, LayerReader layerReader)
   {
      List<ILayer> result = new ArrayList<>();
      r.readStartElement("LayerList", "http://www.zalberio.com/mxp");

      // One generator is shared by every layer in this list.
      IDGenerator aliasGenerator = new IDGenerator("alias");

      try
      {
         // Loops over the child start elements of LayerList; a null layer is dropped and does not
         // stop the loop.
         while (r.isStartElement())
         {
            ILayer layer = layerReader.parseLayer(r, aliasGenerator);
            if (layer != null)
            {
               result.add(layer);
            }
         }
      }
      catch (MapInfoRuntimeException e)
      {
         // Rethrown unchanged so it is not wrapped a second time below.
         throw e;
      }
      catch (Exception e)
      {
         throw new MapInfoRuntimeException(e.getLocalizedMessage(), e);
      }

      r.readEndElement();

      return result;
   }
   
   /**
    * Reads an <b>mxp:NamedDataSourceDefinition</b> element into an
    * <b>MWSNamedDataSourceDefinition</b>.
    */

   public static MWSNamedDataSourceDefinition parseNamedTableDefinition(IXmlReader xmlReader)
   {
      // Same body reader as parseDataSourceDefinitionSet, but inside a NamedDataSourceDefinition
      // wrapper instead of the synthetic Root.
      xmlReader.readStartElement("NamedDataSourceDefinition", "http://www.zalberio.com/mxp");
      MWSNamedDataSourceDefinition definition = parseDefinition(xmlReader);
      xmlReader.readEndElement();
      return definition;
   }

     /**
    * Reads the connection set, data source definition set and optional data source
    * reference into an <b>MWSNamedDataSourceDefinition</b>.
    */

   private static MWSNamedDataSourceDefinition parseDefinition(IXmlReader xmlReader)
   {
      //read connectionSet
      List<MWSConnectionDefinition> connectionSet = new ArrayList<MWSConnectionDefinition>();
      List<MWSDataSourceDefinition> dataSourceDefinitionSet = new ArrayList<MWSDataSourceDefinition>();
      String datasourceRefId = null;
      // ConnectionSet is required here; when it is absent this fails, which in
      // parseDataSourceDefinitionSet leads to the MWSReader fallback only if the failure is a
      // DataProviderHandlerException.
      xmlReader.readStartElement("ConnectionSet", "http://www.zalberio.com/mxp");

      while(xmlReader.isStartElement())
      {
         // The registry chooses the reader for each child connection element.
         MWSConnectionDefinition connDefinition =
               MWSDataSourceReaderRegistry.readConnectionDefinition(xmlReader);
         connectionSet.add(connDefinition);
      }
      xmlReader.readEndElement();

      //read datasourcedefinitionset

      xmlReader.readStartElement("DataSourceDefinitionSet", "http://www.zalberio.com/mxp");

      while(xmlReader.isStartElement())
      {
         MWSDataSourceDefinition definition =
               MWSDataSourceReaderRegistry.readDataSourceDefinition(xmlReader, connectionSet);
         dataSourceDefinitionSet.add(definition);
      }
      xmlReader.readEndElement();

      //read optional <mxp:DataSourceRef ref="..."/>

      if (xmlReader.isStartElement("DataSourceRef", "http://www.zalberio.com/mxp"))
      {
         // The ref is read before skip consumes the element; without the element the id stays
         // null.
         datasourceRefId = xmlReader.getAttribute("ref");
         xmlReader.skip();
      }


      MWSNamedDataSourceDefinition namedDataSourceDefinition = new MWSNamedDataSourceDefinition();
      namedDataSourceDefinition.setConnections(connectionSet);
      namedDataSourceDefinition.setDataSources(dataSourceDefinitionSet);
      namedDataSourceDefinition.setDataSourceRefId(datasourceRefId);

      return namedDataSourceDefinition;
   }
}
