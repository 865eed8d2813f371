package com.zalberio.midev.language;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The capabilities of a language: at most one capability of each class.
 */
public abstract class AbstractCapabilities implements ILanguageCapabilities
{
    private final Map<Class<? extends ICapability>, ICapability> m_capabilities;

    protected AbstractCapabilities(Map<Class<? extends ICapability>, ICapability> capabilities)
    {
        // The map is copied, so later changes to the caller's map do not reach this set. Insertion
        // order is kept for toString.
        m_capabilities = Collections.unmodifiableMap(new LinkedHashMap<>(capabilities));
    }

    /**
     * @return true when the capability of the requested class covers the request.
     */
    public boolean isSupported(ICapability capability)
    {
        // The lookup uses the request's exact runtime class, so an instance of a subclass does not
        // find an entry stored under its superclass. A null request is never supported.
        ICapability supported = capability == null ? null : m_capabilities.get(capability.getClass());
        return supported != null && supported.covers(capability);
    }

    /**
     * @return the capability of the given class, or null.
     */
    protected <T extends ICapability> T get(Class<T> capabilityClass)
    {
        // Throws ClassCastException if the entry under that class is not an instance of it.
        return capabilityClass.cast(m_capabilities.get(capabilityClass));
    }

    protected Map<Class<? extends ICapability>, ICapability> getCapabilities()
    {
        return m_capabilities;
    }

    /**
     * Puts a capability under its class, or removes the class when the capability is null.
     */
    protected static void put(Map<Class<? extends ICapability>, ICapability> capabilities,
            Class<? extends ICapability> capabilityClass, ICapability capability)
    {
        // Null is never stored as a value, so a lookup that finds an entry always gets a
        // capability.
        if (capability == null)
        {
            capabilities.remove(capabilityClass);
        }
        else
        {
            capabilities.put(capabilityClass, capability);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Both sides must have the same runtime class. Map equality ignores order, so insertion
        // order does not matter.
        return obj != null && obj.getClass() == getClass()
                && m_capabilities.equals(((AbstractCapabilities) obj).m_capabilities);
    }

    @Override
    public int hashCode()
    {
        return m_capabilities.hashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + m_capabilities.values();
    }
}
