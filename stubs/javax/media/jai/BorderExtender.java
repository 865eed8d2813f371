/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.BorderExtender (JAI is served by no
 * registry). Only the type constants and createInstance: an extender says how the stand-in's
 * Scale reads samples past an image's edge, as zeros (BORDER_ZERO, BORDER_CONST) or as the
 * nearest edge sample (the other types).
 */
package javax.media.jai;

import java.io.Serializable;

public abstract class BorderExtender implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int BORDER_ZERO = 0;

    public static final int BORDER_CONST = 1;

    public static final int BORDER_COPY = 2;

    public static final int BORDER_REFLECT = 3;

    public static final int BORDER_WRAP = 4;

    private final int m_type;

    BorderExtender(int type) {
        m_type = type;
    }

    /**
     * @throws IllegalArgumentException for an unknown type.
     */
    public static BorderExtender createInstance(int extenderType) {
        if (extenderType < BORDER_ZERO || extenderType > BORDER_WRAP) {
            throw new IllegalArgumentException("Unknown border extender type: " + extenderType);
        }
        return new BorderExtender(extenderType) {
            private static final long serialVersionUID = 1L;
        };
    }

    /**
     * @return true when samples past the edge read as zero.
     */
    boolean isZero() {
        // Here BORDER_REFLECT and BORDER_WRAP read as edge copies; JAI mirrors or wraps.
        return m_type == BORDER_ZERO || m_type == BORDER_CONST;
    }
}
