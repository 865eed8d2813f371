/*
 * Draws the brush pattern images the legacy brush table names (SimpleStyleFactory): 16 x 16
 * one-bit BMPs, black on white, into the folder given as the only argument.
 * Run: java tools/BrushPatterns.java src/main/resources/images/brushes
 *
 * Brushes 3 to 8: horizontal, vertical, falling diagonal, rising diagonal, grid, diagonal cross.
 * Brushes 12 to 67: seven families of eight, each family in the variants of VARIANTS below:
 * dot screens (12-19), horizontal lines (20-27), vertical lines (28-35), falling diagonals
 * (36-43), rising diagonals (44-51), grids (52-59), diagonal crosses (60-67).
 * Brushes 68 to 71: bricks, zigzag, checkerboard, rings.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BrushPatterns {

    /**
     * Every period used below (2, 4, 8 or 16) divides 16, so each image tiles without a seam when
     * repeated.
     */
    private static final int SIZE = 16;

    /** Line spacing and thickness of the eight variants of a line family. */
    private static final int[][] VARIANTS = {{2, 1}, {4, 1}, {8, 1}, {4, 2}, {8, 2}, {8, 3}, {16, 1}, {16, 4}};

    /** Bayer 4 x 4 thresholds, for the dot screens. */
    private static final int[][] BAYER = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};

    /** Black pixels out of 16 for the eight dot screens. */
    private static final int[] SCREENS = {1, 2, 4, 6, 8, 10, 12, 14};

    interface Rule {
        boolean black(int x, int y);
    }

    public static void main(String[] args) throws IOException {
        // The folder argument is required; with no argument this throws
        // ArrayIndexOutOfBoundsException. mkdirs also accepts an existing folder.
        File folder = new File(args[0]);
        folder.mkdirs();
        write(folder, 3, horizontal(4, 1));
        write(folder, 4, vertical(4, 1));
        write(folder, 5, falling(4, 1));
        write(folder, 6, rising(4, 1));
        write(folder, 7, or(horizontal(4, 1), vertical(4, 1)));
        write(folder, 8, or(falling(4, 1), rising(4, 1)));
        for (int v = 0; v < 8; v++) {
            final int level = SCREENS[v];
            int spacing = VARIANTS[v][0];
            int thickness = VARIANTS[v][1];
            // BAYER holds each value 0 to 15 once, so "< level" blackens exactly level pixels of
            // every 4 x 4 cell. For example, level 4 gives 4 of 16, which is 64 of the 256 pixels.
            write(folder, 12 + v, (x, y) -> BAYER[y % 4][x % 4] < level);
            write(folder, 20 + v, horizontal(spacing, thickness));
            write(folder, 28 + v, vertical(spacing, thickness));
            write(folder, 36 + v, falling(spacing, thickness));
            write(folder, 44 + v, rising(spacing, thickness));
            write(folder, 52 + v, or(horizontal(spacing, thickness), vertical(spacing, thickness)));
            write(folder, 60 + v, or(falling(spacing, thickness), rising(spacing, thickness)));
        }
        // bricks: mortar lines every 4 rows, joints every 8 columns shifted by half a brick
        write(folder, 68, (x, y) -> y % 4 == 0 || x % 8 == ((y / 4) % 2) * 4);
        // zigzag: a rising and falling line with a period of 8
        write(folder, 69, (x, y) -> y % 8 == (x % 8 < 4 ? x % 8 : 7 - x % 8));
        // checkerboard of 4 x 4 squares
        write(folder, 70, (x, y) -> ((x / 4) + (y / 4)) % 2 == 0);
        // rings of radius 3 centred in each 8 x 8 cell
        write(folder, 71, (x, y) -> {
            double dx = x % 8 - 3.5;
            double dy = y % 8 - 3.5;
            double r = Math.sqrt(dx * dx + dy * dy);
            // The cell centre (3.5, 3.5) lies between pixels, so the ring is symmetric in all four
            // quadrants.
            return r > 2.2 && r < 3.4;
        });
    }

    private static Rule horizontal(int spacing, int thickness) {
        return (x, y) -> y % spacing < thickness;
    }

    private static Rule vertical(int spacing, int thickness) {
        return (x, y) -> x % spacing < thickness;
    }

    private static Rule falling(int spacing, int thickness) {
        // x - y is negative below the diagonal, and % would then give a negative value that is
        // always below thickness. For x = 0, y = 3 and spacing 4, % gives -3 (black) where
        // floorMod gives 1 (white).
        return (x, y) -> Math.floorMod(x - y, spacing) < thickness;
    }

    private static Rule rising(int spacing, int thickness) {
        return (x, y) -> Math.floorMod(x + y, spacing) < thickness;
    }

    private static Rule or(Rule a, Rule b) {
        return (x, y) -> a.black(x, y) || b.black(x, y);
    }

    private static void write(File folder, int brush, Rule rule) throws IOException {
        // A one-bit image keeps only black and white, so only the two colours set below are
        // written.
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rule.black(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Brushes below 12 are named mipat3 to mipat8. The others are named pat02 (brush 12) to
        // pat61 (brush 71).
        String name = brush < 12 ? "mipat" + brush : String.format("pat%02d", brush - 10);
        // ImageIO.write returns false, rather than throwing, when no BMP writer is found. Without
        // this check a missing file would go unnoticed.
        if (!ImageIO.write(image, "bmp", new File(folder, name + ".bmp"))) {
            throw new IOException("No BMP writer");
        }
    }
}
