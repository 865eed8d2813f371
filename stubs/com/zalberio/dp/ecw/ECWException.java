/*
 * Stand-in for the ECW decoder wrapper's exception (a native engine no registry serves): an ECW
 * file that can't be read.
 */
package com.zalberio.dp.ecw;

public class ECWException extends Exception {

    private static final long serialVersionUID = 1L;

    public ECWException(String message) {
        super(message);
    }
}
