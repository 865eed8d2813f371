package com.zalberio.midev.mapping.labeling;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The priority of a label: a major and a minor part, either of which may be null. A larger value wins.
 */
public final class LabelPriority implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Orders priorities by major then minor part, ascending; a null priority or part comes before
     * any value. A label whose priority compares greater wins over the other.
     */
    public static final Comparator<LabelPriority> COMPARATOR = Comparator.nullsFirst(
            Comparator.comparing(LabelPriority::getMajorPriority, Comparator.nullsFirst(Comparator.<Double>naturalOrder()))
                    .thenComparing(LabelPriority::getMinorPriority, Comparator.nullsFirst(Comparator.<Double>naturalOrder())));

    private final Double m_majorPriority;

    private final Double m_minorPriority;

    /**
     * Both parts may be null and neither changes after construction, so a label and its copies can
     * share one instance. COMPARATOR orders them as (null, 5) < (1, null) < (1, 0) < (2, null).
     */
    public LabelPriority(Double majorPriority, Double minorPriority)
    {
        m_majorPriority = majorPriority;
        m_minorPriority = minorPriority;
    }

    public Double getMajorPriority()
    {
        return m_majorPriority;
    }

    public Double getMinorPriority()
    {
        return m_minorPriority;
    }
}
