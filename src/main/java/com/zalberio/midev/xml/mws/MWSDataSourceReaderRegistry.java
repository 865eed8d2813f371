/*
 * When the class loads, finds every handler registered through the Java ServiceLoader for the two
 * handler interfaces, then dispatches each XML read or write of connections and data source
 * definitions to them. Reads capture the element's outer XML once, give each handler a fresh
 * reader over that text and return the first non-null result. Writes try the definition handlers
 * before the provider handlers and return at the first handler that reports success. If no handler
 * accepts the input, an exception is thrown. The only state is the two static lists, which are
 * filled once and only read afterwards.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.logging.LoggerFactory;
import com.zalberio.midev.mapping.mws.PersistenceMessageKey;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Data source definition reader registry.
 */
public final class MWSDataSourceReaderRegistry
{
  private static final Logger LOG = LoggerFactory.getLogger(MWSDataSourceReaderRegistry.class);
  /**
   * Provider handlers in ServiceLoader discovery order. That order decides which handler wins when
   * several could accept the same XML.
   */
  private static final List<IMWSDataProviderHandler> DATA_PROVIDER_HANDLERS = new ArrayList<>();
  /**
   * Definition handlers. These are tried before the provider handlers on every write, and they are
   * the only handlers used by the definition-based read and load methods.
   */
  private static final List<IMWSDataProviderDefinitionHandler> DATA_PROVIDER_DEFINITION_HANDLERS;
  
  static
  {
    // Iterating the loader instantiates each provider. With no provider registered the list stays
    // empty, and every dispatch through it ends in its exception.
    ServiceLoader<IMWSDataProviderHandler> serviceLoader = ServiceLoader.load(IMWSDataProviderHandler.class);
    for (IMWSDataProviderHandler provider : serviceLoader)
    {
      DATA_PROVIDER_HANDLERS.add(provider);
      LOG.debug("IMWSDataProviderHandler: " + provider.getClass().getCanonicalName());
    }
    
    DATA_PROVIDER_DEFINITION_HANDLERS = new ArrayList<IMWSDataProviderDefinitionHandler>();
    ServiceLoader<IMWSDataProviderDefinitionHandler> definitionHandlerLoader = ServiceLoader.load(IMWSDataProviderDefinitionHandler.class);
    for (IMWSDataProviderDefinitionHandler provider : definitionHandlerLoader)
    {
      DATA_PROVIDER_DEFINITION_HANDLERS.add(provider);
      LOG.debug("IMWSDataProviderDefinitionHandler: " + provider.getClass().getCanonicalName());
    }
  }
  
  private MWSDataSourceReaderRegistry()
  {
  }


  /**
   * Creates a DataSourceDefinitionEx to return table and datasourcedefinition from a single call.
   * @param r
   * @param workingDir
   * @param connections
   * @param tblDepot
   * @return
   */
  public static DataSourceDefinitionEx getDataSourceDefinitionEx(IXmlReader r, File workingDir, Map<String,IConnection> connections, TableDepot tblDepot)
  {
    // The table is passed as null, so DataSourceDefinitionEx opens it lazily on the first getTable
    // call.
    return new DataSourceDefinitionEx(readDataSourceDefinition(r,  workingDir,  connections,  tblDepot),null);
    
  }
  
  /**
   * Reads a data source definition.
   *
   * @param r the XmlReader
   * @return a DataSourceDefinition that can be used to load a Map
   */
  public static DataSourceDefinition readDataSourceDefinition(IXmlReader r, File workingDir, Map<String,IConnection> connections, TableDepot tblDepot)
  {
    ArgumentValidator.assertNotNullReference("dataSourceDefinition", r);

    // Reading the outer XML consumes the element from the caller's reader and keeps its text, so
    // the element can be parsed again for each handler.
    final String outerXml = r.readOuterXml();

    final Iterator<IMWSDataProviderHandler> i = DATA_PROVIDER_HANDLERS.iterator();
    DataSourceDefinition retVal;
    
    // Converting from Map<String,IConnection> to Map<String,Connection>
    Map<String,Connection> passedConnections = ConnectionSetConverter.convertToConnectionMap(connections);
    
    while (i.hasNext())
    {
      final IMWSDataProviderHandler handler = i.next();
      // Each handler needs a fresh reader, because a handler that rejects the XML may already have
      // advanced its reader.
      IXmlReader dataSourceDefinitionReader = XmlReaderUtilities.getReader(outerXml);
      retVal = handler.readDataSourceDefinition(dataSourceDefinitionReader,workingDir,passedConnections,tblDepot);
      if (retVal != null)
      {
        return retVal;
      }
    }
    // The element's outer XML is passed as the message argument, which names the element no
    // provider could read.
    throw new DataProviderHandlerException(PersistenceMessageKey.MISSING_DATA_PROVIDER_READER, outerXml);
  }

  /**
   * Writes a data source definition to the XmlWriter
   * @param w the XmlWriter
   * @param mwsDataSourceDefinition the data source definition
   */
  public static void writeDataSourceDefinition(IXmlWriter w, DataSourceDefinitionEx mwsDataSourceDefinition, File workingDir)
  {
    ArgumentValidator.assertNotNullReference("mwsDataSourceDefinition", mwsDataSourceDefinition);

    // Example: with one definition handler and two provider handlers, if the definition handler
    // returns false, the first provider handler that returns true ends the method. If all three
    // return false, the exception below is thrown.
    for (IMWSDataProviderDefinitionHandler handler : DATA_PROVIDER_DEFINITION_HANDLERS)
    {
      DataSourceDefinition d = mwsDataSourceDefinition.getDataSourceDefinition();
      boolean writeResult = handler.writeDataSourceDefinition(w, d, workingDir);
      if (writeResult)
      {
        return;
      }      
    }
    
    for (IMWSDataProviderHandler handler : DATA_PROVIDER_HANDLERS)
    {
      DataSourceDefinition d = mwsDataSourceDefinition.getDataSourceDefinition();
      boolean writeResult = handler.writeDataSourceDefinition(w, d, workingDir);
      if (writeResult)
      {
        return;
      }
    }
    
    throw new DataProviderHandlerException("Unknown DataSourceDefinition: " + mwsDataSourceDefinition);
  }

  /**
   * Reads an IConnection. 
   * @param r the XmlReader
   * @return the Connection
   */
  public static IConnection readConnection(IXmlReader r)
  {
    ArgumentValidator.assertNotNullReference("r", r);
    String outerXml = r.readOuterXml();
    r = XmlReaderUtilities.getReader(outerXml);
    r.readStartElement();
    r.readElementString("ConnectionName", "http://www.zalberio.com/mxp");

    for (IMWSDataProviderHandler handler : DATA_PROVIDER_HANDLERS)
    {
      // Each handler parses from the start of the saved text, independent of the reader advanced
      // above.
      r = XmlReaderUtilities.getReader(outerXml);
      Connection conn = handler.readConnection(r);
      
      if (conn != null)
      {
       // The handler's Connection wrapper is unwrapped so the caller gets the inner IConnection.
       return conn.getConnection();
      }
    }
   throw new DataProviderHandlerException(PersistenceMessageKey.MISSING_DATA_PROVIDER_READER, outerXml);
  }
  
  /**
   * Write out a connection definition
   * @param w
   * @param mwsConnection
   */
  public static void writeConnection(IXmlWriter w, IConnection mwsConnection)
  {
    for (IMWSDataProviderDefinitionHandler handler : DATA_PROVIDER_DEFINITION_HANDLERS)
    {
      // A new Connection wrapper is built for each handler call rather than shared between
      // attempts.
      boolean writeResult = handler.writeConnection(w, new Connection(mwsConnection));
      
      if (writeResult)
      {
        return;
      }
    }
    
    for (IMWSDataProviderHandler handler : DATA_PROVIDER_HANDLERS)
    {
      boolean writeResult = handler.writeConnection(w, new Connection(mwsConnection));
      
      if (writeResult)
      {
        return;
      }
    }
    // This path throws UnsupportedOperationException, not DataProviderHandlerException, and calls
    // getDataSource on the connection to build the message.
    throw new UnsupportedOperationException("Unknown Connection thingy: " + mwsConnection.getDataSource());
  }

  /**
   * Reads an MWSConnectionDefinition. 
   * @param r the XmlReader
   * @return the MWSConnectionDefinition
   */
  public static MWSConnectionDefinition readConnectionDefinition(IXmlReader r)
  {
    ArgumentValidator.assertNotNullReference("r", r);
    String outerXml = r.readOuterXml();
    r = XmlReaderUtilities.getReader(outerXml);
    r.readStartElement();
    r.readElementString("ConnectionName", "http://www.zalberio.com/mxp");

    for (IMWSDataProviderDefinitionHandler handler : DATA_PROVIDER_DEFINITION_HANDLERS)
    {
      r = XmlReaderUtilities.getReader(outerXml);
      MWSConnectionDefinition mwsConnection = handler.readConnectionDefinition(r);
      
      if (mwsConnection != null)
      {
        return mwsConnection;
      }
    }
    throw new DataProviderHandlerException("Missing Data Provider Definition Reader");
  }

  /**
   * Read a datasource definition into a MWS definition, using the specified connection
   * set to satisfy all connection declarations
   * @param r
   * @param connectionSet
   * @return
   */
  public static MWSDataSourceDefinition readDataSourceDefinition(IXmlReader r, List<MWSConnectionDefinition> connectionSet)
  {
    ArgumentValidator.assertNotNullReference("dataSourceDefinition", r);

    final String outerXml = r.readOuterXml();

    MWSDataSourceDefinition retVal;

    for (IMWSDataProviderDefinitionHandler handler : DATA_PROVIDER_DEFINITION_HANDLERS)
    {
      // Uses the same reparse-per-handler scheme as the other readDataSourceDefinition. Only
      // definition handlers are consulted, and the result is an MWS definition not yet bound to
      // live connections.
      IXmlReader dataSourceDefinitionReader = XmlReaderUtilities.getReader(outerXml);
      retVal = handler.readDataSourceDefinition(dataSourceDefinitionReader,connectionSet);
      if (retVal != null)
      {
        return retVal;
      }
    }
    throw new DataProviderHandlerException("Missing Data Provider Definition Reader");
  }

  /**
   * Create a datasource definition from a MWS definition, using the specified connection
   * set to satisfy all connection declarations
   * @param dsd
   * @param connectionSet
   * @param tblDepot
   * @param path
   * @return
   */
  public static DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition dsd, Map<String,IConnection> connectionSet, TableDepot tblDepot,String path)
  {
    ArgumentValidator.assertNotNullReference("dataSourceDefinition", dsd);

    DataSourceDefinition retVal;

    for (IMWSDataProviderDefinitionHandler handler : DATA_PROVIDER_DEFINITION_HANDLERS)
    {
      // There is no XML to reparse here, so the same definition object, connection map, depot and
      // path go to each handler in turn.
      retVal = handler.loadDataFromDefinitions(dsd,connectionSet,tblDepot,path);
      if (retVal != null)
      {
        return retVal;
      }
    }
    throw new DataProviderHandlerException("Cannot create DataSourceDefinition from Definition");
  }
}
