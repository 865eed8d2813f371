package com.zalberio.midev.raster.dted;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * This class represents a DTED Object. It corresponds
 * to a record within a DTED Frame.
 */
public abstract class DtedObject
{
	/**
	 * Get the length (in bytes) of this Dted Object.
	 * @return the length; -1 if there is no fixed length
	 */
	public abstract long length();

	/**
	 * This skips this object and moves to the next object.
	 * @param is the input stream
	 * @throws IOException if an I/O error occurs
	 */
	public void skip(ImageInputStream is) throws IOException
	{
		long len = length();
		if (len < 0) throw new IOException("Operation skip is NOT supported.");
		is.skipBytes(len);
	}
}
