/*
 * Reads the location section: a 14-byte header (a short length, an int table offset, a short
 * record count, a short record length and an int aggregate length), followed by that many location
 * records. Each record is a 2-byte id and two 4-byte values. findLocation then scans the records
 * in file order to find where a given component sits and how long it is.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

public class RpfLocationSection extends RpfSection {
    public int length;       // length
    public long tableOffset; // offset of table
    public int numberRecords; // number of location records
    public int recordLength; // length of each record
    public long aggregateLength; // combined length of all records
    public RpfLocationRecord[] locationRecords; // the records

    public RpfLocationSection() {
    }

    public RpfLocationSection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    public void read(ImageInputStream is, Properties hints) throws IOException {
        length = is.readShort();
        tableOffset = is.readInt();
        numberRecords = is.readShort();
        recordLength = is.readShort();
        aggregateLength = is.readInt();

        // The count comes from a signed short, so a negative value makes this allocation throw
        // NegativeArraySizeException. A count of zero gives an empty table, and every lookup then
        // returns null.
        locationRecords = new RpfLocationRecord[numberRecords];
        // Records are read back to back at 10 bytes each, whatever recordLength says.
        for (int i=0; i<numberRecords; i++) {
            locationRecords[i] = new RpfLocationRecord();
            locationRecords[i].read(is, hints);
        }
    }

    public RpfLocationRecord findLocation(int target_id) {
        return findLocation(target_id, 0);
    }

    /**
     * Scans linearly from the start index and returns the first record whose id matches, so with
     * duplicate ids the earliest one at or after that index wins. It returns null when nothing
     * matches. read must have filled locationRecords first.
     */
    public RpfLocationRecord findLocation(int target_id, int starting_at_index) {
        for (int i=starting_at_index; i<locationRecords.length; i++) {
            if (locationRecords[i].id == target_id)
                return locationRecords[i];
        }
        return null;
    }

    /**
     * This prints out the information from the section in human readable form
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder();

        s.append("RpfLocationSection:\n");
        s.append(" length = " + length + "\n");
        s.append(" table offset = " + tableOffset + "\n");
        s.append(" number of records = " + numberRecords + "\n");
        s.append(" record length = " + recordLength + "\n");
        s.append(" aggregate length = " + aggregateLength + "\n");

        if (locationRecords != null) {
            for (int i=0; i<locationRecords.length; i++) {
                s.append("Record " + i + " " + locationRecords[i].toString() + "\n");
            }
        }
        return s.toString();
    }

    /**
     * One table entry: a section id, plus the length and position of that component. Both values
     * come from readInt, so they are sign-extended into the long fields.
     */
    public static class RpfLocationRecord {
        public short id;
        public long componentLength;
        public long componentLocation;

        public void read(ImageInputStream is, Properties hints) throws IOException {
            id = is.readShort();
            componentLength = is.readInt();
            componentLocation = is.readInt();
        }

        /**
         * This prints out the information from the section in human readable form
         */
        public String toString() {
            StringBuilder s = new StringBuilder();

            s.append("RpfLocationRecord:");
            s.append(" id: " + id + ",");
            s.append(" component length: " + componentLength + ",");
            s.append(" component location: " + componentLocation + ";");

            return s.toString();
        }
    }
}
