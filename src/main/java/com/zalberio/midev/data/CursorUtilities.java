package com.zalberio.midev.data;

import com.zalberio.midev.logging.Logger;

/**
 * Cursor helpers.
 */
public final class CursorUtilities {

    private static final Logger LOG = Logger.getInstance(CursorUtilities.class);

    private CursorUtilities() {
    }

    /**
     * Disposes the cursor if it is not null and not yet disposed; a failure is logged, not thrown.
     */
    public static void disposeQuietly(ICursor cursor) {
        // Cursors that are already disposed are skipped, so dispose() is never called twice from
        // here.
        if (cursor == null || cursor.isDisposed()) {
            return;
        }
        try {
            cursor.dispose();
        } catch (RuntimeException e) {
            LOG.getBaseLogger().warn("Failed to dispose a cursor", e);
        }
    }
}
