/*
 * A MIDlet that puts a menu canvas in front of a game canvas and swaps which one the Display
 * shows. startApp fires the start hooks of two agents and destroyApp fires their end hooks.
 * launchGame, restartGame and showMenu each build a fresh GameCanvas, then choose the screen to
 * show. commandAction sends list picks to testItemN, which relaunch the game and store the picked
 * item in itemName; the Back branch reads that field.
 */
package hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class AirRush extends MIDlet implements CommandListener {

 /**
  * commandAction matches these by label text: Back through BACK.getLabel(), Exit through the
  * literal "Exit".
  */
 private static final Command BACK = new Command("Back", Command.BACK, 0);
 private static final Command MENU = new Command("Main", Command.SCREEN, 1);
 private static final Command EXIT = new Command("Exit", Command.STOP, 2);

  private GameCanvas game;
  private MenuCanvas menu;
  private Display display;

  private List list;

  /**
   * Null until a list pick, then "item1" to "item4". After a Back it becomes "Air Rush", so the
   * Back branch no longer matches.
   */
  private String itemName;
  
  /**
   * Initialize app objects.
   */
  public void VSERV_BCI_orgApp_Start_001() {
    // Stored in the field because commandAction reads display for both the Back branch and the
    // list branch.
    display = Display.getDisplay(this);

  launchGame();
  }
  
  public void pauseApp() {

  // The field stays null until VSERV_BCI_orgApp_Start_001 assigns it again.
  display = null;
  list =null;

  }

  /**
   *
   * @param unconditional 
   */
  public void destroyApp(boolean unconditional) {
  // For VservAgent, only the first end hook in a run records the session length and sends the end
  // event; later calls return at once.
  new VservAgent(this).showAtEnd();
new VSERV_BCI_CLASS_000(this).showAtEnd();
  }

  public void launchGame() {


    try {

      game = new GameCanvas(this);
      // MenuCanvas receives the new game object; if either constructor throws, menu keeps its
      // earlier value.
      menu = new MenuCanvas(this, game);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // This local shadows the field, so the field is not updated here.
    Display display = Display.getDisplay(this);

    display.setCurrent(menu);

  }
  public void launchLab() {
      Display.getDisplay(this).setCurrent(new BallCanvas());
  }
    public void restartGame() {


      try {

        // Only the game is replaced; the existing menu still holds the GameCanvas it was built
        // with.
        game = new GameCanvas(this);


      } catch (Exception ex) {
        ex.printStackTrace();
      }

      Display display = Display.getDisplay(this);
      display.setCurrent(game);

    }
    public void showMenu() {

      try {


        game = new GameCanvas(this);
        // Same as launchGame except for the four-argument MenuCanvas constructor with both flags
        // true.
        menu = new MenuCanvas(this, game, true, true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      Display display = Display.getDisplay(this);
      display.setCurrent(menu);

    }
    public void testItem1(){
        launchGame();
        // itemName is set after launchGame so that a later Back sees the pick.
        itemName = "item1";
    }
    public void testItem2(){
        launchGame();
        itemName = "item2";
        

    }
    public void testItem3(){

        launchGame();
        itemName = "item3";
    }
    public void testItem4(){
        launchGame();
        itemName = "item4";
    }
    
    /**
     * the command adapter
     * @param c
     * @param d 
     */
    public void commandAction(Command c, Displayable d) {
       
      String label = c.getLabel();
        if (label.equals("Exit")) {
          destroyApp(true);
          return;
        } else if (label.equals(BACK.getLabel())) {
            // Back only acts after an item was picked from the list; setCurrent(null) asks the
            // device to move the application to the background, and itemName is reset so a second
            // Back does nothing. Before any pick itemName is null and Back does nothing either.
            if(itemName != null && (itemName.equals("item1") || itemName.equals("item2") || itemName.equals("item3") || itemName.equals("item4"))){
                 display.setCurrent(null);
                itemName="Air Rush";
                return;
            }
        } else{
        //from list command handler
         List tmp = (List)display.getCurrent();
         int index = tmp.getSelectedIndex();
         switch(index){
             case 0:
                 testItem1();
                 break;
             case 1:
                 testItem2();
                 break;
             case 2:
                 testItem3();
                 break;
             case 3:
                 testItem4();
                 break;
         }
        }
    }
    /**
     * ends the app through destroyApp
     */
    public void exit (){
        destroyApp(true);
    }


public void VSERV_BCI_orgApp_Start_000() {
// Fires the start hook, then clears the display, list and itemName state.
new VservAgent(this).showAtStart();
display = null;
    list = null;
itemName = null;
  }
protected void startApp() {
// The first start hook in a VM sends the start event; later calls only reset the session clock.
new VservAgent(this).showAtStart();
new VSERV_BCI_CLASS_000(this).showAtStart();
}}
