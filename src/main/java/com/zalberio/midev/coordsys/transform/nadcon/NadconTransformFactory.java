package com.zalberio.midev.coordsys.transform.nadcon;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.transform.IGeographicTransform;
import com.zalberio.midev.coordsys.transform.IGeographicTransformFactory;
import com.zalberio.midev.coordsys.transform.UnsuitableTransformationException;
import com.zalberio.midev.geometry.DirectPosition;

import java.io.IOException;

/**
 * This class provides an implementation of NADCON transformations.  To do so,
 * it implements IGeographicTransformFactory and provides the necessary methods.
 * It requires external data in the form of .los and .las shift files.
 */
public final class NadconTransformFactory implements IGeographicTransformFactory
   {
   /**
    * The three reference ellipsoids are resolved once from the default factory when the class
    * loads, and every NAD27 or NAD83 check compares against them.
    */
   private static final Ellipsoid ELLIPSOID_CLARKE66 =
      CoordSysFactory.getDefaultCoordSysFactory().getEllipsoid("mapinfo", "ellipsoid7");
   private static final Ellipsoid ELLIPSOID_MOD_CLARKE66 =
      CoordSysFactory.getDefaultCoordSysFactory().getEllipsoid("mapinfo", "ellipsoid8");
   private static final Ellipsoid ELLIPSOID_GRS80 =
      CoordSysFactory.getDefaultCoordSysFactory().getEllipsoid("mapinfo", "ellipsoid0");

   private RegionInfo m_regionsInfo[];

   /**
    * Creates a new NadconTransformFactory.  This creates the
    * RegionInfo regions, but does not get the Regions themselves.
    * @throws IOException if there is an error during grid load.
    */
   public NadconTransformFactory() throws IOException
      {
      // Regions are searched in this order and the first whose bounds contain the point wins, so
      // reordering changes results wherever grids overlap.
      m_regionsInfo = new RegionInfo[] {
         new RegionInfo("data/conus"),
         new RegionInfo("data/hawaii"),
         new RegionInfo("data/prvi"),
         new RegionInfo("data/stlrnc"),
         new RegionInfo("data/stgeorge"),
         new RegionInfo("data/stpaul"),
         new RegionInfo("data/alaska")};
      }

   /**
    * Disposes of NadconTransformFactory object.
     * Note: This method helps with garbage collection, but does not free resources.
    */
   public void dispose()
      {
      // After dispose, isSuitable always returns false, so newInstance throws instead of
      // dereferencing the null array.
      m_regionsInfo = null;
      }

   /**
    * Determines if this GeographicTransformFactory is suitable for creating a geographic transformation
    * between two datum operations.
    *
    * @param source the source GeodeticDatumOperation.
    * @param destination the destination GeodeticDatumOperation.
    * @return true if suitable, false otherwise.
    */
   public boolean isSuitable(GeodeticDatumOperation source, GeodeticDatumOperation destination)
      {
      // Check if the transform should be NAD27 to NAD83 or vice-versa.
      boolean isCoordSysAppropriate = false;
      if (isNAD27(source) && isNAD83(destination))
         isCoordSysAppropriate = true;
      else if (isNAD83(source) && isNAD27(destination))
         isCoordSysAppropriate = true;

      // A disposed factory reports unsuitable even for a valid NAD27/NAD83 pair.
      return (m_regionsInfo != null && isCoordSysAppropriate);
      }

   /**
    * Returns whether the GeodeticDatumOperation is NAD27 as defined
    * by the limit values of the shifts and the ellipsoid.
    *
    * @param datumOperation the GeodeticDatumOperation to check.
    * @return true if the GeodeticDatumOperation is NAD27, false otherwise.
    */
   private static boolean isNAD27(GeodeticDatumOperation datumOperation)
      {
      // NAD27 is recognised by a Clarke 1866 family ellipsoid plus datum shifts inside fixed
      // windows, X in [-20, 20], Y in [100, 170], Z in [160, 210]; any shift outside them is
      // rejected.
      return (
         (datumOperation.getGeodeticDatum().getEllipsoid().equivalent(ELLIPSOID_CLARKE66) ||
            datumOperation.getGeodeticDatum().getEllipsoid().equivalent(ELLIPSOID_MOD_CLARKE66)) &&
            (datumOperation.getShiftX() >= -20) &&
            (datumOperation.getShiftX() <= 20) &&
            (datumOperation.getShiftY() >= 100) &&
            (datumOperation.getShiftY() <= 170) &&
            (datumOperation.getShiftZ() >= 160) &&
            (datumOperation.getShiftZ() <= 210));
      }

   /**
    * Returns whether the GeodeticDatumOperation is NAD83 as defined as the
    * GRS80 ellipsoid and if there is no shifting in the x, y and z directions.
    *
    * @param datumOperation the GeodeticDatumOperation to check.
    * @return true if the GeodeticDatumOperation is NAD83, false otherwise.
    */
   private static boolean isNAD83(GeodeticDatumOperation datumOperation)
      {
      // Exact zero comparisons mean a tiny nonzero shift stops a datum counting as NAD83.
      return (
         (datumOperation.getGeodeticDatum().getEllipsoid().equivalent(ELLIPSOID_GRS80)) &&
            (datumOperation.getShiftX() == 0.0) &&
            (datumOperation.getShiftY() == 0.0) &&
            (datumOperation.getShiftZ() == 0.0));
      }

   /**
    * Creates an instance of a GeographicTransform which transforms between the source and destination
    * GeodeticDatumOperations.
    *
    * @param source the source GeodeticDatumOperation.
    * @param destination the destination GeodeticDatumOperation.
    * @return a GeographicTransform that transforms between source and destination.
    * @throws UnsuitableTransformationException if this factory is not suitable for the given operations.
    */
   public IGeographicTransform newInstance(GeodeticDatumOperation source, GeodeticDatumOperation destination)
      {
      // Throw an exception if the two geographic coordinate systems are not suitable for NADCON transformations
      if (!isSuitable(source, destination))
         throw new UnsuitableTransformationException(source, destination);

      // Each transform gets its own Region views, so buffer positions moved while reading records
      // are not shared between transforms.
      Region regions[] = new Region[m_regionsInfo.length];
      for (int n = 0; n < regions.length; n++)
         regions[n] = m_regionsInfo[n].getRegion();
      return new NadconTransform(regions, source, destination);
      }

   /**
    * Performs transforms using NADCON.  Should only be used by the NadconTransformFactory to
    * construct transforms between NAD27 and NAD83 datum operations.
    */
   private static class NadconTransform implements IGeographicTransform
      {
      private final Region m_regions[];
      private final GeodeticDatumOperation m_source;
      private final GeodeticDatumOperation m_destination;
      /**
       * The direction is fixed when the transform is built; any other pair reaching this class is
       * treated as NAD27 to NAD83.
       */
      private final boolean m_83to27;
      /**
       * The current region and last cell are cached per instance, so a transform is not safe for
       * concurrent use.
       */
      private Region m_curRegion;
      private Region m_prevRegion;
      private int m_prevRow;
      private int m_prevCol;
      private Region.Record m_record = new Region.Record();
      private DirectPosition m_temp = new DirectPosition();
      private DirectPosition m_grid = new DirectPosition();

      /**
       * Creates an NadconTransform.
       *
       * @param regions the geographic regions for the Nadcon shift files.
       * @param source The source datum operation.
       * @param destination The destination datum operation.
       */
      public NadconTransform(Region[] regions, GeodeticDatumOperation source, GeodeticDatumOperation destination)
         {
         m_regions = regions;
         m_source = source;
         m_destination = destination;
         m_83to27 = NadconTransformFactory.isNAD83(source) && NadconTransformFactory.isNAD27(destination);
         }

      /**
       * Returns the source datum operation for this transformation.
       */
      public GeodeticDatumOperation getSource()
         {
         return m_source;
         }

      /**
       * Returns the destination datum operation for this transformation.
       */
      public GeodeticDatumOperation getDestination()
         {
         return m_destination;
         }

      /**
       * Transforms the coordinates using the NADCON shift grids.
       *
       * @param source The original coordinates.  This must be longitude and latitude degrees.
       * @param destination Destination for transformed coordinates.  Must not be the same reference as source.
       * @return true if successful, false if no transformation can be found.
       */
      public boolean transform(DirectPosition source, DirectPosition destination)
         {
         // Same-reference arguments are refused because the NAD83 to NAD27 path writes its running
         // estimate into destination while still reading source.
         if (source == destination)
            throw new IllegalStateException("Source and destination may not be the same reference.");
         try
            {
            boolean success;
            if (m_83to27)
               success = transformNAD83ToNAD27(source, destination);
            else
               success = transformNAD27ToNAD83(source, destination);
            return success;
            }
         catch (IOException e)
            {
            throw new RuntimeException(e);
            }
         }

      private boolean findGrid(double x, double y)
         {
         // Positive longitudes are moved into the negative range, e.g. 190 becomes -170, matching
         // the western-hemisphere grid bounds.
         if (x > 0.0)
            x -= 360.0;
         for (Region m_region : m_regions)
            {
            if (m_region.getHeader().getBounds().contains(x, y, false))
               {
               m_curRegion = m_region;
               // Grid coordinates are 1-based: a point on the minimum corner maps to (1.0, 1.0),
               // and one cell east maps to (2.0, 1.0).
               m_grid.setXY((x - m_curRegion.getHeader().getBounds().getMinX()) / m_curRegion.getHeader().getCellSizeX() + 1.0,
                  (y - m_curRegion.getHeader().getBounds().getMinY()) / m_curRegion.getHeader().getCellSizeY() + 1.0);
               return true;
               }
            }
         return false;
         }

      private boolean transformNAD27ToNAD83(DirectPosition source, DirectPosition destination) throws IOException
         {
         double x = source.getX();
         double y = source.getY();

         if (!findGrid(x, y))
            return false;

         int row = (int)m_grid.getY();
         int col = (int)m_grid.getX();

         // The four corner values are reread only when the point moves to another cell or region;
         // m_prevRegion is cleared first so a failed read leaves no stale cache.
         if (m_curRegion != m_prevRegion || row != m_prevRow || col != m_prevCol)
            {
            m_prevRegion = null;
            // Each row takes (numCols + 1) * 4 bytes and each value 4 bytes. With numCols 10, row
            // 2 and col 3 give (2 * 11 + 3) * 4 = 100.
            int offset = (row * (m_curRegion.getHeader().getNumCols() + 1) + col) * 4;

            m_curRegion.getRecord(offset, m_record);

            m_prevRegion = m_curRegion;
            m_prevRow = row;
            m_prevCol = col;
            }

         // After the subtraction the grid coordinates are the fractional position inside the cell,
         // each in [0, 1).
         m_grid.setXY(m_grid.getX() - col, m_grid.getY() - row);
         // The bilinear shifts are in arc seconds, hence the division by 3600. Longitude is
         // subtracted and latitude added.
         destination.setXY(
            x - (m_record.m_losA + m_record.m_losB * m_grid.getX() + m_record.m_losC * m_grid.getY() + m_record.m_losD * m_grid.getX() * m_grid.getY()) / 3600.0,
            y + (m_record.m_lasA + m_record.m_lasB * m_grid.getX() + m_record.m_lasC * m_grid.getY() + m_record.m_lasD * m_grid.getX() * m_grid.getY()) / 3600.0);
         return true;
         }

      private boolean transformNAD83ToNAD27(DirectPosition source, DirectPosition destination) throws IOException
         {
         final double x = source.getX();
         final double y = source.getY();

         destination.setXY(x, y);

         boolean bDone = false;
         // The inverse is found by fixed-point iteration, running the forward transform and
         // correcting by the residual. It stops when both residuals are at most 1e-9 degrees, or
         // after 10 passes.
         for (int i = 0; !bDone && i < 10; i++)
            {
            // If an intermediate estimate falls outside every grid the whole inverse fails, even
            // when the source point itself lies inside one.
            if (!transformNAD27ToNAD83(destination, m_temp))
               return false;

            double Xdiff = x - m_temp.getX();
            double Ydiff = y - m_temp.getY();

            bDone = true;

            if (Math.abs(Xdiff) > .000000001)
               {
               destination.setX(destination.getX() + Xdiff);
               bDone = false;
               }
            if (Math.abs(Ydiff) > .000000001)
               {
               destination.setY(destination.getY() + Ydiff);
               bDone = false;
               }
            }
         // Returns false when 10 iterations pass without convergence, even though destination then
         // holds the last estimate.
         return bDone;
         }
      }
   }
