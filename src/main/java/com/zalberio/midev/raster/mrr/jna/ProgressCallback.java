/*
 * JNA callback whose single apply method receives an SMIR_ProcessProgress structure from native
 * code.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Callback;

public interface ProgressCallback extends Callback {
    void apply(SMIR_ProcessProgress progressInfo);
}
