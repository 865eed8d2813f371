package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.MultiFeatureCollection;
import com.zalberio.midev.feature.impl.ReadOnlyFeature;
import com.zalberio.midev.metadata.Metadata;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A utility class for making a "intelligent copy" of an IFeatureCollection or
 * an IMultiFeatureCollection.
 */
public final class FeatureCopyUtilities {

	private FeatureCopyUtilities() {
	}

	/**
	 * Create a copy of the source feature using the given metadata.
	 * @param org the source feature
	 * @param featureMetadata the metadata of the new feature
	 * @return the new feature
	 */
	private static IFeature newFeature(final IFeature org, final IFeatureMetadata featureMetadata) {

		// The copy keeps the source key and follows featureMetadata's attribute order, copying
		// values position by position.
		final Feature feature = new Feature(featureMetadata, org.getKey());
		feature.setDescription(org.getDescription());

		FeatureAttributeValue srcFav = new FeatureAttributeValue();
		FeatureAttributeValue dstFav = new FeatureAttributeValue();
		// Index i is applied to both features, so the source must have at least as many attributes
		// as featureMetadata, in the same order.
		for (int i = 0; i < featureMetadata.getAttributeDefinitions().size(); i++) {
			srcFav.set(org, i);
			dstFav.set(feature, i);
			dstFav.setValue(srcFav, true);
		}

		feature.getNames().addAll(org.getNames());

		// A read-only source yields a read-only copy.
		return org.isReadOnly() ? new ReadOnlyFeature(feature) : feature;
	}

	/**
	 * Create a new feature that is an "intelligent copy" of the source feature.
	 *
	 * @param series the source feature
	 * @return the new feature
	 */
	public static IFeature newFeature(final IFeature series) {
		return newFeature(series, series.getMetadata());
	}

	/**
	 * Create an new {@link IFeatureCollection} that is an "intelligent copy" of
	 * the source {@link IFeatureCollection}.
	 * @param series the series
	 * @return the new IFeatureCollection
	 */
	public static IFeatureCollection newFeatureCollection(final IFeatureCollection series) {

		final IFeatureCollectionMetadata metadata = series.getMetadata();

		// Names and metadata are copied into new containers so the copy does not share them with
		// the source.
		Collection<String> names = new HashSet<>();
		if (metadata.getNames() != null) {
			names.addAll(metadata.getNames());
		}
		Metadata metadata2 = new Metadata();
		if (metadata.getMetadata() != null) {
			metadata2.putAll(metadata.getMetadata());
		}
		// The source metadata object itself becomes the feature metadata of the new collection, so
		// schema objects are shared, not duplicated.
		final FeatureCollection fc = new FeatureCollection(metadata.getDescription(), metadata, names, metadata2);

		series.iterator().forEachRemaining(feature -> {
			// Each feature is rebuilt against the collection metadata, not its own, so the
			// collection schema decides which attributes are copied.
			final IFeature newFeature = newFeature(feature, metadata);
			fc.add(newFeature);
		});

		return fc;
	}

	/**
	 * Create an new {@link IMultiFeatureCollection} that is an "intelligent copy"
	 * of the source {@link IMultiFeatureCollection}.
	 * @param series the series
	 * @return the new IMultiFeatureCollection
	 */
	public static IMultiFeatureCollection newMultiFeatureCollection(final IMultiFeatureCollection series) {
		final String description = series.getMetadata().getDescription();
		Collection<String> names = new HashSet<String>();
		Metadata metadata = new Metadata();

		if (series.getMetadata().getNames() != null) {
			names.addAll(series.getMetadata().getNames());
		}

		if (series.getMetadata().getMetadata() != null) {
			metadata.putAll(series.getMetadata().getMetadata());
		}

		final MultiFeatureCollection mfc = new MultiFeatureCollection(description, names, metadata);

		// Each member collection is deep-copied through newFeatureCollection; the raw iterator is
		// cast on the assumption that every element is an IFeatureCollection.
		for (final Iterator iterator = series.iterator(); iterator.hasNext();) {
			final IFeatureCollection fc = (IFeatureCollection) iterator.next();
			mfc.add(newFeatureCollection(fc));
		}

		return mfc;
	}

}
