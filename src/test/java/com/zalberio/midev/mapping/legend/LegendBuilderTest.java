package com.zalberio.midev.mapping.legend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.thematics.BinMapFactory;
import com.zalberio.midev.mapping.thematics.DefaultIndividualStyleProvider;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.table.Table;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LegendBuilderTest
{
    @Test
    void individualValueThemeLegendHasARowWithASwatchPerValue()
    {
        Table table = new MapFixture()
                .add(MapFixture.square(0, 0, 30, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "b", 1)
                .add(MapFixture.square(40, 0, 70, 30), StyleFactory.createAreaStyle(Color.GRAY, null, null), "a", 2)
                .table();
        FeatureLayer layer = new FeatureLayer(table);
        layer.setDescription("squares");
        layer.getFeatureStyleModifierList().add("theme", new IndividualValueTheme("by name",
                new BinMapFactory<IStyle>(table, "Name", new DefaultIndividualStyleProvider())));

        List<LegendData> legends = LegendBuilder.buildLegends(layer, new PaperDimension(16, 16, PaperUnit.PIXEL));

        LegendData theme = null;
        for (LegendData legend : legends)
        {
            if ("by name".equals(legend.getTitle()))
            {
                theme = legend;
            }
        }
        List<String> rows = new ArrayList<String>();
        List<Integer> centres = new ArrayList<Integer>();
        for (LegendRow row : theme)
        {
            rows.add(row.getDescription());
            centres.add(((BufferedImage) row.getImage()).getRGB(8, 8) & 0xffffff);
        }
        assertEquals(List.of("a", "b"), rows);
        assertEquals(List.of(0xff0000, 0x00ff00), centres);
    }
}
