package hello;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK class (full-screen ads at start and at exit), which is outside code.
 * It shows no ad: at start it hands on to the MIDlet's own start, at exit it ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {
    private final AirRush midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet) {
        this.midlet = (AirRush) midlet;
    }

    public void showAtStart() {
        midlet.VSERV_BCI_orgApp_Start_000();
        midlet.VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
