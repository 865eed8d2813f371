package com.zalberio.midev.raster.dted;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents a DTED User Header Label (UHL) record: 80 bytes, of which the number of
 * longitude lines (bytes 48-51) and of latitude points per line (bytes 52-55) are kept.
 */
public class DtedUHLRecord extends DtedObject
{
	/** The number of longitude lines (profiles) in the frame. */
	public int num_lon_lines;

	/** The number of latitude points in each longitude line. */
	public int num_lat_points;

	/**
	 * Reads the record, leaving the stream at the first byte after it; a wrong "UHL" sentinel
	 * throws.
	 */
	public DtedUHLRecord(ImageInputStream iis) throws IOException
	{
		// The layout is 3 sentinel bytes plus 44 skipped bytes, then two 4-byte counts at bytes
		// 48-55. The final skip of 80 - 55 = 25 bytes leaves the stream at the next record.
		String rec_sentinel = RasterHandlerUtilities.readFixedLengthString(iis, 3);
		if (!"UHL".equals(rec_sentinel))
		{
			throw new IOException("Bad UHL Sentinel");
		}
		// Fixed standard "1", longitude and latitude of origin, intervals, accuracy, security and
		// reference fields come first.
		iis.skipBytes(44);
		// Longitude lines are read before latitude points because that is their order in the
		// record.
		num_lon_lines = RasterHandlerUtilities.readFixedLengthStringAsInt(iis, 4);
		num_lat_points = RasterHandlerUtilities.readFixedLengthStringAsInt(iis, 4);
		iis.skipBytes(length() - 55);
	}

	public long length()
	{
		return 80;
	}

	@Override
	public String toString()
	{
		return "***UHL*** num_lon_lines=" + num_lon_lines + " num_lat_points=" + num_lat_points;
	}
}
