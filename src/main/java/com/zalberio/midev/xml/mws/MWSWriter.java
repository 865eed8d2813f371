package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IGroupLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.ILayerList;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.labeling.FeatureLabelSource;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.labeling.ILabelSource;
import com.zalberio.midev.mapping.mws.CommonWriter;
import com.zalberio.midev.mapping.mws.FeatureLayerWriter;
import com.zalberio.midev.mapping.mws.IFeatureLayerWriter;
import com.zalberio.midev.mapping.mws.ILabelLayerWriter;
import com.zalberio.midev.mapping.mws.ILineLinkageLayerWriter;
import com.zalberio.midev.mapping.mws.IMapWriter;
import com.zalberio.midev.mapping.mws.IObjectThemeLayerWriter;
import com.zalberio.midev.mapping.mws.LabelLayerWriter;
import com.zalberio.midev.mapping.mws.LineLinkageLayerWriter;
import com.zalberio.midev.mapping.mws.MapWriter;
import com.zalberio.midev.mapping.mws.NamedFeatureLayerReferenceWriter;
import com.zalberio.midev.mapping.mws.NamedLabelLayerReferenceWriter;
import com.zalberio.midev.mapping.mws.NamedLineLinkageLayerReferenceWriter;
import com.zalberio.midev.mapping.mws.NamedMapAndViewReferenceWriter;
import com.zalberio.midev.mapping.mws.NamedObjectThemeLayerReferenceWriter;
import com.zalberio.midev.mapping.mws.ObjectThemeLayerWriter;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.IOUtils;

/**
 * Writes a MapInfo Pro MXP WorkSpace.
 */
public final class MWSWriter {

	/**
	 * The version written to MWS files.
	 */
	public static final String MXP_VERSION = "MXP_WorkSpace_1_5";

	/**
	 * The GML namespace.
	 */
	public static final String GML_NAMESPACE = "http://www.opengis.net/gml";
	
	/**
	 * The IXmlWriter that will have information written to it.
	 */
	private final IXmlWriter m_writer;
	
	/**
	 * The directory that relative path connections will be based on.
	 */
	private final File m_baseDir;

	/**
	 * The mode of presentation of the named resource information.
	 */
	private final NamedResourceHandling m_namedResourceHandling;
	
	/**
	 * This is a convenience static method that takes a file and a workspace and writes them to the file.
	 * @param mwsFile The MWS file to write.
	 * @param workspace The WorkSpace to write into the file.
	 */
	public static void write(File mwsFile, Workspace workspace) {
		// Uses DEFINITION, so named resources are written out in full rather than as references.
		write(mwsFile, workspace, NamedResourceHandling.DEFINITION);
	}
	
	/**
	 * This is a convenience static method that takes a file and a workspace and writes them to the file.
	 * @param mwsFile The MWS file to write.
	 * @param workspace The WorkSpace to write into the file.
	 * @param namedResourceHandling The mode of presentation of the named resource information.
	 */
	public static void write(File mwsFile, Workspace workspace, NamedResourceHandling namedResourceHandling) {
		// Kept outside the try so the finally can close it even when the XML writer constructor or
		// the write throws.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mwsFile);
			IXmlWriter xmlWriter = new XmlWriterImpl(fos);
			try {
				// The parent of the target file becomes the base directory, so relative connection
				// paths are resolved against the folder holding the MWS file.
				new MWSWriter(xmlWriter, mwsFile.getParentFile(), namedResourceHandling).write(workspace);
			} finally {
				// The XML writer is closed before the stream, so its buffered output reaches the
				// file before closeQuietly closes the underlying stream.
				xmlWriter.close();
			}
		} catch (FileNotFoundException e) {
			// Only a failure to open the file is wrapped here; other runtime exceptions from the
			// write pass through unchanged.
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Creates a new <code>MWSWriter</code>.
	 * @param writer The IXmlWriter that will have information written to it.
	 */
	public MWSWriter(IXmlWriter writer) {
		// A null base directory is allowed, and it is passed on unchanged to the data source
		// definition writers.
		this(writer, null);
	}
	
	/**
	 * Creates a new <code>MWSWriter</code>.
	 * @param writer The IXmlWriter that will have information written to it.
	 * @param baseDir The directory that relative path connections will be based on.
	 */
	public MWSWriter(IXmlWriter writer, File baseDir) {
		this(writer, baseDir, NamedResourceHandling.DEFINITION);
	}

	/**
	 * Creates a new <code>MWSWriter</code>.
	 * @param writer The IXmlWriter that will have information written to it.
	 * @param baseDir The directory that relative path connections will be based on.
	 * @param namedResourceHandling The mode of presentation of the named resource information.
	 */
	public MWSWriter(IXmlWriter writer, File baseDir, NamedResourceHandling namedResourceHandling) {
		ArgumentValidator.assertNotNullReference("writer", writer);
		ArgumentValidator.assertNotNullReference("namedResourceHandling", namedResourceHandling);
		m_writer = writer;
		m_baseDir = baseDir;
		m_namedResourceHandling = namedResourceHandling;
	}
	
	/**
	 * Writes a WorkSpace to the XML stream
	 * @param workspace The workspace to write to the XML stream.
	 */
	public void write(Workspace workspace) {
		// id generators for data source definitions and connections.
		IDGenerator idGenerator = new IDGenerator("id");
		// Kept separate from the data source generator, and later shared with the line linkage
		// writers, so connection ids and data source ids never come from the same counter.
		IDGenerator connectionIDGenerator = new IDGenerator("Connection_");
		// maps connection ids to IConnections; the keys are case insensitive.
		Map<String, IConnection> connectionMap = new CaseInsensitiveMap(5);
		// List order is the order the DataSourceDefinitionSet is written in: depot tables first,
		// then tables first met through map layers.
		List<DataSourceDefinitionEx> dataSourceDefinitionList = new ArrayList<DataSourceDefinitionEx>(5);
		// find all the ITables directly from the TableDepot in the workspace.
		TableDepot tableDepot = workspace.getTableDepot();
		// A workspace without a depot is still written, and names then come only from
		// generateName.
		if (tableDepot != null) {
			// populate the connectionMap and the dataSourceDefinitionList from this TableDepot.
			addDataSourceDefsAndConnectionsFromTables(tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator);
		}
		// collect the tables used by the layers of the maps in the workspace.
		List<IMapAndView> mapAndViews = workspace.getMapAndViews();
		for (IMapAndView mapAndView : mapAndViews) {
			// Don't need to handle Resources from Layers if writing a reference to the entire Resource.
			if ((mapAndView instanceof Resource) && (m_namedResourceHandling != NamedResourceHandling.DEFINITION)) {
				continue;
			}
			IMap map = mapAndView.getMap();
			// Group layers are recursed into by addFromLayers, so only the top level is walked
			// here.
			ILayerList layers = map.getLayers();
			for (ILayer layer : layers) {
				addFromLayers(layer, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator, m_namedResourceHandling);
			}
		}

		// Now write out the WorkSpace in MapInfo Pro XML format.
		m_writer.writeStartDocument();
		m_writer.writeStartElement("WorkSpace", "http://www.zalberio.com/mxp");
		m_writer.writeAttributeString("version", MXP_VERSION);
		// The date stamp is taken at write time, so writing the same workspace twice gives files
		// that differ in this attribute.
		m_writer.writeAttributeString("date", XmlConvert.toString(new MIDateTime(System.currentTimeMillis())));
		if (workspace.getName() != null) {
			m_writer.writeAttributeString("name", workspace.getName());
		}
		if (workspace.getApplication() != null) {
			m_writer.writeAttributeString("application", workspace.getApplication());
		}
		m_writer.writeNamespacePrefixDefinition("mxp", "http://www.zalberio.com/mxp");
		m_writer.writeNamespacePrefixDefinition("gml", GML_NAMESPACE);

		// Connections and data source definitions must be written before the maps, because the map
		// writers refer to them by the ids generated above.
		writeConnectionSet(m_writer, connectionMap.values(), m_namedResourceHandling);
		writeDataSourceDefinitionList(m_writer, dataSourceDefinitionList, m_baseDir, m_namedResourceHandling);
		
		// open the MapDefinitionSet
		m_writer.writeStartElement("MapDefinitionSet", "http://www.zalberio.com/mxp");
		// generates names for the written elements.
		IDGenerator nameGenerator = new IDGenerator("name");

		IMapWriter mwsMapWriter;
		CommonWriter commonWriter = new CommonWriter(m_writer);
		// create a DataSourceDefinitionSet from the list of DataSourceDefinitionEx objects used
		// by the other XmlWriters to lookup info about DataSourceRefs.
		DataSourceDefinitionSet dataSourceDefinitions = new DataSourceDefinitionSet(dataSourceDefinitionList);
		// Both branches share one TableWriter type, and only the style, layer and map writers
		// switch to their named-reference forms.
		switch (m_namedResourceHandling)
		{
			case DEFINITION:	// Definition is default
				IStyleWriter styleWriter = new StyleWriter(m_writer);
				ITableWriter tableWriter = new TableWriter(m_writer, dataSourceDefinitions);
				IFeatureLayerWriter featureLayerWriter = new FeatureLayerWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				ILabelLayerWriter labelLayerWriter = new LabelLayerWriter(m_writer, idGenerator, nameGenerator, styleWriter, tableWriter);
				IObjectThemeLayerWriter objectThemeLayerWriter = new ObjectThemeLayerWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				// The line linkage writer gets the connection id generator, not the data source
				// one, which keeps any connection ids it makes in the same sequence.
				ILineLinkageLayerWriter lineLinkageLayerWriter = new LineLinkageLayerWriter(m_writer, connectionIDGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				mwsMapWriter = new MapWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, featureLayerWriter, labelLayerWriter, objectThemeLayerWriter, lineLinkageLayerWriter);
				break;
			case REFERENCE:
				styleWriter = new NamedStyleReferenceWriter(m_writer);
				tableWriter = new TableWriter(m_writer, dataSourceDefinitions);
				featureLayerWriter = new NamedFeatureLayerReferenceWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				labelLayerWriter = new NamedLabelLayerReferenceWriter(m_writer, idGenerator, nameGenerator, styleWriter, tableWriter);
				objectThemeLayerWriter = new NamedObjectThemeLayerReferenceWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				lineLinkageLayerWriter = new NamedLineLinkageLayerReferenceWriter(m_writer, connectionIDGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
				mwsMapWriter = new NamedMapAndViewReferenceWriter(m_writer, idGenerator, nameGenerator, commonWriter, styleWriter, featureLayerWriter, labelLayerWriter, objectThemeLayerWriter, lineLinkageLayerWriter);
				break;
			default:
				// Reached only if a new constant is added to NamedResourceHandling without a
				// branch here.
				throw new UnsupportedOperationException("Unknown NamedResourceHandling: "+m_namedResourceHandling);
		}
		// iterate over the IMapAndViews and write them.
		for (IMapAndView mapAndView : mapAndViews) {
			// Every map is written, including those skipped during collection, and in REFERENCE
			// mode those are written as references.
			mwsMapWriter.write(mapAndView);
		}
		// close the MapDefinitionSet
		m_writer.writeEndElement();
		// close the WorkSpace.
		m_writer.writeEndElement();
		m_writer.writeEndDocument();
	}
	
	/**
	 * Adds all the <code>DataSourceDefinitionEx</code>'s and <code>IConnections</code> from a TableDepot.
	 * @param tableDepot The <code>TableDepot</code> to get the <code>ITable</code>'s from.
	 * @param connectionMap The map of <code>IConnections</code> to add to.
	 * @param connectionIDGenerator The IDGenerator for generating IDs of these <code>IConnections</code>.
	 * @param dataSourceDefinitionList The list of <code>DataSourceDefinitionEx</code>'s to add to.
	 * @param dataSourceIDGenerator The IDGenerator for generating IDs of these <code>DataSourceDefinition</code>'s.
	 */
	public static void addDataSourceDefsAndConnectionsFromTables(TableDepot tableDepot, Map<String, IConnection> connectionMap,
			IDGenerator connectionIDGenerator, List<DataSourceDefinitionEx> dataSourceDefinitionList, IDGenerator dataSourceIDGenerator) {
		// Each table is deduplicated by findDataSourceDefinitionForTable, so a table also reached
		// through a layer gets only one definition.
		for (ITable table : tableDepot) {
			addDataSourceDefAndConnectionForTable(table, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, dataSourceIDGenerator);
		}
	}
	
	/**
	 * Adds a DataSourceDefinition and an Connection for an <code>ITable</code>.
	 * @param table The <code>ITable</code> to examine and maybe add DataSourceDefinitions and Connections.
	 * @param tableDepot The TableDepot to search for a name for the ITable.
	 * @param connectionMap The Map of IConnection's to possibly add to.
	 * @param connectionIDGenerator The <code>IDGenerator</code> for making ids for <code>IConnection</code>'s.
	 * @param dataSourceDefinitionList The List of <code>DataSourceDefinitionEx</code>'s to add to.
	 * @param dataSourceIDGenerator The <code>IDGenerator</code> for making ids for <code>DataSourceDefinition</code>'s.
	 */
	public static void addDataSourceDefAndConnectionForTable(ITable table, TableDepot tableDepot, Map<String, IConnection> connectionMap,
			IDGenerator connectionIDGenerator, List<DataSourceDefinitionEx> dataSourceDefinitionList, IDGenerator dataSourceIDGenerator) {
		
		// A non-null result means this table already has a definition, and only the connection
		// lookup below still runs.
		DataSourceDefinitionEx mwsDataSourceDefinition = Utilities.findDataSourceDefinitionForTable(dataSourceDefinitionList, table);
		
		// A named resource table gets a definition entry with no connection and no name, so no
		// connection is created for it.
		if (!(table instanceof Resource)) {
			// the base table of the table.
			IDataSourceTable baseTable = table.getBaseTable();
			// the data source of the base table.
			IDataSource dataSource = baseTable.getDataSource();
			// the data source definition of the base table.
			IDataSourceDefinition dataSourceDefinition = dataSource.getDefinition();
		
			// try find the a Connection for this DataSourceDefinition
			IConnection connection = null;
			for (Map.Entry<String, IConnection> entry : connectionMap.entrySet()) {
				// Matches by identity, so tables that share the same IDataSourceDefinition
				// instance share a single connection.
				if (entry.getValue().getDataSourceDefinition() == dataSourceDefinition) {
					connection = entry.getValue();
					break;
				}
			}
			// if we couldn't find the Connection
			if (connection == null) {
				// create a new connection
				String id = connectionIDGenerator.nextID();
				// Ids come from the counter and the map keys are case insensitive, so a new id
				// never collides with an existing key.
				connection = new com.zalberio.midev.data.Connection(id, dataSourceDefinition);
				// add it to the connectionMap
				connectionMap.put(id, connection);
			}
			// if need to create DataSourceDefinitionEx
			if (mwsDataSourceDefinition == null) {
				// find the name from the TableDepot
				String name = null;
				if (tableDepot != null) {
					// A depot name is used as given, without the uniqueness check that generated
					// names get.
					name = tableDepot.nameOf(table);
				}
				// otherwise use the table name. But if a datasource with this name already exists, append _2, _3 etc until unique.
				if (name == null) {
					// For example, with "World" already present this gives "World_2", and with
					// that taken too, "World_3".
					name = generateName(dataSourceDefinitionList, baseTable.getDefinition().getName());
				}
				ITableDefinition tableDefinition = baseTable.getDefinition();
				String id = dataSourceIDGenerator.nextID();
				DataSourceDefinition mwsdataSourceDefinition = new DataSourceDefinition(name, tableDefinition, connection, id);
				mwsDataSourceDefinition = new DataSourceDefinitionEx(mwsdataSourceDefinition, table);
				dataSourceDefinitionList.add(mwsDataSourceDefinition);
			}
		} else {
			if (mwsDataSourceDefinition == null) {
				// The entry's id is still drawn from the data source generator, so reference
				// entries keep an id that maps can point to.
				mwsDataSourceDefinition = new DataSourceDefinitionEx(null, table, null, dataSourceIDGenerator.nextID());
				dataSourceDefinitionList.add(mwsDataSourceDefinition);
			}
		}
	}

	/**
	 * Writes a ConnectionSet to the XmlWriter.
	 * @param xmlWriter The XmlWriter to write to.
	 * @param connections The Connections to write to the xmlWriter.
	 * @param namedResourceHandling The mode of presentation of the named resource information.
	 */
	public static void writeConnectionSet(IXmlWriter xmlWriter, Collection<IConnection> connections, NamedResourceHandling namedResourceHandling) {
		xmlWriter.writeStartElement("ConnectionSet", "http://www.zalberio.com/mxp");
		// A null collection, or null entries inside it, still produce an empty or shorter
		// ConnectionSet element instead of failing.
		if (connections != null) {
			for (IConnection connection : connections) {
				if (connection != null) {
					// In DEFINITION mode a Resource connection falls through and is written in
					// full.
					if ((connection instanceof Resource) && (namedResourceHandling == NamedResourceHandling.REFERENCE)) {
						xmlWriter.writeStartElement("NamedConnectionRef", "http://www.zalberio.com/mxp");
						Utilities.writeAbstractNamedType(xmlWriter, (Resource)connection);
						xmlWriter.writeElementString("ConnectionName", "http://www.zalberio.com/mxp", connection.getName());
						xmlWriter.writeEndElement();
					} else {
						// The registry picks the provider-specific format for each connection
						// type.
						MWSDataSourceReaderRegistry.writeConnection(xmlWriter, connection);
					}
				}
			}
		}
		xmlWriter.writeEndElement();
	}

	/**
	 * Writes a DataSourceDefinitionSet to the XmlWriter.
	 * @param xmlWriter The XmlWriter to write to.
	 * @param dataSourceDefsList The DataSourceDefinitions to write to the xmlWriter.
	 * @param workingDir The working directory to use to generate relative paths when writing connection info etc.
	 * @param namedResourceHandling The mode of presentation of the named resource information.
	 */
	public static void writeDataSourceDefinitionList(IXmlWriter xmlWriter, List<DataSourceDefinitionEx> dataSourceDefsList, File workingDir, NamedResourceHandling namedResourceHandling) {
		xmlWriter.writeStartElement("DataSourceDefinitionSet", "http://www.zalberio.com/mxp");
		for (DataSourceDefinitionEx dataSourceDef : dataSourceDefsList) {
			// Resource tables are written as references only in REFERENCE mode, and in DEFINITION
			// mode they get a full definition below.
			if ((dataSourceDef.getTable() instanceof Resource) && (namedResourceHandling != NamedResourceHandling.DEFINITION)) {
				// With only two modes this inner test always holds, but any future mode would
				// write nothing for these entries.
				if ((dataSourceDef.getTable() instanceof Resource) && (namedResourceHandling == NamedResourceHandling.REFERENCE)) {
					xmlWriter.writeStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp");
					// The id is written so that map layers can refer to this entry the same way
					// they refer to a full definition.
					xmlWriter.writeAttributeString("id", dataSourceDef.getID());
					Utilities.writeAbstractNamedType(xmlWriter, (Resource)dataSourceDef.getTable());
					xmlWriter.writeEndElement();
				}
			} else {
				MWSDataSourceReaderRegistry.writeDataSourceDefinition(xmlWriter, dataSourceDef, workingDir);
			}
		}
		xmlWriter.writeEndElement();
	}
	
	/**
	 * Adds <code>DataSourceDefinitionEx</code>'s and <code>IConnections</code>'s for ITable's in an ILayer of a map.
	 * @param layer The ILayer to get the <code>ITable</code> from.
	 * @param tableDepot A table depot containing tables usually needed to look up a name for the <code>ITable</code>.
	 * @param connectionMap The Map of <code>IConnection</code>'s to add to.
	 * @param connectionIDGenerator The <code>IDGenerator</code> to generate ID's for <code>IConnection</code>'s.
	 * @param dataSourceDefinitionList The List of <code>DataSourceDefinitionEx</code>'s to add to.
	 * @param idGenerator The IDGenerator to generate ID's for <code>DataSourceDefinition</code>'s.
	 * @param namedResourceHandling The mode of presentation of the named resource information.
	 */
	public static void addFromLayers(ILayer layer, TableDepot tableDepot,  Map<String, IConnection> connectionMap,
			IDGenerator connectionIDGenerator, List<DataSourceDefinitionEx> dataSourceDefinitionList, IDGenerator idGenerator,
			NamedResourceHandling namedResourceHandling) {
		// skip named resource layers unless their definitions are written.
		if ((!(layer instanceof Resource))|| (namedResourceHandling == NamedResourceHandling.DEFINITION)) {
			if (layer instanceof IFeatureLayer) {
				IFeatureLayer featureLayer = (IFeatureLayer)layer;
				ITable table = featureLayer.getTable();
				addDataSourceDefAndConnectionForTable(table, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator);
			} else if (layer instanceof ILabelLayer) {
				ILabelLayer labelLayer = (ILabelLayer)layer;
				List<ILabelSource> labelSources = labelLayer.getLabelSources();
				for (ILabelSource labelSource : labelSources) {
					// Every label source is assumed to be a FeatureLabelSource, and any other kind
					// fails here with a ClassCastException.
					FeatureLabelSource featureLabelSource = (FeatureLabelSource)labelSource;
					ITable table = featureLabelSource.getTable();
					addDataSourceDefAndConnectionForTable(table, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator);
				}
			} else if (layer instanceof IGroupLayer) {
				IGroupLayer groupLayer = (IGroupLayer)layer;
				for (ILayer aLayer : groupLayer) {
					addFromLayers(aLayer, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator, namedResourceHandling);
				}
			} else if (layer instanceof IObjectThemeLayer) {
				IObjectThemeLayer objectThemeLayer = (IObjectThemeLayer)layer;
				ITable table = objectThemeLayer.getTable();
				addDataSourceDefAndConnectionForTable(table, tableDepot, connectionMap, connectionIDGenerator, dataSourceDefinitionList, idGenerator);
			} else {
				// Any layer type not handled here stops the whole write, which keeps the collected
				// tables from going out of step with what the map writers emit.
				throw new UnsupportedOperationException("Unknown ILayer type: "+layer);
			}
		}
	}

	/**
	 * Generates a name not already in the dsdList for a <code>DataSourceDefinitionEx</code>.
	 * @param dataSourceDefinitions The <code>DataSourceDefinitionEx</code>'s already created.
	 * @param baseName The name wanted.
	 * @return A name which isn't already used. If baseName isn't used. baseName is returned.
	 * If baseName is used, baseName_2 is returned, unless that is used, then baseName_3 etc is used - choosing
	 * the first not used (starting at _2).
	 */
	private static String generateName(List<DataSourceDefinitionEx> dataSourceDefinitions, String baseName) {
		String newName = baseName;
		int index = 2;
		// The loop always ends, because each round tries a new suffix and the list is finite.
		while (contains(dataSourceDefinitions, newName)) {
			newName = baseName + "_" + index++;
		}
		return newName;
	}
	
	/**
	 * Returns true if any the dsdList contains a <code>DataSourceDefinitionEx</code> with the same name (case insensitive)
	 * as the name.
	 * @param dataSourceDefinitions The List of <code>DataSourceDefinition</code>'s to check.
	 * @param name The name to look for.
	 * @return True if the name is used already.
	 */
	private static boolean contains(List<DataSourceDefinitionEx> dataSourceDefinitions, String name) {
		for (DataSourceDefinitionEx dataSourceDefinition : dataSourceDefinitions) {
			// Compared case-insensitively, matching the case-insensitive keys used for
			// connections, so "World" and "world" count as the same name.
			if (dataSourceDefinition.getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
}
