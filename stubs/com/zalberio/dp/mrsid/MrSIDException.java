/*
 * Stand-in for the MrSID decoder wrapper's exception (a native engine no registry serves): a
 * MrSID file that can't be read.
 */
package com.zalberio.dp.mrsid;

public class MrSIDException extends Exception {

    private static final long serialVersionUID = 1L;

    public MrSIDException(String message) {
        super(message);
    }
}
