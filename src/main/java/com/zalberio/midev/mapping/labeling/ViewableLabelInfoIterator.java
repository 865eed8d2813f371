/*
 * Filters an underlying label iterator lazily, yielding only labels whose reference geometry
 * envelope intersects the view, or every label when the view is null; hasNext looks one element
 * ahead and caches it, and next hands that cached element out.
 */
package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.geometry.Envelope;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ViewableLabelInfoIterator implements ILabelInfoIterator
{

    private final Iterator<ILabelInfo> m_i;
    private final Envelope m_view;
    private ILabelInfo m_nextLabelInfo;
    /**
     * True while m_nextLabelInfo holds the lookahead result, so repeated hasNext calls do not
     * advance m_i.
     */
    private boolean m_fetchedNext = false;

    public ViewableLabelInfoIterator(Iterator<ILabelInfo> i, Envelope view)
    {
        m_i = i;
        m_view = view;
    }

    @Override
    public boolean hasNext()
    {
        if(!m_fetchedNext)
        {
            m_nextLabelInfo = null;
            if(m_view == null)
            {
                if(m_i.hasNext())
                {
                    m_nextLabelInfo = m_i.next();
                }
            }
            else
            {
                // Stops at the first match; with labels A (outside) and B (inside), one call
                // consumes both and caches B.
                while(m_i.hasNext() && (m_nextLabelInfo == null))
                {
                    ILabelInfo curLabel = m_i.next();
                    if(curLabel.getProperties().getReferenceGeometry().getEnvelope().intersects(m_view))
                    {
                        m_nextLabelInfo = curLabel;
                    }
                }
            }
            m_fetchedNext = true;
        }
        return m_nextLabelInfo != null;
    }

    @Override
    public ILabelInfo next()
    {
        if(!hasNext())
        {
            throw new NoSuchElementException();
        }
        // Clearing the flag makes the following hasNext fetch a fresh element.
        m_fetchedNext = false;
        return m_nextLabelInfo;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose()
    {
    }


}
