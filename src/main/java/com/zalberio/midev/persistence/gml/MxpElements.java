/*
 * Local XML element names of the MXP GML format. The feature iterator compares these against the
 * reader's current element to walk a collection in its required order.
 */
package com.zalberio.midev.persistence.gml;

/**
 * Defines XML element names used in MXP GML documents.
 *
 */
public interface MxpElements
{
    String ARC = "Arc";
    
    String ATTRIBUTE_DEFINITION_SET = "AttributeDefinitionSet";
    
    String CORNER_RADIUS = "CornerRadius";
    
    String DEFAULT_ATTRIBUTE_STYLE_SET = "DefaultAttributeStyleSet";
    
    String DEFAULT_ATTRIBUTE_STYLE = "DefaultAttributeStyle";
    
    String ELLIPSE = "Ellipse";
    
    String END_ANGLE = "EndAngle";
    
    String END_POINT = "EndPoint";
    
    /**
     * Tested before each feature read, and again after it to set the hasNext lookahead.
     */
    String FEATURE = "Feature";
   
    String FEATURE_COLLECTION = "FeatureCollection";
    
    String FEATURE_COLLECTION_LIST = "FeatureCollectionList";
    
    String FEATURE_COLLECTION_METADATA = "FeatureCollectionMetaData";
    
    /**
     * Also compared with the current local name after the last feature to recognise the end of the
     * member list.
     */
    String FEATURE_MEMBERS = "FeatureMembers";
    
    String GEOMETRY_ATTRIBUTE_DEFINITION = "GeometryAttributeDefinition";
    
    String GEOM = "Geom";
  
    String GRID_ATTRIBUTE_DEFINITION = "GridAttributeDefinition";
    
    String KEY_DEFINITION = "KeyDefinition";
    
    String LINE = "Line";

    String RASTER_ATTRIBUTE_DEFINITION = "RasterAttributeDefinition";
    
    String RASTER = "Raster";
    
    String RECTANGLE = "Rectangle";
    
    String ROUNDED_RECT = "RoundedRect";
    
    String START_ANGLE = "StartAngle";
    
    String START_POINT = "StartPoint";
    
    String STYLE = "Style";

    String STYLE_ATTRIBUTE_DEFINITION = "StyleAttributeDefinition";
    
    String VAL = "Val";
    
    String VALUE_ATTRIBUTE_DEFINITION = "ValueAttributeDefinition";

    /**
     * Holds the same string as MxpAttributes.NAME.
     */
    String NAME = "name";
    
}
