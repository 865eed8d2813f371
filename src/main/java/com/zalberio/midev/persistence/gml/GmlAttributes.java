package com.zalberio.midev.persistence.gml;

/**
 * Contain definition of xml attributes in GML.
 */
interface GmlAttributes {

    /**
     * Typically name of namespace
     */
    String DEFAULT_GML_PREFIX = "gml";

    /**
     * Namespace of GML standard
     */
    String GML_NAMESPACE_URI = "http://www.opengis.net/gml";

    /**
     * Namespace of GML 3.2 standard
     */
    String GML_3_2_NAMESPACE_URI = "http://www.opengis.net/gml/3.2";
    
    /**
     * codeSpace attribute for gml:Name element
     */
    String CODE_SPACE = "codeSpace";

    /**
     * Decomposed tags of coordinates
     */
    String CS = "cs";

    /**
     * Decomposed tags of coordinates
     */
    String DECIMAL = "decimal";

    /**
     * Attribute of Geometry elements
     */
    String SRS_NAME = "srsName";

    /**
     * Decomposed tags of coordinates
     */
    String TS = "ts";

    /**
     * Unknown value for various attributes
     */
    String UNKNOWN = "unknown";

    /**
     * EPSG code space name
     */
    String EPSG = "EPSG";
    
    /**
     * format: <code>http://www.opengis.net/gml/srs/epsg.xml#{0}</code>
     */
    String SRSNAME_HTTP_PREFIX_FORMAT = "http://www.opengis.net/gml/srs/epsg.xml#";

    /**
     * format: <code>urn:EPSG:geographicCRC:{0}</code>
     */
    String SRSNAME_URN_PREFIX_FORMAT = "urn:EPSG:geographicCRC:";
}
