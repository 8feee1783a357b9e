/*
 * Boots the AirRush MIDlet once through Emulator.boot and checks its splash, menu, score view,
 * pause handling and public calls by painting frames onto offscreen images and sampling pixels.
 * Before each test, freshMenu calls showMenu and waits for a new MenuCanvas, so every test starts
 * from a menu without the splash. Painting, key presses and touches all go through
 * Emulator.serially, so they run on the host's event thread between its own paints and input
 * events. The midlet and its record store are shared by all tests in the JVM, so scores added in
 * one test stay for the later ones.
 */
package hello;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The splash, menu, score view, pause and public calls through the MIDlet booted in the emulator, and the menu's rules. */
public class AirRushTest {
    /**
     * Emulator.boot returns the same instance on every call, so any state the MIDlet keeps carries
     * over from test to test.
     */
    static AirRush midlet;
    // the menu on a 240x320 screen: 90x30 buttons from x 75 (labels from x 90) at rows 9, 12, 15, 18 of 16 px
    static final int NEW_GAME_Y = 150, TOP_SCORE_Y = 200, SOUND_Y = 250, EXIT_Y = 300;
    /**
     * The colours as rgb returns them after rounding: a button's fill when it is not highlighted,
     * its fill when highlighted, and the splash logo.
     */
    static final int BLACK = 0x000000, YELLOW = 0xc09000, LOGO = 0xf0c000;

    @BeforeClass
    public static void boot() throws Exception {
        // Only the first call boots; later calls return the cached midlet.
        midlet = Emulator.boot();
    }

    @Before
    public void freshMenu() throws Exception {
        // Without the earlier screen, shown could return at once with a menu that was already
        // current.
        Object before = Emulator.current();
        midlet.showMenu();
        Emulator.shown(MenuCanvas.class, before);
    }

    /** The pixel's colour, each channel rounded down to a multiple of 16 (the device has 65536 colours). */
    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops each channel's low four bits, so 0xc49418 becomes 0xc09010 and matches
        // the constants despite the device's 16-bit colour.
        return pixel[0] & 0xf0f0f0;
    }

    static Image frame(MenuCanvas menu) throws Exception {
        Image image = Emulator.screen();
        // The frame is painted on the host's event thread onto a fresh 240x320 image, so it cannot
        // race the host's own paints.
        Emulator.serially(() -> menu.paint(image.getGraphics()));
        return image;
    }

    static void key(MenuCanvas menu, int keyCode) throws Exception {
        Emulator.serially(() -> menu.keyPressed(keyCode));
    }

    static void touch(MenuCanvas menu, int x, int y) throws Exception {
        Emulator.serially(() -> menu.pointerPressed(x, y));
    }

    static int button(MenuCanvas menu, int y) throws Exception {
        // x 80 lies inside every button (x 75 to 165) but left of the labels, which start at x 90,
        // so it reads the button's fill.
        return rgb(frame(menu), 80, y);
    }

    static MenuCanvas launchGame() throws Exception {
        Object before = Emulator.current();
        midlet.launchGame();
        // The splash and the menu are the same MenuCanvas type; waiting for a new instance is what
        // tells this call's screen apart.
        return Emulator.shown(MenuCanvas.class, before);
    }

    /** The menu as the player sees it, painted once so that it takes touches. */
    static MenuCanvas menu() throws Exception {
        MenuCanvas menu = (MenuCanvas) Emulator.current();
        frame(menu);
        return menu;
    }

    /** Adds scores to the record store as the game does, on the host's event thread, then reads the three lines. */
    static String[] scores(String... add) throws Exception {
        // A one-element array carries the result out of the lambda, which cannot assign to a local
        // variable.
        String[][] lines = new String[1][];
        Emulator.serially(() -> {
            ScoreStore store = new ScoreStore();
            store.open();
            for (String score : add) {
                store.addScore(score);
            }
            lines[0] = store.getScores();
            store.close();
        });
        return lines[0];
    }

    /** The white pixels of the Sound button's label, as a string to compare frames by. */
    static String soundLabel(MenuCanvas menu) throws Exception {
        Image image = frame(menu);
        StringBuilder label = new StringBuilder();
        // Scans a 75x19 box around the Sound label, one character a pixel, so two frames with
        // different label text give different strings.
        for (int y = 243; y < 262; y++) {
            for (int x = 90; x < 165; x++) {
                label.append(rgb(image, x, y) == 0xf0f0f0 ? '#' : '.');
            }
        }
        return label.toString();
    }

    @Test
    public void startShowsTheSplashWithLogoThenThePrompt() throws Exception {
        MenuCanvas splash = launchGame();
        // (120, 160) is the middle of the 240x320 screen.
        assertEquals("logo in the middle", LOGO, rgb(frame(splash), 120, 160));
        boolean prompt = false;
        // The prompt blinks, so up to 300 frames are painted; the loop stops at the first frame
        // with a white pixel on row 150 between x 60 and 109.
        for (int i = 0; i < 300 && !prompt; i++) {
            Image image = frame(splash);
            for (int x = 60; x < 110; x++) {
                prompt |= rgb(image, x, 150) == 0xf0f0f0;
            }
        }
        assertTrue("TOUCH OR / PRESS ONE blinks on the splash", prompt);

        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        // A 640 px tall display moves the layout down; y 352 falls below the logo at that height.
        display.setDisplayRectangle(new Rectangle(0, 0, 240, 640)); // the emulator's Resize: the logo sits 300 px down
        try {
            MenuCanvas tall = launchGame();
            Image image = Image.createImage(240, 640);
            for (int i = 0; i < 3; i++) {
                Emulator.serially(() -> tall.paint(image.getGraphics()));
            }
            assertEquals("the bar below the logo, its blue kept within 0..255", 0xf0f0f0, rgb(image, 0, 352));
        } finally {
            display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        }
    }

    @Test
    public void keyOneOrATouchLeavesTheSplashForTheMenu() throws Exception {
        MenuCanvas splash = launchGame();
        // Leaving the splash with key 1 shows the menu with no button highlighted, so New Game
        // reads black.
        key(splash, Canvas.KEY_NUM1);
        assertEquals("New Game button", BLACK, button(splash, NEW_GAME_Y));
        splash = launchGame();
        // (3, 7) is outside every button, so this shows that any touch leaves the splash.
        touch(splash, 3, 7);
        assertEquals("Exit button", BLACK, button(splash, EXIT_Y));
    }

    @Test
    public void keysMoveTheHighlightAndWrap() throws Exception {
        MenuCanvas menu = menu();
        // The menu starts with nothing highlighted, so the first press of 8 highlights New Game
        // and each further press moves one row down.
        for (int row : new int[] {NEW_GAME_Y, TOP_SCORE_Y, SOUND_Y, EXIT_Y}) {
            key(menu, Canvas.KEY_NUM8);
            assertEquals(YELLOW, button(menu, row));
        }
        key(menu, -2); // down key: past Exit wraps to New Game
        assertEquals(YELLOW, button(menu, NEW_GAME_Y));
        assertEquals(BLACK, button(menu, EXIT_Y));
        key(menu, Canvas.KEY_NUM2); // up from New Game wraps to Exit
        assertEquals(YELLOW, button(menu, EXIT_Y));
        key(menu, -1);
        assertEquals(YELLOW, button(menu, SOUND_Y));

        // This resets the highlight as the @Before method would, so the left key is tested from
        // the start.
        freshMenu();
        menu = menu();
        key(menu, -3); // the left key is an up key too: from the start it goes to Exit
        assertEquals(YELLOW, button(menu, EXIT_Y));
    }

    @Test
    public void aTouchHitsAButtonWithinItsEdgesOnlyAndAMissDoesNothing() throws Exception {
        MenuCanvas menu = menu();
        String off = soundLabel(menu);
        touch(menu, 75, 240); // top-left corner of Sound
        String on = soundLabel(menu);
        assertNotEquals(off, on);
        // x 166 is one pixel past Top Score's right edge at 165.
        touch(menu, 166, TOP_SCORE_Y); // right of Top Score
        assertEquals("Sound does not run again", on, soundLabel(menu));
        // y 223 is one pixel below Top Score's bottom edge at 222.
        touch(menu, 120, 223); // below Top Score
        assertEquals(on, soundLabel(menu));
        key(menu, Canvas.KEY_NUM1); // key 1 touches the corner
        assertEquals(on, soundLabel(menu));
        touch(menu, 165, 222); // bottom-right corner of Top Score
        // The first score row at y 40 painted black shows that the score view replaced the menu.
        assertEquals("score view", BLACK, button(menu, 40));
    }

    @Test
    public void backBeforeAnyItemWasPickedDoesNothing() throws Exception {
        Displayable before = Emulator.current();
        // The Back command is sent before any menu item has been chosen.
        midlet.commandAction(new Command("Back", Command.BACK, 0), before);
        assertSame(before, Emulator.current());
    }

    @Test
    public void newGameShowsTheGameScreen() throws Exception {
        MenuCanvas menu = menu();
        // Key 8 highlights New Game and key 5 picks it.
        key(menu, Canvas.KEY_NUM8);
        key(menu, Canvas.KEY_NUM5);
        Emulator.shown(GameCanvas.class, menu);
    }

    @Test
    public void topScoreShowsThreeBestFirstAndGoesBack() throws Exception {
        // This line needs an empty record store at this point; the calls below add scores that
        // stay for the rest of the JVM.
        assertArrayEquals(new String[] {"Score 1 # --", "Score 2 # --", "Score 3 # --"}, scores());
        assertArrayEquals(new String[] {"Score 1 # 12", "Score 2 # 7", "Score 3 # --"}, scores("7", "12"));
        // After 7, 12, 3 and 9 only the three best are listed, highest first, so 3 does not
        // appear.
        assertArrayEquals(new String[] {"Score 1 # 12", "Score 2 # 9", "Score 3 # 7"}, scores("3", "9"));

        MenuCanvas menu = menu();
        touch(menu, 120, TOP_SCORE_Y);
        Image scores = frame(menu);
        assertEquals("score rows at rows 2, 7 and 12", BLACK, rgb(scores, 80, 40));
        assertEquals(BLACK, rgb(scores, 80, 200));
        assertNotEquals("no button behind Touch or Press 5", BLACK, rgb(scores, 80, EXIT_Y));
        // In the score view, key 5 returns to the menu.
        key(menu, Canvas.KEY_NUM5);
        Image back = frame(menu);
        assertNotEquals(BLACK, rgb(back, 80, 40));
        assertEquals("menu again", BLACK, rgb(back, 80, EXIT_Y));
    }

    @Test
    public void soundTogglesItsLabel() throws Exception {
        MenuCanvas menu = menu();
        String off = soundLabel(menu);
        touch(menu, 120, SOUND_Y);
        assertNotEquals(off, soundLabel(menu));
        touch(menu, 120, SOUND_Y);
        assertEquals(off, soundLabel(menu));
    }

    @Test
    public void pauseAndResumeShowTheSplashOfAFreshMenu() throws Exception {
        MenuCanvas before = menu();
        // Pause and start go through MIDletBridge as the emulator's lifecycle calls would, and
        // afterwards the splash is shown again on a new MenuCanvas.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        MenuCanvas after = Emulator.shown(MenuCanvas.class, before);
        assertEquals("splash logo", LOGO, rgb(frame(after), 120, 160));
    }

    @Test
    public void publicCallsShowTheirScreens() throws Exception {
        Object before = Emulator.current();
        midlet.launchLab();
        BallCanvas lab = Emulator.shown(BallCanvas.class, before);
        Image sheet = Emulator.screen();
        long[] took = new long[1];
        Emulator.serially(() -> {
            // The paint is timed on the event thread; a result under 400 ms shows it returns
            // without waiting for the next paint.
            long start = System.currentTimeMillis();
            lab.paint(sheet.getGraphics());
            took[0] = System.currentTimeMillis() - start;
        });
        assertTrue("the next paint is not waited for on the event thread: " + took[0] + " ms", took[0] < 400);
        assertEquals("module 1 at (10,10)", 0xf08000, rgb(sheet, 15, 15));
        assertEquals("its outline", BLACK, rgb(sheet, 15, 10));
        assertEquals("module 25, the hit marker, tops the fourth column", 0xd00000, rgb(sheet, 105, 15));

        // Each restartGame call shows a new GameCanvas, so the second call is waited for against
        // the first game.
        midlet.restartGame();
        GameCanvas game = Emulator.shown(GameCanvas.class, lab);
        midlet.restartGame();
        Emulator.shown(GameCanvas.class, game);

        freshMenu();
        // showMenu, used by freshMenu, goes straight to the menu, while launchGame starts with the
        // splash.
        assertEquals("menu without splash", BLACK, button((MenuCanvas) Emulator.current(), NEW_GAME_Y));
        assertEquals("splash first", LOGO, rgb(frame(launchGame()), 120, 160));
    }
}
