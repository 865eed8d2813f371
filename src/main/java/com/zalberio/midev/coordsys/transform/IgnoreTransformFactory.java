/*
 * Supplies a pass-through geographic transform. The factory accepts any source and destination
 * pair, and each transform it creates copies X and Y unchanged while reporting the two datum
 * operations it was built with. The factory holds no state, so dispose has nothing to release.
 */
package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.geometry.DirectPosition;

/**
 * @exclude
 */
public class IgnoreTransformFactory implements IGeographicTransformFactory
{
    public void dispose() { }

    public boolean isSuitable(final GeodeticDatumOperation srcGCS, final GeodeticDatumOperation destGCS) 
    {
        // Every pair is accepted, so this check never blocks newInstance.
        return true;
    }

    public IGeographicTransform newInstance(final GeodeticDatumOperation srcGCS, final GeodeticDatumOperation destGCS) 
    {
        return new IgnoreTransform(srcGCS, destGCS);
    }

    private static class IgnoreTransform implements IGeographicTransform
    {
        private final GeodeticDatumOperation m_srcGCS;

        private final GeodeticDatumOperation m_destGCS;

        private IgnoreTransform(final GeodeticDatumOperation srcDatum, final GeodeticDatumOperation destDatum) 
        {
            m_srcGCS = srcDatum;
            m_destGCS = destDatum;
        }

        public GeodeticDatumOperation getSource() 
        {
            return m_srcGCS;
        }

        public GeodeticDatumOperation getDestination() 
        {
            return m_destGCS;
        }

        public boolean transform(final DirectPosition source, final DirectPosition destination)
        {
            // No datum shift is applied: a point at (10.5, 47.2) comes out as (10.5, 47.2), and
            // the call reports success.
            destination.setXY(source.getX(), source.getY());
            return true;
        }
    }
}
