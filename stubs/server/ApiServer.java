// Stand-in for the app's API and picture hosts, which tests cannot reach: a stub HTTP server that clients use as their proxy.
//
// Run: java stubs/server/ApiServer.java PORT DATA_FILE PICTURE_DIR (prints the port; PORT 0 picks a free one).
// Tests call start(...) in-process. Requests carry absolute URLs (http.proxyHost/http.proxyPort point here),
// so routing goes by path, whatever the host:
//   .../Api/today2/?sale_type=N  200 {"data":[the items whose sale_type is N, in file order]}
//   .../Api/feedback/            form POST: recorded in posts (with the request's "host"), printed, 200 {"status":1}
//   /upload/NAME                 the file NAME from PICTURE_DIR, 404 when missing
// DATA_FILE is a JSON array with ONE item object per line (brackets on lines of their own), because items are
// picked line by line without a JSON library. It is read on each request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2])).getAddress().getPort());
    }

    public static HttpServer start(int port, Path data, Path pictures) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try (ex) {
                String path = ex.getRequestURI().getPath();
                if (path.endsWith("/Api/today2/")) {
                    today(ex, data);
                } else if (path.endsWith("/Api/feedback/")) {
                    feedback(ex);
                } else if (path.startsWith("/upload/")) {
                    picture(ex, pictures, path.substring(8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
                }
            }
        });
        server.start();
        return server;
    }

    private static void today(HttpExchange ex, Path data) throws IOException {
        String type = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("sale_type=")) {
                type = URLDecoder.decode(pair.substring(10), UTF_8);
            }
        }
        Pattern match = Pattern.compile("\"sale_type\"\\s*:\\s*\"?" + Pattern.quote(type) + "\"?\\s*[,}]");
        StringJoiner items = new StringJoiner(",", "{\"data\":[", "]}");
        for (String line : Files.readAllLines(data, UTF_8)) {
            line = line.trim();
            line = line.endsWith(",") ? line.substring(0, line.length() - 1) : line;
            if (line.startsWith("{") && match.matcher(line).find()) {
                items.add(line);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", items.toString().getBytes(UTF_8));
    }

    private static void feedback(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Map<String, String> post = new LinkedHashMap<>();
        post.put("host", uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host"));
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                post.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        posts.add(post);
        System.out.println("feedback " + post.toString().replace("\n", "\\n"));
        send(ex, 200, "application/json", "{\"status\":1}".getBytes());
    }

    private static void picture(HttpExchange ex, Path pictures, String name) throws IOException {
        Path file = pictures.resolve(name);
        if (name.contains("/") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        String type = switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase()) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
