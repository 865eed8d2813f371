/*
 * Wraps a GenIsoFile and presents it as one three-band byte image cut into tiles, along with its
 * corner coordinates. readTileRaster turns a tile column and row into a linear tile index and
 * fetches that tile's red, green and blue planes from the file. When the file has no data for a
 * tile, it falls back to a shared white tile. Only image index 0 exists, and every method taking
 * an image index checks it. The constructor needs m_imgFile set before getSampleModel runs,
 * because sizes come from the file; after dispose nulls the file, no getter may be called.
 */
package com.zalberio.midev.raster.adrg;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageTypeSpecifier;

/**
 * Reads the tiles of an ADRG/ASRP image as banded byte rasters.
 */
public class AdrgImageReader
{
	private static final ColorSpace COLORSPACE = ColorSpace.getInstance( ColorSpace.CS_sRGB );
	/**
	 * Opaque sRGB with one byte per component and no alpha, matching the three byte bands that the
	 * rasters carry.
	 */
	private static final ColorModel COLOR_MODEL = new ComponentColorModel( COLORSPACE, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE );
    
	private GenIsoFile m_imgFile;
    private List m_imageTypes;
    /**
     * Three band arrays of tileWidth*tileHeight bytes each; every missing tile's raster is backed
     * by these same arrays, so a write into one of those rasters shows in all of them.
     */
    private byte[][] m_missingTile;
    
    private SampleModel m_sampleModel = null;
    
    public AdrgImageReader( final File file ) throws IOException
    {
    	m_imgFile = new GenIsoFile( file );
    	m_imageTypes = new ArrayList();
    	SampleModel sampleModel = getSampleModel();
        m_imageTypes.add( new ImageTypeSpecifier( COLOR_MODEL, sampleModel ) );
        
        // White tile used where the image has no data
		m_missingTile = new byte[3][getTileWidth() * getTileHeight()];
		int len = m_missingTile[0].length;
		for( int i = 0; i < len; i++ )
        {
			m_missingTile[0][i] = (byte)0xff;
			m_missingTile[1][i] = (byte)0xff;
			m_missingTile[2][i] = (byte)0xff;
        }
    }
    
    public BufferedImage read( int imageIndex ) throws IOException
    {
    	return read( imageIndex, null );
    }
    
    public Raster readTileRaster( final int imageIndex, final int tileX, final int tileY )  throws IOException
    {
    	verifyImageIndex( imageIndex );
    	
    	// Pixel origin of the tile; with 128-pixel tiles, tile (2, 1) starts at (256, 128).
    	Point location = new Point( tileX * getTileWidth(), tileY * getTileHeight() );
    	// Tiles are numbered row by row: with 4 tiles across, tileX 1 and tileY 2 give index 2*4+1
    	// = 9.
    	byte[][] rgbs = m_imgFile.getRGBs( tileY * getTilesDimension().width + tileX );
    	if( rgbs == null )
        {
    		rgbs = m_missingTile;
        }
    	
    	// Each of the three arrays becomes its own bank, and bank indices 0,1,2 with offsets 0
    	// take red, green and blue from the start of each bank. The scanline stride equals the
    	// tile width.
    	DataBuffer dataBuffer = new DataBufferByte( rgbs, rgbs[0].length );
    	return Raster.createBandedRaster( dataBuffer, getTileWidth(), getTileHeight(), getTileWidth(), new int[]{ 0, 1, 2 }, new int[] { 0, 0, 0 }, location );
    }
    
    /**
     * param is not used. The image is PNC by PNL opaque ARGB pixels built from getRGB for the
     * index, and it is null when the file returns no data.
     */
    public BufferedImage read( final int imageIndex, ImageReadParam param ) throws IOException
    {
    	verifyImageIndex( imageIndex );
    	
    	int width = m_imgFile.getPNC();
    	int height = m_imgFile.getPNL();
    	int[] rgbArray = m_imgFile.getRGB( imageIndex );
    	BufferedImage	image = null;
    	if( rgbArray != null )
    	{
    		image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    		image.setRGB( 0, 0, width, height, rgbArray, 0, width );
    	}
    	return image;
    }

    public Iterator getImageTypes()
    {
        return m_imageTypes.iterator();
    }
    
    public ImageTypeSpecifier getRawImageType( final int imageIndex ) throws IOException
    {
    	// Only index 0 passes the check, so this always returns the single type added in the
    	// constructor.
    	verifyImageIndex( imageIndex );
        return (ImageTypeSpecifier)m_imageTypes.get( imageIndex );
    }

    private SampleModel getSampleModel()
    {
    	// Built once on first use, and sized to the whole image from getWidth(0) and getHeight(0),
    	// not to one tile.
    	if( m_sampleModel == null )
        {
        	m_sampleModel = new BandedSampleModel( DataBuffer.TYPE_BYTE, getWidth( 0 ), getHeight( 0 ), getWidth( 0 ), new int[]{ 0, 1, 2 }, new int[] { 0, 1, 2 } );
        }
        return m_sampleModel;    	
    }
    
    public void dispose()
    {
    	if( m_imgFile != null )
        {
    		m_imgFile.close();
    		m_imgFile = null;
        }
    }

    public int getTileWidth()
    {
        return m_imgFile.getPNC();
    }

    public int getTileHeight()
    {
        return m_imgFile.getPNL();
    }

    public Dimension getDimension()
    {
    	return m_imgFile.getDimension();
    }
    
    public double getNWLon()
    {
    	return m_imgFile.getNWLon();
    }
    
    public double getNWLat()
    {
    	return m_imgFile.getNWLat();
    }
    
    public double getSWLon()
    {
    	return m_imgFile.getSWLon();
    }
    
    public double getSWLat()
    {
    	return m_imgFile.getSWLat();
    }
    
    public double getNELon()
    {
    	return m_imgFile.getNELon();
    }
    
    public double getNELat()
    {
    	return m_imgFile.getNELat();
    }
    
    public double getSELon()
    {
    	return m_imgFile.getSELon();
    }
    
    public double getSELat()
    {
    	return m_imgFile.getSELat();
    }

    public Dimension getTilesDimension()
    {
    	return m_imgFile.getTilesDimension();
    }
    
	public int getHeight( final int imageIndex )
	{
		verifyImageIndex( imageIndex );
		return m_imgFile.getDimension().height;
	}

	public int getWidth( final int imageIndex )
	{
		verifyImageIndex( imageIndex );
		return m_imgFile.getDimension().width;
	}

	private void verifyImageIndex( final int imageIndex )
	{
		// With getMinIndex 0 and getNumImages 1, the accepted range is 0 to 0.
		if( imageIndex < getMinIndex() || imageIndex > getMinIndex() + getNumImages( true ) - 1 )
		{
			throw new IllegalArgumentException( "imageIndex is not equal to or greater than " + getMinIndex() + " or less than or equal to " + (getMinIndex() + getNumImages( true ) - 1) + ": " + imageIndex );
		}
	}
	
	public int getNumImages( final boolean bAllowSearch )
	{
		return 1;
	}
	
	public int getMinIndex()
    {
    	return 0;
    }
}
