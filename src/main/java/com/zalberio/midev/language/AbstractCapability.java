package com.zalberio.midev.language;

/**
 * A capability without settings: any two capabilities of one class are equal.
 */
public abstract class AbstractCapability implements ICapability
{
    @Override
    public boolean equals(Object obj)
    {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode()
    {
        // The hash depends on the class alone, which keeps it consistent with equals.
        return getClass().getName().hashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
