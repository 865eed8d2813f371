/*
 * Converts Shape-file table definitions to and from ShapeFileDataSourceDefinition elements in the
 * mxp namespace. On write, the table's id, flags and name come first, then an optional
 * ConnectionMember, then a file path made relative to the connection or working directory, then
 * metadata with the SRS, column hints, style and charset. On read, the same sequence is consumed
 * into an MWSDataSourceDefinition whose file path is kept as written. loadDataFromDefinitions must
 * run after reading: it looks up the connection by name and resolves relative paths against a
 * working directory. The connection methods write and read nothing, because the schema has no
 * Shape connection element.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.shape.ShapeDataSourceDefinition;
import com.zalberio.midev.dp.shape.ShapeTableDefinition;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.persistence.gml.DefaultCoordSysFormat;
import com.zalberio.midev.persistence.gml.ICoordSysFormat;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for serializing a Shape file datasource definitions.  Note: there is no counterpart
 * connection definition for a collection of Shape files.
 */
public final class ShapeFileDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
    /**
     * Formats only the srsName of geometry column hints; the SRSName element uses the first code
     * of the table's coordinate system instead.
     */
    private static final ICoordSysFormat COORDSYS_FORMAT = new DefaultCoordSysFormat();
    
	@Override
	public boolean writeDataSourceDefinition(IXmlWriter w, DataSourceDefinition dataSourceDefinition, File workingDir)
	{
        // A table that is not a ShapeTableDefinition produces no output and a false result.
        ITableDefinition tableDef = dataSourceDefinition.getTableDefinition();
        
        if (!(tableDef instanceof ShapeTableDefinition)) {
            return false;
        }
        
        ShapeTableDefinition shapeTableDefinition = (ShapeTableDefinition) tableDef;
                
        // Closed by the second of the two final writeEndElement calls; the first one closes
        // ShapeFileDataSourceMetadata.
        w.writeStartElement("ShapeFileDataSourceDefinition", "http://www.zalberio.com/mxp");
        
        w.writeAttributeString("id", dataSourceDefinition.getID());
        // Both flags are written as "true" or "false"; the reader treats a missing attribute as
        // true.
        w.writeAttributeString("volatile",  String.valueOf(shapeTableDefinition.isVolatile()));
        w.writeAttributeString("generateSpatialIndex", String.valueOf(shapeTableDefinition.generateSpatialIndex()));
        w.writeElementString("DataSourceName", "http://www.zalberio.com/mxp", dataSourceDefinition.getName());
        
        String filePath = null;
        
        IConnection connection = dataSourceDefinition.getInnerConnection();
        
        // A connection without a name produces no ConnectionMember, so its path is written
        // relative to workingDir further down.
        if (connection != null  && connection.getName() != null) {
            //A dummy connection is created on load for shapefiles that do not have an explicit connection associated
            FileDataSourceDefinition shapeDataSourceDefinition = (FileDataSourceDefinition) connection.getDataSourceDefinition();
            // The cast requires the connection's data source definition to be a
            // FileDataSourceDefinition; any other type throws ClassCastException.
            FileConnectionDefinition connectionDefinition = shapeDataSourceDefinition.getConnectionDefinition();
            
            if (connectionDefinition != null) {
                w.writeStartElement("ConnectionMember",  "http://www.zalberio.com/mxp"); 
                String connectionName = connection.getName();
                w.writeElementString("ConnectionName", "http://www.zalberio.com/mxp", connectionName);
                w.writeEndElement();
                // The path starts as the bare table name, relative to the connection directory,
                // and stays that way when the table file sits directly in that directory: table
                // "roads" in /data with connection directory /data gives "roads.shp".
                filePath = shapeTableDefinition.getName() + ".shp";
                
                if (connectionDefinition != null && connectionDefinition.getDirectory() != null) {
                    //There is a connection definition associated with this datasource so we need to make
                    //the directory in the path relative to the connection directory (or an absolute path
                    //if there is no relationship between the table filepath and the connection filepath).
                    if (!connectionDefinition.getDirectory().equals(shapeTableDefinition.getFile().getParentFile())) {
                        // The path is rebuilt from the file's parent directory plus name + ".shp".
                        // For connection directory /data and file /data/sub/roads.shp this gives
                        // "sub/roads.shp" if a relative path is found, otherwise the full path.
                        File fullPath = new File(shapeTableDefinition.getFile().getParentFile(), filePath);
                        filePath = getFilePath(fullPath, connectionDefinition.getDirectory());
                    }
                }
            }
        }
        
        // Still null when there is no named connection or it has no connection definition; the
        // path then becomes relative to workingDir when possible.
        if (filePath == null) {
            //Get the file path and write it out.  There is no connection directory so if it's findable we'll use
            //a relative path otherwise write out an absolute path.
            filePath = getFilePath(shapeTableDefinition.getFile(), workingDir);
        }
        
        w.writeElementString("FileName", "http://www.zalberio.com/mxp", filePath);        
        w.writeStartElement("ShapeFileDataSourceMetadata", "http://www.zalberio.com/mxp");
        // Only the first code of the coordinate system is written; a coordinate system with no
        // codes makes next() throw NoSuchElementException.
        w.writeElementString("SRSName","http://www.zalberio.com/mxp", shapeTableDefinition.getCoordSys().getCodes().iterator().next().toString());
        
        List<ColumnHint> columnHints = shapeTableDefinition.getHints();
        
        // With no hints, neither the attribute list nor FeatureStyle is written, because both sit
        // inside this block.
        if (columnHints.size() > 0) {
            w.writeStartElement("ShapeFileAttributeDefinitionList", "http://www.zalberio.com/mxp");
            
            // The first hint decides the element kind for the whole list. If it is
            // FEATURE_GEOMETRY, every hint is written as FileGeometryAttributeDefinition with
            // srsName, otherwise as FileAttributeDefinition with type; the reader chooses its
            // element name from the first child in the same way.
            boolean hasFileAttributeDefinition = !columnHints.get(0).getAttributeType().equals(AttributeType.FEATURE_GEOMETRY);
            
            for (ColumnHint columnHint : columnHints) {
                if (hasFileAttributeDefinition) {
                    w.writeStartElement("FileAttributeDefinition", "http://www.zalberio.com/mxp");
                } else {
                    w.writeStartElement("FileGeometryAttributeDefinition", "http://www.zalberio.com/mxp");
                }
                
                w.writeAttributeString("name", columnHint.getName());
                
                if (hasFileAttributeDefinition) {
                    // The reader parses this with AttributeType.valueOf, so the round trip holds
                    // only while toString yields the constant's name.
                    w.writeAttributeString("type", columnHint.getAttributeType().toString());
                } else {
                    // Geometry hints must carry SpatialInfo, or this line throws
                    // NullPointerException.
                    w.writeAttributeString("srsName", COORDSYS_FORMAT.format(columnHint.getSpatialInfo().getCoordSys()));
                }
                
                w.writeAttributeString("index", String.valueOf(columnHint.isIndexColumn()));               
                w.writeEndElement();
            }
            
            w.writeEndElement();
            
            // Only the first hint's style is written; on read, the parsed style is assigned to
            // every hint.
            IStyle style = columnHints.get(0).getStyle();
            
            if (style != null) {
                w.writeStartElement("FeatureStyle", "http://www.zalberio.com/mxp");
                
                // A style that is a repository Resource is written as a named reference, any other
                // style inline.
                if (style instanceof Resource) {
                    IStyleWriter writer = new NamedStyleReferenceWriter(w);     
                    writer.write(style);
                } else {
                    IStyleWriter writer = new StyleWriter(w);
                    writer.write(style);
                }
                
                w.writeEndElement();
            }
        }
        
        // Written after FeatureStyle; the reader accepts FileCharset either before or after
        // FeatureStyle.
        if (shapeTableDefinition.getCharset() != null) {
            w.writeElementString("FileCharset", "http://www.zalberio.com/mxp", shapeTableDefinition.getCharset().name());
        }
        
        w.writeEndElement();
        w.writeEndElement();
        return true;
	}
		
	/**
	 * Writes nothing and returns false, since the schema has no Shape connection element.
	 */
	@Override
	public boolean writeConnection(IXmlWriter w, Connection connection)
	{
	    //There is no connection associated with a Shape file data source definition.  (i.e. there is no
	    //connection definition element in the schema)
	    return false;
	}

	/**
	 * Returns null without consuming input when the current element is not a
	 * ShapeFileDataSourceDefinition. The attributes are read before readStartElement moves past
	 * the start tag. connectionSet is checked for null but otherwise unused.
	 */
	@Override
	public MWSDataSourceDefinition readDataSourceDefinition(IXmlReader xmlReader, List<MWSConnectionDefinition> connectionSet)
	{
	     ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
	     ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);
	     
	     if (!xmlReader.isStartElement("ShapeFileDataSourceDefinition", "http://www.zalberio.com/mxp"))
	     {
	            return null;
	     }
	     
	     MWSDataSourceDefinition definition = new MWSDataSourceDefinition();
	     
	     String id = xmlReader.getAttribute("id");
	     definition.setId(id);
	     
	     String volatileString = xmlReader.getAttribute("volatile");
	     // A missing attribute defaults to true; any present value other than a case-insensitive
	     // "true" gives false, so "yes" reads as false.
	     boolean isVolatile = (volatileString == null || Boolean.parseBoolean(volatileString)) ? true : false;
	     definition.setVolatile(isVolatile);
	     
	     String generateSpatialIndexString = xmlReader.getAttribute("generateSpatialIndex");
	     // Same defaulting as volatile; the value is held until the ShapeTableDefinition is built
	     // at the end.
	     boolean generateSpatialIndex = (generateSpatialIndexString == null || Boolean.parseBoolean(generateSpatialIndexString)) ? true : false;
	     
	     xmlReader.readStartElement("ShapeFileDataSourceDefinition", "http://www.zalberio.com/mxp");
	     
	     String dataSourceName = xmlReader.readElementString("DataSourceName", "http://www.zalberio.com/mxp");
	     definition.setDataSourceName(dataSourceName);
	     
	     // ConnectionMember and its ConnectionName are both optional; if no name is read,
	     // loadDataFromDefinitions creates a dummy connection instead of throwing.
	     if (xmlReader.isStartElement("ConnectionMember", "http://www.zalberio.com/mxp")) {
	         xmlReader.readStartElement("ConnectionMember", "http://www.zalberio.com/mxp");
	         
	         if (xmlReader.isStartElement("ConnectionName", "http://www.zalberio.com/mxp")) {
	             String connectionName = xmlReader.readElementString("ConnectionName", "http://www.zalberio.com/mxp");
	             definition.setConnectionMember(connectionName);
	         }
	         
	         xmlReader.readEndElement();
	     }
	     
	     // The path is kept exactly as written, possibly relative; loadDataFromDefinitions
	     // resolves it later.
	     File file = new File(xmlReader.readElementString("FileName", "http://www.zalberio.com/mxp"));
	     
	     xmlReader.readStartElement("ShapeFileDataSourceMetadata", "http://www.zalberio.com/mxp");
	     
	     String srsName = xmlReader.readElementString("SRSName", "http://www.zalberio.com/mxp");
         // Resolves the same code string that the writer took from the first coordinate-system
         // code.
         CoordSys coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName);
         
         // Stays null when the attribute list is absent and is passed to the table definition as
         // null.
         List<ColumnHint> hints = null;
         
         if (xmlReader.isStartElement("ShapeFileAttributeDefinitionList", "http://www.zalberio.com/mxp")) {
             hints = parseShapeFileAttributeDefinitionList(xmlReader);
         }
         
         Charset fileCharSet = null;
         
         if (xmlReader.isStartElement("FileCharset", "http://www.zalberio.com/mxp")) {
             // Charset.forName throws for an unknown or illegal charset name.
             fileCharSet = Charset.forName(xmlReader.readElementString("FileCharset", "http://www.zalberio.com/mxp"));
         }
         
         if (xmlReader.isStartElement("FeatureStyle", "http://www.zalberio.com/mxp")) {
             parseFeatureStyle(xmlReader, hints);
         }
         
         // This second check covers files that place FileCharset after FeatureStyle; it runs only
         // if the first position held none.
         if (fileCharSet == null && xmlReader.isStartElement("FileCharset", "http://www.zalberio.com/mxp")) {
             fileCharSet = Charset.forName(xmlReader.readElementString("FileCharset", "http://www.zalberio.com/mxp"));
         }
         
         if (xmlReader.isStartElement("PersistentCache", "http://www.zalberio.com/mxp")) {
             //This element is never written out by this MXP writer.  However, just in case it's present,
             //it must be ignored.
             xmlReader.readElementString("PersistentCache");
         }
         
	     // Built only after every child of the metadata element has been consumed; the two
	     // readEndElement calls then close the metadata and the outer definition, in that order.
	     ShapeTableDefinition tableDefinition = new ShapeTableDefinition(file, coordSys, fileCharSet, generateSpatialIndex, isVolatile, hints);
	     definition.setTableDefinition(tableDefinition);
	     xmlReader.readEndElement();
	     xmlReader.readEndElement();
	     return definition;
	}

    /**
     * Returns null for non-Shape tables. A named connection that is missing from connectionSet
     * throws DataProviderHandlerException; an unnamed one gets a dummy connection with no working
     * directory. A non-empty parentDir overrides the connection directory: for file
     * "sub/roads.shp", connection directory /data gives /data/sub/roads.shp, and parentDir "/ws"
     * gives /ws/sub/roads.shp. Absolute paths are left unchanged.
     */
    @Override
    public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition definition,  Map<String, IConnection> connectionSet,  TableDepot tableDepot, String parentDir)
    {
        ArgumentValidator.assertNotNullReference("definition", definition);

        if (definition.getTableDefinition() instanceof ShapeTableDefinition)
        {
            IConnection connection = connectionSet.get(definition.getConnectionMember());
            
            File workingDir = null;
            
            if (connection == null)
            {
                if (definition.getConnectionMember() != null) {
                    throw new DataProviderHandlerException("ReferencedConnectionNotFound",definition.getConnectionMember());
                } else {
                    //Create a dummy connection on load.
                    connection = new com.zalberio.midev.data.Connection(null, new ShapeDataSourceDefinition());
                }
            } else {                
                FileDataSourceDefinition nativeDataSourceDefinition = (FileDataSourceDefinition) connection.getDataSourceDefinition();
                // A named connection's directory becomes the base for resolving relative table
                // paths.
                workingDir = nativeDataSourceDefinition.getConnectionDefinition().getDirectory();
            }
            
            if (StringUtils.isNotEmpty(parentDir)) {
                workingDir = new File(parentDir);
            }
            
            ShapeTableDefinition shpDef = (ShapeTableDefinition)definition.getTableDefinition();
            File f = ((ShapeTableDefinition)definition.getTableDefinition()).getFile();
            
            if (workingDir != null && !f.isAbsolute())
            {
                f = new File(workingDir, f.getPath());
            }
            
            // Replaces the table definition on the passed-in definition with one holding the
            // resolved file, copying every other property, so the caller's MWSDataSourceDefinition
            // is changed as well as returned.
            definition.setTableDefinition(new ShapeTableDefinition(f, shpDef.getCoordSys(), shpDef.getCharset(), shpDef.generateSpatialIndex(), shpDef.isVolatile(), shpDef.getHints()));
            return new DataSourceDefinition(definition.getDataSourceName(), definition.getTableDefinition(), connection, definition.getId());
        }

        return null;
    }

    /**
     * Returns null because a Shape file table has no connection resource to read.
     */
    @Override
    public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader)
    {
       //Return null since a Shape File table does not contain a connection resource    
       return null;
    }
    
    /**
     * Uses the path relative to workingDir when FileUtilities finds one, otherwise the file's own
     * path. Backslashes then become forward slashes, so C:\data\roads.shp with no working
     * directory is written as "C:/data/roads.shp".
     */
    private static String getFilePath(File file, File workingDir) {
        String result = file.getPath();
        
        if (workingDir != null) {
            file = FileUtilities.getRelativePath(file, workingDir);
            
            if (file != null) {
                result = file.getPath();
            }
        }

        // The regex "\\\\" matches a single backslash character.
        result = result.replaceAll("\\\\", "/");
        
        return result;
    }
    
    
    private List<ColumnHint> parseShapeFileAttributeDefinitionList(IXmlReader r)
    {
        // The list element wraps the definitions; its end tag is consumed after the run of
        // definitions has been read.
        r.readStartElement("ShapeFileAttributeDefinitionList", "http://www.zalberio.com/mxp");
        List<ColumnHint> hints = parseAttributeDefinition(r);
        r.readEndElement();
        return hints;
    }
    
    private void parseFeatureStyle(IXmlReader reader, List<ColumnHint> hints)
    {
        reader.readStartElement("FeatureStyle", "http://www.zalberio.com/mxp");
        IStyle style = StyleReader.parseStyle(reader, RepositoryResourceResolver.INSTANCE);
        
        // The single parsed style and the "MI_STYLE" style column are assigned to every hint,
        // mirroring the writer, which takes the style from the first hint.
        for (ColumnHint hint : hints) {
            hint.setStyleColumn("MI_STYLE");
            hint.setStyle(style);
        }
        
        reader.readEndElement(); 
    }
 
    private List<ColumnHint> parseAttributeDefinition(IXmlReader r)
    {
        
        List<ColumnHint> columnHints = new ArrayList<ColumnHint>();
        
        // The first child fixes the element name, and the loop reads only the consecutive children
        // of that one kind.
        boolean hasFileAttributeDefinition = r.isStartElement("FileAttributeDefinition", "http://www.zalberio.com/mxp");
        String xmlElement = hasFileAttributeDefinition ? "FileAttributeDefinition" : "FileGeometryAttributeDefinition";
        
        while (r.isStartElement(xmlElement, "http://www.zalberio.com/mxp"))
        {
            String name = r.getAttribute("name");
            // The name and index attributes must be read here, before readStartElement advances
            // past the start tag.
            boolean index = XmlConvert.parseBoolean(r.getAttribute("index"));
            
            ColumnHint columnHint = new ColumnHint(name);
            columnHint.setIndexColumn(index);
            
            if (hasFileAttributeDefinition) {
                // AttributeType.valueOf throws IllegalArgumentException for a name that matches no
                // constant.
                AttributeType attributeType = AttributeType.valueOf(r.getAttribute("type"));
                columnHint.setAttributeType(attributeType);
            } else {
                // Geometry hints always get FEATURE_GEOMETRY and a SpatialInfo built from their
                // own srsName, independent of the table's SRSName.
                CoordSys coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(r.getAttribute("srsName"));
                columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);
                columnHint.setSpatialInfo(new SpatialInfo(coordSys));                
            }
            
            columnHints.add(columnHint);
            
            //Ignore the in-line style information that may be in a feature geometry attribute definition.  The MI_STYLE value in the table is the
            //style source.
            r.readStartElement(); 
            r.readEndElement();

        }
        return columnHints;
    }
    
}
