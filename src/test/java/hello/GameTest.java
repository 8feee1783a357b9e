package hello;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Flight, steering, collisions and the menu key on the game screen as AirRush builds it, and the rules of Ball and GameCanvas they rest on. */
public class GameTest {
    static AirRush midlet;

    @BeforeClass
    public static void boot() throws Exception {
        midlet = Emulator.boot();
    }

    /** The planes: no public or package path shows where they are, so the test reads the private array. */
    static Ball[] balls(GameCanvas game) throws Exception {
        Field field = GameCanvas.class.getDeclaredField("balls");
        field.setAccessible(true);
        return (Ball[]) field.get(game);
    }

    static Image frame(GameCanvas game) {
        Image image = Emulator.screen();
        game.paint(image.getGraphics());
        return image;
    }

    /** A plane of the wanted kind, made as the game makes them; only one helicopter may be in play. */
    static Ball plane(boolean helicopter) {
        Ball ball;
        do {
            GameCanvas.setHelicopterInPlay(false);
            ball = new Ball(209, 177);
        } while ((ball.getMode() == 1) != helicopter);
        return ball;
    }

    /** A new game (not on screen, so only the test paints it) with the given planes in play in slots 0, 1, ... */
    static GameCanvas game(Ball... planes) throws Exception {
        GameCanvas game = new GameCanvas(midlet);
        frame(game); // the first frame brings plane 0 into play, so that slots 0 and 1 are played
        for (int i = 0; i < planes.length; i++) {
            balls(game)[i] = planes[i];
            planes[i].setInPlay(true);
        }
        return game;
    }

    static Ball at(Ball ball, int x, int y, int direction) {
        ball.setX(x);
        ball.setY(y);
        ball.setDirection(direction);
        return ball;
    }

    static boolean marker(Image image, int slot) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 8, 24 + 16 * slot, 1, 1);
        return (pixel[0] & 0xf0f0f0) == 0xd00000; // module 25 in red, else module 26 in grey
    }

    static int score(GameCanvas game) throws Exception {
        Field field = GameCanvas.class.getDeclaredField("score"); // drawn as text only
        field.setAccessible(true);
        return field.getInt(game);
    }

    @Test
    public void newGameBringsPlanesIntoPlayAndMovesThem() throws Exception {
        Object before = Emulator.current();
        midlet.showMenu();
        MenuCanvas menu = Emulator.shown(MenuCanvas.class, before);
        Emulator.serially(() -> menu.paint(Emulator.screen().getGraphics()));
        Emulator.serially(() -> menu.pointerPressed(120, 150));
        GameCanvas game = Emulator.shown(GameCanvas.class, menu);
        Ball plane = balls(game)[0];
        Emulator.waitFor(() -> plane.isInPlay() && plane.getDirection() != 0);
        int x = plane.getX(), y = plane.getY();
        Emulator.waitFor(() -> plane.getX() != x || plane.getY() != y);
    }

    @Test
    public void aPlaneAtAWallTurnsBack() throws Exception {
        int[][] cases = { // x, y, heading before, heading after one frame
            {177, 100, 1, 2}, {0, 100, 2, 1}, {100, 0, 3, 4}, {100, 189, 4, 3},
            {100, 189, 5, 8}, {177, 100, 5, 7}, {0, 100, 6, 8}, {100, 0, 6, 7},
            {0, 100, 7, 5}, {100, 189, 7, 6}, {100, 0, 8, 5}, {177, 100, 8, 6},
            {177, 100, 2, 2}, {100, 0, 4, 4}, // moving away from a wall: no turn
        };
        for (int[] c : cases) {
            Ball plane = at(plane(false), c[0], c[1], c[2]);
            frame(game(plane));
            assertEquals(java.util.Arrays.toString(c), c[3], plane.getDirection());
        }
    }

    /**
     * Press on the plane, drag in even steps to (x, y) with a frame after each, rest there for ten more
     * drag events (the path lags behind the finger), release, then let the plane fly the path out.
     */
    static void draw(GameCanvas game, Ball plane, int x, int y, int steps) {
        int x0 = plane.getX(), y0 = plane.getY();
        game.pointerPressed(x0, y0);
        for (int i = 1; i <= steps + 10; i++) {
            game.pointerDragged(x0 + (x - x0) * Math.min(i, steps) / steps, y0 + (y - y0) * Math.min(i, steps) / steps);
            frame(game);
        }
        game.pointerReleased(x, y);
        for (int i = 0; i < 40 && plane.isOnPath(); i++) {
            frame(game);
        }
    }

    @Test
    public void aDrawnPathIsFollowedPointByPointAndLeftAtItsEnd() throws Exception {
        Ball plane = at(plane(false), 40, 180, 1);
        GameCanvas game = game(plane);
        game.pointerPressed(40, 160);
        assertEquals("the path starts at the plane", 180, plane.coryAt(0));
        assertEquals(170, plane.coryAt(1)); // half way to the press
        game.pointerDragged(40, 100);
        game.pointerDragged(40, 100);
        game.pointerReleased(40, 100);
        int[][] path = new int[plane.getCorxCount() + 1][];
        for (int i = 0; i < path.length; i++) {
            path[i] = new int[] {plane.corxAt(i), plane.coryAt(i)};
        }
        for (int i = 0; i < path.length; i++) {
            frame(game);
            assertEquals(path[i][0], plane.getX());
            assertEquals(path[i][1], plane.getY());
        }
        frame(game);
        assertFalse("free flight again", plane.isOnPath());
        assertEquals("on the path's last heading: up", 3, plane.getDirection());
        assertEquals(0, score(game));
    }

    @Test
    public void aPlaneOnAPathTakesThePathsHeading() throws Exception {
        int[][] cases = { // start x, y, step x, y, heading between
            {160, 150, -10, -1, 150, 180}, // mostly left, a little up: not near 90
            {20, 50, 10, 1, 330, 360}, // mostly right, a little down: not near 270
        };
        for (int[] c : cases) {
            Ball plane = at(plane(false), c[0], c[1], 1);
            GameCanvas game = game(plane);
            game.pointerPressed(c[0], c[1]);
            for (int i = 1; i <= 12; i++) {
                game.pointerDragged(c[0] + c[2] * i, c[1] + c[3] * i);
            }
            game.pointerReleased(c[0] + c[2] * 12, c[1] + c[3] * 12);
            for (int i = 0; i < 10; i++) {
                frame(game);
            }
            int heading = plane.getDirection();
            assertTrue(java.util.Arrays.toString(c) + ": " + heading, heading > c[4] && heading < c[5]);
        }
    }

    /** The score once a plane of the kind, drawn from (x0, y0) to (x, y), has flown its path out. */
    static int landing(boolean helicopter, int x0, int y0, int x, int y, int steps) throws Exception {
        Ball plane = at(plane(helicopter), x0, y0, 1);
        GameCanvas game = game(plane);
        draw(game, plane, x, y, steps);
        return score(game);
    }

    @Test
    public void aPathIntoALandingAreaWithAFittingHeadingScoresItsSteps() throws Exception {
        // area 1, the bottom seventh of pad 2 (x 92-114, y 121-133), with an upward part; straight up is 2 steps
        assertEquals(2, landing(false, 103, 185, 103, 127, 12));
        assertEquals("going down: flies on", 0, landing(false, 103, 60, 103, 127, 12));
        // area 2, pad 1 (x 43-68, y 48-72): helicopters only, any heading, 1 step
        assertEquals(1, landing(true, 56, 120, 56, 60, 12));
        assertFalse("the helicopter slot is free again", GameCanvas.isHelicopterInPlay());
        assertEquals(0, landing(false, 56, 120, 56, 60, 12));
        // area 3, the bottom-right quarter of pad 3 (x 131-153, y 81-111), heading 71-199: up-left is 135, 2 steps
        assertEquals(2, landing(false, 170, 120, 140, 90, 15));
        assertEquals("heading 0, to the right: flies on", 0, landing(false, 100, 96, 145, 96, 15));
    }

    @Test
    public void keyFiveSelectsTheNextPlaneInPlayAndDirectionKeysDrawItsPath() throws Exception {
        Ball first = at(plane(false), 60, 60, 1), second = at(plane(false), 120, 150, 1);
        GameCanvas game = game(first, second);
        game.keyPressed(Canvas.KEY_NUM5);
        game.keyPressed(Canvas.KEY_NUM6);
        game.keyReleased(Canvas.KEY_NUM6);
        assertTrue("right of the first plane", first.corxAt(first.getCorxCount()) > 60);
        assertEquals(60, first.coryAt(first.getCorxCount()));
        assertEquals(-1, second.getCorxCount());

        game.keyPressed(-5); // fire: the second plane
        game.keyPressed(-1); // up
        assertEquals(120, second.corxAt(second.getCorxCount()));
        assertTrue("above the second plane", second.coryAt(second.getCorxCount()) < 150);

        frame(game);
        game.keyPressed(Canvas.KEY_NUM5); // wraps to the first
        game.keyPressed(Canvas.KEY_NUM7); // down-left, from where it stands now
        assertEquals("a new path", 1, first.getCorxCount());
        assertEquals(first.getX(), first.corxAt(0));
        assertTrue(first.corxAt(1) < first.getX());
        assertTrue(first.coryAt(1) > first.getY());
    }

    @Test
    public void overlappingPlanesCountOneCollisionAFrameAndTheFourthEndsTheGame() throws Exception {
        Ball a = plane(false), b = plane(false);
        GameCanvas game = game(a, b);
        for (int collisions = 1; collisions <= 3; collisions++) {
            collide(game, a, b);
            frame(game);
            Image image = frame(game); // markers are drawn before the planes move
            for (int slot = 0; slot < 4; slot++) {
                assertEquals(collisions + " collisions, slot " + slot, slot < collisions, marker(image, slot));
            }
        }
        collide(game, a, b);
        Object menu = Emulator.current();
        for (int i = 0; i < 9; i++) {
            frame(game); // Game Over
        }
        assertEquals("the score is kept", "Score 1 # 0", AirRushTest.scores()[0]);
        assertSame(menu, Emulator.current());
        frame(game);
        Emulator.shown(MenuCanvas.class, menu);
    }

    /** Puts both planes in play on one spot, heading apart, for one frame. */
    static void collide(GameCanvas game, Ball a, Ball b) {
        a.setInPlay(true);
        b.setInPlay(true);
        at(a, 100, 100, 1);
        at(b, 100, 100, 2);
        frame(game);
    }

    @Test
    public void theMenuKeyShowsAFreshMenuWithoutTheSplash() throws Exception {
        Object before = Emulator.current();
        midlet.restartGame();
        GameCanvas game = Emulator.shown(GameCanvas.class, before);
        Emulator.serially(() -> game.keyPressed(-7));
        MenuCanvas menu = Emulator.shown(MenuCanvas.class, game);
        Image image = Emulator.screen();
        Emulator.serially(() -> menu.paint(image.getGraphics()));
        assertEquals("New Game button", 0, AirRushTest.rgb(image, 80, 150));
    }

    @Test
    public void ballRules() {
        Ball ball = new Ball(209, 177);
        int[] expected = {0, 60, 80, 90, 96, 100, 102, 105};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("smoothed x after " + i + " points", expected[i], ball.smoothPosition(i == 0 ? 0 : 120, 50)[0]);
        }
        int[][] moves = {{10, 0, 1}, {-10, 0, 2}, {0, -10, 3}, {0, 10, 4}, {10, 10, 5}, {-10, -10, 6}, {-10, 10, 7},
            {10, -10, 8}, {0, 0, 1}};
        for (int[] move : moves) {
            ball.clearCorx();
            ball.clearCory();
            ball.smoothPosition(100, 100);
            for (int i = 1; i <= 5; i++) {
                ball.smoothPosition(100 + move[0] * i, 100 + move[1] * i);
            }
            int lastX = ball.corxAt(5), lastY = ball.coryAt(5);
            ball.reset(true);
            assertEquals("continues from the path's end", lastX, ball.getX());
            assertEquals(lastY, ball.getY());
            assertEquals(-1, ball.getCorxCount());
            assertEquals(java.util.Arrays.toString(move), move[2], ball.computeDirection());
        }
    }
}
