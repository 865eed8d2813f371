/*
 * Keeps a label source's name, renderable flag and visibility constraint list in one object.
 * getCopy gives a support with the same name and flag and a fresh list holding each constraint's
 * getCopy result, so the copy never shares the original's list.
 */
package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.VisibilityConstraintList;

/**
 * The name, renderable flag and visibility constraints shared by the label source implementations.
 * A new support is renderable, unnamed and has no constraints.
 */
final class LabelSourceSupport
{
    private final VisibilityConstraintList m_visibilityConstraintList = new VisibilityConstraintList();

    private String m_name;

    private boolean m_isRenderable = true;

    LabelSourceSupport()
    {
    }

    private LabelSourceSupport(LabelSourceSupport toCopy)
    {
        m_name = toCopy.m_name;
        m_isRenderable = toCopy.m_isRenderable;
        // Each constraint goes through its own getCopy before it is added, so editing the copy's
        // list leaves the source's list as it was.
        for (IVisibilityConstraint visibilityConstraint : toCopy.m_visibilityConstraintList)
        {
            m_visibilityConstraintList.add(visibilityConstraint.getCopy());
        }
    }

    LabelSourceSupport getCopy()
    {
        return new LabelSourceSupport(this);
    }

    String getName()
    {
        return m_name;
    }

    void setName(String name)
    {
        m_name = name;
    }

    boolean isRenderable()
    {
        return m_isRenderable;
    }

    void setRenderable(boolean isRenderable)
    {
        m_isRenderable = isRenderable;
    }

    /**
     * The live list is returned, not a copy, so callers add or remove constraints of this support
     * through it.
     */
    VisibilityConstraintList getVisibilityConstraints()
    {
        return m_visibilityConstraintList;
    }
}
