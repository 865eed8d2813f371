package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;

import java.io.Serializable;

/**
 * This abstract class contains the properties that are common to all label types.
 */
public abstract class LabelProperties implements Serializable
{
    /**
     * Every property starts out null, and null means unset: modifyWith copies only the non-null
     * values of another instance, so a null here never overwrites a value that is already set.
     */
    private IFeatureGeometry m_referenceGeometry;
    private HorizontalAlignment m_horizontalAlignment;
    private VerticalAlignment m_verticalAlignment;
    private PaperLength m_xoffset;
    private PaperLength m_yoffset;
    private Angle m_rotation;
    /**
     * Boolean rather than boolean, so that a third state, null, can mean unset. Callers of
     * allowOverlap and allowOutOfView must handle null before unboxing the value.
     */
    private Boolean m_allowOverlap;
    private Boolean m_allowOutOfView;
    private AllowDuplicate m_allowDuplicate;
    private RecalculationType m_recalculationType;
    private LabelRelativeOrientationType m_orientationType;
    private String m_expression;

    {
        m_referenceGeometry = null;
        m_horizontalAlignment = null;
        m_verticalAlignment = null;
        m_allowOverlap = null;
        m_allowOutOfView = null;
    }

    /**
     * Gets the reference geometry.
     *
     * @return the reference IFeatureGeometry instance.
     */
    public IFeatureGeometry getReferenceGeometry()
    {
        return m_referenceGeometry;
    }

    /**
     * Sets the reference geometry.
     *
     * @param referenceGeometry The IFeatureGeometry instance.
     */
    public void setReferenceGeometry(IFeatureGeometry referenceGeometry)
    {

        m_referenceGeometry = referenceGeometry;
    }

    /**
     * Gets the HorizontalAlignment.
     *
     * @return The {@link HorizontalAlignment} which describe the horizontal relationship between the label and the
     * reference geometry.
     */
    public HorizontalAlignment getHorizontalAlignment()
    {
        return m_horizontalAlignment;
    }

    /**
     * Sets the HorizontalAlignment.
     *
     * @param horizontalAlignment The HorizontalAlignment
     */
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment)
    {

        m_horizontalAlignment = horizontalAlignment;
    }

    /**
     * Gets the VerticalAlignment.
     *
     * @return The VerticalAlignment which describe the vertical relationship between the label and the
     * reference geometry.
     */
    public VerticalAlignment getVerticalAlignment()
    {
        return m_verticalAlignment;
    }

    /**
     * Sets the VerticalAlignment.
     *
     * @param verticalAlignment The VerticalAlignment
     */
    public void setVerticalAlignment(VerticalAlignment verticalAlignment)
    {
        m_verticalAlignment = verticalAlignment;
    }

    /**
     * Gets the offset of the label in the X direction.
     *
     * @return A PaperLength instance, representing the horizontal offset.
     */
    public PaperLength getXOffset()
    {
        return m_xoffset;
    }

    /**
     * Sets the offset of the label in the Y direction.
     *
     * @param yoffset The PaperLength instance representing the vertical offset.
     */
    public void setYOffset(PaperLength yoffset)
    {
        m_yoffset = yoffset;
    }

    /**
     * Gets the offset of the label in the Y direction.
     *
     * @return A PaperLength instance, representing the vertical offset.
     */
    public PaperLength getYOffset()
    {
        return m_yoffset;
    }

    /**
     * Sets the offset of the label in the X direction.
     *
     * @param xoffset The PaperLength instance representing the horizontal offset.
     */
    public void setXOffset(PaperLength xoffset)
    {
        m_xoffset = xoffset;
    }

    /**
     * Gets the relative orientation of the text to the view horizontal of the map.
     *
     * @return The value for rotation.
     */
    public Angle getRotation()
    {
        return m_rotation;
    }

    /**
     * Sets the relative orientation of the text to the view horizontal of the map.
     *
     * @param rotation The Angle for rotation.
     */
    public void setRotation(Angle rotation)
    {
        m_rotation = rotation;
    }

    /**
     * Sets the relative orientation of the text to the view horizontal of the map, in degrees.
     *
     * @param rotationInDegrees The Angle for rotation. The angle is specified in degrees
     */
    public void setRotation(double rotationInDegrees)
    {
        // The angle is always built in degrees. For example, setRotation(90) stores a 90 degree
        // Angle, and the radian value 90 is never implied.
        m_rotation = new Angle(rotationInDegrees, AngularUnit.DEGREE);
    }

    /**
     * Return true, if it is allowed for label to overlap each other.
     *
     * @return <code>true</code>, if all labels are allowed to overlap each other.
     * <code>false</code> if no labels are allowed to overlap each other.
     * <code>null</code> if OverlapStatus is unset.
     */
    public Boolean allowOverlap()
    {
        return m_allowOverlap;
    }

    /**
     * Sets whether label is allowed to overlap each other.
     *
     * @param allowOverlap - if <code>true</code>, labels are allowed to overlap.
     */
    public void setAllowOverlap(Boolean allowOverlap)
    {
        m_allowOverlap = allowOverlap;
    }

    /**
     * Return whether it is allowed for label to show up even if the reference geometry is not in current view bounds.
     *
     * @return <code>true</code>, if it is allowed for label to show up even if the reference geometry is not in current
     * view bounds.
     */
    public Boolean allowOutOfView()
    {
        return m_allowOutOfView;
    }

    /**
     * Sets label showing policy regarding whether it shows up even if its reference geometry is not in current view
     * bounds.
     *
     * @param allowOutOfView
     * {@link Boolean} <code>true</code>, if labels is allowed to show up even if
     * its reference geometry is out of view bounds.
     */
    public void setAllowOutOfView(Boolean allowOutOfView)
    {
        m_allowOutOfView = allowOutOfView;
    }

    /**
     * Gets a value indicating whether the label is allowed to be duplicated.
     *
     * @return Duplication status value.
     */
    public AllowDuplicate allowDuplicate()
    {
        return m_allowDuplicate;
    }

    /**
     * Sets a value indicating whether the label is allowed to be duplicated.
     *
     * @param allowDuplicate Duplication status value.
     */
    public void setAllowDuplicate(AllowDuplicate allowDuplicate)
    {
        m_allowDuplicate = allowDuplicate;
    }

    /**
     * The recalculation property of the label.
     * @return the recalculation property of the label.
     */
    public RecalculationType getRecalculationType()
    {
        return m_recalculationType;
    }

    /**
     * The recalculation property of the label.
     * @param recalculationType the recalculation property of the label.
     */
    public void setRecalculationType(RecalculationType recalculationType)
    {
        m_recalculationType = recalculationType;
    }

    /**
     * the relative orientation type of this label.
     * @return the relative orientation type.
     */
    public LabelRelativeOrientationType getOrientationType()
    {
        return m_orientationType;
    }

    /**
     * Sets the relative orientation type of this label.
     * @param orientationType the relative orientation type of this label.
     */
    public void setOrientationType(LabelRelativeOrientationType orientationType)
    {
        m_orientationType = orientationType;
    }

    /**
     * Returns the label expression to be applied to the label text.
     * @return the label expression.
     */
    public String getExpression()
    {
        return m_expression;
    }

    /**
     * Sets the label expression to be applied to the label text.
     * @param expression the label expression.
     */
    public void setExpression(String expression)
    {
        m_expression = expression;
    }

    /**
     * Gets deep copy of this instance.
     *
     * @return deep copy of this instance.
     */
    public abstract LabelProperties getCopy();

    /**
     * Modifies this instance with the value of the given labelProperties. All the value specified in the given
     * labelProperties will set the corresponding value of this instance. If the property value is null in the given
     * labelProperties, the value in the corresponding property value
     * of this instance will be unchanged.
     */
    public void modifyWith(LabelProperties labelProperties)
    {
        // A null argument leaves this instance unchanged rather than throwing.
        if (labelProperties != null)
        {
            // Each property follows the same rule: a non-null value in the argument replaces the
            // current value, and a null keeps it. The order of the checks does not matter because
            // each one touches a different field.
            if (labelProperties.allowOutOfView() != null)
            {
                m_allowOutOfView = labelProperties.allowOutOfView();
            }

            if (labelProperties.allowOverlap() != null)
            {
                m_allowOverlap = labelProperties.allowOverlap();
            }

            if (labelProperties.allowDuplicate() != null)
            {
                m_allowDuplicate = labelProperties.allowDuplicate();
            }

            if (labelProperties.getXOffset() != null)
            {
                // The argument's object is shared, not copied, so later changes made through
                // either instance are seen by both.
                m_xoffset = labelProperties.getXOffset();
            }

            if (labelProperties.getYOffset() != null)
            {
                m_yoffset = labelProperties.getYOffset();
            }

            if (labelProperties.getRotation() != null)
            {
                m_rotation = labelProperties.getRotation();
            }

            if (labelProperties.getVerticalAlignment() != null)
            {
                m_verticalAlignment = labelProperties.getVerticalAlignment();
            }

            if (labelProperties.getHorizontalAlignment() != null)
            {
                m_horizontalAlignment = labelProperties.getHorizontalAlignment();
            }

            if (labelProperties.getReferenceGeometry() != null)
            {
                // The reference geometry is shared by reference, so this instance and the argument
                // point to the same geometry object afterwards.
                m_referenceGeometry = labelProperties.getReferenceGeometry();
            }

            if(labelProperties.getRecalculationType() != null)
            {
                m_recalculationType = labelProperties.getRecalculationType();
            }

            if(labelProperties.getOrientationType() != null)
            {
                m_orientationType = labelProperties.getOrientationType();
            }

            // A subclass that overrides getExpression with its own field, as TextLabelProperties
            // does, changes which value is read here. This assignment still writes only the base
            // class field.
            if(labelProperties.getExpression() != null)
            {
                m_expression = labelProperties.getExpression();
            }
        }
    }
}
