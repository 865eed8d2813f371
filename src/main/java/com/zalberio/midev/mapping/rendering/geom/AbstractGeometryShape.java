/*
 * Answers the Java2D Shape queries for a geometry whose subclass gives its envelope and an
 * unflattened path iterator. Every bounds, contains and intersects call rebuilds a Path2D from
 * that iterator and asks the path. The flattened iterator wraps the same iterator in a
 * FlatteningPathIterator. The mutator is checked at construction and is only read by subclasses.
 */
package com.zalberio.midev.mapping.rendering.geom;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A Java2D shape over a geometry whose positions are moved into device space by a mutator. Subclasses
 * give the path; bounds and hit tests are answered from that path.
 */
abstract class AbstractGeometryShape implements Shape {

    private final IDirectPositionMutator m_mutator;

    AbstractGeometryShape(final IDirectPositionMutator mutator) {
        // A null mutator is rejected here, so getMutator never returns null.
        ArgumentValidator.assertNotNullReference("mutator", mutator);
        m_mutator = mutator;
    }

    protected IDirectPositionMutator getMutator() {
        return m_mutator;
    }

    /**
     * @return the envelope of the geometry in its own coordinates
     */
    protected abstract Envelope getEnvelope();

    public abstract PathIterator getPathIterator(AffineTransform at);

    public PathIterator getPathIterator(final AffineTransform at, final double flatness) {
        // The transform is applied by the subclass iterator. The wrapper then turns any curve
        // segment into lines no farther than flatness from the curve.
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    /**
     * The path is built again on every query, so each call walks the whole geometry. An empty
     * envelope gives an empty path, for which contains and intersects answer false.
     */
    private Path2D toPath() {
        final Path2D.Double path = new Path2D.Double();
        if (!getEnvelope().isEmpty()) {
            // A null transform keeps the path in the coordinates the subclass iterator emits.
            // Passing false keeps the iterator's first moveTo from being joined to anything.
            path.append(getPathIterator(null), false);
        }
        return path;
    }

    public Rectangle getBounds() {
        // The result is the smallest integer rectangle enclosing the double bounds. For example, x
        // from 0.5 to 2.2 gives x 0 and width 3.
        return getBounds2D().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return toPath().getBounds2D();
    }

    public boolean contains(final double x, final double y) {
        return toPath().contains(x, y);
    }

    public boolean contains(final Point2D p) {
        return contains(p.getX(), p.getY());
    }

    public boolean contains(final double x, final double y, final double w, final double h) {
        return toPath().contains(x, y, w, h);
    }

    public boolean contains(final Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean intersects(final double x, final double y, final double w, final double h) {
        return toPath().intersects(x, y, w, h);
    }

    public boolean intersects(final Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }
}
