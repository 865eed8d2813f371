/*
 * Contract for pluggable handlers that turn workspace XML into connection and data source
 * definitions and write them back. The registry tries each handler in turn and stops at the first
 * non-null read result or the first true write result, so a handler signals input it cannot handle
 * by returning null or false.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface for a handler that reads a ConnectionDefinition, DataSourceDefinition
 * and writes ConnectionDefinition, DataSourceDefintion to a Mapinfo
 * Workspace xml file
 */
public interface IMWSDataProviderDefinitionHandler
{
  MWSDataSourceDefinition readDataSourceDefinition(IXmlReader dataSourceDefinition,List<MWSConnectionDefinition> connections);
  /**
   * Binds an MWS definition to live state: it resolves connections from the given map and uses the
   * table depot and load path to produce a usable DataSourceDefinition.
   */
  DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition dsd, Map<String,IConnection> connections,TableDepot tableDepot,String fileLoadPath);
  MWSConnectionDefinition readConnectionDefinition(IXmlReader connection);
  boolean writeDataSourceDefinition(IXmlWriter dataSourceDefinition,DataSourceDefinition d,File workingDir);
  boolean writeConnection(IXmlWriter connection,Connection c);
}
