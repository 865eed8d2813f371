/*
 * Reads the image description subheader as six 2-byte counts followed by three 4-byte values, 24
 * bytes in all, in the stream's current byte order. toString prints the values in readable form,
 * and the hints argument is not consulted.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

public class RpfImageSection extends RpfSection {
    int spectralGroups;
    int subframeTables;
    int spectralTables;
    int spectralLines;
    int horizSubframes;
    int vertSubframes;
    long outputColumns;  // Pixel columns in the output
    long outputRows;     // Pixel rows in the output
    long subframeMaskTableOffset; // offset of the subframe mask table

    public RpfImageSection() {
    }

    public RpfImageSection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    public void read(ImageInputStream is, Properties hints) throws IOException {

	// Each readShort value is sign-extended into its int field, so a stored 0xFFFF becomes -1.
	spectralGroups		   = is.readShort();
	subframeTables		   = is.readShort();
	spectralTables		   = is.readShort();

	spectralLines		   = is.readShort();
	horizSubframes		   = is.readShort();
	vertSubframes		   = is.readShort();

	// readInt returns a signed int and widening to long keeps the sign, so values with the top bit
	// set come out negative rather than as large column, row or offset values.
	outputColumns		   = is.readInt();
	outputRows		       = is.readInt();
	subframeMaskTableOffset = is.readInt();
    }



    /**
     * This prints out the information from the section in human readable form
     */
    public String toString()
    {
	StringBuilder s = new StringBuilder();

	s.append("RpfImageSection:\n");
	s.append(" spectralGroups: " + spectralGroups + "\n");
	s.append(" subframeTables: " + subframeTables + "\n");
	s.append(" spectralTables: " + spectralTables + "\n");
    s.append(" spectralLines: " + spectralLines + "\n");
	s.append(" horizSubframes: " + horizSubframes + "\n");
	s.append(" vertSubframes: " + vertSubframes + "\n");
	s.append(" outputColumns: " + outputColumns + "\n");
	s.append(" outputRows: " + outputRows + "\n");
	s.append(" subframeMaskTableOffset: " + subframeMaskTableOffset + "\n");

	return s.toString();
    }
}
