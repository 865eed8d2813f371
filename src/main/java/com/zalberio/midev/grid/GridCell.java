package com.zalberio.midev.grid;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Represents a cell within a grid cell collection.
 */
public final class GridCell
{
   private final int m_row;
   private final int m_col;
   private final IAttributeValue m_value;

   /**
    * Creates a grid cell with the specified arguments.
    * @param col The column to place the cell.
    * @param row The row to place the cell.
    * @param value the attribute value of the cell.
    */
   public GridCell(final int col, final int row, final IAttributeValue value)
   {
      // Row and column must be zero or more; there is no upper bound against the grid size.
      ArgumentValidator.assertNotOutOfRangeMinimum("row", row, 0.0);
      ArgumentValidator.assertNotOutOfRangeMinimum("col", col, 0.0);
      ArgumentValidator.assertNotNullReference("value", value);
      m_row = row;
      m_col = col;
      m_value = value;
   }

   /**
    * Gets the row of the cell.
    * @return the row of the cell.
    */
   public int getRow()
   {
      return m_row;
   }

   /**
    * Gets the column of the cell.
    * @return the column of the cell.
    */
   public int getCol()
   {
      return m_col;
   }

   /**
    * Gets the value of the cell.
    * @return The value of the cell.
    */
   public IAttributeValue getValue()
   {
      return m_value;
   }

   /**
    * Two cells are equal only when column, row and value all match; hashCode combines those same
    * three fields.
    */
   @Override
   public boolean equals(final Object o)
   {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      final GridCell gridCell = (GridCell)o;
      if (m_col != gridCell.m_col) {
         return false;
      }
      if (m_row != gridCell.m_row) {
         return false;

      }
      if (!m_value.equals(gridCell.m_value)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode()
   {
      int result = m_row;
      result = 31 * result + m_col;
      result = 31 * result + m_value.hashCode();
      return result;
   }
}
