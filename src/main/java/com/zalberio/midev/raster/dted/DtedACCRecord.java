/*
 * Validates the "ACC" sentinel, then skips the rest of the fixed 2700-byte accuracy record,
 * leaving the stream at the next record.
 */
package com.zalberio.midev.raster.dted;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents a DTED Accuracy (ACC) record.
 */
public class DtedACCRecord extends DtedObject
{
	public DtedACCRecord(ImageInputStream iis) throws IOException
	{
		String rec_sentinel = RasterHandlerUtilities.readFixedLengthString(iis,3);
		if (!"ACC".equals(rec_sentinel))
		{
			throw new IOException("Bad ACC Sentinel");
		}
		// The 3 sentinel bytes are already consumed, so skipping 2697 more ends 2700 bytes past
		// the record start.
		iis.skipBytes(length()-3);
	}

	public long length()
	{
		return 2700;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("***ACC***\n");
		return sb.toString();
	}

}
