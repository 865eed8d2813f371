/*
 * Tests the grid raster functions by placing a small grid file in the raster column of a single
 * feature and evaluating expressions against it. Each evaluation writes the grid into a JUnit
 * temporary directory and registers it by three control points. It then builds a feature with one
 * raster column whose name can be resolved in expressions. Finally it resolves the text, binds the
 * feature and evaluates.
 */
package com.zalberio.midev.language.misql.function.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.FeatureAttributeResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.RasterDatasetFactory;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.nwgrid.NWGridRasterHandlerTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridFunctionsTest {

    /**
     * MapBasic-style coordinate system for a plane in metres, used for the points passed to the
     * grid.
     */
    private static final String NON_EARTH = "CoordSys NonEarth Units \"m\"";

    /**
     * A directory created per test by JUnit and removed afterwards.
     */
    @TempDir
    Path m_dir;

    /** Evaluates the expression on a feature whose raster column holds the 3 x 2 grid 1 2 3 / null 5 6 over (0, 0)-(3, 2). */
    private AllType evaluate(String text) throws Exception {
        // The grid bytes come from the raster handler's test helper and are not interpreted here.
        File file = Files.write(m_dir.resolve("grid.grd"), NWGridRasterHandlerTest.grid("HGPC1", 2.0f)).toFile();
        // The three pairs tie the grid's corners to (0, 0)-(3, 2), with y flipped between the two
        // lists, so each cell is one unit square.
        IRasterDataset grid = RasterDatasetFactory.getInstance(null, new RasterRegistrationInfo(
                Arrays.asList(new DirectPosition(0, 2), new DirectPosition(3, 2), new DirectPosition(0, 0)),
                Arrays.asList(new DirectPosition(0, 0), new DirectPosition(3, 0), new DirectPosition(0, 2))), file, null);
        // The only column, so the raster sits at index 0.
        AttributeDefinitionCollection columns = new AttributeDefinitionCollection(Collections.singletonList(
                AttributeDefinitionFactory.createRasterDatasetAttributeDefinition("grid", (SpatialInfo) null, true)));
        // A feature needs metadata with a primary key even though the key is never read here.
        Feature feature = new Feature(new FeatureMetadata(columns, PrimaryKeyMetadata.create(KeyType.IMPLICIT,
                AttributeDefinitionFactory.createIntegerAttributeDefinition("id"))), IntegerKey.valueOf(1));
        // Fills column 0, the raster column defined above.
        feature.setRasterDataset(0, grid);
        // The FeatureAttributeResolver over the same columns is what lets the name grid in the
        // text resolve to the column.
        IExpression expression = new ExpressionResolver(Collections.singletonList(new FeatureAttributeResolver(columns)))
                .resolve(MISqlParser.parseExpression(text));
        // The feature must be bound before evaluate, because column values are read from it.
        expression.setFeature(feature);
        AllType result = new AllType();
        expression.evaluate(result);
        return result;
    }

    @Test
    void readsCellValuesThroughTheQueryLanguage() throws Exception {
        // (1.5, 1.5) falls in the middle column of the upper row, which holds 2, so world y rises
        // as row numbers fall.
        assertEquals(2.0, evaluate("MI_GridValueAt(grid, MI_Point(1.5, 1.5, '" + NON_EARTH + "'))").getDouble());
        // (0.5, 0.5) lands in the lower-left cell, which has no value.
        assertTrue(evaluate("MI_GridValueAt(grid, MI_Point(0.5, 0.5, '" + NON_EARTH + "'))").isNull());
        // Pixel arguments are column 2 and row 1, counting from 0: the lower-right cell, which
        // holds 6.
        assertEquals(6.0, evaluate("MI_GridValueAtPixel(grid, 2, 1)").getDouble());
        // The null cell is skipped, so the minimum and maximum come from 1 2 3 5 6.
        assertEquals(1.0, evaluate("MI_GridMinValue(grid)").getDouble());
        assertEquals(6.0, evaluate("MI_GridMaxValue(grid)").getDouble());
        // A string where a raster is expected fails with a runtime exception.
        assertThrows(RuntimeException.class, () -> evaluate("MI_GridValueAt('x', MI_Point(1, 1))"));
    }
}
