/*
 * Gathers GML element local names as string constants for the readers and writers in this package;
 * the interface is package-private, so only this package sees them. Both the GML 2 and GML 3
 * spellings of an element are kept side by side.
 */
package com.zalberio.midev.persistence.gml;

/**
 * Contains names of the elements used in GML.
 */
interface GmlElements {

    String BOUNDED_BY = "boundedBy";
    /**
     * The GML 2 writer passes this to writeBoundedBy, while the GML 3 writer passes ENVELOPE.
     */
    String BOX = "Box";
    String COORD = "coord";
    String COORDINATES = "coordinates";
    String CURVE = "Curve";
    /**
     * The singular form wraps one member, and the plural form below wraps a group of members.
     */
    String CURVE_MEMBER = "curveMember";
    String CURVE_MEMBERS = "curveMembers";
    String DESCRIPTION = "description";
    String ENVELOPE = "Envelope";
    String EXTERIOR = "exterior";
    String GEOMETRY_MEMBER = "geometryMember";
    String GEOMETRY_MEMBERS = "geometryMembers";
    String INNER_BOUNDARY_IS = "innerBoundaryIs";
    String INTERIOR = "interior";
    String LINEAR_RING = "LinearRing";
    String LINE_STRING = "LineString";
    String LINE_STRING_MEMBER = "lineStringMember";
    String LINE_STRING_SEGMENT = "LineStringSegment";
    String METADATA_PROPERTY = "metaDataProperty";
    String MULTI_CURVE = "MultiCurve";
    String MULTI_GEOMETRY = "MultiGeometry";
    String MULTI_LINE_STRING = "MultiLineString";
    String MULTI_POINT = "MultiPoint";
    String MULTI_POLYGON = "MultiPolygon";
    String MULTI_SURFACE = "MultiSurface";
    String NAME = "name";
    /**
     * Both casings are kept as separate constants, since XML names are case-sensitive and each
     * spelling must be matched exactly.
     */
    String NULL_UPPERCASE = "Null";
    String NULL_LOWCASE = "null";
    String OUTER_BOUNDARY_IS = "outerBoundaryIs";
    String POS = "pos";
    String POS_LIST = "posList";
    String POINT = "Point";
    String POINT_MEMBER = "pointMember";
    String POINT_MEMBERS = "pointMembers";
    String POLYGON = "Polygon";
    String POLYGON_MEMBER = "polygonMember";
    String RING = "Ring";
    String SEGMENTS = "segments";
    String SURFACE_MEMBERS = "surfaceMembers";
    String SURFACE_MEMBER = "surfaceMember";
    /**
     * The GML 2 coord element holds its ordinates in X, Y and Z children.
     */
    String X = "X";
    String Y = "Y";
    String Z = "Z";
    String FEATURE_COLLECTION = "FeatureCollection";
    String FEATURE_MEMBER = "featureMember";
    String FEATURE_MEMBERS = "featureMembers";
    /**
     * These two hold the opposite corners inside an Envelope, as in the GML 3 envelope example.
     */
    String LOWER_CORNER = "lowerCorner";
    String UPPER_CORNER = "upperCorner";
    String ID = "id";
}
