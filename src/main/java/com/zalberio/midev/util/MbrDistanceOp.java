package com.zalberio.midev.util;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.unit.ComputationType;

/**
 * Measures how far envelopes lie from a search envelope: the distance in meters between their
 * nearest points, 0 where they meet. It is no more than the distance from the search envelope to
 * anything inside the other envelope, so it orders candidates for a nearest-first search.
 */
public final class MbrDistanceOp
{
    private final Envelope m_searchEnvelope;

    public MbrDistanceOp(Envelope searchEnvelope)
    {
        m_searchEnvelope = searchEnvelope;
    }

    /**
     * @param envelope an envelope in any coordinate system; it is taken into the search
     *                 envelope's system first
     */
    public double calculateAdjustedValueInMeters(Envelope envelope)
    {
        // Intersection and the nearest points need both envelopes in one coordinate system.
        final Envelope other = envelope.getCopy(m_searchEnvelope.getSpatialInfo());
        // Touching or overlapping envelopes count as 0 apart.
        if (m_searchEnvelope.intersects(other))
        {
            return 0.0;
        }
        // The point of the other envelope nearest the search envelope, axis by axis. For example,
        // other x [10, 12] and search x [0, 4] give 10.
        final DirectPosition from = new DirectPosition(nearest(other.getLLX(), other.getURX(), m_searchEnvelope.getLLX(),
                m_searchEnvelope.getURX()), nearest(other.getLLY(), other.getURY(), m_searchEnvelope.getLLY(),
                m_searchEnvelope.getURY()));
        // The point of the search envelope nearest that point. With from x 10 and search x [0, 4],
        // this gives 4.
        final DirectPosition to = new DirectPosition(nearest(m_searchEnvelope.getLLX(), m_searchEnvelope.getURX(),
                from.getX(), from.getX()), nearest(m_searchEnvelope.getLLY(), m_searchEnvelope.getURY(), from.getY(),
                from.getY()));
        // Measured in the search envelope's coordinate system.
        return MeasurementUtilities.distance(m_searchEnvelope.getCoordSys(), from, to, ComputationType.SPHERICAL);
    }

    /** @return the value of [min, max] nearest to the range [from, to] */
    private static double nearest(double min, double max, double from, double to)
    {
        // If the range lies wholly below, gives min; if wholly above, gives max. Otherwise gives
        // from clamped into [min, max].
        return to < min ? min : from > max ? max : Math.max(min, Math.min(from, max));
    }
}
