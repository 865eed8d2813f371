/*
 * Presents an AdrgImageReader as a JAI PlanarImage whose tiles are fetched from the reader on
 * demand. The layout takes its origin 0,0, image size, tile size and sample and colour models from
 * the reader. dispose closes the reader before releasing the image.
 */
package com.zalberio.midev.raster.adrg;

import java.awt.image.Raster;
import java.io.IOException;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.ImageLayout;
import javax.media.jai.PlanarImage;

public class AdrgPlanarImage extends PlanarImage
{
	private final AdrgImageReader m_imageReader;

	public AdrgPlanarImage( final AdrgImageReader imageReader )
    {
		m_imageReader = imageReader;
		ImageTypeSpecifier imageTypeSpecifier = (ImageTypeSpecifier)imageReader.getImageTypes().next();
        setImageLayout( new ImageLayout( 0, 0, imageReader.getDimension().width, imageReader.getDimension().height, 0, 0, imageReader.getTileWidth(), imageReader.getTileHeight(), imageTypeSpecifier.getSampleModel(), imageTypeSpecifier.getColorModel() ) );
    }
    
    public Raster getTile( final int tileX, final int tileY )
    {
    	try
        {
    		return m_imageReader.readTileRaster( 0, tileX, tileY );
        }
        catch( IOException e )
        {
        	// getTile cannot throw checked exceptions, so read failures surface as a
        	// RuntimeException wrapping the cause.
        	throw new RuntimeException( e );
        }
    }

	public synchronized void dispose()
    {
		m_imageReader.dispose();
    	super.dispose();
    }
}
