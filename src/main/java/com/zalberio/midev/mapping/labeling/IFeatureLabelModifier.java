package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;

import java.util.List;

/**
 * A modifier of an ILabelInfo.
 */
public interface IFeatureLabelModifier {

    /**
     * @return the descriptive text of the modifier
     */
    String getDescription();

    /**
     * @param description the description of the modifier
     */
    void setDescription(String description);

    /**
     * @param renderable the boolean
     */
    void setRenderable(boolean renderable);

    /**
     * @return whether or not the modification needs to be applied on a label
     */
    boolean isRenderable();

    /**
     * @return any constraints on the visibility
     */
    VisibilityConstraintList getVisibilityConstraints();

    /**
     * Determines the list of required expressions required by the modifier.
     *
     * @return the list of required expressions
     */
    List<IExpression> getExpressions();

    /**
     * Lookup the LabelProperties of an Feature.
     *
     * @param feature an instance of an IFeature.
     *
     * @return the LabelProperties corresponding to the Feature,
     *         or null to leave unchanged the LabelProperties of the Feature
     */
    LabelProperties lookup(IFeature feature);

    /**
     * @return a copy
     */
    IFeatureLabelModifier getCopy();

    /**
     * Get the thematic style part.
     *
     * @return the theme style part
     */
    ApplyStylePart getThemeStylePart();
}
