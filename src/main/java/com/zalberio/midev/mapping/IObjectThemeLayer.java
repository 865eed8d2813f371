package com.zalberio.midev.mapping;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.legend.LegendRowOverride;

/**
 * This object is used to globalize {@link IBucketLayer} and {@link IChartLayer}.
 */
public interface IObjectThemeLayer<T> extends ILayer {
    /**
     * Returns the table.
     *
     * @return the table, not {@code null}
     */
    ITable getTable();



    /**
     * Returns the legend row overrides associated with this object theme layer.
     *
     * @return the row overrides, never {@code null}
     */
    java.util.Map<T, LegendRowOverride> getLegendRowOverride();

    /**
     * Returns the geometry column name.
     *
     * @return the geometry column name, not {@code null}
     */
    String getGeometryColumn();

}
