package com.zalberio.midev.persistence.gml;

/**
 * Defines XML attribute names used in MXP GML documents.
 *
 */
public interface MxpAttributes
{
    
    /**
     * Prefix used for the MXP namespace.
     */
    String MXP = "mxp";
    
    /**
     * The <i>default</i> attribute of the <i>ValueAttributeDefinition</i> definition element.
     */
    String DEFAULT = "default";
    
    /**
     * The <i>id</i> attribute of the <i>GeometryAttributeDefinition</i> definition element.
     */
    String ID = "id";
    
    /**
     * The <i>refs</i> attribute of the <i>KeyDefinition</i> element
     */
    String KEY_IDS = "refs";
    
    /**
     * The <i>name</i> attribute of the attribute definition elements.
     */
    String NAME = "name";

    /**
     * The <i>ref</i> attribute of the <i>DefaultAttributeStyle</i>, <i>Geom</i>, <i>Val</i> definition element.
     */
    String REF = "ref";

    /**
     * The <i>restriction</i> attribute of the <i>AttributeDefinitionSet</i> definition element.
     */
    String RESTRICTION = "restriction";

    /**
     * The <i>srsName</i> attribute of the <i>GeometryAttributeDefinition</i> definition element.
     */
    String SRS_NAME = "srsName";

    /**
     * The <i>type</i> attribute of the <i>ValueAttributeDefinition</i> definition element.
     */
    String TYPE = "type";
    
    /**
     * The <i>uom</i> attribute of the <i>ValueAttributeDefinition</i> definition element.
     */
    String UOM = "uom";
    
    /**
     * The <i>use</i> attribute of the <i>AttributeDefinitionSet</i> definition element.
     */
    String USE = "use";
    
    /**
     * Attribute of the Raster element 
     */
    String MIME = "mime";
    
    /**
     * Attribute of a geometry AttributeDef that points to the real style in the <DefaultAttributerStyle> clause
     */
    String STYLE_REF = "styleRef";
    
    /**
     * Name of the label attribute.
     */
    String LABEL = "label";
    
    /**
     * Attribute named feature, in lower case; MxpElements.FEATURE is the element name "Feature".
     */
    String FEATURE = "feature";
    
    // mapinfo extensions to the attribute type
    String MAPINFO_TYPE = "mapinfo:type";
    /**
     * These use the mapinfo: prefix, extending the plain type attribute.
     */
    String MAPINFO_ANGLE = "mapinfo:angle";
    String MAPINFO_LENGTH = "mapinfo:length";
    
}
