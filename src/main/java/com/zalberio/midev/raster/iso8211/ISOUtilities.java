/*
 * Static byte-level parsers for the text fields of ISO 8211 records. These cover decimal integers,
 * doubles, and angles packed as degrees, minutes and seconds. They also include a byte search that
 * returns positions relative to a start offset. The parsers work on byte ranges directly instead
 * of first copying them into strings.
 */
package com.zalberio.midev.raster.iso8211;

public class ISOUtilities {
    /**
     * Base-10 parse of value[offs, offs+length) that treats zero bytes as digit 0. It allows one
     * leading sign and throws NumberFormatException for bad digits or overflow.
     */
    public static final int parseInt(final byte[] value, final int offs,
            final int length) {
        int result = 0;
        boolean negative = false;
        int i = offs;
        int max = offs + length;
        final int radix = 10;
        final int multmin;
        int digit;

        if (max <= 0) {
            throw new NumberFormatException(new String(value));
        } else {
            int limit;

            // Negative numbers may reach MIN_VALUE, while positive ones stop at -MAX_VALUE,
            // because the result is negated only at the end.
            if (value[offs] == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            } else {
                limit = -Integer.MAX_VALUE;
                if (value[offs] == '+') {
                    i++;
                }
            }

            multmin = limit / radix;

            if (i < max) {
                if (value[i] != 0) {
                    digit = Character.digit((char) value[i++], radix);
                } else {
                    digit = 0;
                    i++;
                }

                if (digit < 0) {
                    throw new NumberFormatException(new String(value));
                } else {
                    result = -digit;
                }
            }

            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                if (value[i] != 0) {
                    digit = Character.digit((char) value[i++], radix);
                } else {
                    digit = 0;
                    i++;
                }

                if (digit < 0) {
                    throw new NumberFormatException(new String(value));
                }

                // Overflow check, traced for "2147483648". After nine digits the result is
                // -214748364, which is not below multmin. Multiplying by 10 gives -2147483640, and
                // that is below limit + 8 = -2147483639, so the check at the next step throws.
                if (result < multmin) {
                    throw new NumberFormatException(new String(value));
                }

                result *= radix;

                if (result < (limit + digit)) {
                    throw new NumberFormatException(new String(value));
                }

                result -= digit;
            }
        }

        if (negative) {
            if (i > 1) {
                return result;
            } else { /* Only got "-" */
                throw new NumberFormatException(new String(value));
            }
        } else {
            // Safe to negate, because the result never passed -MAX_VALUE on the positive path.
            return -result;
        }
    }

    public static final int parseInt(final byte[] value) {
        return parseInt(value, 0, value.length);
    }

    public static final int parseInt(final byte[] value, final int length) {
        return parseInt(value, 0, length);
    }

    /**
     * Returns -1 for a byte that is not a decimal digit.
     */
    public static final int parseInt(final byte value) {
        return Character.digit((char) value, 10);
    }

    public static final double parseDouble(final byte[] value,
        final int offs, final int length) {
        // Double.parseDouble trims the string first, so surrounding spaces and zero bytes are
        // ignored.
        return Double.parseDouble(new String(value, offs, length));
    }

    public static final double parseDouble(final byte[] value,
        final int length) {
        return parseDouble(value, 0, length);
    }


    /**
     * Returns 0 for null, empty or unparseable input instead of throwing.
     */
    public static final long parseLong(final String value) {
        long mResult = 0;

        if (value != null && value.length() > 0) {
            try {
                mResult = Long.parseLong(value);
            } catch (final Exception e) {
                // Do nothing
            }
        }

        return mResult;
    }

    /**
     * Reads an angle laid out as degrees, then two minute digits, then seconds, which may carry a
     * fraction after a '.'. Only lengths 6 to 30 are parsed; any other length returns 0. For
     * example, "1234530.5" gives seconds 30.5, minutes 45 + 30.5/60 = 45.5083, degrees 123, and a
     * result of 123 + 45.5083/60 = 123.7585.
     */
    public static final double parseDegree(final byte[] value,
        final int offs, final int len) {
        int position;
        int bytes;
        double result = 0;

        if ((31 <= len) || (5 >= len)) {
            // Input error
        } else {
            position = find(value, (byte) '.', offs, len);

            if (position < 0) {
                // Without a decimal point the seconds end at len.
                position = len;
            }

            position -= 2;
            result = parseDouble(value, offs + position, len - position);
            position -= 2;
            result = ISOUtilities.parseInt(value, offs + position, 2) +
                    (result / 60);
            position -= 4;
            bytes = 4;

            // Up to four degree bytes, which may include a sign; with fewer available, the degrees
            // start at offs.
            if (position < 0) {
                bytes += position;
                position = 0;
            }

            final double degrees = ISOUtilities.parseDouble(value,
                    offs + position, bytes);

            // The sign of the degree part carries over to the minutes and seconds; a degree part
            // of exactly 0 keeps its sign, so only -0 gets the fraction subtracted.
            if (Double.compare(degrees, 0.0) >= 0) {
                result = degrees + (result / 60);
            } else {
                result = degrees - (result / 60);
            }
        }

        return result;
    }

    public static final double parseDegree(final byte[] value,
        final int len) {
        return parseDegree(value, 0, len);
    }

    /**
     * Returns the first match as an index relative to offs, or -1. A negative length searches to
     * the end of the buffer, and the scan never reads past buffer.length.
     */
    public static int find(final byte[] buffer, final byte value,
            final int offs, final int length) {
        for (int i = offs;
         ((i < (offs + length)) && (i < buffer.length)) ||
         ((i < buffer.length) && (length < 0)); i++) {
            if (buffer[i] == value) {
                return i - offs;
            }
        }

        return -1;
    }

    public static int find(final byte[] buffer, final byte value) {
        return find(buffer, value, 0, buffer.length);
    }
}
