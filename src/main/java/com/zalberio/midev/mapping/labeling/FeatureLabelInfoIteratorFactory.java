package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.feature.impl.ReadOnlyFeature;
import com.zalberio.midev.feature.util.NullAttributeValueSkipper;
import com.zalberio.midev.mapping.labeling.thematics.IndividualValueLabelTheme;
import com.zalberio.midev.mapping.labeling.thematics.RangeLabelTheme;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.util.AttributeMapping;
import com.zalberio.midev.mapping.util.MappedFeature;

import java.util.List;
import java.util.ListIterator;

/**
 * Factory for creating ILabelInfoIterator instances for a FeatureLabelSource.
 */
final class FeatureLabelInfoIteratorFactory {

    private FeatureLabelInfoIteratorFactory() {
        // do nothing
    }

    /**
     * Simple factory for a de-facto stateless label iterator with no dynamic attributes.
     *
     * @param featureIterator    the iterator of features from which to create labels
     * @param labelInfoBuilder   the builder of labels
     * @param baseLabelProperties the base label properties
     * @return an ILabelInfoIterator instance
     */
    public static ILabelInfoIterator getInstance(IFeatureIterator featureIterator, IFeatureLabelInfoBuilder labelInfoBuilder, LabelProperties baseLabelProperties) {

        return new NoModifierFeatureLabelInfoIterator(featureIterator, labelInfoBuilder, baseLabelProperties);
    }

    /**
     * Simple factory for a feature label iterator.
     * <p>If the specified modifier list is empty or null, then a de-facto stateless iterator is returned.</p>
     *
     * @param featureIterator    the iterator of features from which to create labels
     * @param labelInfoBuilder   the builder of labels
     * @param builderMapping     the AttributeMapping to create MappedFeatures from Features for the labelInfoBuilder
     * @param modifierList       the list of IFeatureLabelModifier instances
     * @param modifierMappingList the list of AttributeMappings to create MappedFeatures from Features for the modifierList
     * @param baseLabelProperties the base label properties
     * @param mapView            the current MapView of the map
     * @return an ILabelInfoIterator instance
     */
    public static ILabelInfoIterator getInstance(IFeatureIterator featureIterator, IFeatureLabelInfoBuilder labelInfoBuilder, AttributeMapping builderMapping, UniqueIDCollection<IFeatureLabelModifier> modifierList, List<AttributeMapping> modifierMappingList,
                                                 LabelProperties baseLabelProperties, MapView mapView) {

        ILabelInfoIterator result;
        if ((modifierList == null) || modifierList.isEmpty()) {
            result = new NoModifierFeatureLabelInfoIterator(featureIterator, labelInfoBuilder, baseLabelProperties);
        }
        // else modifiers present
        else {
            result = new HasModifierFeatureLabelInfoIterator(featureIterator, labelInfoBuilder, builderMapping, modifierList, modifierMappingList, baseLabelProperties, mapView);
        }

        return result;
    }

    /**
     * Feature label iterator that supports dynamic modifier behaviour.
     */
    private static class HasModifierFeatureLabelInfoIterator implements ILabelInfoIterator {

        /**
         * The iterator to get the label attriubtes from.
         */
        private final IFeatureIterator m_featureIterator;

        /**
         * The interal label builder.
         */
        private final IFeatureLabelInfoBuilder m_labelInfoBuilder;

        /**
         * The base properties applied to any match feature.
         */
        private final LabelProperties m_baseLabelProperties;

        /**
         * The list of IFeatureLabelModifier instances
         */
        private final UniqueIDCollection<IFeatureLabelModifier> m_modifierList;
        private final List<AttributeMapping> m_modifierMappingList;

        /**
         * The mapping used by the labelInfoBuilder.
         */
        private final AttributeMapping m_builderMapping;

        /**
         * The read-only feature wrapper for the internal iterator.
         */
        private final ReadOnlyFeature m_readOnlyFeature;

        /**
         * Current map view state used to evaluate visibility constraints.
         */
	    private final MapView m_mapview;

        /**
         * Mapped feature with the label feature builder's expressions and attributes mapped.
         * It is also passed to the label modifiers, remapped with each modifier's mapping.
         */
        private MappedFeature m_mappedFeature;

        /**
         * Constructor.
         *
         * @param featureIterator     the iterator of features from which to create labels
         * @param labelInfoBuilder    the builder of labels
         * @param builderMapping      the AttributeMapping to create MappedFeatures from Features for the labelInfoBuilder
         * @param modifierList        the list of IFeatureLabelModifier instances
         * @param modifierMappingList the list of AttributeMappings to create MappedFeatures from Features for the modifierList
         * @param baseLabelProperties the base label properties
         * @param mapView             the current MapView of the map
         */
        public HasModifierFeatureLabelInfoIterator(IFeatureIterator featureIterator, IFeatureLabelInfoBuilder labelInfoBuilder, AttributeMapping builderMapping, UniqueIDCollection<IFeatureLabelModifier> modifierList, List<AttributeMapping> modifierMappingList,
                                                   LabelProperties baseLabelProperties, MapView mapView) {
            // Wraps the incoming iterator in NullAttributeValueSkipper with argument 0, so the
            // features the modifiers and builder see come from this wrapper and not directly from
            // the table's iterator.
            m_featureIterator = new NullAttributeValueSkipper(featureIterator, 0);
            m_labelInfoBuilder = labelInfoBuilder;
            m_baseLabelProperties = baseLabelProperties;
            m_modifierList = modifierList;
            m_modifierMappingList = modifierMappingList;
            m_builderMapping = builderMapping;
            m_readOnlyFeature = new ReadOnlyFeature();
            m_mapview = mapView;
        }

        /*
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            // Once disposed, reports no more labels without asking the wrapped iterator, since
            // next() disposes it after handing out the last label.
            return !m_featureIterator.isDisposed() && m_featureIterator.hasNext();
        }

        /*
         * @see java.util.Iterator#next()
         */
        public ILabelInfo next() {
            m_readOnlyFeature.setUnderlyingFeature(m_featureIterator.next());

            LabelProperties labelProps;
            // The MappedFeature is built lazily from the first feature's metadata and reused for
            // every later feature, so every feature from this iterator is expected to share that
            // metadata.
            if (m_mappedFeature == null) {
                m_mappedFeature = new MappedFeature(m_readOnlyFeature.getMetadata());
            }
            m_mappedFeature.setUnderlyingFeature(m_readOnlyFeature);
            // Each feature starts with the builder's mapping because a modifier in the loop may
            // have left a different mapping set for the previous feature.
            m_mappedFeature.setMapping(m_builderMapping);

            // apply modifiers
            if (!m_modifierList.isEmpty()) {
                // Modifiers change a per-feature copy, so the shared base properties never collect
                // changes from one feature and carry them into the next.
                labelProps = m_baseLabelProperties.getCopy();
                // Modifier mappings are consumed in step with the modifiers, so the mapping list
                // must be in the same order and have at least one entry per modifier or next()
                // throws NoSuchElementException.
                ListIterator<AttributeMapping> modifierMappingIterator = m_modifierMappingList.listIterator();
                for (ListIterator<IFeatureLabelModifier> modifierIterator = m_modifierList.listIterator(); modifierIterator.hasNext();) {
                    IFeatureLabelModifier modifier = modifierIterator.next();
                    AttributeMapping mapping = modifierMappingIterator.next();
                    // A hidden modifier is skipped entirely: its lookup is not called and its
                    // mapping entry is still consumed, which keeps the two iterators aligned.
                    boolean isVisible = modifier.isRenderable() && (modifier.getVisibilityConstraints().isVisible(m_mapview));
                    if (isVisible) {
                        // A null mapping marks a modifier with no expressions of its own, so it
                        // reads the feature through the builder's mapping.
                        if (mapping != null) {
                            m_mappedFeature.setMapping(mapping);
                        }
                        else {
                            m_mappedFeature.setMapping(m_builderMapping);
                        }
                        LabelProperties applyingLabelProps = modifier.lookup(m_mappedFeature);
                        // range and individual value label themes get the builder mapping restored after lookup
                        if ((modifier instanceof RangeLabelTheme) || (modifier instanceof IndividualValueLabelTheme)) {
                            // For range and individual value label themes the builder mapping is
                            // restored straight after lookup; other modifiers leave their own
                            // mapping in place until the next modifier or the create call below.
                            m_mappedFeature.setMapping(m_builderMapping);
                        }

                        // A null result from lookup leaves the label properties unchanged for this
                        // modifier.
                        if (applyingLabelProps != null) {
                            // restrict the effect of the modification to the modifier's theme style part
                            if ((modifier.getThemeStylePart() != ApplyStylePart.ALL) && (applyingLabelProps instanceof TextLabelProperties)) {
                                // When the modifier applies only part of the theme style, the
                                // style is cut down to that part before merging; this changes the
                                // returned properties object itself.
                                TextLabelProperties labelProperties = (TextLabelProperties) applyingLabelProps;
                                labelProperties.setStyle(StyleMergeUtilities.applyThemeModifierPart(modifier.getThemeStylePart(), ((TextLabelProperties) applyingLabelProps).getStyle()));
                            }
                            // Modifiers are merged in list order, so a later modifier can override
                            // what an earlier one set.
                            labelProps.modifyWith(applyingLabelProps);
                        }
                    }
                }

            }
            else {
                // With an empty modifier list the base properties are passed as they are, without
                // a copy.
                labelProps = m_baseLabelProperties;
            }
            ILabelInfo nextLabel = m_labelInfoBuilder.create(m_mappedFeature, labelProps);
            // After the last feature the label is copied before the feature iterator is disposed,
            // and the copy is what the caller gets.
            if (!m_featureIterator.hasNext()) {
                nextLabel = nextLabel.getCopy();
                m_featureIterator.dispose();
            }
            return nextLabel;
        }

        /*
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void dispose() {
            m_featureIterator.dispose();
        }

    }

    /**
     * Feature label iterator that supports 'stateless' functionality
     * with no support for dynamic behaviour i.e. the de-facto state of iterator
     * never changes.
     */
    private static class NoModifierFeatureLabelInfoIterator implements ILabelInfoIterator {

        /**
         * The iterator to get the label attriubtes from.
         */
        private final IFeatureIterator m_featureIterator;

        /**
         * The interal label builder.
         */
        private final IFeatureLabelInfoBuilder m_labelInfoBuilder;

        /**
         * The base properties applied to any match feature.
         */
        private final LabelProperties m_baseLabelProperties;

        /**
         * The read-only feature wrapper for the internal iterator.
         */
        private final ReadOnlyFeature m_readOnlyFeature;

        /**
         * Constructor.
         *
         * @param featureIterator     the iterator of features from which to create labels
         * @param labelInfoBuilder    the builder of labels
         * @param baseLabelProperties the base label properties
         */
        public NoModifierFeatureLabelInfoIterator(IFeatureIterator featureIterator, IFeatureLabelInfoBuilder labelInfoBuilder, LabelProperties baseLabelProperties) {
            // Wraps the incoming iterator in NullAttributeValueSkipper with argument 0, the same
            // way as the modifier iterator.
            m_featureIterator = new NullAttributeValueSkipper(featureIterator, 0);
            m_labelInfoBuilder = labelInfoBuilder;
            m_baseLabelProperties = baseLabelProperties;
            m_readOnlyFeature = new ReadOnlyFeature();
        }

        /*
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext() {
            return !m_featureIterator.isDisposed() && m_featureIterator.hasNext();
        }

        /*
         * @see java.util.Iterator#next()
         */
        public ILabelInfo next() {
            m_readOnlyFeature.setUnderlyingFeature(m_featureIterator.next());

            // The read-only wrapper is reused for every feature, so the label returned here can
            // still refer to it until the next call to next().
            ILabelInfo result = m_labelInfoBuilder.create(m_readOnlyFeature, m_baseLabelProperties);
            if (!m_featureIterator.hasNext()) {
                // copy the label info before the underlying iterator is disposed
                result = result.getCopy();
                m_featureIterator.dispose();
            }
            return result;
        }

        /*
         * @see java.util.Iterator#remove()
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void dispose() {
            m_featureIterator.dispose();
        }

    }

}
