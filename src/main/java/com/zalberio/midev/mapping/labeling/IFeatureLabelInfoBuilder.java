package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.IExpression;

import java.util.List;

/**
 * Interface to work along side IFeatureLabelInfo in order to create ILabelInfo instances
 * from ITable/IFeature instances i.e. builds labels from back end data sources.
 * <p>The implementation is required to be native (i.e. cannot delegate to IFeatureLabelInfo to do the work)
 * because a different XXXLabelProperties is expected for each type of IFeatureLabelInfo.</p>
 * <p>We don't have to enforce the XXXLabelProperties in the constructor because
 * whether a null passed for properties can be used is up to each implementation.</p>
 */
public interface IFeatureLabelInfoBuilder {

    /**
     * Determines the list of required expressions for the IFeatureLabelSource.
     *
     * @return the required expressions
     */
    List<IExpression> getRequiredExpressions();

    /**
     * @return the label expression text
     */
    String getExpression();

    /**
     * Creates an appropriate label info given a feature and a set of label properties.
     * <p>The caller is expected to verify the LabelProperties is compatible with the actual IFeatureLabelInfo implementation.</p>
     *
     * @param feature         the source feature
     * @param labelProperties the initial label properties
     * @return the built ILabelInfo
     */
    ILabelInfo create(IFeature feature, LabelProperties labelProperties);

    /**
     * @return the copy
     */
    IFeatureLabelInfoBuilder getCopy();

}
