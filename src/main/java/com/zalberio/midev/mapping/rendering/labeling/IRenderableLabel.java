/*
 * Contract for a placed label: its info, its bounds, and drawing itself.
 */
package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.mapping.labeling.ILabelInfo;

public interface IRenderableLabel
{
    ILabelInfo getLabelInfo();
    LabelBounds getBounds();
    void render();
}
