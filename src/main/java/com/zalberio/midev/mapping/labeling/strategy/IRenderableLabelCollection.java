package com.zalberio.midev.mapping.labeling.strategy;

import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.util.DoubleRect;

import java.util.Iterator;

/**
 * Collection class of IRenderableLabel objects.
 */
public interface IRenderableLabelCollection extends Iterable<IRenderableLabel> {
	/**
	 * Returns true if the collection is empty.
	 * @return true if the collection is empty.
	 */
	public boolean isEmpty();
	
	/**
	 * Adds a label to the collection.
	 * @param label The label to add.
	 */
	public void add(IRenderableLabel label);
	
	/**
	 * Adds all the labels from labels to the collection.
	 * @param labels The collection of labels to add.
	 */
	public void addAll(IRenderableLabelCollection labels);
	
	/**
	 * Returns an iterator that will iterate over all those labels
	 * whose bounds intersect area.
	 * @param area The clip area.
	 * @return An iterator over all labels that intersect area.
	 */
	public Iterator<IRenderableLabel> getLabels(DoubleRect area);
}
