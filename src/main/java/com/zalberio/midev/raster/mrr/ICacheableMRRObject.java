/*
 * Declares a pair of calls that open and close a handle.
 */
package com.zalberio.midev.raster.mrr;

interface ICacheableMRRObject {

    void openHandle();

    void closeHandle();
}
