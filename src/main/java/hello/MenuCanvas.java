/*
 * Shows a splash screen with a growing progress bar and a blinking prompt, then a four-button menu
 * (new game, top score, sound toggle, exit) and a score list, all on one full-screen canvas. paint
 * calls repaint at its end, so it keeps running, and started and showingScores choose which view
 * it draws. Touch and keys share one path. Keys turn a grid row into a point with rowCoords and
 * pass it to handleTouch or pointerPressed, which test it against the button rows with hitsButton.
 * handleTouch ignores input until paint has drawn the menu once and set menuVisible.
 */
package hello;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    /**
     * rowHeight is a twentieth of the screen height and is the unit for every button's top edge:
     * row n starts at rowHeight * n. splashProgress is the progress bar's width in pixels.
     */
    private int screenHeight, splashProgress, centerY, rowHeight;

    private int screenWidth, centerX;

    /**
     * After loading finishes, blinkFlag flips on each splash frame, so the prompt is drawn on
     * alternate frames.
     */
    private boolean blinkFlag;

    private GameCanvas gameScreen;
    
    private AirRush midlet;
 
    private Image logoImage, yellowButtonImage, blackButtonImage, splashImage; 

    /**
     * menuVisible turns true the first time paint draws the menu and is never reset. started
     * leaves the splash, and showingScores switches both paint and handleTouch to the score view.
     */
    private boolean menuVisible, started,showingScores;
    
    /**
     * The Selected flags record which button the last hit landed on and are acted on only in
     * pointerPressed. The Highlight flags choose the yellow image in drawButton. handleTouch sets
     * one of each together, and clearSelection resets them all.
     */
    private boolean newGameSelected;
    
    private boolean topScoreSelected;
    
    private boolean soundSelected;
    
    private boolean exitSelected;

    private boolean backSelected;
 
    private boolean newGameHighlight;
    
    private boolean topScoreHighlight;
    
    private boolean soundHighlight;
    
    private boolean exitHighlight;
    
    /**
     * soundState is appended straight after "Sound is", so it keeps its leading space: " Off"
     * gives "Sound is Off".
     */
    private String soundState;
    
    /**
     * Row of the back label on the score view; it stays 1 until drawHighScores sets it to 18.
     */
    private int backRow;
    
    private int keyUp;
    private int keyLeft;
    private int keyRight;
    
    private int keyDown;
    private int keyFire;

    private int keyOne;
    private int keyTwo;
    private int keyFive;
    private int keyEight;
    private int softKeyLeft;
    private int softKeyExit;
    
    /**
     * selection is the grid row that the keys move over. It starts at 7, two rows above New Game,
     * so the first Down press lands on 10 and the first Up press wraps to Exit at 18.
     */
    private int selection;
    private int selectionBase;
    /**
     * With base 9 and step 3 the buttons sit on rows 9, 12, 15 and 18. On a 320-pixel-high screen
     * rowHeight is 16, which puts their tops at 144, 192, 240 and 288.
     */
    private int newGameRow; 
    private int topScoreRow;
    private int soundRow;
    private int exitRow;
    private int rowStep;
    
    public MenuCanvas(){
        
        try {
          
            // Images load from the root of the application's resources; a loading error is printed
            // and construction carries on.
            logoImage = Image.createImage("/logo.png");
         
            splashImage = Image.createImage("/splash.png");
          
            yellowButtonImage = Image.createImage("/yellowbtn.png");
          
            blackButtonImage = Image.createImage("/blackbtn.png");
        
        } catch (IOException ioe) {
            
            ioe.printStackTrace();
        
        } catch (Exception e) {
            
            e.printStackTrace();
        
        }
        
        // Full-screen mode comes first, so the size read below is the whole screen.
        this.setFullScreenMode(true);
        
        this.screenHeight = this.getHeight();
        
        this.screenWidth = this.getWidth();
        
        this.splashProgress = 0;
        
        this.centerX = screenWidth / 2;
        
        this.centerY = screenHeight / 2;
        
        this.blinkFlag = false;
        
        this.menuVisible = false;
        
        this.rowHeight = screenHeight / 20;
        
        this.started = false;
        
        this.newGameSelected = false;
        
        this.topScoreSelected = false;
        
        this.soundSelected = false;
        
        this.exitSelected = false;
        
        this.backSelected = false;
        
        this.soundState = " Off";
        
        this.newGameHighlight = false;
        
        this.topScoreHighlight = false;
        
        this.soundHighlight = false;
        
        this.exitHighlight = false;
        
        this.backRow = 1;
        
        // raw device key codes for the directional, select and soft keys
        this.keyUp = -1;
        
        this.keyLeft = -3;
        
        this.keyRight = -4;
        
        this.keyDown = -2;
        
        this.keyFire = -5;
        
        this.keyOne = Canvas.KEY_NUM1;
        
        this.keyTwo = Canvas.KEY_NUM2;

        this.keyFive = Canvas.KEY_NUM5;
        
        this.keyEight = Canvas.KEY_NUM8;
        
        this.softKeyLeft = -6;

        this.softKeyExit = -7;
        
        this.selectionBase = 9;
        
        this.selection = selectionBase - 2;
     
        this.rowStep = 3;
      
        this.newGameRow = selectionBase ;
       
        this.topScoreRow = newGameRow + rowStep;
      
        this.soundRow = topScoreRow + rowStep;

        this.exitRow = soundRow + rowStep;
                
        this.showingScores = false;
    
    }

    /**
     * Runs the no-argument constructor first so every field and image is set, then keeps the
     * MIDlet and the game screen that New Game and Exit use.
     */
    public MenuCanvas(AirRush airRush, GameCanvas gameScreen) {
        
        this();
        
        this.midlet = airRush;
        
        this.gameScreen = gameScreen;
    
    }

    /**
     * Sets started at once, so paint skips the splash and draws the menu on its first call.
     */
    public MenuCanvas(AirRush midlet, GameCanvas gameScreen, boolean isDocked, boolean isOpen) {
       
        this(midlet, gameScreen);
        
        this.started = true;
    
    }

    /**
     * Acts on the selection flag that handleTouch sets for the button this point hits. The flags
     * of an earlier choice are cleared first, so a point that hits no button does nothing. The
     * first touch on the splash only sets started, because menuVisible is still false then.
     */
    public final void pointerPressed(int x, int y) {
       
        this.started = true;
       
        this.newGameSelected = this.topScoreSelected = this.soundSelected = this.exitSelected = false;
       
        this.handleTouch(x, y);
       
        if (this.newGameSelected) {
            
            Display.getDisplay(midlet).setCurrent(this.gameScreen);
       
        } else if (this.topScoreSelected) {
            
            this.showingScores = true;
       
        } else if (this.soundSelected) {
        
            if (soundState.equals(" Off")) {
                
                this.soundState = " On";
            
            } else {
                
                this.soundState = " Off";
            
            }
       
        } else if (this.exitSelected) {
            
           this.midlet.exit();
       
        }

        this.repaint();
    
    }
     
    protected final void keyPressed(int keyCode) {
        
        // Key 1 acts as a touch at the corner, which sets started and so leaves the splash.
        if(keyCode==this.keyOne){
         this.pointerPressed(0,0);
	}   
        
        // Up and Down only move the highlight, by testing the row's point through handleTouch. The
        // Selected flag this also sets is cleared in pointerPressed before anything acts, so a
        // choice happens only on Fire, 5 or the left soft key.
        if(keyCode == this.keyUp || keyCode==this.keyTwo || keyCode == this.keyLeft){
            
          // Up steps back one button and wraps to Exit where a step would leave New Game. From
          // New Game or the start value 7, the press goes to 18.
          if(this.selection - this.rowStep < this.newGameRow){
              
            this.selection = this.exitRow;
          
           }else{
              
              this.selection -= this.rowStep;
          
           }
          
          int[] currentRow = this.rowCoords(selection);
          
          this.handleTouch(currentRow[0],currentRow[1]);
       
        }
        
        if(keyCode == this.keyDown || keyCode==this.keyEight || keyCode == this.keyRight){
             
            // Exit or a value past it wraps. From 7 the presses visit 10, 13, 16 and 19, then
            // wrap to 9.
            if(this.selection >= this.exitRow){
                
              this.selection = this.newGameRow;
            
            }else{
                
              this.selection += this.rowStep;
            
            } 
        
            int[] currentRow = this.rowCoords(selection);
            
            this.handleTouch(currentRow[0],currentRow[1]);
        
        }

        // Fire turns the current selection into a point inside that row and presses it. On the
        // score view selection is 18, the back row, so this returns to the menu.
        if(keyCode==this.keyFive || keyCode == this.keyFire || keyCode == this.softKeyLeft){
         
            int[] currentRow = this.rowCoords(selection);
         
            this.pointerPressed(currentRow[0],currentRow[1]);
        
        }

        // The exit soft key marks Exit and closes the app at once.
        if(keyCode == this.softKeyExit){
         
            this.clearSelection();
          
            this.exitSelected = true;
          
            this.exitHighlight = true;
         
            this.midlet.exit();
         
        }

        // Each press logs its key code and the selection row to standard output.
        System.out.println("keycode " + keyCode);
        
        System.out.println("chance " + selection);
    
    } 

    /**
     * Returns the screen centre across and the row's top edge plus one pixel, a point just inside
     * a button that drawButton and hitsButton place at that row. For example, rowHeight 16 and row
     * 12 give (centerX, 193) against a button top of 192.
     */
    private int[] rowCoords(int row){
  
      int x=centerX;
      
      int y= rowHeight*row + 1;

      return new int[]{x,y};
  
    }
   
    /**
     * Resets every Selected and Highlight flag, so at most one button is marked once handleTouch
     * sets a new one.
     */
    private void clearSelection(){
        
        this.newGameSelected = false;
       
        this.topScoreSelected = false;
      
        this.soundSelected = false;
      
        this.exitSelected = false;
      
        this.backSelected = false;
       
        this.newGameHighlight = false;
       
        this.topScoreHighlight = false;
      
        this.soundHighlight = false;
     
        this.exitHighlight = false;

    }

    /**
     * Tests the buttons in menu order and stops at the first hit; a point that hits none leaves
     * every flag as it was. On the score view only the back row counts, and a hit there returns to
     * the menu and resets selection to 7.
     */
    private void handleTouch(int x, int y) {
       
        if (this.menuVisible) {
            
            if(this.started && !this.showingScores){
                
                if(this.hitsButton(this.newGameRow, x, y)){
                  
                  this.clearSelection();
                  
                  this.newGameSelected = true;
                  
                  this.newGameHighlight = true;
                  
                  return;
                 
                }
                
                if(this.hitsButton(this.topScoreRow, x, y)){
                  
                  this.clearSelection();
                  
                  this.topScoreSelected = true;
                  
                  this.topScoreHighlight = true;
                  
                  return;

                }
                
                if(this.hitsButton(this.soundRow, x, y)){
                  
                  this.clearSelection();
                  
                  this.soundSelected = true;
                  
                  this.soundHighlight = true;
                  
                  return;
                  
                }
                
                if(this.hitsButton(this.exitRow, x, y)){
                 
                  this.clearSelection();
                  
                  this.exitSelected = true;
                  
                  this.exitHighlight = true;
                  
                  return;

                }
                
             }else if(this.started && this.showingScores && this.hitsButton(this.backRow, x, y)){
                  
                  this.clearSelection();
                  
                  this.backSelected = true;
                  
                  this.selection = this.selectionBase - 2;
                  
                  this.showingScores = false;              
               
             }
        
        }
    
    }

    /**
     * The hit box is the yellow image's size, centred across, with its top at rowHeight *
     * buttonNumber, and both edges count as inside. For example, a 100 by 20 image at row 9 on a
     * 240 by 320 screen covers x 70 to 170 and y 144 to 164.
     */
    private boolean hitsButton(int buttonNumber, int x, int y) {
        
        int yellowButtonWidth = this.yellowButtonImage.getWidth();
    
        int yellowButtonHeight = this.yellowButtonImage.getHeight();
      
        int buttonX = this.centerX - (this.yellowButtonImage.getWidth() / 2);
   
        int buttonY = this.rowHeight * buttonNumber;
    
        if ((x < buttonX || x > buttonX + yellowButtonWidth) || (y < buttonY || y > buttonY + yellowButtonHeight)) {
           
            return false;
       
    
        }

        return true;
    
    }

    /**
     * The black fill goes first, so any area the splash image does not cover stays black.
     */
    private void drawBackground(Graphics g) {
        
        g.setColor(0, 0, 0);
   
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
       
        g.drawImage(this.splashImage, 0, 0, 0);
  
    }

    /**
     * A highlighted button uses the yellow image, otherwise the black one; both are centred. The
     * label starts a third of the black image's width left of centre and a ninth of the yellow
     * image's height below the top. For example, a 150-wide, 36-high image puts it 50 pixels left
     * of centre and 4 pixels down.
     */
    private void drawButton(Graphics g, boolean highlighted, int buttonNumber, String title) {
    
        int yOffset = this.rowHeight * buttonNumber;

        if (!highlighted) {
        
          g.drawImage(this.blackButtonImage, this.centerX - (this.blackButtonImage.getWidth() / 2), yOffset, 0);
        
        }else{

          g.drawImage(this.yellowButtonImage, this.centerX - (this.yellowButtonImage.getWidth() / 2), yOffset, 0);
        
        }

        g.setColor(255, 255, 255);
        
        int labelX = centerX - (this.blackButtonImage.getWidth() / 3);
        
        int heightOffset = this.yellowButtonImage.getHeight() / 9;
       
        g.drawString(title, labelX, yOffset + heightOffset, 0);
    
    }

    /**
     * Draws the centred logo and, 10 pixels below it, a bar 10 pixels tall whose width is
     * splashProgress. Each call widens the bar by one pixel and sleeps 10 ms, and returns true
     * once the width reaches the screen width. A 240-wide screen therefore takes at least 240
     * frames, about 2.4 seconds.
     */
    private boolean drawSplash(Graphics g) {
    
        int logoXOffset = (screenWidth / 2) - (logoImage.getWidth() / 2);
    
        int logoYOffset = (screenHeight / 2) - (logoImage.getHeight() / 2);
    
        g.drawImage(logoImage, logoXOffset, logoYOffset, 0);

        // The blue component is the logo's top offset, kept within the 0 to 255 that setColor
        // takes.
        g.setColor(255, 255, Math.max(0, Math.min(logoYOffset, 255)));
       
        g.fillRect(0, logoYOffset + logoImage.getHeight() + 10, this.splashProgress, 10);
       
        this.splashProgress++;
       
        pause(10);
       
        if (this.splashProgress >= this.screenWidth) {
            
            return true;
        
        }

        return false;
    
    }

    /**
     * Ends with repaint, so paint keeps asking for itself and drives the bar, the blink and the
     * menu redraws without a timer.
     */
    public final void paint(Graphics g) {
       
        g.setColor(255, 255, 255);
       
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
     
        if (!this.started) {
          
            // After loading, drawSplash is still called every frame, but the black fill and splash
            // image below cover its logo and bar.
            if (this.drawSplash(g)) {
               
                g.setColor(0, 0, 0);
           
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            
                g.drawImage(this.splashImage, 0, 0, 0);
             
                // Each frame sleeps 500 ms and the prompt is drawn on every other frame, so it
                // shows for half a second and hides for half a second.
                if (!this.blinkFlag) {
               
                    g.setColor(255, 255, 255);
                   
                    g.drawString("TOUCH OR", this.centerX / 2, this.centerY -  16, 0);
                   
                    g.drawString("PRESS ONE", this.centerX / 2, this.centerY + 16, 0);
                   
                    this.blinkFlag = true;
                
                }else{
                    
                    this.blinkFlag = false;
                
                }

                pause(500);
            
            }
        
        }else if(!showingScores){
        
            // Set here so handleTouch ignores touches until the menu has been drawn once.
            this.menuVisible = true;
            
            this.drawBackground(g);
            
            this.drawButton(g, this.newGameHighlight, this.newGameRow, "New Game");
            
            this.drawButton(g, this.topScoreHighlight, this.topScoreRow, "Top Score");
            
            this.drawButton(g, this.soundHighlight, this.soundRow, "Sound is" + this.soundState);
            
            this.drawButton(g, this.exitHighlight, this.exitRow, "Exit");
        
        }else{
           
            this.drawHighScores(g);
        
        }
        
        this.repaint();
    
    }

    /**
     * Sleeps the calling thread, which here is always paint, directly or through drawSplash; an
     * interruption is only printed.
     */
    private static void pause(int i) {
      
        try {
         
            Thread.sleep(i);
      
        } catch (InterruptedException e) {
         
            e.printStackTrace();
      
        }
       
    }

    /**
     * Reads the scores from a newly opened ScoreStore on every frame and closes it before drawing.
     * The entries go on rows 2, 7, 12 and so on, five rows apart, drawn as plain black buttons.
     */
    private void drawHighScores(Graphics g) {
     
        ScoreStore store = new ScoreStore();
     
        store.open();
     
        String   scores[] = store.getScores();
      
        int      offset   = 2;
    
        store.close();
     
        this.drawBackground(g);
           
        for (int i = 0; i <= scores.length - 1; i++) {
           
            this.drawButton(g, false, offset, scores[i]);
            
            offset = offset + 5;
        
        }
     
        this.backRow = 18;
     
        // only the label is drawn for the back row, without a button image
        int backY = this.rowHeight * this.backRow;
        
        g.setColor(255, 255, 255);
        
        g.drawString("Touch or Press 5", this.centerX - (this.blackButtonImage.getWidth() / 3), backY + this.yellowButtonImage.getHeight() / 9, 0);
     
        // Pointing selection at the back row lets Fire, 5 or the left soft key leave the score
        // view through rowCoords and handleTouch.
        this.selection = this.backRow;

    }

}
