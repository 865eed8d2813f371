/*
 * Carries a feature collection and a commit interval as an IUpdate value object. Both are stored
 * as given, with no null checks. The equality, hashing and text methods all build on just these
 * two fields.
 */
package com.zalberio.midev.language.update;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.language.IUpdate;
import java.util.Objects;

/**
 * Writes a collection of features over the features of the same primary keys, committing after each commit interval of features (null for the table's default).
 */
public final class BulkUpdate implements IUpdate
{
    private final IFeatureCollection m_featureCollection;

    /**
     * Boxed Integer so it may be null. Objects.equals counts two nulls as equal, and Objects.hash
     * accepts null, so a null interval needs no special case below.
     */
    private final Integer m_commitInterval;

    public BulkUpdate(IFeatureCollection featureCollection, Integer commitInterval)
    {
        m_featureCollection = featureCollection;
        m_commitInterval = commitInterval;
    }

    public IFeatureCollection getFeatureCollection()
    {
        return m_featureCollection;
    }

    public Integer getCommitInterval()
    {
        return m_commitInterval;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing getClass rather than using instanceof keeps equality symmetric; because the
        // class is final, the two tests agree here anyway.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final BulkUpdate other = (BulkUpdate) obj;
        return Objects.equals(m_featureCollection, other.m_featureCollection) && Objects.equals(m_commitInterval, other.m_commitInterval);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal updates always give equal hash
        // codes.
        return Objects.hash(m_featureCollection, m_commitInterval);
    }

    @Override
    public String toString()
    {
        return "BulkUpdate{" + "featureCollection=" + m_featureCollection + ", " + "commitInterval=" + m_commitInterval + "}";
    }
}
