package hello;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The Exit button, in a JVM of its own: after it the MIDlet is gone. */
public class ExitTest {
    @Test
    public void exitButtonEndsTheMidletThroughDestroyApp() throws Exception {
        AirRush midlet = Emulator.boot();
        Object before = Emulator.current();
        midlet.showMenu();
        MenuCanvas menu = Emulator.shown(MenuCanvas.class, before);
        Emulator.serially(() -> menu.paint(Emulator.screen().getGraphics()));
        Emulator.serially(() -> menu.pointerPressed(120, 300));
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
