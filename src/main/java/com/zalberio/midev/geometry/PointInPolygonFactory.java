package com.zalberio.midev.geometry;

import com.zalberio.midev.geometry.impl.Point;

import java.util.Random;

/**
 * Hands out points spread evenly at random over the area of a multi-polygon (dot density maps).
 * The sequence is seeded from the polygon's envelope, so the same polygon gets the same dots on
 * every drawing.
 */
public class PointInPolygonFactory {

  private static final int MAX_TRIES = 10000;

  private final IMultiPolygon m_multiPolygon;
  private final Envelope m_envelope;
  private final Random m_random;

  public PointInPolygonFactory(IMultiPolygon multiPolygon) {
    m_multiPolygon = multiPolygon;
    m_envelope = multiPolygon.getEnvelope();
    // Seeding from the envelope's hash makes the dot sequence repeat for the same envelope, so
    // redrawing places the same dots, and polygons with equal envelopes get the same sequence.
    m_random = new Random(m_envelope.hashCode());
  }

  /**
   * @return the next point inside the area; the representative point when the area is too thin to
   *         be hit.
   */
  public IPoint next() {
    DirectPosition dp = new DirectPosition();
    // Rejection sampling: uniform points in the envelope are kept only when they fall inside.
    // MAX_TRIES bounds the loop for areas too thin to be hit.
    for (int i = 0; i < MAX_TRIES; i++) {
      dp.setXY(m_envelope.getLLX() + m_random.nextDouble() * m_envelope.getWidth(),
          m_envelope.getLLY() + m_random.nextDouble() * m_envelope.getHeight());
      if (m_multiPolygon.contains(dp)) {
        return new Point(m_multiPolygon.getSpatialInfo(), dp);
      }
    }
    // Every attempt missed, so the representative point is returned rather than no point.
    return new Point(m_multiPolygon.getSpatialInfo(), m_multiPolygon.getRepresentativePoint());
  }
}
