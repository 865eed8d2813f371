/*
 * Reads uncompressed tiles, each stored as three planes of getTileSize bytes in red, green, blue
 * order, and lays out their offsets in the tile index map.
 */
package com.zalberio.midev.raster.adrg;

import java.io.File;
import java.io.IOException;

public class AdrgIsoFile extends ImgIsoFile
{

	public AdrgIsoFile( final File fileName, final GenIsoFile genFile ) throws IOException
	{
		super( fileName, genFile );
	}

	public byte[][] getRGBs( final int index ) throws IOException
	{
		int[][]	TIM = getTIM();
		
        // An offset of zero or below marks a tile with no data; makeTIM leaves -1 entries as they
        // are.
        if( TIM[index][0] <= 0 )
        {
            return null;
        }
        seek( TIM[index][0] );
        
		byte[][] rgb = new byte[3][getTileSize()];
		read( rgb );
		
		return rgb;
	}

	public int[] getRGB( final int index ) throws IOException
	{
		int sz = getTileSize();
		int[][] TIM = getTIM();
		int[] rgbArray = null;
		if( TIM[index][0] > 0 )
		{
			seek( TIM[index][0] );
			byte[][] m_rgb = new byte[3][sz];
			read( m_rgb );
			rgbArray = new int[sz];
			for( int i = 0; i < sz; i++ )
			{
				// Masking each byte stops sign extension; bytes 0x12, 0x34, 0x56 pack to
				// 0xFF123456.
				rgbArray[i] = 0xff000000
						| (m_rgb[0][i] & 0xff) << 16
						| (m_rgb[1][i] & 0xff) << 8
						| (m_rgb[2][i] & 0xff);
			}
		}
		return rgbArray;
	}
	
	protected void makeTIM()
	{
		int[][] TIM = getTIM();
		int offs = getRGBOffset();
		int tile = 0;
		for( int i = 0; i < TIM.length; i++ )
		{
			if( TIM[i][0] != -1 )
			{
				// Stored tiles are back to back: with tile size 16384 and offset 1000, the third
				// stored tile starts at 2*49152+1000 = 99304.
				TIM[i][0] = tile++ * getTileSize() * 3 + offs;
				TIM[i][1] = getTileSize() * 3;
			}
		}
	}
}
