package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is an {@link ILabelSource} implementation holding a list of {@link ILabelInfo} instances.
 * <p/>
 * An instance of this class also takes care of {@link ILabelInfo} modification through a list of
 * {@link ILabelModifier} instances and filtering based on the view of a {@link MapView}.
 */
public final class LabelSource implements ILabelSource, Iterable<ILabelInfo>
{
    private final LabelSourceSupport m_labelSourceSupport;
    private final List<ILabelInfo> m_labelInfoList;
    private final List<ILabelModifier> m_modifierList;


    /**
     * Creates a new LabelSource instance.
     */
    public LabelSource()
    {
        super();
        m_labelSourceSupport = new LabelSourceSupport();
        m_labelInfoList = new ArrayList<ILabelInfo>();
        m_modifierList = new ArrayList<ILabelModifier>();
    }

    /**
     * This builds a deep copy: the support object, every label info and every modifier are copied,
     * so changes to the copy never reach the original's lists.
     */
    private LabelSource(LabelSource toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        m_labelSourceSupport = toCopy.m_labelSourceSupport.getCopy();
        m_labelInfoList = new ArrayList<ILabelInfo>(toCopy.m_labelInfoList.size());
        for(ILabelInfo labelInfo : toCopy.m_labelInfoList)
        {
            m_labelInfoList.add(labelInfo.getCopy());
        }
        m_modifierList = new ArrayList<ILabelModifier>(toCopy.m_modifierList.size());
        for(ILabelModifier labelModifier : toCopy.m_modifierList)
        {
            m_modifierList.add(labelModifier.getCopy());
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public LabelSource getCopy()
    {
        return new LabelSource(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return m_labelSourceSupport.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        m_labelSourceSupport.setName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderable(boolean isRenderable)
    {
        m_labelSourceSupport.setRenderable(isRenderable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRenderable()
    {
        return m_labelSourceSupport.isRenderable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VisibilityConstraintList getVisibilityConstraints()
    {
        return m_labelSourceSupport.getVisibilityConstraints();
    }

    /**
     * Gets the {@link ILabelModifier} list associated with this {@link ILabelSource}.
     *
     * @return The {@link ILabelModifier} list.
     */
    public List<ILabelModifier> getLabelModifierList()
    {
        // The live list is returned, so callers add and remove modifiers directly. getLabels reads
        // this list on every call.
        return m_modifierList;
    }

    /**
     * Gets the {@link ILabelInfo} at the specified index.
     *
     * @param index The {@link ILabelInfo} index.
     * @return The {@link ILabelInfo} associated with the specified index.
     */
    public ILabelInfo get(int index)
    {
        return m_labelInfoList.get(index);
    }

    /**
     * Sets the {@link ILabelInfo} at the specified index.
     *
     * @param index The {@link ILabelInfo} index.
     * @param label The {@link ILabelInfo} to be associated with the specified index.
     * @return The replaced {@link ILabelInfo}.
     */
    public ILabelInfo set(int index, ILabelInfo label)
    {
        return m_labelInfoList.set(index, label);
    }

    /**
     * Adds the specified {@link ILabelInfo} to the list.
     *
     * @param label The {@link ILabelInfo} to added.
     * @return <code>true</code> if the {@link ILabelInfo} wad added.
     */
    public boolean add(ILabelInfo label)
    {
        return m_labelInfoList.add(label);
    }

    /**
     * Adds the specified {@link ILabelInfo} at the specified index.
     *
     * @param index The {@link ILabelInfo} index.
     * @param label The {@link ILabelInfo} to be added.
     */
    public void add(int index, ILabelInfo label)
    {
        m_labelInfoList.add(index, label);
    }

    /**
     * Removes the specified {@link ILabelInfo} at the specified index.
     *
     * @param index The {@link ILabelInfo} index.
     * @return The removed {@link ILabelInfo}.
     */
    public ILabelInfo remove(int index)
    {
        return m_labelInfoList.remove(index);
    }

    /**
     * Removes all the contained {@link ILabelInfo} instances.
     */
    public void clear()
    {
        m_labelInfoList.clear();
    }

    /**
     * Gets an iterator over the {@link ILabelInfo} instances contained in this {@link ILabelSource}.
     *
     * @return The {@link ILabelInfo} instances iterator.
     */
    @Override
    public Iterator<ILabelInfo> iterator()
    {
        // The list is wrapped so that remove() on the returned iterator throws. Calling add or
        // remove on this source while the iterator is in use will still make it fail.
        return Collections.unmodifiableList(m_labelInfoList).iterator();
    }

    /**
     * Gets the {@link ILabelInfoIterator} instance related to this {@link ILabelSource} and the specified
     * {@link MapView}.
     *
     * @param mapView The {@link MapView}.
     * @return The {@link ILabelInfoIterator} instance related to this {@link ILabelSource}.
     */
    @Override
    public ILabelInfoIterator getLabels(MapView mapView)
    {
        // Each label is copied before the modifiers run, so modifiers never change the stored
        // labels. Every call to getLabels starts again from the unmodified originals.
        List<ILabelInfo> labelList = new ArrayList<ILabelInfo>(m_labelInfoList.size());

        for(ILabelInfo label : m_labelInfoList)
        {
            ILabelInfo labelCopy = label.getCopy();

            if(!m_modifierList.isEmpty())
            {
                // Modifiers run in list order, so a later modifier sees the changes made by
                // earlier ones.
                for(ILabelModifier modifier : m_modifierList)
                {
                    modifier.modify(labelCopy);
                }
            }

            // Filtering happens after modification, so a modifier that moves the reference
            // geometry decides whether the label is visible. A null reference geometry makes this
            // line throw.
            if (labelCopy.getProperties().getReferenceGeometry().getEnvelope().intersects(mapView.getView()))
            {
                labelList.add(labelCopy);
            }
        }

        // The returned iterator covers a snapshot, so changing this source afterwards does not
        // affect it.
        return new NoOpDisposeLabelInfoIterator(Collections.unmodifiableList(labelList).iterator());
    }

    /**
     * Gets the number of {@link ILabelInfo} instances contained in this {@link ILabelSource}.
     *
     * @return The number of contained {@link ILabelInfo} instances.
     */
    public int size()
    {
        return m_labelInfoList.size();
    }
}
