package com.zalberio.midev.raster.dted;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * This class encapsulates a single DTED frame.
 * The ImageInputStream may be safely closed by calling the dispose() method
 * on this DtedFrame.
 */
public class DtedFrame
{
	/** The stream for this frame. */
	private final ImageInputStream m_is;

	/** The stream position where the elevation data resides. */
	private final long m_elevationDataPosition;

	/** Elevation data for this frame. The index is [lon][lat].
	 *  Note: there will be num_lon_lines stes of elevation data
	 */
	private final short[][] m_elevations;

	/** The DtedUHL record for this frame */
	private final DtedUHLRecord m_uhl;

	/** The DtedDSIRecord record for this frame */
	private final DtedDSIRecord m_dsi;

	/** The DtedACCRecord record for this frame */
	private final DtedACCRecord m_acc;

	/**
	 * The UHL, DSI and ACC records are read in that order straight from the stream, so the stream
	 * must be positioned at the start of the UHL record.
	 */
	public DtedFrame(ImageInputStream stream) throws IOException
	{
		// Save the parameters
		m_is = stream;

		m_uhl = new DtedUHLRecord(m_is);
		m_dsi = new DtedDSIRecord(m_is);
		m_acc = new DtedACCRecord(m_is);
		// Elevation records start right after the ACC record; readDataBlock seeks relative to this
		// position.
		m_elevationDataPosition = m_is.getStreamPosition();
		if (m_uhl.num_lon_lines < 0 || m_uhl.num_lat_points < 0)
		{
			throw new IOException("Bad elevation data dimensions");
		}
		// Each longitude record holds an 8-byte header, a 4-byte trailer and two bytes per
		// latitude point, e.g. 1201 points give 2414 bytes.
		long recordLength = 8L + 4L + 2L * m_uhl.num_lat_points;
		long streamLength = m_is.length();
		// A negative stream length means the length is unknown, so the size check is skipped and a
		// short stream only fails later when a record is read.
		if (streamLength >= 0
				&& m_uhl.num_lon_lines * recordLength > streamLength - m_elevationDataPosition)
		{
			throw new IOException("Elevation data exceeds stream length");
		}
		// Rows stay null until first requested, so each longitude record is read from the stream
		// at most once.
		m_elevations = new short[m_uhl.num_lon_lines][];
	}

	/**
	 * @return the UHL record
	 */
	public DtedUHLRecord getUHL()
	{
		return m_uhl;
	}

	/**
	 * @return the DSI record
	 */
	public DtedDSIRecord getDSI()
	{
		return m_dsi;
	}

	/**
	 * @return the ACC record
	 */
	public DtedACCRecord getACC()
	{
		return m_acc;
	}

	/**
	 * Seeks to the record for this column, then fills that column of the cache; a record with a
	 * bad first byte throws.
	 */
	private void readDataBlock(int lon_index) throws IOException
	{
		//First, seek to the correct position
		m_is.seek(m_elevationDataPosition+lon_index*(8L+4L+2L*m_uhl.num_lat_points));

		//Next, read the block header;
		int rec_sentinel = m_is.read();
		if (rec_sentinel != 0xaa)
		{
			throw new IOException("Bad Sentinel in record #"+lon_index);
		}
		// These header fields are read only to advance the stream to the elevation values.
		m_is.skipBytes(3); //Bytes 1-3: data block count
		m_is.readShort();  //Bytes 4-5: longitude count
		m_is.readShort();  //Bytes 6-7: latitude count

		//Then, read num_lat_points elevation values into the table; they are stored as signed
		//magnitude (high bit set for a negative value), so the void value -32767 is 0xFFFF
		m_elevations[lon_index] = new short[m_uhl.num_lat_points];
		for (int j = 0; j<m_uhl.num_lat_points; j++)
		{
			short value = m_is.readShort();
			m_elevations[lon_index][j] = value < 0 ? (short) -(value & 0x7FFF) : value;
		}
	}

	/**
	 * Get an elevation
	 * @param lat_index
	 * @param lon_index
	 * @return the elevation in meters
	 * @throws IOException
	 */
	public int elevationAt (int lat_index, int lon_index) throws IOException
	{
		// An index outside the grid returns -32767 rather than throwing.
		if (0<=lat_index && lat_index<m_uhl.num_lat_points && 0<=lon_index && lon_index<m_uhl.num_lon_lines)
		{
			if (m_elevations[lon_index]==null)
			{
				readDataBlock(lon_index);
			}
			return (int) m_elevations[lon_index][lat_index];
		} else {
			return -32767;//DTED_NULL_VALUE
		}
	}

	/**
	 * Get an elevation
	 * @param lat_index
	 * @param lon_index
	 * @return the elevation in meters
	 * @throws IOException
	 */
	public int elevationAt (float lat_index, float lon_index) throws IOException
	{
		 //First, we verify if user is asking for an incorrect point
			if (!(0<=lat_index && lat_index<=m_uhl.num_lat_points-1
					&& 0<=lon_index && lon_index<=m_uhl.num_lon_lines-1)){
				return -32767;  //DTED_NULL_VALUE

			}

		 //then compute floor and ceiling for lat/lon
		int lflon_index = (int)Math.floor(lon_index);
		// For an integral index the floor equals the ceiling, so the same column is used twice.
		int lclon_index = (int)Math.ceil(lon_index);
		int lflat_index = (int)Math.floor(lat_index);
		int lclat_index = (int)Math.ceil(lat_index);

		// Verify if needed data are already loaded inside dtedgrid
		if (m_elevations[lflon_index]==null)
			readDataBlock(lflon_index);
		if (m_elevations[lclon_index]==null)
			readDataBlock(lclon_index);

		// Perform a 4-point resolve
		int ul = (int) m_elevations[lflon_index][lclat_index];
		int ur = (int) m_elevations[lclon_index][lclat_index];
		int ll = (int) m_elevations[lflon_index][lflat_index];
		int lr = (int) m_elevations[lclon_index][lflat_index];

		// Arguments are passed in the order ul, ur, lr, ll to match the parameter list of
		// resolve4pt.
		float result = resolve4pt(ul, ur, lr, ll, lat_index, lon_index);

		return Math.round(result);
	}

	/**
	 * Interpolates along each edge, blends each pair of edges, and returns the mean of the two
	 * results, e.g. corners 0, 10, 10, 0 at fraction 0.5 give 5.
	 */
	private float resolve4pt(int ul,int ur, int lr, int ll, float lat_index, float lon_index)
	{
		float top_avg;
		float bottom_avg;
		float left_avg;
		float right_avg;

		float lon_avg;
		float lat_avg;

		// Average upper and lower along a constant longitude
		top_avg = (ur - ul) * (lon_index - new Double(java.lang.Math.floor(lon_index)).floatValue()) + ul;
		bottom_avg = (lr - ll) * (lon_index - new Double(java.lang.Math.floor(lon_index)).floatValue()) + ll;
		right_avg = (ur - lr) * (lat_index - new Double(java.lang.Math.floor(lat_index)).floatValue()) + lr;
		left_avg = (ul - ll) * (lat_index - new Double(java.lang.Math.floor(lat_index)).floatValue()) + ll;

		// Average the averages along constant lat and lon
		lon_avg = (top_avg - bottom_avg) * (lat_index - new Double(java.lang.Math.floor(lat_index)).floatValue()) + bottom_avg;
		lat_avg = (right_avg - left_avg) * (lon_index - new Double(java.lang.Math.floor(lon_index)).floatValue()) + left_avg;

		return ((lon_avg + lat_avg) /2.0F);
	}
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("***DtedFrame***\n");
		if (m_uhl!=null) sb.append("  UHL: "+m_uhl+"\n");
		if (m_dsi!=null) sb.append("  DSI: "+m_dsi+"\n");
		if (m_acc!=null) sb.append("  ACC: "+m_acc+"\n");
		return sb.toString();
	}

	/**
	 * Closes the shared stream; after this any column not yet loaded can no longer be read.
	 */
	public void dispose()
	{
		try
		{
			m_is.close();
		} catch (IOException e) {}
	}

}
