/*
 * Stand-in for the station's feed and contact server, which can't be had here.
 *
 * It serves the news list, the program feed, each article's feed and the images as files from a
 * folder, whatever the method (the app POSTs for feeds and GETs images), and answers a missing
 * file with 404. It takes the contact form's GET on /contact (name, email and text in the query,
 * as the app's sdp_url string puts them), prints each message decoded, keeps it in messages and
 * answers 200. The feeds in stubs/feeds are ISO-8859-1 files, served as they are.
 *
 * Run: java stubs/stub/FeedServer.java [folder] [port]   (defaults: stubs/feeds and 8765, the
 * port that the app's URL strings name)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {
    public static final int PORT = 8765;

    /** Each message received on /contact as {name, email, text}. */
    public final List<String[]> messages = new CopyOnWriteArrayList<>();

    private final File folder;
    private final HttpServer server;

    private FeedServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FeedServer start(File folder, int port) throws IOException {
        return new FeedServer(folder, port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/contact")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            String[] message = {query.get("name"), query.get("email"), query.get("text")};
            messages.add(message);
            System.out.println("Besked fra " + message[0] + " <" + message[1] + ">: " + message[2]);
            send(exchange, 200, "OK".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
            return;
        }
        File file = new File(folder, path);
        if (!file.isFile()) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.ISO_8859_1), "text/plain");
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : "text/xml; charset=ISO-8859-1";
        send(exchange, 200, Files.readAllBytes(file.toPath()), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/feeds");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(folder, port);
        System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
    }
}
