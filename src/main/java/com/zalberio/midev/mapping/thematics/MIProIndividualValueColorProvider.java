/*
 * Hands out colors in a fixed cycle from a shared static table of 36 entries, with a per-instance
 * cursor that next advances and reset rewinds. Instances share the table and differ only in where
 * the cursor stands.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.util.IProvider;

import java.awt.Color;
import java.io.Serializable;

/**
 * Implements the UG colorings that MIPro used for individual value themes.
 */
public final class MIProIndividualValueColorProvider implements IProvider<Color>, Serializable
{
    /**
     * Index of the color the next call to next returns; kept in the range 0 to 35.
     */
    private int m_nextColor = 0;

    private final static Color[] COLORS = new Color[36];

    /**
     * Must match the length of COLORS, since next wraps the cursor with it.
     */
    private final static int TOTAL_COLORS = 36;
    static
    {
        // Entries come in six groups of six, each group repeating the same channel pattern at
        // different intensities.
        COLORS[0] = new Color(255, 0, 0);
        COLORS[1] = new Color(0, 255, 0);
        COLORS[2] = new Color(0, 0, 255);
        COLORS[3] = new Color(255, 0, 255);
        COLORS[4] = new Color(255, 255, 0);
        COLORS[5] = new Color(0, 255, 255);

        COLORS[6] = new Color(128, 0, 0);
        COLORS[7] = new Color(0, 128, 0);
        COLORS[8] = new Color(0, 0, 128);
        COLORS[9] = new Color(128, 0, 128);
        COLORS[10] = new Color(128, 128, 0);
        COLORS[11] = new Color(0, 128, 128);

        COLORS[12] = new Color(255, 128, 128);
        COLORS[13] = new Color(128, 255, 128);
        COLORS[14] = new Color(128, 128, 255);
        COLORS[15] = new Color(255, 128, 255);
        COLORS[16] = new Color(255, 255, 128);
        COLORS[17] = new Color(128, 255, 255);

        COLORS[18] = new Color(128, 64, 64);
        COLORS[19] = new Color(64, 128, 64);
        COLORS[20] = new Color(64, 64, 128);
        COLORS[21] = new Color(128, 64, 128);
        COLORS[22] = new Color(128, 128, 64);
        COLORS[23] = new Color(64, 128, 128);

        COLORS[24] = new Color(255, 191, 191);
        COLORS[25] = new Color(191, 255, 191);
        COLORS[26] = new Color(191, 191, 255);
        COLORS[27] = new Color(255, 191, 255);
        COLORS[28] = new Color(255, 255, 191);
        COLORS[29] = new Color(191, 255, 255);

        COLORS[30] = new Color(128, 96, 96);
        COLORS[31] = new Color(96, 128, 96);
        COLORS[32] = new Color(96, 96, 128);
        COLORS[33] = new Color(128, 96, 128);
        COLORS[34] = new Color(128, 128, 96);
        COLORS[35] = new Color(96, 128, 128);
    }

    @Override
    public void reset()
    {
        // Rewinding makes the next call return COLORS[0] again, so a recompute hands out the same
        // sequence.
        m_nextColor = 0;
    }

    @Override
    public MIProIndividualValueColorProvider getCopy()
    {
        MIProIndividualValueColorProvider provider = new MIProIndividualValueColorProvider();
        // The copy resumes from the same position, so both produce the same following colors.
        provider.m_nextColor = m_nextColor;
        return provider;
    }

    @Override
    public Color next()
    {
        // The current index is captured before advancing, so the call returns the old slot.
        int index = m_nextColor;
        m_nextColor++;
        // Wraps after the last entry: after returning COLORS[35] the cursor goes back to 0.
        m_nextColor %= TOTAL_COLORS;
        return COLORS[index];
    }
}
