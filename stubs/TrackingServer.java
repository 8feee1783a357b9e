/*
 * Stand-in for the usage-tracking server, which is outside code: run with
 * `java stubs/TrackingServer.java PORT`. It listens on 127.0.0.1 only and is reached as the JVM's
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request line carries the
 * full tracking URL. It prints every request and answers 200 with X-VSER-ANALYTIC-ID: the uId the
 * request sent, or the next id of its counter when uId is empty or missing.
 */
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

public class TrackingServer {
    public static void main(String[] args) throws Exception {
        AtomicInteger lastId = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String id = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("uId=")) {
                    id = pair.substring(4);
                }
            }
            if (id.isEmpty()) {
                id = String.valueOf(lastId.incrementAndGet());
            }
            exchange.getResponseHeaders().add("X-VSER-ANALYTIC-ID", id);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("tracking stand-in listening on 127.0.0.1:" + args[0]);
    }
}
