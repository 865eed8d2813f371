package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds a text label for each feature from an MI SQL label expression, placed on the feature's
 * geometry, with an optional priority given by expressions.
 * <p>
 * The features passed to {@link #create} carry the values of {@link #getRequiredExpressions()} in
 * that order: the label text, the geometry, then the major and the minor priority where set.
 */
public final class FeatureLabelInfoBuilder implements IFeatureLabelInfoBuilder
{
    private static final String GEOMETRY_COLUMN = "Obj";

    private final String m_expression;

    private final LabelPriorityExpression m_priorityExpression;

    private final List<IExpression> m_requiredExpressions;

    private final int m_majorIndex;

    private final int m_minorIndex;

    /**
     * @param expression the MI SQL expression of the label text, not null
     * @param priorityExpression the priority expressions, may be null
     */
    public FeatureLabelInfoBuilder(String expression, LabelPriorityExpression priorityExpression)
    {
        ArgumentValidator.assertNotNullReference("expression", expression);
        m_expression = expression;
        m_priorityExpression = priorityExpression;
        // Room for the label text, the geometry and up to two priorities.
        List<IExpression> required = new ArrayList<IExpression>(4);
        required.add(MISqlParser.parseExpression(expression));
        required.add(ExpressionFactory.createIdentifierExpression(GEOMETRY_COLUMN));
        // Major is added before minor, which fixes their indices: with both set they are 2 and 3;
        // with only minor set, minor is 2 and major is -1.
        m_majorIndex = addPriority(required, priorityExpression == null ? null : priorityExpression.getMajorPriorityExpression());
        m_minorIndex = addPriority(required, priorityExpression == null ? null : priorityExpression.getMinorPriorityExpression());
        m_requiredExpressions = Collections.unmodifiableList(required);
    }

    private static int addPriority(List<IExpression> required, String expression)
    {
        if (expression == null)
        {
            // -1 marks an absent priority; getPriority then gives null for it.
            return -1;
        }
        required.add(MISqlParser.parseExpression(expression));
        return required.size() - 1;
    }

    @Override
    public List<IExpression> getRequiredExpressions()
    {
        return m_requiredExpressions;
    }

    @Override
    public String getExpression()
    {
        return m_expression;
    }

    public LabelPriorityExpression getPriorityExpression()
    {
        return m_priorityExpression;
    }

    /**
     * Makes the label of a feature: its text is the first value, its reference geometry the second;
     * the properties are copied (they are text label properties) so the label owns its own.
     */
    @Override
    public ILabelInfo create(IFeature feature, LabelProperties labelProperties)
    {
        // Throws ClassCastException unless the copy is text label properties.
        TextLabelProperties properties = (TextLabelProperties) labelProperties.getCopy();
        properties.setExpression(m_expression);
        properties.setReferenceGeometry(feature.getFeatureGeometry(1));
        // A null text value gives an empty label rather than failing.
        StyledText text = new StyledText(feature.isNull(0) ? "" : feature.getString(0), null, Locale.getDefault());
        LabelPriority priority = null;
        if (m_priorityExpression != null)
        {
            // Made whenever priority expressions are set, even if both parts are absent, in which
            // case both priorities are null.
            priority = new LabelPriority(getPriority(feature, m_majorIndex), getPriority(feature, m_minorIndex));
        }
        return new TextLabelInfo(new StyledText[] {text}, properties, priority);
    }

    private static Double getPriority(IFeature feature, int index)
    {
        return (index < 0 || feature.isNull(index)) ? null : feature.getDouble(index);
    }

    @Override
    public FeatureLabelInfoBuilder getCopy()
    {
        // Parses both expressions again; the priority expression object is shared with the copy.
        return new FeatureLabelInfoBuilder(m_expression, m_priorityExpression);
    }
}
