/*
 * Runs a full-screen canvas game in which planes, each a Ball drawn from one of four
 * AnimatedSprite sets, fly over a background and are steered by touch or keys into three landing
 * rectangles for points. Pointer and key events go through handlePress, handleDrag and
 * handleRelease, which build a smoothed trail on the chosen ball; along the way, applyDrag and
 * landingArea test whether the trail reaches a landing area with a fitting heading. paint is the
 * game loop: it draws the scene, moves free balls one pixel per frame, walks trail-following balls
 * one point per frame, counts collisions and spawns balls on a timer, then busy-waits and calls
 * repaint. On the fourth collision the game ends, the score is stored through ScoreStore and,
 * after ten more frames, midlet.showMenu is called. Score, collision count, selection, touch point
 * and the helicopter flag are shared between the event handlers and paint.
 */
package hello;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in instance fields except helicopterInPlay, which is static and so shared
 * by every instance and reachable through the static accessors.
 */
public final class GameCanvas extends Canvas
{
    // Plane type ids
    private int typeHelicopter;
    /**
     * The constructor sets these to 0 to 3 in the order of planeSprites, so a Ball's getMode()
     * value both compares against them and indexes planeSprites, ballWidths and ballHeights.
     */
    private int typeGreenPlane;
    private int typeWhitePlane;
    private int typeWhiteSmallPlane;
    // Animated sprite objects for different modes
    private AnimatedSprite planeSprites[] = {new AnimatedSprite(), new AnimatedSprite(), new AnimatedSprite(), new AnimatedSprite()};
    // Animated sprite object for boom
    private AnimatedSprite boomSprite = new AnimatedSprite();
    // backgound image
    private Image background;
    // selection circle image
    private Image circleImage;
    /**
     * Field initializers run in textual order before the constructor body, so these take the
     * canvas size at construction and the eight Balls below are built with those values; the
     * constructor body later replaces both with fixed numbers, which the input checks, moveByKey
     * clamping and drawScene then use.
     */
    private int screenHeight = getHeight();
    private int screenWidth = getWidth();
    /**
     * Eight slots; the loops visit only indices 0 to lastBallIndex, and spawnBall either activates
     * the next slot or replaces a slot that is out of play.
     */
    private Ball balls[] = {
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth),
        new Ball(screenHeight,screenWidth)};
    /**
     * Only printed to standard output by the handlers; nothing in paint draws it.
     */
    private String message = "Press Pointer!";
    /**
     * A press stores the raw point here, while drags and releases store the smoothed point that
     * smoothPosition returns; applyDrag passes this pair to landingArea as the current point.
     */
    private int touchX = -1;
    private int touchY = -1;
    /**
     * Indexed by mode; the constructor fills both arrays from the width of module 0 of each sprite
     * set, so the selection circle and the sprite offset in drawBall use that one size on both
     * axes.
     */
    private int ballHeights[] = new int[4];
    private int ballWidths[] = new int[4];
    /**
     * Scratch value that drawBall sets on every call before drawing.
     */
    private int drawFrame;
    /**
     * Base for the spawn timer checked at the end of each non-game-over paint.
     */
    private long startTime;
    /**
     * This is the upper limit for a ball's travel; once it is exceeded, input no longer reaches
     * the ball.
     */
    private int maxTravel = 300;
    /**
     * Highest slot index, inclusive, that the loops visit; it starts at 0 and spawnBall raises it
     * by one per spawn until it reaches balls.length-1.
     */
    private int lastBallIndex=0;
    /**
     * Set only by the AirRush constructor; showMenu is called on it from the menu soft key and
     * from the game-over screen.
     */
    private AirRush midlet;
    private Random random = new Random();
    /**
     * paint replaces random with a new Random each time it picks a heading and keeps a value from
     * 1 to 3 here.
     */
    private int randomValue=Math.abs(random.nextInt());
    
    // Landing areas
    private int pad1Left;
    private int pad1Top;
    private int pad2Left;
    private int pad2Top;
    private int pad3Left;
    private int pad3Top;
    
    /**
     * Right and bottom edges; the constructor derives each width and height from these minus the
     * matching left and top values.
     */
    private int pad1Right;
    private int pad1Bottom;
    private int pad2Right;
    private int pad2Bottom;
    private int pad3Right;
    private int pad3Bottom;
    
    /**
     * landingArea tests against the left/top corner plus these sizes, with isInside treating both
     * edges as inside.
     */
    private int pad1Width;
    private int pad1Height;
    private int pad2Width;
    private int pad2Height;
    private int pad3Width;
    private int pad3Height;
    
    
    /**
     * Switches paint to the game-over screen; it is set once collisionCount reaches 4 and nothing
     * in this class clears it.
     */
    private boolean gameEnded=false;
    /**
     * drawScene shows a row of four markers from this count; a value of 0 or above 4 draws the
     * same markers as no collisions.
     */
    private int collisionCount;
    private int score;
    /**
     * Spawn period in 100 ms units: paint spawns when the whole tenths of a second since startTime
     * are a multiple of 60, so on the first frame and then whenever a frame falls in the 100 ms
     * window that opens every 6 s.
     */
    private int spawnInterval=60;
    /**
     * Slot index chosen by the 5 or fire key, with -1 meaning none; the directional key handlers
     * act only when it lies in 0 to lastBallIndex.
     */
    private int selectedIndex=-1;
    /**
     * drawBall compares each ball's getBallId() with this to decide where to draw the selection
     * circle.
     */
    private int selectedBallId=-1;
    /**
     * Counts frames drawn on the game-over screen; paint calls showMenu once it reaches 10.
     */
    private int gameOverTicks;
    /**
     * The constructor and each helicopter landing set this to false; within this class only the
     * public setter can set it to true.
     */
    private static boolean helicopterInPlay;
    // Key options
    private int keyUp = -1;
    /**
     * These are the negative codes many devices report for navigation keys.
     */
    private int keyLeft = -3;
    /**
     * Together with keyUp at -1 these form the run -4 to -1, which the key handlers test as one
     * range.
     */
    private int keyRight = -4;
    private int keyDown = -2;
    private int keyFire = -5;
    
    /**
     * Canvas KEY_NUM constants are the character codes of the digits, so key1 to key9 are
     * consecutive and key1..key4 and key6..key9 can be tested as ranges that leave out 5.
     */
    private int key1=KEY_NUM1;
    private int key2=KEY_NUM2;
    private int key3=KEY_NUM3;
    private int key4=KEY_NUM4;
    private int key5=KEY_NUM5;
    private int key6=KEY_NUM6;
    private int key7=KEY_NUM7;
    private int key8=KEY_NUM8;
    private int key9=KEY_NUM9;
    
    /**
     * keyPressed compares key codes with this directly and opens the midlet menu on a match.
     */
    private int softKeyMenu = -7;

    /**
     * Chains to the no-argument constructor first, so every resource is loaded and the pads are
     * set before the midlet is stored.
     */
    public GameCanvas(AirRush MIDlet)
    {
        this();
        midlet = MIDlet;
    }

     /**
      * An IOException from any load jumps to the catch, which only prints the trace, so every
      * assignment after the failing load keeps its default value: type ids, sprite sizes,
      * counters, pads and the fixed screen size.
      */
     public GameCanvas()
    {
         try
        {
            // read in background image
            background = Image.createImage("/background.png");

            // read in image
            circleImage = Image.createImage("/circle.png");

            // Parse GT file for Plane in green color
            planeSprites[0].parseData(AnimatedSprite.readResource("/greenplanes.GT"), true);
            // Parse GT file for Helicopter
             planeSprites[1].parseData(AnimatedSprite.readResource("/helicopter.GT"), true);
             // Parse GT file for white plane
             planeSprites[2].parseData(AnimatedSprite.readResource("/whiteplane.GT"), true);
             // Parse GT file for small white plane
             planeSprites[3].parseData(AnimatedSprite.readResource("/whitesmallplanes.GT"), true);
             // Parse GT file for boom images
            boomSprite.parseData(AnimatedSprite.readResource("/boom.GT"), true);

            // Plane type ids
            typeGreenPlane = 0;
            typeHelicopter = 1;
            typeWhitePlane = 2;
            typeWhiteSmallPlane = 3;

            // planeSprites has four entries, matching the four slots of ballWidths and
            // ballHeights.
            for (int i = 0; i < planeSprites.length; i++)
            {
                ballHeights[i] = planeSprites[i].getModuleWidth(0);
                ballWidths[i] = planeSprites[i].getModuleWidth(0);
            }

            setFullScreenMode(true);

            // Get start time
            startTime =  System.currentTimeMillis();
            collisionCount=0;
            score=0;
            spawnInterval=60;
            selectedIndex=-1;
            selectedBallId=-1;
            gameOverTicks = 0;
            helicopterInPlay = false;

            // These are the landing pad rectangles in screen pixels, used by landingArea.
            pad1Left=43;
    pad1Top=48;
    pad2Left=92;
    pad2Top=47;
    pad3Left=109;
    pad3Top=51;

    pad1Right=68;
    pad1Bottom=72;
    pad2Right=114;
    pad2Bottom=133;
    pad3Right=153;
    pad3Bottom=111;

    // Fixed bounds that replace the measured canvas size; the handlers reject points beyond
    // screenWidth-5 or screenHeight-5, moveByKey clamps to them, and drawScene fills this area.
    screenHeight=209;
    screenWidth=177;
    // Worked values: pad1 is 25 by 24, pad2 is 22 by 86 and pad3 is 44 by 60.
    pad1Width=pad1Right-pad1Left;
    pad1Height=pad1Bottom-pad1Top;
    pad2Width=pad2Right-pad2Left;
    pad2Height=pad2Bottom-pad2Top;
    pad3Width=pad3Right-pad3Left;
    pad3Height=pad3Bottom-pad3Top;

System.out.println("Height of the screen : "+screenHeight);
System.out.println("Width of the screen : "+screenWidth);

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    public final void pointerPressed(int x, int y)
    {
        message = "Pointer Pressed";
        touchX = x;
        touchY = y;
        int mxloc = 0;
        int myloc = 0;
        int mheightoff = 0;
        int mwidthoff = 0;
        int mareaxloc = 0;
        int mareayloc = 0;

        // Every ball whose box holds the point gets picked here, including balls still picked from
        // earlier presses.
        for(int i=0;i<=lastBallIndex;i++)
        {
            mxloc = x;
            myloc = y;
            mheightoff = ballHeights[balls[i].getMode()];
            mwidthoff = ballWidths[balls[i].getMode()];
            mareaxloc = balls[i].getX() + (mwidthoff / 2);
            mareayloc = balls[i].getY() + (mheightoff / 2);
            // The left bound works out to getX()-30 and the right bound to getX()+30, and likewise
            // for y, so the box is 60 by 60 around the ball's x, y whatever the sprite size; a
            // ball at (100, 80) takes presses from x 70 to 130 and y 50 to 110.
            if(mxloc >= (mareaxloc - ((mwidthoff / 2)+30)) && mxloc <= (((mareaxloc - ((mwidthoff / 2)+30))) + 60)
                    && myloc >= (mareayloc - ((mheightoff / 2)+30)) && myloc <= (((mareayloc - ((mheightoff / 2)+30))) + 60)
                    &&  balls[i].isInPlay())
            {
                balls[i].setPicked(true);
            }
        }
        // Only the topmost touched ball stays selected
        int tmpStopFlg = 0;
        // The scan starts at the highest slot, so among overlapping balls the highest index keeps
        // its picked flag; this loop covers all eight slots, not just those up to lastBallIndex.
        for(int i=balls.length-1;i>=0;i--)
        {
             if(balls[i].isInPlay() && balls[i].isPicked())
             {
                 if(tmpStopFlg == 0)
                 {
                     tmpStopFlg = 1;
                 }
                 else balls[i].setPicked(false);
             }
        }
        // handlePress then works on whichever ball is still picked, so the touch is turned into
        // the start of a trail for that one ball.
        handlePress(x, y);
    }

    public static boolean isHelicopterInPlay()
     {
         return helicopterInPlay;
     }

    public static void setHelicopterInPlay(boolean set) {
        helicopterInPlay = set;
    }
    /**
     * Drags reach handleDrag, which affects only balls whose held flag a press has set.
     */
    public final void pointerDragged(int x, int y)
    {
        message = "Pointer Repeated";
        handleDrag(x, y);
    }

    public final void pointerReleased(int x, int y)
    {
        message = "Pointer Released";
        handleRelease(x, y);
    }

    // Handles Press
    private void handlePress(int x, int y)
    {
        for(int i=0;i<=lastBallIndex;i++)
        {
           // A press on a ball already following a trail starts it over: saving x and y before
           // reset(false) and writing them back afterwards keeps the ball where it is, and the
           // flags set after reset put it back in play, picked, off its path and not landing.
           if(balls[i].isPicked() && balls[i].isOnPath())
           {
               int tmpx,tmpy;
               tmpx = balls[i].getX();
               tmpy = balls[i].getY();
               balls[i].reset(false);
               balls[i].setOnPath(false);
               balls[i].setX(tmpx);
               balls[i].setY(tmpy);
               balls[i].setInPlay(true);
               balls[i].setPicked(true);
               balls[i].setLanding(false);               
           }
           // This also fires right after the block above, because that block leaves the ball
           // picked and off its path, so a re-pressed ball is held as well.
           if(balls[i].isPicked() && !balls[i].isOnPath())
           {
               System.out.println("Ballid : "+balls[i].getBallId()+" press detected.");
               balls[i].setHeld(true);
           }
           // The point must lie at least 5 px inside the right and bottom edges, and travel must
           // not exceed maxTravel. Presses add 2 to it and drags add 1. Clearing the trail and
           // seeding it with the ball's own position first makes the new path start at the ball.
           if (x >= 0 && y >= 0 && x <= (screenWidth-5) && y <= (screenHeight-5)
              && balls[i].getTravel() <= maxTravel && balls[i].isHeld())
           {
                System.out.println(message);
                balls[i].clearCorx();
                balls[i].clearCory();
                // Clearing released lets a later handleRelease act on this ball, since that method
                // skips balls already released.
                balls[i].setReleased(false);
                balls[i].smoothPosition(balls[i].getX(),balls[i].getY());
                balls[i].smoothPosition(x,y);
                balls[i].setTravel(balls[i].getTravel()+2);
                // The ball now follows its trail in updateAndDrawBall; picked is cleared so a
                // later press must hit-test it again, while held stays set for the coming drags
                // and release.
                balls[i].setOnPath(true);
                balls[i].setPicked(false);
                System.out.println("Pressed called");
           }
        }
    }

    // Handles Dragged
    private void handleDrag(int x, int y)
    {
        for(int i=0;i<=lastBallIndex;i++)
        {
           // Only held balls, which a press has picked, take drag points.
           if (x >= 0 && y >= 0 && x <= (screenWidth-5) && y <= (screenHeight-5)
              && balls[i].getTravel() <= maxTravel && balls[i].isHeld())
          {
                System.out.println(message);
                // Steps run in a set order: recordTrail picks the reference point, applyDrag
                // judges the touch point stored by the previous event against it, and only then is
                // the new point added, so each call tests the point before the current one.
                balls[i].setReleased(false);
                recordTrail(balls[i]);
                applyDrag(balls[i]);

                // Once applyDrag marks the ball as landing, further drag points are neither added
                // to the trail nor counted as travel, so the trail ends at the point that
                // qualified.
                if(!balls[i].isLanding()){
                    balls[i].setTravel(balls[i].getTravel()+1);
                   
                   // smoothPosition returns the point it stored as x at index 0 and y at index 1;
                   // keeping it in touchX/touchY makes it the point the next applyDrag tests.
                   int ret[] = balls[i].smoothPosition(x,y);
                   touchY = ret[1];
                   touchX = ret[0];
                   System.out.println("Dragged called");
                }            
           }
        }
    }

    // Handles Release
    private void handleRelease(int x, int y)
    {
        for(int i=0;i<=lastBallIndex;i++)
        {
           // The not-released test makes a second release without a new press or drag do nothing
           // for that ball.
           if (x >= 0 && y >= 0 && x <= (screenWidth-5) && y <= (screenHeight-5)
              && balls[i].getTravel() <= maxTravel && !balls[i].isReleased() && balls[i].isHeld())
           {
                System.out.println(message);
                // Clearing held and picked stops further drags from reaching this ball, while the
                // released flag keeps updateAndDrawBall walking its trail.
                balls[i].setReleased(true);
                balls[i].setPicked(false);
                balls[i].setHeld(false);
                // The landing test runs before the final point is added, as in handleDrag, and the
                // final point is added only if the ball is not already landing.
                applyDrag(balls[i]);
                if(!balls[i].isLanding()){
                    balls[i].setTravel(balls[i].getTravel()+1);
                    int ret[] = balls[i].smoothPosition(x, y);
                    touchY = ret[1];
                    touchX = ret[0];
                    System.out.println("Released called");
                }
               // Running recordTrail after the last point leaves lastX/lastY taken from the
               // finished trail for the next applyDrag call, which may be for another ball.
               recordTrail(balls[i]);
           }
        }
    }

    // Handles Key Press
    protected final void keyPressed(int keyCode)
    {
        System.out.println("Chance "+selectedIndex);
          System.out.println(keyCode);
        //If 5 or fire key is pressed
        if(keyCode == key5 || keyCode == keyFire ){
            // With nothing selected, selectNextBall starts its search at slot 0.
            if(selectedIndex == -1)
            {
                if(selectNextBall())
                {
                    balls[selectedIndex].setPicked(true);
                    selectedBallId = balls[selectedIndex].getBallId();
                    balls[selectedIndex].deactivate(false);
                }
            }
            else{
                // The old ball loses its picked flag before the search moves on, so key selection
                // does not leave it picked.
                if(selectedIndex>=0 && selectedIndex<= lastBallIndex){
                    balls[selectedIndex].setPicked(false);
                }
                if(selectNextBall())
                {
                    balls[selectedIndex].setPicked(true);
                    selectedBallId = balls[selectedIndex].getBallId();
                    balls[selectedIndex].deactivate(false);
                }
            }
        }else if((keyCode >= keyRight && keyCode <= keyUp) || (keyCode >= key1 && keyCode <= key4) || (keyCode >= key6 && keyCode <= key9)){
            if(selectedIndex>=0 && selectedIndex<= lastBallIndex){
                // A directional key behaves like a press 5 px from the ball's current position in
                // that direction; setting picked first lets handlePress mark the ball held and
                // start a new two-point trail from the ball to that point.
                balls[selectedIndex].setPicked(true);
                selectedBallId = balls[selectedIndex].getBallId();
                balls[selectedIndex].clearHits();

                int[] ret = moveByKey(balls[selectedIndex],balls[selectedIndex].getX(),balls[selectedIndex].getY(),keyCode);
                handlePress(ret[0], ret[1]);
            }
        }else if(keyCode == softKeyMenu){
            // With the no-argument constructor midlet is never assigned, so the menu key depends
            // on the AirRush constructor having been used.
            midlet.showMenu();
        }
    }

    /**
     * A repeated key acts as a drag, adding a point 5 px from the ball's current position to the
     * trail begun by keyPressed.
     */
    protected final void keyRepeated(int keyCode)
    {
        System.out.println(selectedIndex);
        System.out.println(keyCode);
            if((keyCode >= keyRight && keyCode <= keyUp) || (keyCode >= key1 && keyCode <= key4) || (keyCode >= key6 && keyCode <= key9) ){
                if(selectedIndex>=0 && selectedIndex<= lastBallIndex){
                    balls[selectedIndex].setPicked(true);
                    selectedBallId = balls[selectedIndex].getBallId();
                    
                    int[] ret = moveByKey(balls[selectedIndex],balls[selectedIndex].getX(),balls[selectedIndex].getY(),keyCode);
                    handleDrag(ret[0], ret[1]);
                }
            }
    }

    // Handles Key Release
    protected final void keyReleased(int keyCode)
    {
        System.out.println(selectedIndex);
        System.out.println(keyCode);
		// A key release acts as a pointer release at a point one step from the ball, which adds
		// that last point and frees the ball from input.
		if ((keyCode >= keyRight && keyCode <= keyUp)
				|| (keyCode >= key1 && keyCode <= key4)
				|| (keyCode >= key6 && keyCode <= key9)) {
			if (selectedIndex >= 0 && selectedIndex <= lastBallIndex) {
				balls[selectedIndex].setPicked(true);
				selectedBallId = balls[selectedIndex].getBallId();

				int[] ret = moveByKey(balls[selectedIndex], balls[selectedIndex].getX(),
						balls[selectedIndex].getY(), keyCode);
				handleRelease(ret[0], ret[1]);
			}
		}
    }

    // Move sprite
    private int[] moveByKey(Ball ball,int x, int y, int keyCode)
    {
        // Up-left
        if (keyCode == key1)
        {
            x -= 5;
            y -= 5;
            ball.setDirection(135);
        }
        // Up
        else if (keyCode == key2 || keyCode == keyUp )
        {
            y -= 5;
            ball.setDirection(90);
        }
        // Up-right
        else if (keyCode == key3)
        {
            x += 5;
            y -= 5;
            ball.setDirection(45);
        }
        // Left
        else if (keyCode == key4 || keyCode == keyLeft)
        {
            x -= 5;
            ball.setDirection(180);
        }
        else if(keyCode == key6 || keyCode == keyRight)
        {
            // Right
            x += 5;
            ball.setDirection(0);
        }
        else if( keyCode == key7)
        {
            // Down-left
            x-=5;
            y+=5;
            ball.setDirection(225);
        }
        else if(keyCode == key8 || keyCode == keyDown){
            y+=5;
            ball.setDirection(270);
        }
        else if(keyCode == key9){
            x+=5;
            y+=5;
            ball.setDirection(315);
        }

        // Clamping keeps the point in 0 to screenWidth and 0 to screenHeight, but the handlers
        // reject points past screenWidth-5; a ball at x 175 moved right gives 180, clamped to 177,
        // which is above 172, so the handlers ignore it.
        if((x) <= 0){
            x = 0;
        }else if((x) >= screenWidth){
            x = screenWidth;
        }
        // If sprite goes off top of screen
        if((y) <= 0)
        {
            y = 0;
        }
        // If sprite goes off bottom of screen
        else if((y) >= screenHeight)
        {
            y = screenHeight;
        }

        return new int[] {x, y};
    }

    /**
     * Searches the slots after the current selection up to lastBallIndex for a ball in play, then
     * wraps to slots 0 through the old selection; the old slot is reached last, so it is chosen
     * again only when no other slot qualifies.
     */
    private boolean selectNextBall(){
        boolean ret=false;
        for(int i=selectedIndex+1;i<=lastBallIndex;i++)
        {
                      if(balls[i].isInPlay())
                      {
                          selectedIndex = i;
                          ret =  true;
                          break;
                      }
         }
         if(!ret)
         {
             // last is fixed when the loop starts, so setting selectedIndex to -1 on each miss
             // does not shorten the loop; for example with slots 0 to 3, selection 2, and only
             // slot 1 in play, the first loop fails at 3, slot 0 sets -1 and slot 1 is chosen.
             for(int i=0, last=selectedIndex;i<=last;i++)
                      {
                          if(balls[i].isInPlay())
                          {
                              selectedIndex = i;
                              ret =  true;
                              break;
                          }
                          selectedIndex = -1;
            }
         }
         return ret;
    }

    /**
     * Reference point shared by recordTrail and applyDrag, and so by every ball that takes input.
     */
    private int lastX = -1;
    private int lastY = -1;

    // Remembers a trail point up to four steps back
    private void recordTrail(Ball ball)
    {
                if(ball.getCorxCount() >= 4){
                    lastX = ball.corxAt(ball.getCorxCount()-4);
                    lastY = ball.coryAt(ball.getCoryCount()-4);
                }else if(ball.getCorxCount() >= 3){
                    lastX = ball.corxAt(ball.getCorxCount()-3);
                    lastY = ball.coryAt(ball.getCoryCount()-3);
                }else if(ball.getCorxCount() >= 2){
                    lastX = ball.corxAt(ball.getCorxCount()-2);
                    lastY = ball.coryAt(ball.getCoryCount()-2);
                }else if(ball.getCorxCount() > 0)
                {
                    lastX = ball.corxAt(ball.getCorxCount()-1);
                    lastY = ball.coryAt(ball.getCoryCount()-1);
                }else{
                    lastX = ball.corxAt(ball.getCorxCount());
                    lastY = ball.coryAt(ball.getCoryCount());
                }
    }

    /**
     * Each call that finds a qualifying area adds one hit. Area 1 needs 2 hits, area 2 needs 1 and
     * area 3 needs 8 before the ball is marked as landing and the count is cleared; hits in any
     * area count, so a count already past an area's need lands there at once. The current
     * touchX/touchY is judged against the lastX/lastY that recordTrail picked.
     */
    private void applyDrag(Ball ball) {
        int area;
        // landingArea returns only 0 to 3, so this test passes for any area hit.
        if ((area = landingArea(ball, touchX, touchY, lastX, lastY))
                != 0 && area > 0 && area <= 3) {
            ball.setHitCount(ball.getHitCount() + 1);
            int requiredTouches =  1;
            if (area == 1) {
                requiredTouches = 2;
            } else if (area == 2) {
                requiredTouches = 1;
            } else if (area == 3) {
                requiredTouches = 8;
            }
            if (ball.getHitCount() >= requiredTouches) {
                ball.setLanding(true);
                ball.setHitCount(0);
            }
        }

    }
    // Returns the landing area (1..3) the point lies in with a fitting heading, else 0
    private int landingArea(Ball ball,int x,int y,int lastX,int lastY)
    {
           byte direction=0;
           // Area 1 is the bottom seventh of pad2: with pad2Height 86, the strip starts at y
           // 47+74=121, runs 12 px to 133 and spans x 92 to 114.
           int p1Threshold = pad2Top+(pad2Height-(pad2Height/7));
           int p1Offset = pad2Height/7;
           boolean p1Hit=isInside(x, y, pad2Left, p1Threshold, pad2Width, p1Offset);
           if (p1Hit) {
               int dirStatus;
               dirStatus = computeAngle(lastX,lastY,x,y,ball);
               // Angles between 0 and 180 exclusive are the headings with an upward part; because
               // angleFromSlope yields multiples of 5 from 5 to 85, exactly 90 comes only from a
               // straight-up move or from a zero move while the heading is 90, and that scores 2
               // steps.
               if(dirStatus >  0 && dirStatus < 180) {
                   if(ball.getMode()!=typeHelicopter){
                       if(dirStatus == 90){
                           ball.setStepCount(2);
                       }
                       else{
                           ball.setStepCount(1);
                       }
                        direction=1;
                   }else{
                       ball.setStepCount(0);
                         direction=0;
                    }
               }else{
                    ball.setStepCount(0);
                         direction=0;
               }
           }
           if (direction == 1) {
                return direction;
            }
           // Area 2 is the whole of pad1 and only helicopters qualify, with no heading test; a
           // point that misses, or a non-helicopter, sets the step count to 0.
           p1Hit=isInside(x, y, pad1Left, pad1Top, pad1Width, pad1Height);
           if (p1Hit) {
               if(ball.getMode()==typeHelicopter){
                    ball.setStepCount(1);
                    direction=2;
               }else{
                   ball.setStepCount(0);
                   direction=0;
               }
           }else{
               ball.setStepCount(0);
                         direction=0;
           }
           if (direction == 2) {
                return direction;
            }
           // Area 3 is the lower right quarter of pad3: x from 109+22=131 for 22 px to 153, and y
           // from 51+30=81 for 30 px to 111.
           p1Threshold = pad3Top+(pad3Height-(pad3Height/2));
           p1Offset = pad3Height/2;
           p1Hit=isInside(x, y, (pad3Left+(pad3Width-(pad3Width/2))), p1Threshold, pad3Width/2, p1Offset);
           if (p1Hit) {
               int dirStatus;
               dirStatus = computeAngle(lastX,lastY,x,y, ball);
               // Headings from 75 to 195 pass; exactly 135 scores 2 steps and comes, for instance,
               // from a move of (-3, -3), whose slope 10000 maps to 45 and then to 180-45.
               if(dirStatus >  70 && dirStatus < 200) {
                   if(ball.getMode()!=typeHelicopter){
                       if(dirStatus == 135){
                           ball.setStepCount(2);
                       }
                       else{
                           ball.setStepCount(1);
                       }
                        direction=3;
                   }else{
                       ball.setStepCount(0);
                         direction=0;
                    }
               }else{
                    ball.setStepCount(0);
                         direction=0;
               }
           }else{
               ball.setStepCount(0);
                         direction=0;
           }
           if (direction == 3) {
                return direction;
            }
        // Each failed test sets the step count to 0, so a result of 0 always leaves the ball's
        // step count at 0.
        return direction;
    }

     // Checks whether x and y is within a specified region
    private static boolean isInside(int x1, int y1, int fromX, int fromY, int width, int height) {
        // Both edges are inclusive, so a region covers width+1 by height+1 pixels.
        return x1 >= fromX && x1 <= (fromX +  width)
                && y1 >= fromY && y1 <= (fromY + height);
    }

    private void updateAndDrawBall(Graphics contextGraphics, Ball ball)
    {
        Graphics g = contextGraphics;
        // This runs while the ball follows a trail and its pathIndex into the trail has not
        // passed the last point. Each frame moves the ball one point.
        if((ball.isOnPath() || ball.isReleased()) && ball.getPathIndex() <= ball.getCorxCount())
        {
            Ball b = ball;
            g.setColor(255, 255, 255);

            // White lines are drawn from the trail's end back to the current point, so only the
            // part still ahead is shown.
            int tmpmax = b.getCorxCount();
            for(int i=tmpmax;i>b.getPathIndex();i--)
            {
                g.drawLine(b.corxAt(i), b.coryAt(i), b.corxAt(i-1), b.coryAt(i-1));
            }
            // Average the headings of the trail points around the current one
            int tmpdir[] = {-1,-1,-1,-1,-1,-1,-1,-1};
            double dir=0;
            if(b.getPathIndex() > 0)
            {
                tmpdir[3] = computeAngle(b.corxAt(b.getPathIndex()-1),b.coryAt(b.getPathIndex()-1),b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()), b);

                if(b.getPathIndex() >= 2){
                    tmpdir[2] = computeAngle(b.corxAt(b.getPathIndex()-2),b.coryAt(b.getPathIndex()-2),b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()), b);

                }
                if(b.getPathIndex() >= 3){
                tmpdir[1] = computeAngle(b.corxAt(b.getPathIndex()-3),b.coryAt(b.getPathIndex()-3),b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()), b);

                }
                if(b.getPathIndex() >= 4){
                tmpdir[0] = computeAngle(b.corxAt(b.getPathIndex()-4),b.coryAt(b.getPathIndex()-4),b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()), b);

                }

                if(b.getPathIndex()+1 <= b.getCorxCount()){
                    tmpdir[4] = computeAngle(b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()),b.corxAt(b.getPathIndex()+1),b.coryAt(b.getPathIndex()+1), b);
                }
                if(b.getPathIndex()+2 <= b.getCorxCount()){
                tmpdir[5] = computeAngle(b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()),b.corxAt(b.getPathIndex()+2),b.coryAt(b.getPathIndex()+2), b);

                }
                if(b.getPathIndex()+3 <= b.getCorxCount()){
                    tmpdir[6] = computeAngle(b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()),b.corxAt(b.getPathIndex()+3),b.coryAt(b.getPathIndex()+3), b);
                }
                if(b.getPathIndex()+4 <= b.getCorxCount()){
                tmpdir[7] = computeAngle(b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()),b.corxAt(b.getPathIndex()+4),b.coryAt(b.getPathIndex()+4), b);
                }

                int cnt=tmpdir.length;
                int tmp = 0;
                for(int k=0;k<tmpdir.length;k++)
                {
                    if(tmpdir[k] == -1){
                        cnt--;
                    }else{
                        tmp = tmp + tmpdir[k];
                    }
                }
                if(cnt > 0){
                    dir = (tmp/cnt);
                }else{
                    dir = b.getHeading();
                }
                // Only turn on a large change that stays in the heading's quadrant
                if((Math.abs(b.getHeading()-dir) >= 10) &&
                        getQuadrant((int)dir) == getQuadrant(tmpdir[4])){
                    
                    b.setHeading((int)dir);
                }

            }else{
                // At the first trail point the heading is aimed from the ball's position to that
                // point and is set without the 10-degree and quadrant checks.
                dir = computeAngle(b.getX(),b.getY(),b.corxAt(b.getPathIndex()),b.coryAt(b.getPathIndex()), b);
                b.setHeading((int)dir);
            }
            
            // The heading is cut to the tens the sprite table uses, so a heading of 1..9 is not
            // taken for a movement case.
            b.setDirection(b.getHeading() - b.getHeading() % 10);
            // The sprite is drawn before x and y move to the current trail point, so each frame
            // shows the ball at the point it reached in the previous frame.
            drawBall(g, b);

            b.setX(b.corxAt(b.getPathIndex()));
            b.setY(b.coryAt(b.getPathIndex()));
            
            // At the last point, a ball whose landing never qualified returns to free flight with
            // a new case number. One that qualified adds its step count to the score and is reset,
            // and a helicopter also clears helicopterInPlay.
            if(ball.getPathIndex() == ball.getCorxCount() && ball.getPathIndex() !=0)
            {
                if(!ball.isLanding())
                {
                    // The case number chosen here decides which three headings paint picks from
                    // once the ball's direction is 0.
                    ball.reset(true);
                    ball.setCaseNumber(ball.computeDirection());
                    ball.setInPlay(true);
                    
                }else{                    
                   score = score+ball.getStepCount();
                   if(ball.getMode() == typeHelicopter)
                   {
                    helicopterInPlay = false;
                  }
                  ball.reset(false);
                  ball.setLanding(false);                 
                }
            }else{
                // Any other point advances the ball by exactly one trail point per frame.
                b.setPathIndex(b.getPathIndex()+1);
            }
        }
    }

    /**
     * Returns 1 to 4 for angles from 0 to 359 and 0 for anything outside that range.
     */
    private int getQuadrant(int inputAngle){
        int quadrant =0;
        if(inputAngle >= 0 && inputAngle < 90){
            quadrant = 1;
        }else if(inputAngle >= 90 && inputAngle < 180){
            quadrant = 2;
        }else if(inputAngle >= 180 && inputAngle < 270){
            quadrant = 3;
        }else if(inputAngle >= 270 && inputAngle < 360){
            quadrant = 4;
        }
        return quadrant;
    }

    private void drawBall(Graphics contextGraphics, Ball ball)
    {
        // Directions 1..8 are movement cases, anything else is an angle in degrees
        if(ball.getDirection() > 0 && ball.getDirection() <= 8)
        {
          switch(ball.getDirection()){
            case 1: // right
                drawFrame = angleToFrame(0);
                break;
            case 2: //left
                drawFrame = angleToFrame(180);
                break;
            case 3: //up
                drawFrame = angleToFrame(90);
                break;
            case 4: //down
                drawFrame = angleToFrame(270);
                break;
            case 5: //diagonal down right
                drawFrame = angleToFrame(315);
                break;
            case 6: //diagonal up left
                 drawFrame = angleToFrame(135);
                break;
            case 7: //diagonal down left
                drawFrame = angleToFrame(225);
                break;
            case 8: //diagonal up right
                drawFrame = angleToFrame(45);
                break;
            default:
                break;
          }
        }else{
            // Angles from moveByKey and updateAndDrawBall come here, and a direction of 0 draws
            // the frame for heading right.
            drawFrame = angleToFrame(ball.getDirection());
        }
        // Helicopters go through drawAndAdvance and the other types through drawModule; both get
        // the same frame and a point offset by half the stored sprite size left and up from the
        // ball's x, y.
        if(ball.getMode() == typeHelicopter)
        {
            planeSprites[ball.getMode()].drawAndAdvance(contextGraphics, drawFrame, ball.getX() - (ballWidths[ball.getMode()] / 2),ball.getY() - (ballHeights[ball.getMode()] / 2), 0, true);
        }else{
            planeSprites[ball.getMode()].drawModule(contextGraphics, drawFrame, ball.getX() - (ballWidths[ball.getMode()] / 2),ball.getY() - (ballHeights[ball.getMode()] / 2), 0);
        }
        if(ball.getBallId() == selectedBallId){
            // The circle is placed from the sprite's center minus half the circle and a per-type
            // offset: a ball at (100, 80) with width 20, a 40-wide circle and offset 9 puts its
            // left edge at 110-(20+9)=81.
            int tmpx = ball.getX() + (ballWidths[ball.getMode()] / 2);
            int tmpy = ball.getY() + (ballHeights[ball.getMode()] / 2);
            int tmpOffset = 10;
            if(ball.getMode() == typeGreenPlane){
               tmpOffset = 9;
            }
            if(ball.getMode() == typeHelicopter){
               tmpOffset = 20;
            }
            if(ball.getMode() == typeWhitePlane){
               tmpOffset = 10;
            }
            if(ball.getMode() == typeWhiteSmallPlane){
               tmpOffset = 10;
            }
            tmpx = tmpx-((circleImage.getWidth()/2)+tmpOffset);
            tmpy = tmpy-((circleImage.getHeight()/2)+tmpOffset);
            contextGraphics.drawImage(circleImage, tmpx, tmpy, 0);
        }
    }

    private void drawScene(Graphics graphics)
    {
        Graphics g = graphics;
        // The fill clears the whole fixed screen area before the background is drawn over it, and
        // the score text is drawn in white on top.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw background image at position 0,0 which is the top left corner
        g.drawImage(background, 0, 0, 0);
        
        g.setColor(255,255,255);
        g.setColor(255,255,255);
        g.drawString("SCORE : "+score,25, 2, 0);
        // Collision markers
        if(collisionCount == 1)
           {
               // Markers sit at x 5 and y 21, 37, 53 and 69; the first collisionCount of them from
               // the top use module 25 and the rest module 26, so a count of 2 draws 25, 25, 26,
               // 26.
               boomSprite.drawModule(g,25,5, 21, 0);
               boomSprite.drawModule(g,26,5, 37, 0);
               boomSprite.drawModule(g,26,5, 53, 0);
               boomSprite.drawModule(g,26,5, 69, 0);
           }
           else if(collisionCount == 2)
           {
               boomSprite.drawModule(g,25,5, 21, 0);
               boomSprite.drawModule(g,25,5, 37, 0);
               boomSprite.drawModule(g,26,5, 53, 0);
               boomSprite.drawModule(g,26,5, 69, 0);
           }
           else if(collisionCount == 3)
           {
               boomSprite.drawModule(g,25,5, 21, 0);
               boomSprite.drawModule(g,25,5, 37, 0);
               boomSprite.drawModule(g,25,5, 53, 0);
               boomSprite.drawModule(g,26,5, 69, 0);
           }
           else if(collisionCount == 4)
           {
               boomSprite.drawModule(g,25,5, 21, 0);
               boomSprite.drawModule(g,25,5, 37, 0);
               boomSprite.drawModule(g,25,5, 53, 0);
               boomSprite.drawModule(g,25,5, 69, 0);
           }else{
               boomSprite.drawModule(g,26,5, 21, 0);
               boomSprite.drawModule(g,26,5, 37, 0);
               boomSprite.drawModule(g,26,5, 53, 0);
               boomSprite.drawModule(g,26,5, 69, 0);
            }
    }

    //Spawn ball
    private void spawnBall(){

        // Below the last index, the next slot is put in play and
        // lastBallIndex moves up. At the last index, the first slot out of play is replaced by a
        // new Ball, and when every slot is in play nothing spawns.
        if(lastBallIndex <= balls.length-1){
            if(lastBallIndex == balls.length-1 )
            {
                for(int i=0;i<=lastBallIndex;i++)
                {
                    if(!balls[i].isInPlay())
                    {
                        // A replacement Ball is built with the fixed screen bounds the constructor
                        // set, and it takes the slot of the first ball out of play.
                        balls[i] = new Ball(screenHeight,screenWidth);
                        balls[i].setInPlay(true);
                        System.out.println("New BAll initialised");
                        break;
                    }
                }
            }
            else{
                System.out.println("Ball is set active ");
                // The current slot goes into play and the index moves past it; at the start, slot
                // 0 goes into play and lastBallIndex becomes 1, so slot 1 is visited by the loops
                // but skipped by their in-play tests until the next spawn.
                balls[lastBallIndex].setInPlay(true);
                lastBallIndex++;                
            }
       }
    }

    public final void paint(Graphics graphics)
    {
        if(!gameEnded)
        {
            // Draw the background image
            drawScene(graphics);
            Graphics g = graphics;

            // Each ball in play gets free-flight movement only when it is not on a trail, then the
            // trail step, then the collision test against later slots.
            for(int i=0;i<=lastBallIndex;i++)
            {
                if(balls[i].isInPlay())
                {
                    Ball tmp = balls[i];
                    if(!tmp.isOnPath())
                    {
                    // Bounce off the walls
                    if(balls[i].checkWallCollision((screenHeight-20),screenWidth) && balls[i].getDirection()!=0)
                    {
                        switch(balls[i].getDirection()){
                            case 1:
                                balls[i].setDirection(2);
                                break;
                            case 2:
                                balls[i].setDirection(1);
                                break;
                            case 3:
                                balls[i].setDirection(4);
                                break;
                            case 4:
                                balls[i].setDirection(3);
                                break;
                            case 5:
                                if(balls[i].isHitBottom()){
                                    balls[i].setDirection(8);
                                }else if(balls[i].isHitRight()){
                                    balls[i].setDirection(7);
                                }
                                break;
                            case 6:
                                if(balls[i].isHitLeft()){
                                    balls[i].setDirection(8);
                                }else if(balls[i].isHitTop()){
                                    balls[i].setDirection(7);
                                }
                                break;
                            case 7:
                                if(balls[i].isHitLeft()){
                                    balls[i].setDirection(5);
                                }else if(balls[i].isHitBottom()){
                                     balls[i].setDirection(6);
                                }
                                break;
                            case 8:
                                if(balls[i].isHitTop()){
                                    balls[i].setDirection(5);
                                }else if(balls[i].isHitRight()){
                                    balls[i].setDirection(6);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The ball is drawn before it moves, so the frame shows its position from
                    // before this step.
                    drawBall(g, balls[i]);

                         Ball t = tmp;
                         // Pick a random heading for a ball that has none
                         if(t.getDirection() == 0){
                        // randomValue ends in 1 to 3, and each case number offers three headings:
                        // case 1 up-right, right or down-right; case 2 up-left, left or down-left;
                        // case 3 down-left, down or down-right; case 4 up-left, up or up-right;
                        // any other case number leaves the direction at 0 and the ball still.
                        random = new Random();
                        randomValue = Math.abs(random.nextInt());
                        randomValue = 1 + randomValue % 3;
                        switch(t.getCaseNumber()){
                            case 1:
                                if(randomValue == 1){
                                    t.setDirection(8);
                                }else if(randomValue == 2){
                                    t.setDirection(1);
                                }else if(randomValue == 3){
                                    t.setDirection(5);
                                }
                                break;
                            case 2:
                                 if(randomValue == 1){
                                    t.setDirection(6);
                                }else if(randomValue == 2){
                                    t.setDirection(2);
                                }else if(randomValue == 3){
                                    t.setDirection(7);
                                }
                                break;
                            case 3:
                                 if(randomValue == 1){
                                    t.setDirection(7);
                                }else if(randomValue == 2){
                                    t.setDirection(4);
                                }else if(randomValue == 3){
                                    t.setDirection(5);
                                }
                                break;
                            case 4:
                                 if(randomValue == 1){
                                    t.setDirection(6);
                                }else if(randomValue == 2){
                                    t.setDirection(3);
                                }else if(randomValue == 3){
                                    t.setDirection(8);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                         // Free-flight balls move one pixel per frame along one of eight movement
                         // cases, diagonals moving one pixel on each axis.
                         switch(t.getDirection()){
                            case 1:// right
                                t.setX(t.getX()+1);
                                break;
                            case 2://left
                                t.setX(t.getX()-1);
                                break;
                            case 3: //up
                                t.setY(t.getY()-1);
                                break;
                            case 4: //down
                                t.setY(t.getY()+1);
                                break;
                            case 5: //diagonal down right
                                t.setX(t.getX()+1);
                                t.setY(t.getY()+1);
                               break;
                            case 6://diagonal up left
                                t.setX(t.getX()-1);
                                t.setY(t.getY()-1);
                                break;
                            case 7://diagonal down left
                                 t.setX(t.getX()-1);
                                 t.setY(t.getY()+1);
                                 break;
                             case 8://diagonal up right
                                 t.setX(t.getX()+1);
                                 t.setY(t.getY()-1);
                             break;
                            default:
                                break;
                        }
                    if(!tmp.isActive()){
                        // Check whether the ball reaches a landing area on its own,
                        // using a point a few steps back along its heading
                        int curX = tmp.getX();
                        int curY = tmp.getY();
                        // The reference point lies 5 px behind the ball along its heading, so
                        // computeAngle sees the direction of travel; for up-right (8) it is (x-5,
                        // y+5), which gives a move of (5, -5), slope 10000, and an angle of 45.
                        int next[] = {tmp.getX(),tmp.getY()};
                        switch(tmp.getDirection()){
                              case 1:// right
                                next[0]=next[0]-5;
                                break;
                            case 2://left
                                next[0]=next[0]+5;
                                break;
                            case 3: //up
                                next[1]=next[1]+5;
                                break;
                            case 4: //down
                                next[1]=next[1]-5;
                                break;
                            case 5: //diagonal down right
                                next[0]=next[0]-5;
                                next[1]=next[1]-5;
                               break;
                            case 6://diagonal up left
                                next[0]=next[0]+5;
                                next[1]=next[1]+5;
                                break;
                            case 7://diagonal down left
                                next[0]=next[0]+5;
                                next[1]=next[1]-5;
                                 break;
                             case 8://diagonal up right
                                next[0]=next[0]-5;
                                next[1]=next[1]+5;
                             break;
                            default:
                                break;
                        }
                        int area;
                        // When the ball's position is inside an area with a fitting heading,
                        // landingArea has just set the step count that is added to the score
                        // below.
                        if((area = landingArea(tmp, curX, curY, next[0], next[1])) != 0 && area > 0 && area <= 3 ){
                            tmp.setLanding(true);
                        }
                        System.out.println("Ball id : "+tmp.getBallId()+" in non touch mode");
                        if(tmp.isLanding()){
                            score = score+ tmp.getStepCount();                               
                           if(tmp.getMode() == typeHelicopter)
                           {
                            helicopterInPlay = false;
                          }
                           // A landed ball is reset at once and its landing flag cleared, so it
                           // scores only once for that pass.
                           tmp.reset(false);
                           tmp.setLanding(false);
                        }
                    }
                    }

                    // updateAndDrawBall acts only when the ball is on a trail or released, so for
                    // a free-flight ball it normally does nothing.
                    updateAndDrawBall(graphics, balls[i]);
                    Graphics g1 = graphics;
                    // Only slots after i are tested, so each pair is checked once per frame, and
                    // ball i stops at its first collision; the boom is drawn at the midpoint of
                    // the two balls, using ball k's size for the test.
                    int k=i+1;
                    while(k<=lastBallIndex){
                        if(balls[k].isInPlay() && balls[i].collidesWith(balls[k],ballWidths[balls[k].getMode()],ballHeights[balls[k].getMode()]))
                        {
                           boomSprite.drawAndAdvance(g1, 0, (balls[i].getX() + balls[k].getX())/2, (balls[i].getY() + balls[k].getY())/2, 0, true);
                           collisionCount++;
                           // The game ends when the count reaches exactly 4; the score is stored
                           // as a string through ScoreStore, and Display.vibrate runs the device
                           // vibrator for 800 ms.
                           if(collisionCount == 4)
                           {
                               gameEnded = true;
                               String tmpsc = ""+score;
                               ScoreStore hst = new ScoreStore();
                               hst.open();
                               hst.addScore(tmpsc);
                               hst.close();
                               Display.getDisplay(midlet).vibrate(800);
                           }
                           break;
                        }else k++;
                    }
                }

            }
           // For example, 12050 ms after startTime the tenths count is 120, and 120 % 60 is 0, so
           // a ball spawns on that frame.
           if((int)((System.currentTimeMillis() - startTime) / 100)%(spawnInterval) == 0){

               spawnBall();
            }
        }
        // Game over screen
        else{
            // Draw the background image with "Game Over"
            drawScene(graphics);
            Graphics g = graphics;
            g.setColor(255,255,255);
            g.drawString("Game Over",75,150,0);
            gameOverTicks++;
            // Each frame is held at least 100 ms by sleep, so ten frames take at least a second
            // before showMenu is called.
            if (gameOverTicks >= 10) {
                midlet.showMenu();
            }
        }

        // Holding each paint for at least 100 ms and then requesting another makes paint run as a
        // continuous loop with a frame time of 100 ms or more.
        sleep(100);
        repaint();
    }

    // Busy-waits for 100 ms; the interval argument is not used
    private static void sleep(int interval)
    {
        // Get system time in milliseconds
        long tmpSave = System.currentTimeMillis();

        do
        {
        }
        // Time elapsed = current time - last start time( in milliseconds)
        while (System.currentTimeMillis() - tmpSave < 100);
    }

       /**
        * Screen y grows downward, so a move with y2 < 0 goes up and maps to 90. Angles run
        * counter-clockwise from 0 = right, one quadrant per sign pair. A zero move keeps the
        * ball's current heading. For example, (10,10) to (13,6) gives x2=3 and y2=-4, so the
        * slope angle is 55 and the result is 55.
        */
       private int computeAngle(int lastX, int lastY, int x, int y, Ball b) {
        // Starting from the heading means a zero move returns it unchanged.
        int dir = b.getHeading();
        int x2 = x - lastX;
        int y2 = y - lastY;
        if (x2 == 0 && y2 == 0) {
            dir = b.getHeading();
        } else if (x2 > 0 && y2 == 0) {
            dir = 0;
        } else if (x2 < 0 && y2 == 0) {
            dir = 180;
        } else if (x2 == 0 && y2 < 0) {
            dir = 90;
        } else if (x2 == 0 && y2 > 0) {
            dir = 270;
        } else if (x2 > 0 && y2 > 0) {
            // A down-right move such as (3, 4) has slope 55 and yields 360-55=305.
            int slope = angleFromSlope(x2, y2);
            dir = 360 - slope;
        } else if (x2 < 0 && y2 < 0) {
            // An up-left move such as (-3, -4) yields 180-55=125.
            int slope = angleFromSlope(x2, y2);
            dir = 180 - slope;
        } else if (x2 < 0 && y2 > 0) {
            // A down-left move such as (-3, 4) yields 180+55=235.
            int slope = angleFromSlope(x2, y2);
            dir = 180 + slope;
        } else if (x2 > 0 && y2 < 0) {
            int slope = angleFromSlope(x2, y2);
            dir = slope;
        }
        return dir;

    }

    // Looks up the angle for the slope |y/x| scaled by 10000
    private static int angleFromSlope(int x, int y)
    {
        int slopeActual,angle;
        // Callers only reach this with x and y both nonzero, so the division is defined; for x 3,
        // y -4 the quotient is -13333 and its absolute value 13333.
        slopeActual = Math.abs(y * 10000 / x);

        int map[][] = {{5, 875},
        {10, 1763},
        {15, 2679},
        {20, 3640},
        {25, 4663},
        {30, 5774},
        {35, 7002},
        {40, 8391},
        {45, 10000},
        {50, 11918},
        {55, 14281},
        {60, 17321},
        {65, 21445},
        {70, 27475},
        {75, 37321},
        {80, 56713},
        {85, 114300}};

        // The loop never compares the last row, so any slope above 56713 gets 85; at the other end
        // a slope of 875 or less gets 5, so a nearly flat move such as (100, -1) with slope 100
        // still maps to 5, never 0.
        angle = map[map.length-1][0];
        for(int i=0;i<map.length-1;i++)
        {
            // Rows are in increasing order, so the first row whose value is at least the slope
            // gives the angle; 13333 first fits under 14281 and maps to 55.
            if(slopeActual <= map[i][1])
            {
                angle = map[i][0];
                break;
            }
        }
     
        return angle;
    }

    
    // Maps an angle in degrees to a sprite frame index
    private static int angleToFrame(int angle){
        int frame=0;
        // Frames run from 0 at 180 degrees upward in steps of 10 degrees clockwise, so the frame
        // is (180 - angle) mod 360 divided by 10; 305 truncates to 300 and gives frame 24.
        int angleMap[][] = {{180,0},{170,1},{160,2},{150,3},{140,4},{130,5},{120,6},{110,7},{100,8},{90,9},
                            {80,10},{70,11},{60,12},{50,13},{40,14},{30,15},{20,16},{10,17},{0,18},{350,19},
                            {340,20},{330,21},{320,22},{310,23},{300,24},{290,25},{280,26},{270,27},
                            {260,28},{250,29},{240,30},{230,31},{220,32},{210,33},{200,34},{190,35}};
        // Truncating to tens makes every angle from 300 to 309 share one frame; an angle of 360 or
        // more matches no row and leaves frame 0.
        int tmpAngle = angle-(angle%10);
        for(int j=0;j<angleMap.length;j++){
            if(angleMap[j][0] == tmpAngle){
                frame = angleMap[j][1];
                break;
            }
        }

        return frame;
    }
}
