package hello;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Boots the real MIDlet once per test JVM in MicroEmulator's headless mode, as the host does, with
 * the 240x320 device of the start command. The agent's HTTP requests go through the JVM's proxy
 * settings to {@link #PROXY}, a listener on this machine, so no test reaches for the tracking host.
 */
final class Emulator {
    /** Request lines (full URLs) the proxy listener has seen, in order. */
    static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    static HttpServer PROXY;
    /** What the listener answers; a test may swap it. */
    static Answer answer = ex -> {
        ex.getResponseHeaders().add("X-VSER-ANALYTIC-ID", "41");
        ex.sendResponseHeaders(200, -1);
    };

    interface Answer {
        void respond(HttpExchange ex) throws IOException;
    }

    private static AirRush midlet;

    static synchronized AirRush boot(String... extra) throws Exception {
        if (midlet != null) {
            return midlet;
        }
        PROXY = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PROXY.createContext("/", ex -> {
            REQUESTS.add(ex.getRequestURI().toString());
            answer.respond(ex);
            ex.close();
        });
        PROXY.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PROXY.getAddress().getPort()));
        Headless.main(arguments(extra).toArray(new String[0]));
        midlet = (AirRush) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> current() != null);
        return midlet;
    }

    /** Headless's arguments: the MIDlet on the system class loader, the start command's device and descriptor. */
    static List<String> arguments(String... extra) {
        List<String> args = new ArrayList<String>();
        Collections.addAll(args, "--appclassloader", "system", "--device", "airrush/device.xml");
        Collections.addAll(args, extra);
        Collections.addAll(args, "--propertiesjad", "src/main/jad/MANIFEST.MF", "hello.AirRush");
        return args;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the host shows a screen of this type other than the one given. */
    static <T> T shown(Class<T> type, Object before) throws Exception {
        waitFor(() -> type.isInstance(current()) && current() != before);
        return type.cast(current());
    }

    /** Runs code on the host's event thread, between its own paints and input events, and waits for it. */
    static void serially(Runnable code) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            done[0] = true;
        });
        waitFor(() -> done[0]);
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** An offscreen image of the screen's size to paint frames on. */
    static Image screen() {
        return Image.createImage(240, 320);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
