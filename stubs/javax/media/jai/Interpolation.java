/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.Interpolation (JAI is served by no
 * registry). Only what the SDK calls: the interpolation type constants and getInstance. An
 * instance names its type.
 */
package javax.media.jai;

import java.io.Serializable;

public abstract class Interpolation implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int INTERP_NEAREST = 0;

    public static final int INTERP_BILINEAR = 1;

    public static final int INTERP_BICUBIC = 2;

    public static final int INTERP_BICUBIC_2 = 3;

    private final int m_type;

    Interpolation(int type) {
        m_type = type;
    }

    /**
     * @throws IllegalArgumentException for an unknown type.
     */
    public static Interpolation getInstance(int type) {
        if (type < INTERP_NEAREST || type > INTERP_BICUBIC_2) {
            throw new IllegalArgumentException("Unknown interpolation type: " + type);
        }
        // This instance has no interpolate methods, unlike JAI's.
        return new Interpolation(type) {
            private static final long serialVersionUID = 1L;
        };
    }

    /**
     * @return the INTERP_ constant this interpolation was made for.
     */
    int getType() {
        return m_type;
    }
}
