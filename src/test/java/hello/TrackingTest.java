package hello;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Usage tracking against the test's own listener as HTTP proxy. VservAgent keeps its start time
 * and ids in static fields, so only the first start in a JVM sends: the cases run in order in this
 * JVM (first start, then exit), and the next start runs in a second JVM on the same file record
 * store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingTest {
    static final String TRACK = "http://www.vserv.mobi/market/analytic/track.php?propId=0";
    static File home;
    static AirRush midlet;

    @BeforeClass
    public static void boot() throws Exception {
        // what the host hands a MIDlet as system properties (MicroEmulator does so only for the classes it instruments)
        System.setProperty("microedition.profiles", "MIDP-2.0");
        System.setProperty("microedition.configuration", "CLDC-1.1");
        System.setProperty("microedition.locale", "en-US");
        home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        System.setProperty("user.home", home.getPath()); // where the emulator keeps file record stores
        Emulator.answer = exchange -> {
            if (Emulator.REQUESTS.size() == 1) { // the first request is sent on once
                exchange.getResponseHeaders().add("Location", "http://www.vserv.mobi/market/analytic/moved.php?n=1");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.getResponseHeaders().add("X-VSER-ANALYTIC-ID", "41");
                exchange.sendResponseHeaders(200, -1);
            }
        };
        midlet = Emulator.boot("--rms", "file");
    }

    static String record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("0_Air Rush", false);
        try {
            return new String(store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
    }

    static String request(String prefix) throws Exception {
        Emulator.waitFor(() -> Emulator.REQUESTS.stream().anyMatch(r -> r.startsWith(prefix)));
        return Emulator.REQUESTS.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    @Test
    public void a_firstStartSendsItsProfileWithAnEmptyIdFollowsARedirectAndStoresTheId() throws Exception {
        String start = request(TRACK + "&ua=");
        assertTrue(start, start.matches(Pattern.quote(TRACK) + "&ua=MicroEmulator%20Profile%2FMIDP%2D2\\.0%20"
            + "Configuration%2FCLDC%2D1\\.1&lc=en%2DUS&mn=Air%20Rush&mv=Air%20Rush&vr=0\\.0\\.8&uId="));
        assertEquals("the redirect is followed", "http://www.vserv.mobi/market/analytic/moved.php?n=1",
            Emulator.REQUESTS.get(1));
        Emulator.waitFor(() -> record(1).equals("41"));
        assertEquals("a new store gets record 2 for the session length", "0", record(2));
    }

    @Test
    public void b_exitStoresTheSessionLengthAndSendsTheEndQuery() throws Exception {
        Thread.sleep(300);
        midlet.exit();
        Matcher end = Pattern.compile(Pattern.quote(TRACK) + "&uId=41&st=(\\d+)").matcher(request(TRACK + "&uId="));
        assertTrue(end.matches());
        assertTrue(Long.parseLong(end.group(1)) >= 300);
        assertEquals(end.group(1), record(2));
    }

    @Test
    public void c_theNextStartSendsTheStoredIdAndSessionLength() throws Exception {
        String st = record(2);
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Duser.home=" + home,
            "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + Emulator.PROXY.getAddress().getPort(),
            "--patch-module", "java.base=src/main/resources", "org.microemu.app.Headless"));
        command.addAll(Emulator.arguments("--rms", "file"));
        Process second = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(new File("target/second-start.log")).start();
        try {
            Emulator.waitFor(() -> Emulator.REQUESTS.stream()
                .anyMatch(r -> r.startsWith(TRACK + "&ua=") && r.endsWith("&vr=0.0.8&uId=41&st=" + st)));
        } finally {
            second.destroy();
            second.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
