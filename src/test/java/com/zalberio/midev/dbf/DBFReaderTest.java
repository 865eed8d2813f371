/*
 * Builds small dBase III files byte by byte and reads them back through DBFReader and DBFHeader.
 * writeDbf lays out the 32-byte file header, one 32-byte descriptor per column and the 0x0D
 * terminator, then the fixed-width records that record formats. The tests check header fields, the
 * typed values of each column type, deleted and blank records, and the rejection of another
 * version byte and an unknown column type.
 */
package com.zalberio.midev.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;
import com.zalberio.midev.type.MIDate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBFReaderTest
{
    /**
     * Name, type letter, length and decimal count of each column; a record is one flag byte plus
     * 10 + 8 + 6 + 1 + 7, 33 bytes in all.
     */
    private static final String[][] COLUMNS = { { "NAME", "C", "10", "0" }, { "BORN", "D", "8", "0" },
            { "COUNT", "N", "6", "0" }, { "OK", "L", "1", "0" }, { "PRICE", "N", "7", "2" } };

    /**
     * A dBase III file with the columns above and the given records (deletion flag included).
     */
    private static File writeDbf(Path dir, int version, String... records) throws Exception
    {
        // 32 + 32 * 5 + 1 = 193 bytes: the file header, five descriptors and the terminator.
        int headerSize = 32 + 32 * COLUMNS.length + 1;
        ByteBuffer header = ByteBuffer.allocate(headerSize).order(ByteOrder.LITTLE_ENDIAN);
        // Version byte, then the three last-update bytes.
        header.put((byte) version).put((byte) 124).put((byte) 1).put((byte) 1);
        // Record count, header size and record length, all little-endian; the length is taken from
        // the first record, so every record must have the same width.
        header.putInt(records.length).putShort((short) headerSize).putShort((short) records[0].length());
        header.position(32);
        for (String[] column : COLUMNS)
        {
            byte[] name = new byte[11];
            byte[] text = column[0].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(text, 0, name, 0, text.length);
            // Each descriptor holds an 11-byte zero-padded name, the type letter, 4 unused bytes,
            // the length, the decimal count and 14 unused bytes, 32 in all.
            header.put(name).put((byte) column[1].charAt(0)).putInt(0);
            header.put((byte) Integer.parseInt(column[2])).put((byte) Integer.parseInt(column[3])).put(new byte[14]);
        }
        header.put((byte) 0x0D);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array());
        for (String record : records)
        {
            // ISO-8859-1 writes each character as one byte, so the ë in a name keeps the record 33
            // bytes wide.
            out.write(record.getBytes(StandardCharsets.ISO_8859_1));
        }
        File file = dir.resolve("test.dbf").toFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private static String record(char flag, String name, String born, String count, String ok, String price)
    {
        // Text is left-justified and every other field right-justified, each padded with spaces to
        // its column width.
        return String.format("%c%-10s%8s%6s%1s%7s", flag, name, born, count, ok, price);
    }

    @Test
    void readsHeaderColumnsValuesAndDeletedRecords(@TempDir Path dir) throws Exception
    {
        File file = writeDbf(dir, 3,
                record(' ', "Zoë", "19990131", "42", "T", "12.50"),
                record('*', "Gone", "20000101", "1", "F", "1.00"),
                record(' ', "", "00000000", "", "?", ""));

        try (DBFReader reader = new DBFReader(NonCachingFileChannelProvider.getInstance().get(file), StandardCharsets.ISO_8859_1))
        {
            DBFHeader header = reader.getHeader();
            assertEquals(3, header.getRecordCount());
            List<DBFColumn> columns = header.getColumnList();
            assertEquals(5, columns.size());
            assertEquals("PRICE", columns.get(4).getName());
            assertEquals(DBFColumnType.NUMERIC, columns.get(4).getType());
            assertEquals(7, columns.get(4).getLength());
            assertEquals(2, columns.get(4).getDecimalCount());

            // Records and columns are numbered from 1.
            assertEquals("Zoë", reader.getValue(1, 1, null).getString());
            assertEquals(new MIDate(1999, 1, 31), reader.getValue(1, 2, null).getDate());
            IAttributeValue count = reader.getValue(1, 3, null);
            // COUNT has no decimals and reads as a long integer, while PRICE, with 2 decimals,
            // reads as a double.
            assertEquals(AttributeType.LONG_INTEGER, count.getDataType());
            assertEquals(42, count.getLong());
            assertTrue(reader.getValue(1, 4, null).getBoolean());
            assertEquals(12.5, reader.getValue(1, 5, null).getDouble());

            assertTrue(reader.isDeleted(2));
            // A record flagged '*' is reported deleted, and reading its values throws.
            assertThrows(IllegalStateException.class, () -> reader.getValue(2, 1, null));

            // blank text reads as empty; a zero date, blank numbers and '?' read as null
            assertFalse(reader.isDeleted(3));
            assertEquals("", reader.getValue(3, 1, null).getString());
            for (int column = 2; column <= 5; column++)
            {
                assertTrue(reader.getValue(3, column, null).isNull(), "column " + column);
            }
        }
    }

    @Test
    void rejectsOtherVersionsAndUnknownColumnTypes(@TempDir Path dir) throws Exception
    {
        // Only the version byte differs from a file the reader accepts.
        File memo = writeDbf(dir, 0x83, record(' ', "x", "19990131", "1", "T", "1.00"));
        assertThrows(UnsupportedDBFVersionException.class,
                () -> DBFHeader.read(NonCachingFileChannelProvider.getInstance().get(memo), StandardCharsets.US_ASCII));
        // The type letter M has no DBFColumnType.
        assertThrows(InvalidColumnTypeException.class, () -> DBFColumnType.valueOf('M'));
    }
}
