package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.style.IStyle;

/**
 * Finds the default geometry, style and raster attributes, and copies attribute values.
 * The default geometry (raster) attribute is the first of that type.
 */
public final class FeatureUtilities {

    private FeatureUtilities() {
    }

    private static int indexOfType(AttributeDefinitionCollection definitions, AttributeType type) {
        for (int i = 0; i < definitions.size(); i++) {
            if (definitions.get(i).getDataType() == type) {
                return i;
            }
        }
        // -1 means no attribute has the type; every caller here checks for it.
        return -1;
    }

    /**
     * @return the index of the default geometry attribute, -1 if there is none
     */
    public static int getDefaultGeometryIndex(AttributeDefinitionCollection definitions) {
        return indexOfType(definitions, AttributeType.FEATURE_GEOMETRY);
    }

    public static int getDefaultGeometryIndex(IFeatureMetadata metadata) {
        return getDefaultGeometryIndex(metadata.getAttributeDefinitions());
    }

    /**
     * @return the default geometry attribute, null if there is none
     */
    public static IGeometryAttributeDefinition getDefaultGeometryAttributeDefinition(AttributeDefinitionCollection definitions) {
        int index = getDefaultGeometryIndex(definitions);
        // The cast relies on every FEATURE_GEOMETRY definition being an
        // IGeometryAttributeDefinition.
        return index == -1 ? null : (IGeometryAttributeDefinition) definitions.get(index);
    }

    public static String getDefaultGeometryName(AttributeDefinitionCollection definitions) {
        IGeometryAttributeDefinition definition = getDefaultGeometryAttributeDefinition(definitions);
        return definition == null ? null : definition.getName();
    }

    /**
     * @return the default style of the default geometry attribute, null if there is none
     */
    public static IStyle getDefaultStyle(AttributeDefinitionCollection definitions) {
        IGeometryAttributeDefinition definition = getDefaultGeometryAttributeDefinition(definitions);
        return definition == null ? null : definition.getDefaultStyle();
    }

    /**
     * @return the index of the style attribute named by the geometry attribute at
     * {@code geometryIndex}, or of the first style attribute if it names none or there is no geometry
     * attribute (a raster table's style); -1 if there is none
     */
    public static int getDefaultStyleIndex(IFeatureMetadata metadata, int geometryIndex) {
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        // A negative geometryIndex, as for a raster table, skips the geometry lookup and falls
        // back to the first STYLE attribute.
        String styleAttribute = geometryIndex < 0 ? null : ((IGeometryAttributeDefinition) definitions.get(geometryIndex)).getDefaultStyleAttribute();
        // When the geometry names a style attribute, that name is looked up. When it names none,
        // the first attribute of type STYLE is used.
        return styleAttribute == null ? indexOfType(definitions, AttributeType.STYLE) : definitions.indexOf(styleAttribute);
    }

    public static int getDefaultRasterIndex(IFeatureMetadata metadata) {
        return indexOfType(metadata.getAttributeDefinitions(), AttributeType.RASTER);
    }

    public static String getDefaultRasterName(AttributeDefinitionCollection definitions) {
        // The raster attribute is found by type alone, the first of its kind, just as for
        // geometry.
        int index = indexOfType(definitions, AttributeType.RASTER);
        return index == -1 ? null : definitions.get(index).getName();
    }

    /**
     * Sets attribute {@code toIndex} of {@code to} from attribute {@code fromIndex} of {@code from}.
     */
    public static void copyAttribute(IFeature from, int fromIndex, IFeature to, int toIndex, boolean bDeepCopy) {
        // Both views are made only for this call. The value goes from the source attribute through
        // AllType.setFromValue into the target feature's setters.
        new FeatureAttributeValue(to, toIndex).setValue(new FeatureAttributeValue(from, fromIndex), bDeepCopy);
    }
}
