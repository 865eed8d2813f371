package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.mapping.layers.linechart.DataPoint;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A class that encapsulates data corresponding to a single category of the Themes.
 */
public final class Category
{

    /** The data point. */
    private DataPoint m_dataPoint;

    /** An expression specifying the conditions this category represents.*/
    private String m_expression;

    /** A symbol representing the category.*/
    private IStyle m_fill;

    /** A string that user chooses to describe the category to create their own Legend.*/ 
    private String m_description;

//---------------------------------------------------------------------------------------------------------------------
//------------------------------------------CONSTRUCTORS & DISPOSAL METHODS--------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Creates an instance of Category using the supplied parameters.
     * @param expression a {@link String} expression
     * @param fill the {@link IStyle} for the category features
     * @see #setExpression(String)
     * @see #setFill(IStyle)
     * @see #setDescription(String)
     */
    public Category(final String expression, final IStyle fill)
    {
        // The expression is validated first, so an empty expression throws before the fill or
        // description is set.
        setExpression(expression);
        setFill(fill);
        // The description defaults to the expression text, so a legend shows the expression until
        // setDescription is called.
        setDescription(expression);
    }

    /**
     * Constructs a category with a supplied DataPoint and expression.
     * @param dataPoint contains information associated for Category to be used when displayed
     * @param expression a {@link String} expression identifying features belonging to this category
     * @see #setExpression(String)
     * @see #setDataPoint(com.zalberio.midev.mapping.layers.linechart.DataPoint)
     */
    public Category(DataPoint dataPoint, String expression)
    {
        // This constructor sets no description or fill, so both stay null until they are set.
        setDataPoint(dataPoint);
        setExpression(expression);
    }

    /**
     * Creates a deep copy of the provided category.
     * @param toCopy the {@link Category} to copy, cannot be <code>null</code>
     */
    private Category(final Category toCopy)
    {
        m_expression = toCopy.m_expression;
        // The fill and data point are deep-copied, while the strings are shared because they are
        // immutable.
        m_fill = toCopy.m_fill == null ? null : toCopy.m_fill.getCopy();
        m_description = toCopy.m_description;
        m_dataPoint = toCopy.m_dataPoint == null ? null : toCopy.m_dataPoint.getCopy();
    }

//---------------------------------------------------------------------------------------------------------------------
//------------------------------------------------ACCESSOR METHODS-----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Gets the data point for this <code>Category</code>.
     * @return The data point, may be <code>null</code>.
     */
    public DataPoint getDataPoint()
    {
        return m_dataPoint;
    }

    /**
     * Sets the data point for this <code>Category</code>.
     * @param dp The data point.
     */
    public void setDataPoint(DataPoint dp)
    {
        this.m_dataPoint = dp;
    }

    /**
     * Returns a description of the conditions defining this category.
     * @return the category description, may be <code>null</code>
     * @see #setDescription(String)
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * This is used to label the legend.
     * @param description descriptive string
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * Returns the {@link String} expression defining this category.
     * @return the expression assigned to this category, not <code>null</code>
     * @see #setExpression(String)
     */
    public String getExpression()
    {
        return m_expression;
    }

    /**
     * Sets the criteria expression for the features corresponding to this category.
     * @param expression the category expression, cannot be <code>null</code> or empty
     * @see #getExpression()
     */
    public void setExpression(String expression)
    {
        // Null and empty strings are rejected, so every Category always holds a non-empty
        // expression.
        ArgumentValidator.assertNotEmptyString("expression", expression);
        m_expression = expression;
    }

    /**
     * Returns a symbol representing this category.
     * @return the symbol for the category, may be <code>null</code>
     * @see #setFill(IStyle)
     */
    public IStyle getFill()
    {
        return m_fill;
    }

    /**
     * Sets the style of the features corresponding to this category.
     * @param fill the style for this category
     */
    public void setFill(IStyle fill)
    {
        this.m_fill = fill;
    }

    /**
     * Returns a copy of this {@link Category}.
     * @return a copy of this {@link Category}
     */
    public Category getCopy()
    {
        return new Category(this);
    }

//---------------------------------------------------------------------------------------------------------------------
//---------------------------------------------OBJECT-BASED METHODS----------------------------------------------------
//---------------------------------------------------------------------------------------------------------------------

    /**
     * Indicates if another object is the same as this category.
     * @param o a {@link Object} to test against
     * @return <code>true</code> if the two categories are the same, otherwise <code>false</code>
     */
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final Category category = (Category)o;

        // All four fields take part in equality, and hashCode combines the same four, so the two
        // stay consistent.
        if (m_description != null ? !m_description.equals(category.m_description) : category.m_description != null)
        {
            return false;
        }
        if (m_expression != null ? !m_expression.equals(category.m_expression) : category.m_expression != null)
        {
            return false;
        }
        if (m_fill != null ? !m_fill.equals(category.m_fill) : category.m_fill != null)
        {
            return false;
        }
        if (m_dataPoint != null ? !m_dataPoint.equals(category.m_dataPoint) : category.m_dataPoint != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns hash code for {@link Category} Object
     * @return hash code for {@link Category} Object
     */
    public int hashCode()
    {
        int result = m_expression != null ? m_expression.hashCode() : 0;
        result = 31 * result + (m_fill != null ? m_fill.hashCode() : 0);
        result = 31 * result + (m_description != null ? m_description.hashCode() : 0);
        result = 31 * result + (m_dataPoint != null ? m_dataPoint.hashCode() : 0);
        return result;
    }

}
