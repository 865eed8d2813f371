/*
 * Immutable cache key pairing an MRR file with a layer. Equality and hashing use both, so the same
 * file with different layers gives separate cache entries.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

/**
 * MRR File with the MRR Layer that we are working on/report on/run queries on
 */
final class MRRFileWithLayer implements Serializable {
    private final File m_mrrFile;
    /**
     * May be null; the reader cache always passes null, so it keeps one entry per file.
     */
    private final IMRRLayer m_layer;

    MRRFileWithLayer(final File m_mrrFile, final IMRRLayer m_layer) {
        this.m_mrrFile = m_mrrFile;
        this.m_layer = m_layer;
    }

    File getMrrFile() {
        return m_mrrFile;
    }

    IMRRLayer getMRRLayer() {
        return m_layer;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MRRFileWithLayer that = (MRRFileWithLayer)o;
        // File equality compares path names, so a relative path and an absolute path to the same
        // file are different keys.
        return Objects.equals(m_mrrFile, that.m_mrrFile) &&
                Objects.equals(m_layer, that.m_layer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_mrrFile, m_layer);
    }
}
