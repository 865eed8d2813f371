package com.zalberio.midev.grid;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Represents a collection of grid cells.
 */
public final class GridCellCollection implements Iterable<GridCell>
{
   private final Collection<GridCell> m_gridCells;
   private final Envelope m_bounds;
   private final int m_width;
   private final int m_height;

   /**
    * Creates a grid cell collection with the specified arguments.
    * @param gridCells the collection of grid cells.
    * @param width the width of the grid of cells.
    * @param height the height of the grid of cells.
    * @param bounds the bounds of the grid of cells.
    * @throws InvalidGeometryException if bounds is an empty envelope.
    */
   public GridCellCollection(final Collection<GridCell> gridCells, final Envelope bounds, final int width, final int height)
   {
      ArgumentValidator.assertNotNullReference("gridCells", gridCells);
      // Zero width or height is allowed. Nothing checks that the cells lie inside width by height.
      ArgumentValidator.assertNotOutOfRangeMinimum("width", width, 0.0);
      ArgumentValidator.assertNotOutOfRangeMinimum("height", height, 0.0);
      ArgumentValidator.assertNotNullReference("bounds", bounds);

      // Only emptiness is rejected; the bounds are not compared with the cell count.
      if (bounds.isEmpty()) {
         throw new InvalidGeometryException("Bounds cannot be empty.");
      }
      // A defensive copy, so changes to the caller's collection do not show here and iteration
      // cannot modify it.
      m_gridCells = Collections.unmodifiableCollection(new ArrayList<GridCell>(gridCells));
      m_bounds = bounds;
      m_width = width;
      m_height = height;
   }

   @Override
   public Iterator<GridCell> iterator()
   {
      return m_gridCells.iterator();
   }

   /**
    * Gets the bounds of the collection of grid cells.
    * @return the bounds of the collection of grid cells.
    */
   public Envelope getBounds()
   {
      return m_bounds;
   }

   /**
    * Gets the width of the collection of grid cells.
    * @return the width of the collection of grid cells.
    */
   public int getWidth()
   {
      return m_width;
   }

   /**
    * Gets the height of the collection of grid cells.
    * @return the height of the collection of grid cells.
    */
   public int getHeight()
   {
      return m_height;
   }

   /**
    * Gets the size of the collection of grid cells.
    * @return the size of the collection of grid cells.
    */
   public int size()
   {
      return m_gridCells.size();
   }

   /**
    * Gets whether the collection of grid cells is empty.
    * @return <code>true</code> if the collection is empty; <code>false</code> otherwise.
    */
   public boolean isEmpty()
   {
      return m_gridCells.isEmpty();
   }

}
