package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.IStyle;

/**
 * A feature geometry attribute, with its spatial info and the style given to its geometries.
 *
 * @param <S> the type of the default style
 */
public interface IGeometryAttributeDefinition<S extends IStyle> extends IAttributeDefinition
{
    SpatialInfo getSpatialInfo();

    /**
     * The result is typed by S, so callers get the concrete style class without a cast.
     */
    S getDefaultStyle();

    /**
     * The name of the attribute holding each feature's style, or null.
     */
    String getDefaultStyleAttribute();
}
