package com.zalberio.midev.data.range;

/**
 * Rounding of range and inflection values.
 */
public final class RoundOff
{
    private RoundOff()
    {
    }

    /**
     * Rounds a value to the nearest multiple of roundBy (halves away from zero); a roundBy of zero
     * or less leaves the value as it is.
     *
     * @param value the value to round
     * @param roundBy the step to round to, such as 1, 10 or 0.5
     * @return the rounded value
     */
    public static double roundNearest(double value, double roundBy)
    {
        // The negated test also catches a NaN roundBy. NaN and infinite values come back
        // unchanged.
        if (!(roundBy > 0) || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Rounding the magnitude and putting the sign back sends halves away from zero. Example:
        // -2.5 by 1 gives -3, while Math.rint would give -2. 17 by 5 gives 15.
        double steps = Math.abs(value) / roundBy;
        return Math.copySign(Math.floor(steps + 0.5) * roundBy, value);
    }
}
