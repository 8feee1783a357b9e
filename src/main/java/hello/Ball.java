/*
 * Models one ball on screen: it picks a random mode and a random start point on a screen edge,
 * records a trail of smoothed screen points, turns that trail into one of eight direction codes,
 * and tests for wall and ball-to-ball contact. smoothPosition appends each point to the two List
 * trails as text. reset(true) reads that trail to set the position and the prev and next points,
 * then empties it; computeDirection then turns prev and next into a code from 1 to 8.
 * checkWallCollision and collidesWith read x, y, direction and the in-play flag. The screen size
 * must be set before randomizeStart runs, which the two-argument constructor does.
 */
package hello;

import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

public final class Ball {
	
	/**
	 * Shared by all balls; each constructor call takes the current value as ballId and then
	 * increments it, so ids run 0, 1, 2 in creation order.
	 */
	private static int ballCount = 0;
    private int ballId;
    private int x;
    private int y;
    /**
     * Trail of x coordinates, kept as decimal strings in an lcdui List and read back with
     * Integer.parseInt; coryList holds the matching y values at the same indexes.
     */
    private List corxList;
    private List coryList;
    private boolean picked;
    private int caseNumber;
    private int direction;
    private boolean released;
    private Random random;
    private int randomNumber;
    private int pathIndex;
    private int travel;
    private boolean onPath;
    private int prevX;
    private int prevY;
    private int nextX;
    private int nextY;
    private boolean hitLeft;
    private boolean hitRight;
    private boolean hitTop;
    private boolean hitBottom;
    private boolean held;
    /**
     * Starts at -1, and reset puts it back to -1.
     */
    private int heading;
    private boolean inPlay;
    private boolean landing;
    private int hitCount;
    /**
     * Random value from 0 to 3 picked at construction; a new ball gets 1 only while the GameCanvas
     * flag is clear, and it then sets that flag.
     */
    private int mode;
    private int screenHeight;
    private int screenWidth;
    private int stepCount;
    /**
     * Running average of the trail points, updated by smoothPosition; it starts at 0 and reset
     * leaves it unchanged.
     */
    private int smoothX;
    private int smoothY;
    private boolean active;
    
    Ball(){
    	random = new Random();
		
		randomNumber = Math.abs(random.nextInt());
		// For example, 10 % 4 gives mode 2.
		mode = randomNumber % 4;
		
		// only one ball at a time may take mode 1
		if(mode ==1)
		{
			// A ball that rolls 1 while the flag is already set drops to mode 2; otherwise this
			// ball claims the flag.
			if(GameCanvas.isHelicopterInPlay())
				mode=2;
			else
				GameCanvas.setHelicopterInPlay(true);
		}
		
		// The Random is only needed for the mode roll, because randomizeStart creates its own.
		random = null;
    	x = 0;
        y = 0;
        prevX = 0;
        prevY = 0;
        nextX = 0;
        nextY = 0;
        corxList = new List("corx",Choice.IMPLICIT);
        coryList = new List("cory",Choice.IMPLICIT);
        picked = false;
        released = false;
        pathIndex = 0;
        travel = 0;
        ballId = ballCount;
        ballCount++;
        onPath = false;
        hitLeft = false;
        hitRight = false;
        hitTop = false;
        hitBottom = false;
        direction = 0;
        held = false;
        heading = -1;
        inPlay = false;
        landing = false;
        hitCount = 0;
        stepCount = 0;
        smoothX = 0;
        smoothY = 0;
        active = true;
    }
    /**
     * Stores the screen size before randomizeStart, which divides by screenHeight + 1 and
     * screenWidth + 1.
     */
    Ball(int screenHeight,int screenWidth){
    	// Runs the default constructor first, so mode and the empty trails exist before the size
    	// is stored; randomizeStart then reads screenHeight and screenWidth.
    	this();
    	
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        randomizeStart();
        
        System.out.println("ballid -" + ballId + "   x -" + x + "   y -"+ y+ "    case " +caseNumber +"    number "+ randomNumber);
        
    }
    /**
     * With is_released true, reads the stored trail before emptying it. The last point becomes x,
     * y and next, and prev is taken from up to three points back, so computeDirection later spans
     * the last few segments. For example, with six stored points (last index 5) prev is index 2
     * and next is index 5; with four or fewer, prev is index 0. With false, a new random edge
     * start is drawn instead. Both paths clear the trail and reset the path, hit and state flags
     * and counters; mode, ballId, active and the smoothing averages are left as they are.
     */
    final void reset(boolean is_released) {
    	int position = 0;
        if (is_released){
        	if (getCorxCount() >= 3) {
                position = getCorxCount() - 3;
            } else if (getCorxCount() >= 2) {
                position = getCorxCount() - 2;
            } else if (getCorxCount() > 0) {
                position = getCorxCount() - 1;
            } else if (getCorxCount() >= 0) {
                position = getCorxCount();
            }
    		int corxLast = getCorxCount();
               prevX = corxAt(position);
               prevY = coryAt(position);
               nextX = corxAt(corxLast);
               nextY = coryAt(corxLast);
               x = corxAt(getCorxCount());
               y = coryAt(getCoryCount());
        }else{
        	randomizeStart();
        }
        // The trail is emptied only after the reads above, since getCorxCount and corxAt index
        // into it.
        corxList.deleteAll();
        coryList.deleteAll();
        System.out.println("Ball id : "+ballId+"    Initialised new list , length of corx :"  + getCorxCount() +"    length of cory : " +getCoryCount());
        picked = false;
        released = false;
        pathIndex = 0;
        travel = 0;
        onPath = false;
        hitLeft = false;
        hitRight = false;
        hitTop = false;
        hitBottom = false;
        direction = 0;
        held = false;
        heading = -1;
        inPlay = false;
        landing = false;
        hitCount = 0;
        stepCount = 0;
    }
    /**
     * caseNumber 1 to 4 picks the starting edge. Case 1 has x = 0 with y in 0..screenHeight. Case 2
     * has x = screenWidth. Case 3 has y = 0 with x in 0..screenWidth. Case 4 has y = screenHeight
     * with x in 5..screenWidth+5. The screen size must be set first.
     */
    private void randomizeStart() {
        random = new java.util.Random();
        randomNumber = Math.abs(random.nextInt());
        caseNumber = (randomNumber % 4) + 1;
        random = null;

        // Worked example: with screenHeight 320 and randomNumber 1000, caseNumber is 1000 % 4 + 1
        // = 1, so x = 0 and y = 1000 % 321 = 37.
        switch (caseNumber) {
	        case 1:
	            x = 0;
	            y = (randomNumber % (screenHeight + 1));
	            break;
	        case 2:
	            x = screenWidth;
	            y = 0 + (randomNumber % (screenHeight + 1));
	            break;
	        case 3:
	            x = 0 + (randomNumber % (screenWidth + 1));
	            y = 0;
	            break;
	        case 4:
	            x = 5 + (randomNumber % (screenWidth + 1));
	            y = screenHeight;
	            break;
        }
    }  
    public final boolean isActive() {
        return active;
    }
    public final void deactivate(boolean inPlay) {
        active = false;
    }
    public final int getMode() {
        return mode;
    }
    public final void setLanding(boolean landing1) {
        landing = landing1;
    }
    public final boolean isLanding() {
        return landing;
    }
    /**
     * Blends the given point into a running average, appends the result to the trail, and returns
     * the new x, y pair. The weight on the old average grows with the trail. An empty trail takes
     * the point as is. With n stored points (1 to 6), the old value counts n times and the sum is
     * divided by n + 1. With seven or more, it counts 5 times over 6. Example: smoothX 10, two
     * points stored and screenX 40 give (40 + 20) / 3 = 20.
     */
    final int[] smoothPosition(int screenX, int screenY) {
        if (getCorxCount() == 5) {
            smoothX = (screenX + smoothX * 6) / 7;
            smoothY = (screenY + smoothY * 6) / 7;
        } else {
            if (getCorxCount() >= 4) {
                smoothX = (screenX + smoothX * 5) / 6;
                smoothY = (screenY + smoothY * 5) / 6;
            } else if (getCorxCount() >= 3) {
                // Shifting left by 2 multiplies by 4, which keeps the same weight pattern as the
                // other branches.
                smoothX = (screenX + (smoothX << 2)) / 5;
                smoothY = (screenY + (smoothY << 2)) / 5;
            }else if (getCorxCount() >= 2) {
                smoothX = (screenX + smoothX * 3) / 4;
                smoothY = (screenY + smoothY * 3) / 4;
            }else if (getCorxCount() > 0) {
                smoothX = (screenX + (smoothX << 1)) / 3;
                smoothY = (screenY + (smoothY << 1)) / 3;
            }else if (getCorxCount() >= 0) {
                smoothX = (screenX + smoothX) / 2;
                smoothY = (screenY + smoothY) / 2;
            }else{
            smoothX = screenX;
            smoothY = screenY;
            }
        }
        corxList.append("" + smoothX, null);
        coryList.append("" + smoothY, null);
        return new int[] {
            smoothX, smoothY
        };
    }
    public final int getStepCount() {
        return stepCount;
    }
    public final void setStepCount(int stepCount1) {
        stepCount = stepCount1;
    }
    /**
     * Classifies the step from prev to next into a code, with screen y growing downward: 1 right,
     * 2 left, 3 up, 4 down, 5 down-right, 6 up-left, 7 down-left, 8 up-right. The code is stored
     * in direction as well as returned, and a zero step gives 1. Example: prev (10, 50) and next
     * (40, 20) give dx 30 and dy -30, so the code is 8. prev and next are set by reset(true).
     */
    final int computeDirection() {
    	System.out.println("Method getslope()    Ball id : "+ballId +"    prex: " + prevX + "    prey: " +prevY);
    	System.out.println("Method getslope()    Ball id : "+ballId +"    postx: " + nextX + "    posty: " +nextY);
    	int diffX = nextX - prevX;
        int diffY = nextY - prevY;
        System.out.println("Method getslope()    Ball id : "+ballId +"    dx: " + diffX + "    dy: " +diffY);
        if (diffX > 0 && diffY == 0) {
            System.out.println("Method getslope()    Value returned 1");
            direction = 1;
            return 1;
        }

        if (diffX < 0 && diffY == 0) {
            System.out.println("Method getslope()    Value returned 2");
            direction = 2;
            return 2;
        }

        if (diffX == 0 && diffY < 0) {
            System.out.println("Method getslope()    Value returned 3");
            direction = 3;
            return 3;
        }

        if (diffX == 0 && diffY > 0) {
            System.out.println("Method getslope()    Value returned 4");
            direction = 4;
            return 4;
        }

        if (diffX > 0 && diffY > 0) {
            System.out.println("Method getslope()    Value returned 5");
            direction = 5;
            return 5;
        }

        if (diffX < 0 && diffY < 0) {
            System.out.println("Method getslope()    Value returned 6");
            direction = 6;
            return 6;
        }

        if (diffX < 0 && diffY > 0) {
            System.out.println("Method getslope()    Value returned 7");
            direction = 7;
            return 7;
        }

        if (diffX > 0 && diffY < 0) {
            System.out.println("Method getslope()    Value returned 8");
            direction = 8;
            return 8;
        } else {
            System.out.println("Method getslope()    Value returned 1");
        }
        direction = 1;
        return 1;
       
    }
    public final void setHitCount(int hitCount1) {
        hitCount = hitCount1;
    }
    public final int getHitCount() {
        return hitCount;
    }
    public final boolean isInPlay() {
        return inPlay;
    }
    public final void setInPlay(boolean flag) {
        inPlay = flag;
    }
    final boolean isHeld() {
        return held;
    }
    final void setHeld(boolean flag) {
        held = flag;
    }
    final int getX() {
        return x;
    }
    final int getY() {
        return y;
    }
    /**
     * Returns the index of the last stored point, not the count: an empty trail gives -1 and one
     * point gives 0.
     */
    final int getCorxCount() {
        return corxList.size() - 1;
    }
    final int getCoryCount() {
        return coryList.size() - 1;
    }
    /**
     * List.getString throws IndexOutOfBoundsException for an index outside 0..getCorxCount().
     */
    final int corxAt(int index1) {
        return Integer.parseInt(corxList.getString(index1));
    }
    
    final int coryAt(int index1) {
        return Integer.parseInt(coryList.getString(index1));
    }
    final boolean isPicked() {
        return picked;
    }
    final boolean isReleased() {
        return released;
    }
    final int getPathIndex() {
        return pathIndex;
    }
    final int getTravel() {
        return travel;
    }
    final int getBallId() {
        return ballId;
    }
    final int getCaseNumber() {
        return caseNumber;
    }
    final int getDirection() {
        return direction;
    }
    /**
     * Maps an angle in degrees, counted counterclockwise from the right with 90 pointing up, onto
     * the codes computeDirection uses; for example, 45 gives 8 (up-right) and 270 gives 4 (down).
     * Any other value is stored unchanged, so a code from 1 to 8 passed in directly is kept as is.
     */
    final void setDirection(int angle) 
    {
        if (angle == 0)  
        {
            direction = 1;
        } else if (angle == 45)   
        {
            direction = 8;
        } else if (angle == 90) 
        {
            direction = 3;
        } else if (angle == 135) 
        {
            direction = 6;
        } else if (angle == 180)
        {
            direction = 2;
        } else if (angle == 225) 
        {
            direction = 7;
        } else if (angle == 270)
        {
            direction = 4;
        } else if (angle == 315)  
        {
            direction = 5;
        } else
        {
            direction = angle;
        }
    }
    public final int getHeading() {
        return heading;
    }
    public final void setHeading(int heading1) {
        heading = heading1;
    }
    final void setCaseNumber(int caseNumber1) {
        caseNumber = caseNumber1;
    }
    final boolean isOnPath() {
        return onPath;
    }
    /**
     * Called at the start of each wall check, so only the wall found on the latest call stays
     * flagged.
     */
    final void clearHits() {
        hitLeft = false;
        hitTop = false;
        hitRight = false;
        hitBottom = false;
    }
    /**
     * Only one wall is checked per call, in the order left, top, right, bottom. At a corner, only
     * the first of these applies. A hit counts only when the direction moves into that wall. Left
     * hits come from 2, 6 and 7; top from 3, 6 and 8; right from 1, 5 and 8; bottom from 4, 5 and
     * 7.
     */
    final boolean checkWallCollision(int bottom, int right) {
        clearHits();

        // The left and top walls sit at 0, and the right and bottom limits come from the caller.
        if (x <= 0) {
            if (direction == 1 || direction == 8 || direction == 5 || direction == 4 || direction == 3) {
                return false;
            } else {
                System.out.println("Ball " + ballId + " collided with the left frame.");
                System.out.print("Ball id " + ballId + " have x cordinate : " + x + " and y cordinate : " + y);
                hitLeft = true;
                return true;
            }
        } else if (y <= 0) {
            if (direction == 4 || direction == 5 || direction == 7 || direction == 1 || direction == 2) {
                return false;
            } else {
                System.out.println("Ball " + ballId + " collided with the top frame.");
                System.out.print("Ball id " + ballId + " have x cordinate : " + x + " and y cordinate : " + y);
                hitTop = true;
                return true;
            }
        } else if (x >= right) {
            if (direction == 2 || direction == 6 || direction == 7 || direction == 3 || direction == 4) {
                return false;
            } else {
                System.out.println("Ball " + ballId + " collided with the right frame.");
                System.out.print("Ball id " + ballId + " have x cordinate : " + x + " and y cordinate : " + y);
                hitRight = true;
                return true;
            }
        } else if (y >= bottom) {
            if (direction == 3 || direction == 6 || direction == 8 || direction == 1 || direction == 2) {
                return false;
            } else {
                System.out.println("Ball " + ballId + " collided with the bottom frame.");
                System.out.print("Ball id " + ballId + " have x cordinate : " + x + " and y cordinate : " + y);
                hitBottom = true;
                return true;
            }
        } else {
            return false;
        }
    }
    final boolean isHitLeft() {
        return hitLeft;
    }
    final boolean isHitRight() {
        return hitRight;
    }

    final boolean isHitTop() {
        return hitTop;
    }

    final boolean isHitBottom() {
        return hitBottom;
    }
    final void setOnPath(boolean onPath1) {
        onPath = onPath1;
    }

    final void setX(int x1) {
        x = x1;
    }

    final void setY(int y1) {
        y = y1;
    }
    final void clearCorx() {
        corxList.deleteAll();
    }

    final void clearCory() {
        coryList.deleteAll();
    }
    final void setPicked(boolean picked1) {
        picked = picked1;
    }
    final void setReleased(boolean released1) {
        released = released1;
    }
    final void setPathIndex(int pathIndex1) {
        pathIndex = pathIndex1;
    }
    final void setTravel(int travel1) {
        travel = travel1;
    }
    /**
     * Counts as overlapping when both axis gaps are within the given size less 5. It returns true
     * only if both balls are in play. Both are then taken out of play, so the same contact is
     * reported once.
     */
    final boolean collidesWith(Ball collidedBall, int width, int height) {
        // Example: with width 20, the x values may differ by up to 15. The message prints on any
        // overlap, even when the pair is not in play.
        if ((Math.abs(x - collidedBall.x) <= (width - 5)) && Math.abs(y - collidedBall.y) <= (height - 5)) 
           {
            System.out.println("Balls collission detected b/w balls " + ballId + " and ball " + collidedBall.ballId);
            if (inPlay && collidedBall.inPlay) 
            {
                collidedBall.inPlay = false;
                inPlay = false;
                return true;
            } else 
            {
                return false;
            }
        } else 
        {
            return false;
        }
    }
}
