/*
 * Records which kinds of filter a table accepts, and which ordering, limit and offset features it
 * has, as a map from capability class to capability instance held by the AbstractCapabilities
 * superclass. Builder collects the entries in a LinkedHashMap that starts either empty or copied
 * from existing capabilities. Each setter stores its argument under its own class literal, and
 * build wraps the map in a new FilterCapabilities. Callers get the object back through
 * getCapabilities, which picks it out of a table's per-language map by the FilterLanguage
 * singleton, and then ask supportsFilterCapability about each filter class.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractCapabilities;
import com.zalberio.midev.language.ICapability;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilterCapability;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a table supports of the filter language: one capability per kind of filter, plus
 * ordering, limit and offset. Built with {@link Builder}.
 */
public class FilterCapabilities extends AbstractCapabilities
{
    /**
     * Protected, so instances come from Builder.build or a subclass; the map goes straight to the
     * superclass.
     */
    protected FilterCapabilities(Map<Class<? extends ICapability>, ICapability> capabilities)
    {
        super(capabilities);
    }

    /**
     * @return the filter capabilities among a table's language capabilities, or null when the
     *         table does not support the filter language.
     */
    public static FilterCapabilities getCapabilities(Map<ILanguage, ILanguageCapabilities> languageCapabilities)
    {
        // FilterLanguage has one shared instance, so this lookup finds the entry stored under it.
        // A missing entry gives null, and an entry of another type under that key throws
        // ClassCastException.
        return (FilterCapabilities) languageCapabilities.get(FilterLanguage.getInstance());
    }

    /**
     * @return true when a capability of the given class is set.
     */
    public boolean supportsFilterCapability(Class<? extends ICapability> capabilityClass)
    {
        // Any non-null result of get counts as support; pass the class a setter keys on, such as
        // LikeFilterCapability.class.
        return get(capabilityClass) != null;
    }

    /**
     * Builds filter capabilities. A null capability clears that kind of filter.
     */
    public static class Builder
    {
        /**
         * Maps capability class to capability; the setters fill it and build hands it to the new
         * FilterCapabilities.
         */
        protected final Map<Class<? extends ICapability>, ICapability> m_capabilities;

        public Builder()
        {
            // LinkedHashMap keeps the keys in the order they were first put.
            m_capabilities = new LinkedHashMap<>();
        }

        /**
         * Starts from every capability of the given capabilities.
         */
        public Builder(FilterCapabilities capabilities)
        {
            // The entries are copied into a new map, so setters on this builder leave the given
            // capabilities' map unchanged.
            m_capabilities = new LinkedHashMap<>(capabilities.getCapabilities());
        }

        /**
         * Each setter keys the entry by a fixed class literal rather than by the argument's
         * runtime class, so a null argument still names the kind of filter it clears.
         */
        public Builder setAttributeFilterCapability(AttributeFilterCapability attributeFilterCapability)
        {
            put(m_capabilities, AttributeFilterCapability.class, attributeFilterCapability);
            return this;
        }

        public Builder setAttributeJoinFilterCapability(AttributeJoinFilterCapability attributeJoinFilterCapability)
        {
            put(m_capabilities, AttributeJoinFilterCapability.class, attributeJoinFilterCapability);
            return this;
        }

        public Builder setBetweenFilterCapability(BetweenFilterCapability betweenFilterCapability)
        {
            put(m_capabilities, BetweenFilterCapability.class, betweenFilterCapability);
            return this;
        }

        public Builder setDistanceFilterCapability(DistanceFilterCapability distanceFilterCapability)
        {
            put(m_capabilities, DistanceFilterCapability.class, distanceFilterCapability);
            return this;
        }

        public Builder setDistanceToEdgeFilterCapability(DistanceToEdgeFilterCapability distanceToEdgeFilterCapability)
        {
            put(m_capabilities, DistanceToEdgeFilterCapability.class, distanceToEdgeFilterCapability);
            return this;
        }

        public Builder setEnvelopeFilterCapability(EnvelopeFilterCapability envelopeFilterCapability)
        {
            put(m_capabilities, EnvelopeFilterCapability.class, envelopeFilterCapability);
            return this;
        }

        public Builder setGeometryFilterCapability(GeometryFilterCapability geometryFilterCapability)
        {
            put(m_capabilities, GeometryFilterCapability.class, geometryFilterCapability);
            return this;
        }

        public Builder setGeometryJoinFilterCapability(GeometryJoinFilterCapability geometryJoinFilterCapability)
        {
            put(m_capabilities, GeometryJoinFilterCapability.class, geometryJoinFilterCapability);
            return this;
        }

        public Builder setInListFilterCapability(InListFilterCapability inListFilterCapability)
        {
            put(m_capabilities, InListFilterCapability.class, inListFilterCapability);
            return this;
        }

        public Builder setIsNullFilterCapability(IsNullFilterCapability isNullFilterCapability)
        {
            put(m_capabilities, IsNullFilterCapability.class, isNullFilterCapability);
            return this;
        }

        public Builder setKeyFilterCapability(KeyFilterCapability keyFilterCapability)
        {
            put(m_capabilities, KeyFilterCapability.class, keyFilterCapability);
            return this;
        }

        public Builder setLikeFilterCapability(LikeFilterCapability likeFilterCapability)
        {
            put(m_capabilities, LikeFilterCapability.class, likeFilterCapability);
            return this;
        }

        /**
         * LimitFilterCapability has a private constructor, so the argument comes from
         * LimitFilterCapability.getInstance().
         */
        public Builder setLimitFilterCapability(LimitFilterCapability limitFilterCapability)
        {
            put(m_capabilities, LimitFilterCapability.class, limitFilterCapability);
            return this;
        }

        /**
         * Passing LogicalFilterCapability.build(LogicalOperator.ALL) allows AND, OR and NOT
         * together.
         */
        public Builder setLogicalFilterCapability(LogicalFilterCapability logicalFilterCapability)
        {
            put(m_capabilities, LogicalFilterCapability.class, logicalFilterCapability);
            return this;
        }

        public Builder setMixedSpatialAndNonSpatialFilterCapability(MixedSpatialAndNonSpatialFilterCapability mixedSpatialAndNonSpatialFilterCapability)
        {
            put(m_capabilities, MixedSpatialAndNonSpatialFilterCapability.class, mixedSpatialAndNonSpatialFilterCapability);
            return this;
        }

        public Builder setNearestFilterCapability(NearestFilterCapability nearestFilterCapability)
        {
            put(m_capabilities, NearestFilterCapability.class, nearestFilterCapability);
            return this;
        }

        public Builder setOffsetFilterCapability(OffsetFilterCapability offsetFilterCapability)
        {
            put(m_capabilities, OffsetFilterCapability.class, offsetFilterCapability);
            return this;
        }

        public Builder setOrderByFilterCapability(OrderByFilterCapability orderByFilterCapability)
        {
            put(m_capabilities, OrderByFilterCapability.class, orderByFilterCapability);
            return this;
        }

        public FilterCapabilities build()
        {
            // Every call builds a FilterCapabilities on the same map instance this builder holds.
            return new FilterCapabilities(m_capabilities);
        }
    }
}
