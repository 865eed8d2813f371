package com.zalberio.midev.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of an event source. Iteration works on a snapshot, so a listener may add or remove
 * listeners while it is being notified.
 *
 * @param <L> the listener type
 */
public final class EventSupport<L> implements Iterable<L>
{
    private final CopyOnWriteArrayList<L> m_listeners = new CopyOnWriteArrayList<L>();

    /**
     * Adds a listener; one that is already registered is not added again.
     */
    public void add(L listener)
    {
        ArgumentValidator.assertNotNullReference("listener", listener);
        // addIfAbsent compares with equals, so a listener equal to a registered one is skipped
        // too.
        m_listeners.addIfAbsent(listener);
    }

    public void remove(L listener)
    {
        m_listeners.remove(listener);
    }

    @Override
    public Iterator<L> iterator()
    {
        // The iterator sees the list as it was when created and does not support remove.
        return m_listeners.iterator();
    }
}
