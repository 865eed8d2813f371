package com.zalberio.midev.mapping.layers.pie;

import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.thematics.CategoryList;

/**
 * Super type for Chart types of Layer.
 */
public interface IChartLayer extends IObjectThemeLayer<String> {

    /**
     * Returns the Category List.
     *
     * @return the category list.
     */
    public CategoryList getCategoryList();
}
