/*
 * Shows the modules of the sprite sheet loaded from /boom.GT. Each paint clears a 240 by 320 white
 * area and draws modules 1 to 35 in a grid, each framed by a black box of its own width and
 * height. It then starts a thread that asks for another paint half a second later.
 */
package hello;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BallCanvas extends Canvas implements Runnable {
	private AnimatedSprite loader;
    private int ballHeight;
    private int ballWidth;
	private int index = 0;
	private boolean redrawPending;
	
    public BallCanvas() {
        try {
            loader = new AnimatedSprite();
            loader.parseData(AnimatedSprite.readResource("/boom.GT"), true);
            ballWidth = loader.getModuleWidth(0);
            ballHeight = loader.getModuleHeight(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        index = 0;
        int moduleId = 1;
        // Columns start at x 10, 40 and so on up to 220, with rows at y 10 to 220, eight per
        // column. moduleId runs on across columns: column one holds 1 to 8, column five holds 33
        // to 35, and the last three columns stay empty.
        for (int l = 10; l <= 240; l += 30) {
       	 for (int i = 10; i <= 240 && moduleId < 36; moduleId++,i += 30) {
       		 
                ballWidth = loader.getModuleWidth(moduleId);
                ballHeight= loader.getModuleHeight(moduleId);
                System.out.println("Module ID "+moduleId);
               loader.drawModule(g, moduleId, l,i, 0);
                g.setColor(0, 0, 0);
                g.drawLine(l,i, l+ ballWidth, i);
                g.drawLine(l,i, l, i+ ballHeight);
                g.drawLine(l + ballWidth, i, l + ballWidth , i + ballHeight );
                g.drawLine(l, i + ballHeight, l + ballWidth , i + ballHeight);
            }
        }
 
        // A thread of its own asks for another paint half a second later, so the sheet redraws
        // itself about every half second without holding up the event thread.
        if (!redrawPending) {
            redrawPending = true;
            new Thread(this).start();
        }
    }

    public final void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        redrawPending = false;
        repaint();
    }

    
}
