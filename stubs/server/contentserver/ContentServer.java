/*
 * Stand-in for the app's content servers (ringtones.example, songs.example), which can't be had
 * here: a small JDK-only HTTP server that answers the app's own URLs from a data folder. Runs and
 * tests point the JVM's proxy setting (http.proxyHost / http.proxyPort) at it, so no URL in the app
 * changes.
 *
 * A request for http://HOST/PATH?name=VALUE maps to DATA/HOST/PATH/VALUE (each query value adds a
 * folder). A folder answers {"data":[the URLs of its files]}, a file answers its bytes.
 *
 * Run: java stubs/server/contentserver/ContentServer.java stubs/data 8080
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ContentServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Content server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(dataDir.getCanonicalFile(), exchange));
        server.start();
        return server;
    }

    private static void answer(File dataDir, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        StringBuilder path = new StringBuilder(host).append(uri.getPath());
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                path.append('/').append(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        File target = new File(dataDir, path.toString()).getCanonicalFile();
        byte[] body;
        String type;
        if (!target.toPath().startsWith(dataDir.toPath()) || !target.exists()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (target.isDirectory()) {
            File[] files = target.listFiles(File::isFile);
            Arrays.sort(files);
            StringBuilder json = new StringBuilder("{\"data\":[");
            for (int i = 0; i < files.length; i++) {
                String url = "http://" + dataDir.toURI().relativize(files[i].toURI()).getRawPath();
                json.append(i > 0 ? "," : "").append('"').append(url).append('"');
            }
            body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            body = Files.readAllBytes(target.toPath());
            type = target.getName().endsWith(".png") ? "image/png"
                    : target.getName().endsWith(".mp3") ? "audio/mpeg" : "application/json";
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
