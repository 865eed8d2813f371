/*
 * Collects aggregation capabilities into a map keyed by capability class and turns that map into
 * an AggregationCapabilities. A builder starts empty or as a copy of an existing set. Each typed
 * setter stores one capability under its own class through AggregationCapabilities.putCapability,
 * and build hands the collected map to the package-private constructor. Setters return the builder
 * so calls chain, e.g. new
 * AggregationCapabilitiesBuilder().setSumAggregationCapability(SumAggregationCapability.getInstance()).build().
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.ICapability;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds {@link AggregationCapabilities}. A null capability clears that kind of aggregation.
 */
public final class AggregationCapabilitiesBuilder
{
    /**
     * Keyed by capability class, so each kind of aggregation has one slot; a LinkedHashMap keeps
     * its keys in the order they were first inserted.
     */
    private final Map<Class<? extends ICapability>, ICapability> m_capabilities;

    public AggregationCapabilitiesBuilder()
    {
        // Empty start: the map holds no capability until a setter stores one.
        m_capabilities = new LinkedHashMap<>();
    }

    /**
     * Starts from every capability of the given capabilities.
     */
    public AggregationCapabilitiesBuilder(AggregationCapabilities capabilities)
    {
        // Copies the entries into a new map, so setters on this builder change neither the given
        // object nor its map; a null argument fails here with a NullPointerException from the
        // getCapabilities call.
        m_capabilities = new LinkedHashMap<>(capabilities.getCapabilities());
    }

    /**
     * Every setter follows one pattern: the class literal is passed as the key next to the value,
     * so the typed parameter and its key always match and no setter files a capability under
     * another kind.
     */
    public AggregationCapabilitiesBuilder setAvgAggregationCapability(AvgAggregationCapability avgAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, AvgAggregationCapability.class, avgAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setCentroidAggregationCapability(CentroidAggregationCapability centroidAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, CentroidAggregationCapability.class, centroidAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setCountAllAggregationCapability(CountAllAggregationCapability countAllAggregationCapability)
    {
        // Count-all and count-distinct are separate kinds with separate keys, so setting one
        // leaves the other as it was.
        AggregationCapabilities.putCapability(m_capabilities, CountAllAggregationCapability.class, countAllAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setCountDistinctAggregationCapability(CountDistinctAggregationCapability countDistinctAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, CountDistinctAggregationCapability.class, countDistinctAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setGroupByAggregationCapability(GroupByAggregationCapability groupByAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, GroupByAggregationCapability.class, groupByAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setMaxAggregationCapability(MaxAggregationCapability maxAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, MaxAggregationCapability.class, maxAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setMbrAggregationCapability(MbrAggregationCapability mbrAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, MbrAggregationCapability.class, mbrAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setMedianAggregationCapability(MedianAggregationCapability medianAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, MedianAggregationCapability.class, medianAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setMinAggregationCapability(MinAggregationCapability minAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, MinAggregationCapability.class, minAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setModeAggregationCapability(ModeAggregationCapability modeAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, ModeAggregationCapability.class, modeAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setOrderByAggregationCapability(OrderByAggregationCapability orderByAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, OrderByAggregationCapability.class, orderByAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setSameAggregationCapability(SameAggregationCapability sameAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, SameAggregationCapability.class, sameAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setScaleAggregationCapability(ScaleAggregationCapability scaleAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, ScaleAggregationCapability.class, scaleAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setStdDevAggregationCapability(StdDevAggregationCapability stdDevAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, StdDevAggregationCapability.class, stdDevAggregationCapability);
        return this;
    }

    public AggregationCapabilitiesBuilder setSumAggregationCapability(SumAggregationCapability sumAggregationCapability)
    {
        AggregationCapabilities.putCapability(m_capabilities, SumAggregationCapability.class, sumAggregationCapability);
        return this;
    }

    public AggregationCapabilities build()
    {
        // Hands m_capabilities as it stands to the package-private constructor, which passes it on
        // to AbstractCapabilities; only code in this package can create the object this way.
        return new AggregationCapabilities(m_capabilities);
    }
}
