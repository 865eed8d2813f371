package com.zalberio.midev.mapping.util;

import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.IExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to break an expression into expressions that can be executed
 * separately (for speed increases, data transfer reduction etc.)
 */
public class ExpressionBuilder {
   private final List<IExpression> m_expressionList =
      new ArrayList<IExpression>();
   private final List<ColumnSpecification> m_columnList =
      new ArrayList<ColumnSpecification>();
   
   /**
    * Construct a new expression builder to help split expressions into 
    * several simpler expressions.
    */
   public ExpressionBuilder() {}
   
   /**
    * Add each expression of the given list to the list of final expressions
    * to be asked for, and map each position in the list to the attribute
    * index that holds its result.
    * @param expressionList The list of fields required, in a flat format. Example of a flat format:
    * <ul>
    * <li>field1</li><li>field2</li><li>field3</li>
    * </ul>
    * @return The mapping from list positions to attribute indexes.
    */
   public AttributeMapping createMapping(List<IExpression> expressionList) {
      AttributeMapping mapping = new AttributeMapping(expressionList.size());
      
      // Duplicate expressions share one column. For [a, b, a] the mapping is 0→0, 1→1, 2→0, and
      // only two columns are queried.
      for (int i = 0; i < expressionList.size(); ++i) {
         int performedThis = addExpression(expressionList.get(i));
         mapping.set(i, performedThis);
      }
      
      return mapping;
   }
   
   /**
    * Add a new expression to the list of completed expressions.
    * @param ex The expression to add.
    * @return The  attribute index that holds the result
    * of this expression
    */
   public int addExpression(IExpression ex) {
      return addExpression(ex, null);
   }
   
   /**
    * Add a new expression to the list of completed expressions.
    * @param ex The expression to add.
    * @param colName The column alias for the expression, or null for none.
    * @return The  attribute index that holds the result
    * of this expression
    */
   public int addExpression(IExpression ex, String colName) {
      // The lookup uses IExpression.equals and scans the list, so adding n distinct expressions
      // costs about n²/2 comparisons.
      int exPos = m_expressionList.indexOf(ex);
      
      if (exPos == -1) {
         // Both lists always grow together, so a position means the same entry in the expression
         // list and the column list.
         exPos = m_expressionList.size();
         m_expressionList.add(ex);
         // When an equal expression is already present, its first column is reused and this
         // colName is ignored.
         if (colName == null)
            m_columnList.add(new ColumnSpecification(ex));
         else
            m_columnList.add(new ColumnSpecification(ex, colName));
      }
      
      return exPos;
   }
   
   /**
    * Get the list of performed expressions in column format.
    * @return The list of column specifications to be queried.
    */
   public List<ColumnSpecification> getFinalColumnSpecificationList() {
      // The live list is returned, so changes the caller makes to it alter this builder's columns.
      return m_columnList;
   }
}
