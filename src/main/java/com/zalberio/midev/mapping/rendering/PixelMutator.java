package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionMutator;

/**
 * A rendering utility class used internally by MapCanvas implementations.
 * An IDirectPositionMutator used to transform from a spatial coordinate system to image coordinates.
 */
public class PixelMutator implements IDirectPositionMutator {

    private final IDirectPositionMutator m_mutator;
    private final AffineTransform m_xform;

    /**
     *
     * @param xform the affine transform applied after the mutator, mapping into image coordinates
     * @param mutator the mutator applied first to the incoming positions
   */
    public PixelMutator(final AffineTransform xform, final IDirectPositionMutator mutator)
    {
        m_mutator = mutator;
        m_xform = xform;
    }

    /**
     * The mutator runs first into out, then the affine transform maps out to image coordinates in
     * place.
     */
    @Override
    public DirectPosition transform(final DirectPosition in, final DirectPosition out) {
        m_mutator.transform(in, out);
        m_xform.transform(out, out);
        return out;
    }
}
