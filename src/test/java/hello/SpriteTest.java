package hello;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite format and playback rules of AnimatedSprite, on sprites of the test's own. */
public class SpriteTest {
    static final int T = -1, WHITE = 0xffffff, RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.boot(); // images need the emulator's device
    }

    /**
     * A sprite in the packed format: header, one palette of pixel format 0 (T is the transparent
     * colour), modules {w, h}, frames of parts {module, x, y, flags}, sequences of steps {frame, x,
     * y, flags, delay}, then the packed pixel bytes. Offsets are sign-magnitude bytes.
     */
    static byte[] sprite(int imageFormat, int[] colours, int[][] modules, int[][][] frames, int[][][] sequences, int... pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {1, 0, imageFormat, 1, 0, colours.length};
        for (int b : header) {
            out.write(b);
        }
        for (int c : colours) {
            int[] bytes = c == T ? new int[] {0xff, 0, 0xff, 0} : new int[] {0, c >> 8 & 0xff, c >> 16, c & 0xff};
            for (int b : bytes) {
                out.write(b);
            }
        }
        out.write(modules.length);
        for (int[] m : modules) {
            out.write(m[0]);
            out.write(m[1]);
        }
        for (int[][][] list : new int[][][][] {frames, sequences}) {
            out.write(list.length);
            for (int[][] entries : list) {
                out.write(entries.length);
                for (int[] entry : entries) {
                    for (int b : entry) {
                        out.write(b < 0 ? 0x80 | -b : b);
                    }
                }
            }
        }
        for (int b : pixels) {
            out.write(b);
        }
        return out.toByteArray();
    }

    static AnimatedSprite parse(byte[] data) {
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.parseData(data, true);
        return sprite;
    }

    static Image white() {
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, 40, 40);
        return image;
    }

    static int[] row(Image image, int x, int y, int n) {
        int[] pixels = new int[n];
        image.getRGB(pixels, 0, n, x, y, n, 1);
        for (int i = 0; i < n; i++) {
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    @Test
    public void modulesUnpackFromOneAndEightBitPixels() {
        // 1 bit a pixel, lowest bit first: 9 pixels 1,0,1, 1,1,0, 0,0,1 in two bytes
        AnimatedSprite oneBit = parse(sprite(1, new int[] {RED, BLUE}, new int[][] {{3, 3}}, new int[0][][], new int[0][][],
            0b00011101, 0b1));
        Image image = white();
        oneBit.drawModule(image.getGraphics(), 0, 2, 2, 0);
        assertArrayEquals(new int[] {BLUE, RED, BLUE}, row(image, 2, 2, 3));
        assertArrayEquals(new int[] {BLUE, BLUE, RED}, row(image, 2, 3, 3));
        assertArrayEquals(new int[] {RED, RED, BLUE}, row(image, 2, 4, 3));

        // 8 bits a pixel, two modules back to back: the second starts after the first's bytes
        AnimatedSprite eightBit = parse(sprite(4, new int[] {T, RED, GREEN, BLUE}, new int[][] {{2, 1}, {3, 1}},
            new int[0][][], new int[0][][], 1, 2, 3, 0, 1));
        image = white();
        eightBit.drawModule(image.getGraphics(), 0, 0, 0, 0);
        eightBit.drawModule(image.getGraphics(), 1, 0, 1, 0);
        assertArrayEquals(new int[] {RED, GREEN, WHITE}, row(image, 0, 0, 3));
        assertArrayEquals("index 0 is the transparent colour", new int[] {BLUE, WHITE, RED}, row(image, 0, 1, 3));
        assertEquals(3, eightBit.getModuleWidth(1));

        // a 130x130 module: its PNG rows take more than the 65535 bytes of one stored deflate block
        int[] big = new int[130 * 130];
        big[big.length - 1] = 1;
        AnimatedSprite large = parse(sprite(4, new int[] {RED, GREEN}, new int[][] {{130, 130}}, new int[0][][],
            new int[0][][], big));
        image = Image.createImage(130, 130);
        large.drawModule(image.getGraphics(), 0, 0, 0, 0);
        assertArrayEquals(new int[] {RED, RED, GREEN}, row(image, 127, 129, 3));
    }

    @Test
    public void flipsMirrorWholePixelsAlphaIncluded() {
        // module 0 is 3x2: T R B / G T T; frames mark its flipped variants
        AnimatedSprite sprite = parse(sprite(4, new int[] {T, RED, GREEN, BLUE}, new int[][] {{3, 2}},
            new int[][][] {{{0, 0, 0, 1}}, {{0, 0, 0, 2}}, {{0, 0, 0, 3}}}, new int[0][][], 0, 1, 3, 2, 0, 0));
        int[][][] expected = {
            {{WHITE, RED, BLUE}, {GREEN, WHITE, WHITE}}, // as stored
            {{BLUE, RED, WHITE}, {WHITE, WHITE, GREEN}}, // flipped left to right
            {{GREEN, WHITE, WHITE}, {WHITE, RED, BLUE}}, // upside down
            {{WHITE, WHITE, GREEN}, {BLUE, RED, WHITE}}, // both: turned half round
        };
        for (int flags = 0; flags < 4; flags++) {
            Image image = white();
            sprite.drawModule(image.getGraphics(), 0, 5, 5, flags);
            assertArrayEquals("flags " + flags, expected[flags][0], row(image, 5, 5, 3));
            assertArrayEquals("flags " + flags, expected[flags][1], row(image, 5, 6, 3));
        }
    }

    /** Modules 0, 1, 2 are single red, green and blue pixels, frames 0, 1, 2 show them at the part offsets given. */
    static AnimatedSprite pixels(int partX, int partY, int[][]... sequences) {
        return parse(sprite(4, new int[] {RED, GREEN, BLUE}, new int[][] {{1, 1}, {1, 1}, {1, 1}},
            new int[][][] {{{0, partX, partY, 0}}, {{1, partX, partY, 0}}, {{2, partX, partY, 0}}}, sequences, 0, 1, 2));
    }

    @Test
    public void offsetsAreSignMagnitudeBytes() {
        AnimatedSprite sprite = pixels(-5, 3, new int[][] {{0, -2, 0, 0, 1}});
        Image image = white();
        sprite.drawAndAdvance(image.getGraphics(), 0, 20, 20, 0, true);
        assertArrayEquals("20 - 2 - 5 = 13, 20 + 3 = 23", new int[] {WHITE, RED, WHITE}, row(image, 12, 23, 3));
    }

    @Test
    public void drawAndAdvanceStepsThroughASequenceByItsDelaysAndWraps() {
        // red for 2 ticks, a zero-delay step (green) that is passed undrawn, blue for 1 tick, then red again
        AnimatedSprite sprite = pixels(0, 0, new int[][] {{0, 0, 0, 0, 2}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 1}});
        int[] expected = {RED, RED, WHITE, BLUE, RED, RED, WHITE, BLUE};
        for (int tick = 0; tick < expected.length; tick++) {
            Image image = white();
            sprite.drawAndAdvance(image.getGraphics(), 0, 7, 7, 0, true);
            assertEquals("tick " + tick, expected[tick], row(image, 7, 7, 1)[0]);
        }
    }

    @Test
    public void readResourceLoadsAWholeSpriteFileThatParseDataReads() throws Exception {
        byte[] own = sprite(4, new int[] {T, RED}, new int[][] {{7, 2}, {4, 4}}, new int[0][][], new int[0][][], new int[30]);
        File file = new File("target/sprites/own.GT"); // on java.base's patch path, like the game's art
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(own);
        }
        byte[] read = AnimatedSprite.readResource("/own.GT");
        assertArrayEquals(own, read);
        AnimatedSprite sprite = parse(read);
        assertEquals(7, sprite.getModuleWidth(0));
        assertEquals(4, sprite.getModuleWidth(1));
    }
}
