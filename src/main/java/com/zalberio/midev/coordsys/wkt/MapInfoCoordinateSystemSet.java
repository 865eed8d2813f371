/*
 * Parses an XML resource once, when the class is initialised, into a static map from WKT string to
 * CoordSys. Each WKT-coded gml:name text node is paired with the mapinfo-coded name of the same
 * coordinate system element. That mapinfo code is turned into a CoordSys through the default
 * factory. Nodes that fail are logged and skipped, and a missing or unparsable resource leaves the
 * map empty. getWKT2CoordSysMap exposes the result read-only.
 */
package com.zalberio.midev.coordsys.wkt;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.xml.MapInfoNamespaceContext;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to open the MapInfo Coordinate System to WKT mapping file and create a Map out of it. 
 * 
 */
final class MapInfoCoordinateSystemSet {
    private static final Logger LOG = LoggerFactory.getLogger(MapInfoCoordinateSystemSet.class);
   
    private static final String MAP_INFO_COORDINATE_SYSTEM_SET_XML = "MapInfoCoordinateSystemSet.xml";
    /**
     * Selects the text of each gml:name whose codeSpace is WKT, inside gml:srsID, under every
     * child element of the root gml:CoordinateSystemSet.
     */
    private static final String WKT_XPATH_EXPRESSION = "/gml:CoordinateSystemSet/*/gml:srsID/gml:name[@gml:codeSpace='WKT']/text()";
    /**
     * Evaluated against a WKT text node. The three parent steps climb from the text to gml:name,
     * then to gml:srsID, then to the coordinate system element, and the path then goes down to
     * that element's mapinfo-coded name.
     */
    private static final String MAPINFO_XPATH_EXPRESSION = "../../../gml:srsID/gml:name[@gml:codeSpace='mapinfo']/text()";
    private static final Map<String, CoordSys> WKT_TO_COORDSYS;
        
    static {
        // Built in a local variable so the final field is assigned exactly once, after the try
        // block, whichever path the load takes.
        Map<String, CoordSys> coordinate_systems_with_wkt = Collections.emptyMap();
        
        try {
            DocumentBuilderFactory domBuilderFactory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, the gml-prefixed steps in the XPath expressions would
            // not match the document's elements.
            domBuilderFactory.setNamespaceAware(true);
            // do not resolve external entities
            domBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domBuilderFactory.newDocumentBuilder();

            Document document = null;
            
            // get the mapping file from the CLASSPATH
            InputStream inputStream =  Thread.currentThread().
            getContextClassLoader().getResourceAsStream(MAP_INFO_COORDINATE_SYSTEM_SET_XML);
            try {
                if (inputStream == null) {
                    LOG.warn("Unable to find " + MAP_INFO_COORDINATE_SYSTEM_SET_XML + " on the CLASSPATH.");
                } else 
                    document = builder.parse(inputStream);    
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            if(document != null) {
                XPathFactory xPathFactory = XPathFactory.newInstance();
                XPath xpath = xPathFactory.newXPath();
                // Binds the gml prefix used in both expressions to the GML namespace URI.
                xpath.setNamespaceContext(new MapInfoNamespaceContext("gml", "http://www.opengis.net/gml"));
                XPathExpression wktXPath = xpath.compile(WKT_XPATH_EXPRESSION);
                XPathExpression mapinfoSrsXPath = xpath.compile(MAPINFO_XPATH_EXPRESSION);
                
                NodeList wktTextNodes = (NodeList) wktXPath.evaluate(document, XPathConstants.NODESET);
                
                // Sized to the number of WKT nodes, which is the most entries the loop can add.
                coordinate_systems_with_wkt = new HashMap<>(wktTextNodes.getLength()); 
    
                for(int i = 0, len = wktTextNodes.getLength(); i < len; i++) {
                    Node wktTextNode = wktTextNodes.item(i);
                    String mapinfoSrs;
                    try {
                        // get the mapinfo srsName
                        mapinfoSrs = (String) mapinfoSrsXPath.evaluate(wktTextNode, XPathConstants.STRING);
                    } catch(XPathExpressionException e) {
                        LOG.warn("Error getting mapinfo SRS", e);
                        continue;
                    }
                    
                    // create a CoordSys from the mapinfo srsName
                    CoordSys cs;
                    try {
                        // If the factory fails, only this node is skipped and the loop goes on to
                        // the next WKT.
                        cs = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("mapinfo", mapinfoSrs);
                    } catch(Exception e) {
                        LOG.warn("Problem converting mapinfo SRS into a CoordSys: " + mapinfoSrs, e);
                        continue;
                    }
                    
                    // get the text value of the WKT node
                    String wkt = wktTextNode.getNodeValue();
                    // A WKT that appears more than once keeps the CoordSys from the later node in
                    // the returned list.
                    coordinate_systems_with_wkt.put(wkt, cs);
                }
            }
        } catch(Exception e) {
            // Errors outside the per-node handling end the load, but entries already added stay in
            // the map.
            LOG.warn(String.format("Unable to parse %s", MAP_INFO_COORDINATE_SYSTEM_SET_XML), e); 
        }
        // An empty result is replaced with the shared immutable empty map.
        WKT_TO_COORDSYS = coordinate_systems_with_wkt.isEmpty() ? Collections.<String, CoordSys>emptyMap() : coordinate_systems_with_wkt;
    }
    
    private MapInfoCoordinateSystemSet () {
        // no one should be constructing this class
    }
        
    /**
     * Returns a read-only view of the static map; no copy is made.
     */
    public static Map<String, CoordSys> getWKT2CoordSysMap() {
        return Collections.unmodifiableMap(WKT_TO_COORDSYS);
    }
 
}
