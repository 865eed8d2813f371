/*
 * Reads tiles that hold colour indices into a separate QAL colour table, stored as one byte per
 * pixel (PCB 0), packed 4-bit-count runs (PCB 4) or byte-pair runs (PCB 8). makeTIM parses the
 * stream once to record each stored tile's offset and byte length. getRGB or getRGBs then seek
 * there, read that many bytes and expand them into packed ARGB ints or three band byte arrays. All
 * reads go through a read-ahead buffer that only the overridden seek invalidates.
 */
package com.zalberio.midev.raster.adrg;

import com.zalberio.midev.io.FileUtilities;

import java.io.File;
import java.io.IOException;

public class AsrpIsoFile extends ImgIsoFile
{
	private QalIsoFile	m_qal = null;	// colour table (QAL) file
	/**
	 * m_buffer holds up to one tile size of bytes read ahead; m_bufPosition is the next unread
	 * byte, m_bufEnd the count of valid bytes, and m_bufGood is false whenever the buffer must be
	 * refilled before use.
	 */
	private byte[]	m_buffer = null;
	private int		m_bufPosition = 0;
	private int		m_bufEnd = 0;
	private boolean	m_bufGood = false;

	public AsrpIsoFile( final File fileName, final GenIsoFile genFile ) throws IOException
	{
		super( fileName, genFile );
		String imgFileName = fileName.getPath();
		int inx = imgFileName.lastIndexOf( '.' );
		// Replaces everything after the last dot with "qal": /data/ABC01.IMG gives
		// /data/ABC01.qal, while a path with no dot gives just "qal".
		File qalFileName = new File( imgFileName.substring( 0, inx + 1 ) + "qal" );
		qalFileName = FileUtilities.getActualFile( qalFileName );
		m_qal = new QalIsoFile( qalFileName );
	}

	private void read() throws IOException
	{
		// super.read fills the buffer straight from the file, bypassing the buffered override
		// below.
		m_bufEnd = super.read( m_buffer );
		m_bufPosition = 0;
		if( m_bufEnd > 0 )
		{
			m_bufGood = true;
		}
		else
		{
			m_bufGood = false;
		}
	}
	
	/**
	 * Copies from the read-ahead buffer, refilling it whenever it drains, until the target is full
	 * or the buffer is left empty. Returns the number of bytes copied, or 0 if the first fill gets
	 * nothing. With one byte left and a 2-byte request, it copies one byte, refills, then copies
	 * the second.
	 */
	public int read( final byte[] buffer ) throws IOException
	{
		if( m_buffer == null )
		{
			m_buffer = new byte[getTileSize()];
			m_bufGood = false;
		}
		if( ! m_bufGood )
		{
			read();
			if( ! m_bufGood )
			{
				return 0;
			}
		}
		
		int tgtPosition = 0;
		int tgtLength = 0;
		
		do
		{
			if( buffer.length - tgtPosition > m_bufEnd - m_bufPosition )
			{
				tgtLength = m_bufEnd - m_bufPosition;
			}
			else
			{
				tgtLength = buffer.length - tgtPosition;
			}
			System.arraycopy( m_buffer, m_bufPosition,
 							buffer, tgtPosition, tgtLength );
			tgtPosition += tgtLength;
			m_bufPosition += tgtLength;
			
			// Read more if necessary
			if( m_bufEnd == m_bufPosition )
			{
				read();
			}
		} while( tgtPosition < buffer.length
			&& m_bufEnd - m_bufPosition != 0 );

		return tgtPosition;
	}
	
	public void seek( final long pos ) throws IOException
	{
		// Buffered bytes belong to the old position, so they are dropped and the next read refills
		// from pos.
		m_bufGood = false;
		super.seek( pos );
	}
	
	public int[] getRGB( final int imageIndex ) throws IOException
	{
		int[][] TIM = getTIM();
		int[] rgbArray = null;

		if( TIM[imageIndex][0] > 0 )
		{
			rgbArray = new int[getTileSize()];
			int rgbIndex = 0;
			seek( TIM[imageIndex][0] );
			byte[] buf = new byte[TIM[imageIndex][1]];

			read( buf );
			int iColor = 0;
			
			switch( getPCB() )
			{
			case 0:
				for( int i = 0; i < buf.length; i++ )
				{
					checkRange( i, rgbArray.length );
					iColor = (buf[i] & 0xff);
					rgbArray[i] = m_qal.getRGB( iColor );
				}
				break;
			case 4:
				// Two runs take three bytes: count1 is the high nibble of byte 0; colour1 is the
				// low nibble of byte 0 followed by the high nibble of byte 1; count2 is the low
				// nibble of byte 1; colour2 is all of byte 2. So 0x3A 0x52 0x07 gives 3 pixels of
				// colour 0xA5, then 2 of colour 0x07. bitShift 0 reads the high nibble and 4 the
				// low one.
				int idx = -1;
				for( int j = 0; j < getPNL(); j++ )
				{
					int bitShift = 0;	// makes toggling easy
					int pixIncr = 0;
					int pixCnt = 0;
					int prevIncr = 0;
					
					while( pixCnt < getPNC() ) // until the line is complete
					{
						idx++;						
						checkRange( idx, buf.length );
						pixIncr = (buf[idx] >> (4 - bitShift)) & 0xf;
						pixCnt += pixIncr;
						
						// The previous run's colour is now complete, so its pixels are written
						// first; the current run's colour is the next whole byte.
						if( bitShift == 4 )
						{
							// Code with previous pixel
							iColor |= ((buf[idx] & 0xf0) >> 4);
							for( ; prevIncr > 0; prevIncr-- )
							{
								checkRange( rgbIndex, rgbArray.length );
								rgbArray[rgbIndex] = m_qal.getRGB( iColor );
								rgbIndex++;
							}

							// Code with current pixel
							idx++;
							checkRange( idx, buf.length );
							iColor = buf[idx] & 0xff ;
							for( ; pixIncr > 0; pixIncr-- )
							{
								checkRange( rgbIndex, rgbArray.length );
								rgbArray[rgbIndex] = m_qal.getRGB( iColor );
								rgbIndex++;
							}							
						}
						else	// to be continued at next byte
						{
							// Only the count and half the colour are known, so the run is written
							// once the next byte supplies the rest.
							prevIncr = pixIncr;
							iColor = (buf[idx] & 0xf) << 4 ;
						}
						// toggle
						bitShift ^= 4;
					} // while there are pixels to be done
					// closing a line that spans from a byte to another
					//
					// Code with previous pixel
					if( bitShift == 4 )
					{
						// A line that ends after an odd number of runs still owes the last run's
						// colour in the next high nibble. idx then skips that byte, so every line
						// starts on a fresh byte with bitShift 0.
						iColor |= ((buf[idx] & 0xf0) >> 4);
						for( ; prevIncr > 0; prevIncr-- )
						{
							checkRange( rgbIndex, rgbArray.length );
							rgbArray[rgbIndex] = m_qal.getRGB( iColor );
							rgbIndex++;
						}
						idx++;
					}
				}
				break;
			case 8: // 2 bytes per run: count, colour (RLE)
				
				// Each pair is a count then a colour index; a count of 0 writes nothing, and
				// rgbIndex runs on across line ends.
				for( int i = 0; i < buf.length; i += 2 )
				{
					checkRange( i + 1, buf.length );
					iColor = buf[i + 1] & 0xff;
					int count = buf[i] & 0xff;
					for( ; count > 0; count-- )
					{
						checkRange( rgbIndex, rgbArray.length );
						rgbArray[rgbIndex] = m_qal.getRGB( iColor );
						rgbIndex++;
					}
				} 
				break;
			}
		}
		return rgbArray;
	}
	
	public byte[][] getRGBs( final int imageIndex ) throws IOException
	{
		int[][] TIM = getTIM();
		byte[][] rgbs = new byte[3][getTileSize()];
		if( TIM[imageIndex][0] <= 0 )
		{
			return null;
		}
		int rgbIndex = 0;
		seek( TIM[imageIndex][0] );
		byte[] buf = new byte[TIM[imageIndex][1]];

		int iColor = 0;

		read( buf );
		
		// Same three layouts as getRGB, but each run looks up its colour once and writes red,
		// green and blue into separate band arrays.
		switch( getPCB() )
		{
		case 0: // Look-up-table
			
			for( int i = 0; i < buf.length; i++ )
			{
				checkRange( i, rgbs[0].length );
				iColor = (buf[i] & 0xff);
				
				rgbs[0][i] = m_qal.getRed( iColor );
				rgbs[1][i] = m_qal.getGreen( iColor );
				rgbs[2][i] = m_qal.getBlue( iColor );
			}
			break;
		case 4: // 4 bits per pixel: 2 pixels per byte (RLE)
			int idx = -1;
			for( int j = 0; j < getPNL(); j++ ) // for each line
			{
				int bitShift = 0;	// makes toggling easy
				int pixIncrement = 0;
				int pixCount = 0;
				int prevIncr = 0;
				byte red;
				byte green;
				byte blue;
				
				while( pixCount < getPNC() ) // until the line is complete
				{
					idx++;						
					checkRange( idx, buf.length );
					pixIncrement = (buf[idx] >> (4 - bitShift)) & 0xf;
					pixCount += pixIncrement;
					
					if( bitShift == 4 )
					{
						// Code with previous pixel
						iColor |= ((buf[idx] & 0xf0) >> 4);
						red = m_qal.getRed( iColor );
						green = m_qal.getGreen( iColor );
						blue = m_qal.getBlue( iColor );
						for( ; prevIncr > 0; prevIncr-- )
						{
							checkRange( rgbIndex, rgbs[0].length );
							rgbs[0][rgbIndex] = red;
							rgbs[1][rgbIndex] = green;
							rgbs[2][rgbIndex] = blue;
							rgbIndex++;
						}

						// Code with current pixel
						idx++;
						checkRange( idx, buf.length );
						iColor = buf[idx] & 0xff ;
						red = m_qal.getRed( iColor );
						green = m_qal.getGreen( iColor );
						blue = m_qal.getBlue( iColor );
						for( ; pixIncrement > 0; pixIncrement-- )
						{
							checkRange( rgbIndex, rgbs[0].length );
							rgbs[0][rgbIndex] = red;
							rgbs[1][rgbIndex] = green;
							rgbs[2][rgbIndex] = blue;
							rgbIndex++;
						}							
					}
					else	// to be continued at next byte
					{
			
						prevIncr = pixIncrement;
						iColor = (buf[idx] & 0xf) << 4 ;
					}
					// toggle
					bitShift ^= 4;
				} // while there are pixels to be done
				// closing a line that spans from a byte to another
				//
				// Code with previous pixel
				if( bitShift == 4 )
				{
					iColor |= ((buf[idx] & 0xf0) >> 4);
					red = m_qal.getRed( iColor );
					green = m_qal.getGreen( iColor );
					blue = m_qal.getBlue( iColor );
					for( ; prevIncr > 0; prevIncr-- )
					{
						checkRange( rgbIndex, rgbs[0].length );
						rgbs[0][rgbIndex] = red;
						rgbs[1][rgbIndex] = green;
						rgbs[2][rgbIndex] = blue;
						rgbIndex++;
					}
					idx++;
				} 
			}
			break;
		case 8: // 2 bytes per run: count, colour (RLE)
			
			for( int i = 0; i < buf.length; i += 2 )
			{
				checkRange( i + 1, buf.length );
				iColor = buf[i + 1] & 0xff;
				byte red = m_qal.getRed( iColor );
				byte green = m_qal.getGreen( iColor );
				byte blue = m_qal.getBlue( iColor );
				int count = buf[i] & 0xff;
				for( ; count > 0; count-- )
				{
					checkRange( rgbIndex, rgbs[0].length );
					rgbs[0][rgbIndex] = red;
					rgbs[1][rgbIndex] = green;
					rgbs[2][rgbIndex] = blue;
					rgbIndex++;
				}
			} 
			break;
		default:
			throw new UnsupportedOperationException( "Unknown PCB: " + getPCB() );			
		}
		return rgbs;
	}
	
	/**
	 * Called before the decoders' array accesses, so a corrupt run count gives an IOException
	 * rather than an array index error.
	 */
	private static void checkRange( final int index, final int length ) throws IOException
	{
		if( index < 0 || index >= length )
		{
			throw new IOException( "Tile data exceeds the tile bounds at index " + index );
		}
	}
	
	/**
	 * Fills the tile index map: each entry not marked -1 gets its byte offset and length, with
	 * stored tiles taken as back to back from getRGBOffset. Compressed tiles have no fixed size,
	 * so the stream is parsed line by line, counting consumed bytes in nextTileIdx until each line
	 * reaches PNC pixels.
	 */
	protected void makeTIM()
	{
		int[][] TIM = getTIM();
		int offs = getRGBOffset();
		int tileIdx = offs;
		int nextTileIdx = tileIdx;
		byte[] buf = null;
		
		switch( getPCB() )
		{
		case 4:
			buf = new byte[1];
			break;
		case 8:
			buf = new byte[2];
			break;
		}

		switch( getPCB() )
		{
		case 0: // LUT
			for( int i = 0; i < TIM.length; i++ )
			{
				// LUT tiles have a fixed size, so the offsets are computed by stepping one tile
				// size for each stored tile.
				if( TIM[i][0] != -1 )
				{
					TIM[i][0] = tileIdx;
					TIM[i][1] = getTileSize();
					tileIdx += getTileSize();
				}
			}
			break;

		case 4: // 4bit RLE, build a TIM
			try
			{
				seek( offs );
			}
			catch( IOException e )
			{
				break;
			}

			for( int i = 0; i < TIM.length; i++ )
			{
				if( TIM[i][0] != -1 )
				{
					for( int j = 0; j < getPNL(); j++ ) // for each line
					{
						int bitShift = 0; // makes toggling easy
						int pixIncrement = 0;
						int pixCount = 0;
						try
						{
							while( pixCount < getPNC() ) // until the line is done
							{
								if( read( buf ) <= 0 )
								{
									System.out.println( "????????" );
									break;
								}
								nextTileIdx++;

								// Same nibble layout as getRGB: at bitShift 4 the count is the low
								// nibble, and the whole colour byte after it is read only to count
								// it.
								pixIncrement = (buf[0] >> (4 - bitShift)) & 0xf;
								if( pixIncrement == 0 )
								{
									System.out.println( "????????" );
								}
								pixCount += pixIncrement;

								if( bitShift == 4 ) // colour code continues in the next byte, skip it
								{
									if( read( buf ) <= 0 )
									{
										System.out.println( "????????" );
									}
									nextTileIdx++;
								}
								bitShift ^= 4; // toggle bitShift for next pixel
							} // while the line is not done

							// closing a line that spans from a byte to another
							if( bitShift == 4 )
							{
								if( read( buf ) <= 0 )
								{
									System.out.println( "????????" );
								}
								nextTileIdx++;
							}
						}
						catch( IOException e )
						{
						}
					}
					TIM[i][0] = tileIdx;
					// Length is the number of bytes parsed for this tile, and the next stored tile
					// starts right after it.
					TIM[i][1] = nextTileIdx - tileIdx;
					tileIdx = nextTileIdx;
				}
			}
			break;
		case 8: // 2byte RLE, build a TIM
			try
			{
				seek( offs );
			}
			catch( IOException e )
			{
				break;
			}

			for( int i = 0; i < TIM.length; i++ )
			{
				if( TIM[i][0] != -1 )
				{
					for( int j = 0; j < getPNL(); j++ ) // for each line
					{
						// Each pair's count is added after it is read, so at PNC 128 a line with
						// runs of 100 and 28 pixels consumes 4 bytes.
						for( int pixCount = 0; pixCount < getPNC(); pixCount += buf[0] & 0xff )
						{
							try
							{
								if( read( buf ) <= 0 )
								{
									break;
								}
								nextTileIdx += 2;
							}
							catch( IOException e )
							{
								break;
							}
						}
					}
					TIM[i][0] = tileIdx;
					TIM[i][1] = nextTileIdx - tileIdx;
					tileIdx = nextTileIdx;
				}
			}
			break;
		}
	}
}
