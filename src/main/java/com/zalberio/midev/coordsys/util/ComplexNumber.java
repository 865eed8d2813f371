package com.zalberio.midev.coordsys.util;

import java.io.Serializable;

/**
 * A class representing a complex number.
 */
public class ComplexNumber implements Serializable 
{
    private double m_real;
    private double m_imaginary;

    public ComplexNumber(double real, double imaginary) 
    {
        m_real = real;
        m_imaginary = imaginary;
    }

    /**
     * Convenience constuctor.
     */
    public ComplexNumber() 
    {
        this(0., 0.);
    }

    /**
     * Provides a way to set this number after its object has been created.
     * @param real The real component of this complex number.
     * @param imaginary The imaginary component of this complex number.
     * @post this.getReal() == real
     * @post this.getImaginary() == imaginary
     */
    public void set(double real, double imaginary) 
    {
        m_real = real;
        m_imaginary = imaginary;
    }

    /**
     * Provides a way to set this number after its object has been created.
     * @param cn The complex number to be set to.
     * @pre cn != null
     * @post this.getReal() == cn.getReal()
     * @post this.getImaginary() == cn.getImaginary()
     */
    public void set(ComplexNumber cn) 
    {
        m_real = cn.m_real;
        m_imaginary = cn.m_imaginary;
    }

    /**
     * Get the real component of this complex number.
     * @return The real component.
     * @post new.real == original.real
     * @post new.imaginary == original.imaginary
     * @post new.result == original.m_real
     */
    public double getReal() 
    {
        return m_real;
    }

    /**
     * Get the imaginary component of this complex number.
     * @return The imaginary component.
     * @post new.real == original.real
     * @post new.imaginary == original.imaginary
     * @post new.result == original.m_imaginary
     */
    public double getImaginary() 
    {
        return m_imaginary;
    }

    /**
     * Tests whether this complex number has no imaginary component (m_imaginary == 0).
     * @return <code>true</code> of this value has no imaginary component, <code>false</code> otherwise.
     * @post new.real == original.real
     * @post new.imaginary == original.imaginary
     * @post result == (this.m_imaginary == 0.0)
     */
    public boolean isReal() 
    {
        return m_imaginary == 0.;
    }

    /**
     * Add a scalar to this complex number.
     * @param scalar Scalar to add to this number.
     * @return This number for convenience.
     * @post new.imaginary == original.imaginary
     * @post this.getReal() == scalar + originalReal
     * @post result == this
     */
    public ComplexNumber add(double scalar) 
    {
        m_real += scalar;
        return this;
    }

    /**
     * Add a complex number to this complex number.
     * @param cn Complex number to add to this number.
     * @return This number for convenience.
     * @pre cn != null
     * @post this.real == cn.real + original.real
     * @post this.imaginary == cn.imaginary + original.imaginary
     * @post result == this
     */
    public ComplexNumber add(ComplexNumber cn) 
    {
        m_real += cn.m_real;
        m_imaginary += cn.m_imaginary;
        return this;
    }

    /**
     * Multiply this complex number by a scalar.
     * @param scalar Scalar to multiply this complex number by.
     * @return This number for convenience.
     * @post this.real == scalar * original.real
     * @post this.imaginary == scalar * original.imaginary
     * @post result == this
     */
    public ComplexNumber mult(double scalar) 
    {
        m_real *= scalar;
        m_imaginary *= scalar;
        return this;
    }

    /**
     * Multiply this complex number by a complex number.
     * @param cn The complex number to multiply this complex number by.
     * @return This number for convenience.
     * @pre cn != null
     * @post this.real == original.real * cn.real - original.imaginary * cn.imaginary
     * @post this.imaginary == original.real * cn.imaginary + original.imaginary * cn.real
     * @post result == this
     */
    public ComplexNumber mult(ComplexNumber cn) 
    {
        // The original real part is kept because m_real is overwritten before the imaginary part
        // is computed.
        double tempReal = m_real;
        m_real = m_real * cn.m_real - m_imaginary * cn.m_imaginary;
        m_imaginary = tempReal * cn.m_imaginary + m_imaginary * cn.m_real;
        return this;
    }

    /**
     * Divide this complex number by a complex number.
     * @param cn The complex number to divide this complex number by.
     * @return This number for convenience.
     * @pre cn != null
     * @post result == this
     */
    public ComplexNumber div(ComplexNumber cn) 
    {
        // Based on Smith's algorithm
        if (Math.abs(cn.m_imaginary) < Math.abs(cn.m_real)) 
        {
            // Branch taken when |imag| < |real|: ratio d/c, denom = c + d*(d/c).
            double cdratio = cn.m_imaginary / cn.m_real;
            double tempReal = m_real;
            double denom = cn.m_real + cn.m_imaginary * cdratio;
            m_real = (m_real + m_imaginary * cdratio) / denom;
            m_imaginary = (m_imaginary - tempReal * cdratio) / denom;
        }
        else
        {
            // A zero divisor gives 0/0 here, so the result is NaN rather than an exception.
            double cdratio = cn.m_real / cn.m_imaginary;
            double tempReal = m_real;
            double denom = cn.m_imaginary + cn.m_real * cdratio;
            m_real = (m_real * cdratio + m_imaginary) / denom;
            m_imaginary = (m_imaginary * cdratio - tempReal) / denom;
        }
        return this;
    }

    /**
     * Calculate the norm of the complex number. ie. the "pythagorean" length.
     * @return The norm of the complex number.
     * @post real == original.real
     * @post imaginary == original.imaginary
     * @post result == Math.sqrt(real * real + imaginary * imaginary)
     */
    public double norm() 
    {
        // Computed directly, so very large components can overflow to infinity where Math.hypot
        // would not.
        return Math.sqrt(m_real * m_real + m_imaginary * m_imaginary);
    }
}
