/*
 * Decodes one field of a DBF record into an attribute value, starting from a buffer positioned at
 * the field's first byte and choosing the decoding by the column's type. read fills the caller's
 * value object when one is given, or a new AllType otherwise, and returns it. Each branch moves
 * the buffer forward by the bytes it consumes. Text fields go through DBFUtilities.readDBFString,
 * which applies the charset. Dates and numbers go through readChars, which maps bytes to chars one
 * by one and strips leading padding.
 */
package com.zalberio.midev.dbf;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.type.MIDate;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;

final class DBFAttributeReader
{
    private DBFAttributeReader()
    {
    }

    public static IAttributeValue read(ByteBuffer buf,
            DBFColumn column,
            Charset encoding,
            IAttributeValue attr)
    {
        // Passing an existing value lets callers reuse one object across many reads; whatever it
        // held is overwritten by one of the setters below.
        IAttributeValue value = (attr == null ? new AllType() : attr);

        switch (column.getType())
        {
            case LOGICAL:
            {
                // A logical field is a single byte; any byte outside the listed true and false
                // codes, such as '?' or a space, gives null.
                final byte b = buf.get();
                switch (b)
                {
                    case 'y':
                    case 'Y':
                    case 't':
                    case 'T':
                    case 1:
                        value.setBoolean(true);
                        break;
                    case 'n':
                    case 'N':
                    case 'f':
                    case 'F':
                    case 0:
                        value.setBoolean(false);
                        break;
                    default:
                        value.setNull();
                }
                break;
            }


            case CHAR:
                // readDBFString returns null when the field's first byte is zero, so such a field
                // becomes null rather than an empty string.
                final String s = DBFUtilities.readDBFString(buf, column.getLength(), encoding);
                if (s == null)
                    value.setNull();
                else
                    value.setString(s);

                break;

            case DATE:
                // A date of all '0' characters is treated as null
                if (isDateNull(buf))
                {
                    value.setNull();
                    // isDateNull only peeks at the bytes, so the eight bytes must be skipped here
                    // to leave the buffer past the field.
                    IOUtilities.skipBytes(buf, 8);
                }
                else
                {
                    try
                    {
                        // The eight bytes are parsed as a four-digit year, a two-digit month and a
                        // two-digit day; blanks or other non-digit text throw
                        // NumberFormatException and give null.
                        final int year = Integer.parseInt(readChars(buf, 4));
                        final int month = Integer.parseInt(readChars(buf, 2));
                        final int day = Integer.parseInt(readChars(buf, 2));
                        value.setDate(new MIDate(year, month, day));
                    }
                    catch (final NumberFormatException e)
                    {
                        value.setNull();
                    }
                }
                break;

            case FLOAT:
            case NUMERIC:
                final String numericString = readChars(buf, column.getLength());
                // readChars strips leading blanks, so an all-blank field comes back empty and is
                // stored as null, as is one starting with '*'.
                if (numericString.length() == 0 || numericString.charAt(0) == '*')
                {
                    value.setNull();
                    break;
                }

                // A NUMERIC column with no decimals becomes a long, so "  42" gives 42. Text such
                // as "12.7" fails Long.parseLong, falls back to a double and is truncated to 12.
                // If the double parse also fails, NumberFormatException reaches the caller.
                if (column.getType() == DBFColumnType.NUMERIC && column.getDecimalCount() == 0)
                {
                    try
                    {
                        value.setLong(Long.parseLong(numericString));
                    }
                    catch (final NumberFormatException e)
                    {
                        // Fall back to parsing as a double and truncating
                        value.setLong((long) Double.parseDouble(numericString));
                    }
                }
                else
                {
                    // FLOAT columns, and NUMERIC columns with decimals, become doubles;
                    // unparseable text throws NumberFormatException here.
                    value.setDouble(Double.parseDouble(numericString));
                }
                break;

            default:
                // Other column types leave the value unchanged
        }

        return value;
    }

    private static boolean isDateNull(ByteBuffer buffer)
    {
        // Absolute gets relative to the current position leave the position unchanged; fewer than
        // eight remaining bytes make get throw IndexOutOfBoundsException.
        for (int i = 0; i < 8; i++)
        {
            if (buffer.get(buffer.position() + i) != '0')
                return false;
        }
        return true;
    }

    private static String readChars(ByteBuffer buf, int length)
    {
        // If length == 0 we just read/skip 0 bytes
        if (length == 0)
            return "";

        final StringBuilder result = new StringBuilder(length);

        // Need to read to increment file pointer
        for (int n = 0; n < length; n++)
        {
            final byte b = buf.get();
            // Each byte becomes one char with no charset decoding; a zero byte ends the text, and
            // the bytes after it in the field are not read.
            if (b == 0)
            {
                break;
            }
            else
            {
                result.append((char) b);
            }
        }

        // Strip leading padding
        return StringUtils.stripStart(result.toString(), null);
    }
}
