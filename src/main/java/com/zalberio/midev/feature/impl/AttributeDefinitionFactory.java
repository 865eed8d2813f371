/*
 * Builds attribute definitions through static methods and chooses the concrete class:
 * AttributeDefinition for plain types, GeometryAttributeDefinition for FEATURE_GEOMETRY and
 * RasterAttributeDefinition for RASTER. The short overloads fill in defaults and delegate to a
 * longer overload of the same kind, and that longer overload calls the constructor. Defaults can
 * therefore be changed in the short overloads and in the private create helper without touching
 * the constructors. The copy-under-a-new-name method checks the runtime kind of the given
 * definition, so the result keeps its geometry or raster details.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IRasterAttributeDefinition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.IStyle;

/**
 * Makes attribute definitions. Unless given, an attribute is nullable, not unique and writable.
 */
public final class AttributeDefinitionFactory {

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private AttributeDefinitionFactory() {
    }

    /**
     * Shared by the fixed-type creators below. It sets nullable true, unique false, read-only
     * false and null metadata, which the constructor turns into an empty Metadata.
     */
    private static IAttributeDefinition create(String name, AttributeType type, int width, int decimals) {
        return new AttributeDefinition(name, type, true, false, width, decimals, false, null);
    }

    /**
     * Passes every argument through unchanged. Nothing here checks that width and decimals suit
     * the type.
     */
    public static IAttributeDefinition createAttributeDefinition(String name, AttributeType type, boolean nullable, boolean unique,
            int width, int decimals, boolean readOnly, Metadata metadata) {
        return new AttributeDefinition(name, type, nullable, unique, width, decimals, readOnly, metadata);
    }

    /**
     * A definition like {@code definition} under another name; geometry and raster definitions keep
     * their kind.
     */
    public static IAttributeDefinition createAttributeDefinition(IAttributeDefinition definition, String name) {
        // A geometry definition is rebuilt from its spatial info, default style and style
        // attribute, so the copy is a GeometryAttributeDefinition whatever implementation the
        // source was.
        if (definition instanceof IGeometryAttributeDefinition) {
            IGeometryAttributeDefinition g = (IGeometryAttributeDefinition) definition;
            return createFeatureGeometryAttributeDefinition(name, g.getSpatialInfo(), g.isNullable(), g.isReadOnly(),
                    g.getDefaultStyle(), g.getDefaultStyleAttribute(), g.getDataSourceAttributeMetadata());
        }
        if (definition instanceof IRasterAttributeDefinition) {
            // A raster definition likewise keeps its spatial info and its numeric-cell flag in the
            // copy.
            IRasterAttributeDefinition r = (IRasterAttributeDefinition) definition;
            return createRasterDatasetAttributeDefinition(name, r.getSpatialInfo(), r.isCellValueNumeric(), r.isNullable(),
                    r.isReadOnly(), r.getDataSourceAttributeMetadata());
        }
        // Uniqueness is read only through a cast to AttributeDefinition, so any other
        // implementation yields a non-unique copy.
        boolean unique = definition instanceof AttributeDefinition && ((AttributeDefinition) definition).isUnique();
        // The metadata reference is passed along as it is, so the copy and the source share the
        // same Metadata instance.
        return new AttributeDefinition(name, definition.getDataType(), definition.isNullable(), unique, definition.getWidth(),
                definition.getDecimals(), definition.isReadOnly(), definition.getDataSourceAttributeMetadata());
    }

    /**
     * Defaults are nullable and writable, with no default style or style attribute, and null
     * metadata that becomes an empty Metadata.
     */
    public static IGeometryAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo) {
        return createFeatureGeometryAttributeDefinition(name, spatialInfo, true, false, null, null);
    }

    public static IGeometryAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo,
            boolean nullable, boolean readOnly, IStyle defaultStyle, String defaultStyleAttribute) {
        return createFeatureGeometryAttributeDefinition(name, spatialInfo, nullable, readOnly, defaultStyle, defaultStyleAttribute,
                null);
    }

    /**
     * spatialInfo must be non-null, because the geometry constructor rejects null.
     */
    public static IGeometryAttributeDefinition createFeatureGeometryAttributeDefinition(String name, SpatialInfo spatialInfo,
            boolean nullable, boolean readOnly, IStyle defaultStyle, String defaultStyleAttribute, Metadata metadata) {
        return new GeometryAttributeDefinition(name, spatialInfo, nullable, readOnly, defaultStyle, defaultStyleAttribute, metadata);
    }

    /**
     * Defaults are nullable and writable, with empty metadata.
     */
    public static IRasterAttributeDefinition createRasterDatasetAttributeDefinition(String name, SpatialInfo spatialInfo,
            boolean cellValueNumeric) {
        return createRasterDatasetAttributeDefinition(name, spatialInfo, cellValueNumeric, true, false, null);
    }

    public static IRasterAttributeDefinition createRasterDatasetAttributeDefinition(String name, SpatialInfo spatialInfo,
            boolean cellValueNumeric, boolean nullable, boolean readOnly, Metadata metadata) {
        return new RasterAttributeDefinition(name, spatialInfo, cellValueNumeric, nullable, readOnly, metadata);
    }

    /**
     * STYLE, like the other fixed-size types below, gets width 0 and decimals 0.
     */
    public static IAttributeDefinition createStyleAttributeDefinition(String name) {
        return create(name, AttributeType.STYLE, 0, 0);
    }

    /**
     * Unlike the one-argument form, this lets uniqueness and read-only be set. Metadata is still
     * left empty.
     */
    public static IAttributeDefinition createStyleAttributeDefinition(String name, boolean nullable, boolean unique,
            boolean readOnly) {
        return new AttributeDefinition(name, AttributeType.STYLE, nullable, unique, 0, 0, readOnly, null);
    }

    /**
     * This is one of three creators here that take a width, together with binary and dBase
     * decimal. The rest pass 0.
     */
    public static IAttributeDefinition createStringAttributeDefinition(String name, int width) {
        return create(name, AttributeType.STRING, width, 0);
    }

    public static IAttributeDefinition createBinaryAttributeDefinition(String name, int width) {
        return create(name, AttributeType.BINARY, width, 0);
    }

    /**
     * The only creator here that sets decimals. For example, width 10 and decimals 2 are stored as
     * 10 and 2, with no check that the decimals fit in the width.
     */
    public static IAttributeDefinition createDBaseDecimalAttributeDefinition(String name, int width, int decimals) {
        return create(name, AttributeType.DBASE_DECIMAL, width, decimals);
    }

    /**
     * This creator and those below differ only in the AttributeType passed. Each gives width 0,
     * decimals 0 and the defaults of create.
     */
    public static IAttributeDefinition createDoubleAttributeDefinition(String name) {
        return create(name, AttributeType.DOUBLE, 0, 0);
    }

    public static IAttributeDefinition createBooleanAttributeDefinition(String name) {
        return create(name, AttributeType.BOOLEAN, 0, 0);
    }

    public static IAttributeDefinition createIntegerAttributeDefinition(String name) {
        return create(name, AttributeType.INTEGER, 0, 0);
    }

    public static IAttributeDefinition createShortAttributeDefinition(String name) {
        return create(name, AttributeType.SHORT_INTEGER, 0, 0);
    }

    public static IAttributeDefinition createLongAttributeDefinition(String name) {
        return create(name, AttributeType.LONG_INTEGER, 0, 0);
    }

    public static IAttributeDefinition createFloatAttributeDefinition(String name) {
        return create(name, AttributeType.FLOAT, 0, 0);
    }

    public static IAttributeDefinition createCharAttributeDefinition(String name) {
        return create(name, AttributeType.CHAR, 0, 0);
    }

    public static IAttributeDefinition createByteAttributeDefinition(String name) {
        return create(name, AttributeType.BYTE, 0, 0);
    }

    public static IAttributeDefinition createDateAttributeDefinition(String name) {
        return create(name, AttributeType.DATE, 0, 0);
    }

    public static IAttributeDefinition createTimeAttributeDefinition(String name) {
        return create(name, AttributeType.TIME, 0, 0);
    }

    public static IAttributeDefinition createDateTimeAttributeDefinition(String name) {
        return create(name, AttributeType.DATE_TIME, 0, 0);
    }

    public static IAttributeDefinition createDateTimeZoneAttributeDefinition(String name) {
        return create(name, AttributeType.DATE_TIME_ZONE, 0, 0);
    }

    public static IAttributeDefinition createTimespanAttributeDefinition(String name) {
        return create(name, AttributeType.TIMESPAN, 0, 0);
    }
}
