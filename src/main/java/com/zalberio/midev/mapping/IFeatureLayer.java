package com.zalberio.midev.mapping;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;

/**
* A coordsys layer contains data that are geographic features.
*/
public interface IFeatureLayer extends ILayer
{

    /**
     * Returns the associated table.
     *
     * @return the table, not {@code null}
     */
    ITable getTable();


    /**
     * Returns the geometry column name.
     *
     * @return the geometry column name, not {@code null}
     */
    String getGeometryColumn();


    /**
     * Returns the raster column name.
     *
     * @return the raster, not {@code null}
     */
    String getRasterColumn();

    /**
     * Returns the style column name.
     *
     * @return the style column, not {@code null}
     */
    String getStyleColumn();


    /**
     * Returns the {@link Envelope}.
     *
     * @return the envelop, not {@code null}
     */
    Envelope getBounds();


    /**
     * Returns the {@link CoordSys}.
     *
     * @return the coordsys, not {@code null}
     */
    CoordSys getCoordSys();

    /**
     * Returns the UniqueIDCollection of feature style modifier objects associated with this feature layer.
     * @return UniqueIDCollection of IFeatureStyleModifier objects.
     */
    UniqueIDCollection<IFeatureStyleModifier> getFeatureStyleModifierList();

    /**
     * Returns a deep copy of this {@link IFeatureLayer}.
     *
     * @return the copied layer, never {@code null}
     */
    IFeatureLayer getCopy();

    /**
     * Returns if the direction of the line is shown at run-time. If null, the default option will be used.
     *
     * @return whether the line direction is shown, or {@code null} for the default
     */
    Boolean showLineDirection();

    /**
     * Returns the reference to a named label source that is defined at the {@link com.zalberio.midev.mapping.IMap}.
     *
     * @return the named label source reference id, null if not used
     */
    String getNamedLabelSourceRef();
}
