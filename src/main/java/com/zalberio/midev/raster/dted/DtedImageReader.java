package com.zalberio.midev.raster.dted;

import com.zalberio.midev.grid.core.InflectionTable;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * This object reads a DTED image based on a {@link File}.
 */
public class DtedImageReader {
	/** The image stream */
	private final ImageInputStream m_is;

	/** The frame */
	private final DtedFrame m_dtedFrame;

	/**
	 * This object reads a DTED based on a {@link File}.
	 * @throws IOException if an I/O error occurs
	 */
	public DtedImageReader(File file) throws IOException
	{
		m_is = new FileImageInputStream(file);
		m_dtedFrame = new DtedFrame(m_is);
	}

	/**
	 * Get the frame for this DtedImageReader.
	 * @return the frame
	 */
	public DtedFrame getFrame()
	{
		return m_dtedFrame;
	}

	/**
	 * The elevation cells.
	 */
	protected int elevation_cells[] =
	{
		0, 50, 100, 200, 400, 800, 1200, 1600, 2000, 3000, 4000, 6000, 8000, 10000, 12000, 33000
	};

	/**
	 * The color cells.
	 */
	protected int color_cells[] =
	{
		0x000000, 0x385ca5, 0x3b626f, 0x3d6424, 0x2f4c4e, 0x2f4d2c, 0x5c8526, 0x9dc427,
		0xfae64e, 0xf9eb25, 0xf5ae29, 0xe65326, 0xea702a, 0xe5362a, 0xc31d23, 0x661d23
	};

    /** Possible constants to reduce elevation values to color values. */
    private final static InflectionTable INFLECTION_TABLE =
            new InflectionTable(new Inflection[]{
               new Inflection(new InflectionValue(-1000.0), new Color(0, 64, 128),
                                     "-1000" ),
               new Inflection(new InflectionValue(0.0), new Color(22, 65, 209),
                                     "0" ),
               new Inflection(new InflectionValue(1.0), new Color(0, 64, 0),
                                     "1" ),
                       new Inflection(new InflectionValue(1500.0), new Color(140, 92, 72),
                                      "1500" ),
                         new Inflection(new InflectionValue(4000.0), new Color(128, 128, 64),
                                        "4000" ),
                         new Inflection(new InflectionValue(10000.0), new Color(255, 255, 255),
                                        "10000" )
                    });

	/**
	 * Only image index 0 exists; pixel (x, y) takes the elevation at latitude index h-1-y, so the
	 * northernmost latitude is at the top row.
	 */
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException
	{
		if (imageIndex!=0)
			throw new IllegalArgumentException("imageIndex!=0");


       // Find the dimensions of this image.
		DtedUHLRecord uhl = m_dtedFrame.getUHL();
		int w= uhl.num_lon_lines;
		int h= uhl.num_lat_points;

		// Create a new blank image to paint on
		BufferedImage image=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);

		// Determine the index values
		int xMin=0;
		int xMax=w-1;
		int yMin=0;
		int yMax=h-1;

		if (param!=null) {
			Rectangle sourceRegion = param.getSourceRegion();
			if (sourceRegion!=null) {
				xMin = (int) sourceRegion.getX();
				yMin = (int) sourceRegion.getY();
				// Max is x plus width, one past the last pixel of the region; the clamp below
				// stops it from going beyond the image edge.
				xMax = (int) (sourceRegion.getX()+sourceRegion.getWidth());
				yMax = (int) (sourceRegion.getY()+sourceRegion.getHeight());
			}
		}

		xMin = checkRange(xMin, 0, w-1);
		yMin = checkRange(yMin, 0, h-1);
		xMax = checkRange(xMax, 0, w-1);
		yMax = checkRange(yMax, 0, h-1);

		// Pixels outside the clamped region are left fully transparent.
		for (int y=yMin; y<=yMax; y++) {
			for (int x=xMin; x<=xMax; x++) {

				int elevation = m_dtedFrame.elevationAt(h-1-y, x);

				// An elevation at or below -1000 or above 10000 fits no band and is drawn as
				// opaque black.
				int v = 0;
				for (int j=0; j<INFLECTION_TABLE.size()-1; j++ )
				{
					Inflection firstInflection = INFLECTION_TABLE.get(j);
    				Inflection secondInflection = INFLECTION_TABLE.get(j+1);
					// Bands are open at the lower end and closed at the upper, so an elevation of
					// exactly 0 falls into the -1000..0 band.
					if (elevation > firstInflection.getValue().getDouble() && elevation <= secondInflection.getValue().getDouble()) {
	                	double distance = secondInflection.getValue().getDouble() - firstInflection.getValue().getDouble();
	            		// Fraction of the way through the band, e.g. 750 in the 1..1500 band gives
	            		// about 0.50.
	            		distance = ((elevation - firstInflection.getValue().getDouble()) / distance);

		                v = calculateColor(firstInflection, secondInflection, distance);
						break;
					}
				}

 				// Bundle colours together to create a single integer with alpha at 0xff000000
				image.setRGB(x, y, (255<<24)|v);

			}
		}

		return image;

	}

	/**
	 * Based on the calculated distance, the color is interpolated
	 *
	 * @param firstInflection
	 * @param secondInflection
	 * @param distance
	 * @return the opaque ARGB color
	 */
    private static int calculateColor(Inflection firstInflection, Inflection secondInflection, double distance) {
        double color;

        int r=0; int g=0; int b=0; int a=0;

        int color_one = firstInflection.getColor().getRed();
        int color_two = secondInflection.getColor().getRed();

        color = (color_two - color_one);

        if (color_one == color_two) {
            color = color_one;
        } else if (color < 0) {
            color = (-1.0 * color * (1.0 - distance) + color_two);
        } else {
            color = (color * distance + color_one);
        }

        r = (int) color;

        color_one = firstInflection.getColor().getGreen();
        color_two = secondInflection.getColor().getGreen();

        color = (color_two - color_one);

        if (color_one == color_two) {
            color = color_one;
        } else if (color < 0) {
            color = (-1.0 * color * (1.0 - distance) + color_two);
        } else {
            color = (color * distance + color_one);
        }
        g = (int) color;

        color_one = firstInflection.getColor().getBlue();
        color_two = secondInflection.getColor().getBlue();

        color = (color_two - color_one);

        if (color_one == color_two) {
            color = color_one;
        } else if (color < 0) {
            color = (-1.0 * color * (1.0 - distance) + color_two);
        } else {
            color = (color * distance + color_one);
        }

        b = (int) color;
        a = 255;

		// Alpha 255 shifted by 24 makes the value negative as an int; read() ORs in the same alpha
		// again.
		return (a << 24) + (r << 16) + (g << 8) + b;
    }


	public boolean isImageTiled(int imageIndex) throws IOException
	{
		return false;
	}

	public String getFormatName() throws IOException
	{
		return "DTED";
	}

	public int getTileWidth(int imageIndex) throws IOException
	{
		//If the image is not tiled, then return the image width
		return getWidth(imageIndex);
	}

	public int getTileHeight(int imageIndex) throws IOException
	{
		//If the image is not tiled, then return the image height
		return getHeight(imageIndex);
	}

	public int getWidth(int imageIndex) throws IOException
	{
		if (imageIndex!=0)
			throw new IllegalArgumentException("imageIndex!=0");
		return m_dtedFrame.getUHL().num_lon_lines;
	}

	public int getHeight(int imageIndex) throws IOException
	{
		if (imageIndex!=0)
			throw new IllegalArgumentException("imageIndex!=0");
		return m_dtedFrame.getUHL().num_lat_points;
	}

	public int getNumImages(boolean allowSearch) throws IOException
	{
		return 1;
	}

	public void dispose()
	{
		try
		{
			if (m_is!=null) m_is.close();
		} catch (IOException e) {
			//Ignore exceptions on close()
		};
	}

	public void reset()
	{
		try
		{
			if (m_is!=null) m_is.reset();
		} catch (IOException e) {
			//Ignore exceptions on reset()
		};
	}

	/**
	 * Clamps value to the closed range min..max.
	 */
	private int checkRange(int value, int min, int max) {
		if (value<min)  return min;
		if (value>max)  return max;
		return value;
	}
	private static final int ALPHA = 0xFF000000;
}
