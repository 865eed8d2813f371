package com.zalberio.midev.mapping.labeling;

/**
 * The MI SQL expressions that give the major and minor priority of each label of a feature label
 * source; either may be null.
 */
public final class LabelPriorityExpression
{
    private final String m_majorPriorityExpression;

    private final String m_minorPriorityExpression;

    /**
     * The expressions are stored as given and are neither parsed nor checked here; null leaves
     * that part without an expression.
     */
    public LabelPriorityExpression(String majorPriorityExpression, String minorPriorityExpression)
    {
        m_majorPriorityExpression = majorPriorityExpression;
        m_minorPriorityExpression = minorPriorityExpression;
    }

    public String getMajorPriorityExpression()
    {
        return m_majorPriorityExpression;
    }

    public String getMinorPriorityExpression()
    {
        return m_minorPriorityExpression;
    }
}
