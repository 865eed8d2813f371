package com.zalberio.midev.geometry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable 2D affine transform, stored row first:
 * {@code x' = a*x + b*y + c} and {@code y' = d*x + e*y + f}.
 */
public final class AffineTransform implements IDirectPositionMutator, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final AffineTransform IDENTITY = new AffineTransform(1, 0, 0, 0, 1, 0);

    /**
     * The fields are final, so instances never change and IDENTITY can be shared freely.
     */
    private final double m_a, m_b, m_c, m_d, m_e, m_f;

    private AffineTransform(double a, double b, double c, double d, double e, double f)
    {
        m_a = a;
        m_b = b;
        m_c = c;
        m_d = d;
        m_e = e;
        m_f = f;
    }

    /**
     * Returns {@code x' = a*x + b*y + c}, {@code y' = d*x + e*y + f}.
     */
    public static AffineTransform getRowFirstInstance(double a, double b, double c, double d, double e, double f)
    {
        return new AffineTransform(a, b, c, d, e, f);
    }

    /**
     * Returns a scale and translation on each axis: {@code x' = scaleX*x + translateX},
     * {@code y' = scaleY*y + translateY}.
     */
    public static AffineTransform getRowFirstInstance(double scaleX, double translateX, double scaleY, double translateY)
    {
        // The arguments come in a different order from the six-argument form. (2, 10, 3, 20) maps
        // (1, 1) to (12, 23).
        return new AffineTransform(scaleX, 0, translateX, 0, scaleY, translateY);
    }

    public static AffineTransform getTranslateInstance(double tx, double ty)
    {
        return new AffineTransform(1, 0, tx, 0, 1, ty);
    }

    /**
     * Returns the transform that applies {@code first}, then {@code second}.
     */
    public static AffineTransform getInstance(AffineTransform first, AffineTransform second)
    {
        // This is the matrix product second times first. Translating by (1, 0) and then scaling x
        // by 2 gives x' = 2x + 2.
        AffineTransform s = second;
        AffineTransform t = first;
        return new AffineTransform(
                s.m_a * t.m_a + s.m_b * t.m_d, s.m_a * t.m_b + s.m_b * t.m_e, s.m_a * t.m_c + s.m_b * t.m_f + s.m_c,
                s.m_d * t.m_a + s.m_e * t.m_d, s.m_d * t.m_b + s.m_e * t.m_e, s.m_d * t.m_c + s.m_e * t.m_f + s.m_f);
    }

    /**
     * Returns the inverse transform.
     * @throws IllegalStateException when this transform can't be inverted
     */
    public AffineTransform createInverse()
    {
        double det = m_a * m_e - m_b * m_d;
        // Only an exactly zero or NaN determinant is refused; NaN needs its own check because NaN
        // == 0.0 is false. A tiny determinant still passes and gives huge coefficients.
        if (det == 0.0 || Double.isNaN(det))
        {
            throw new IllegalStateException("The affine transform is not invertible: " + this);
        }
        double a = m_e / det;
        double b = -m_b / det;
        double d = -m_d / det;
        double e = m_a / det;
        // The new translation is the inverse linear part applied to the old translation, negated.
        // x' = 2x + 4 inverts to x = 0.5x' - 2.
        return new AffineTransform(a, b, -(a * m_c + b * m_f), d, e, -(d * m_c + e * m_f));
    }

    /**
     * True when each axis maps onto itself alone (no rotation or shear).
     */
    public boolean isLinear()
    {
        return m_b == 0.0 && m_d == 0.0;
    }

    public boolean isIdentity()
    {
        // The comparison is exact, so a computed coefficient of 1.0000000001 is not the identity.
        return equals(IDENTITY);
    }

    /**
     * Writes a, b, c, d, e, f into the first six slots of {@code coefficients}.
     */
    public void getRowFirstCoefficients(double[] coefficients)
    {
        coefficients[0] = m_a;
        coefficients[1] = m_b;
        coefficients[2] = m_c;
        coefficients[3] = m_d;
        coefficients[4] = m_e;
        coefficients[5] = m_f;
    }

    @Override
    public DirectPosition transform(DirectPosition src, DirectPosition dst)
    {
        double x = src.getX();
        double y = src.getY();
        // x and y are read before anything is written, so src and dst may be the same object.
        // Other contents of src are copied first; then x and y are overwritten.
        if (dst != src)
        {
            dst.set(src);
        }
        dst.setXY(m_a * x + m_b * y + m_c, m_d * x + m_e * y + m_f);
        return dst;
    }

    public boolean equals(AffineTransform other)
    {
        // Arrays.equals compares doubles by their bits: NaN equals NaN, and 0.0 differs from -0.0.
        // Arrays.hashCode in hashCode follows the same rule.
        return other != null && Arrays.equals(coefficients(), other.coefficients());
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AffineTransform && equals((AffineTransform) obj);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(coefficients());
    }

    private double[] coefficients()
    {
        double[] c = new double[6];
        getRowFirstCoefficients(c);
        return c;
    }

    @Override
    public String toString()
    {
        return "AffineTransform" + Arrays.toString(coefficients());
    }
}
