// Stands in for the app's backend server (and the SMS gateway behind SendCode): a JDK HttpServer on
// 127.0.0.1 at a free port answering every api/... path with {"code","msg","data"} computed by Store,
// storing uploads and serving them, the generated seed images and small pages under /files/, /pages/ and /Home/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static BackendServer shared;
    private final Store store;
    private final Path files;
    private final HttpServer http;
    private volatile String down;

    /** The one server of this JVM, started on first use. */
    public static synchronized BackendServer shared() {
        if (shared == null) shared = new BackendServer();
        return shared;
    }

    private BackendServer() {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            JsonElement seed = JsonParser.parseReader(r);
            store = Store.from(seed);
            files = Files.createTempDirectory("orangebird-files");
            Matcher m = Pattern.compile("\"/files/([\\w.-]+\\.png)\"").matcher(seed.toString());
            while (m.find()) if (!Files.exists(files.resolve(m.group(1)))) image(m.group(1));
            image("msg.png");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "backend");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so the server's dispatcher thread is one too
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("backend at " + baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store state() {
        return store;
    }

    /** The last SMS code sent to this phone (what its owner reads on the phone), or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    /** A logged-in user for a test or a start "with a stored token": made if new, as Login does. */
    public String loginToken(String mobile) {
        return store.loginToken(mobile);
    }

    /** While set, api paths starting with it answer HTTP 503, as a server that is down; null: none. */
    public void down(String path) {
        down = path;
    }

    /** A solid-colour PNG, or for qr<user id>.png a QR-like pattern of that user. */
    private void image(String name) throws IOException {
        boolean qr = name.matches("qr\\d+\\.png");
        int size = qr ? 84 : 24, colour = (name.hashCode() & 0x7F7F7F) | 0x404040;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random bits = new Random(name.hashCode());
        for (int y = 0; y < size; y += qr ? 4 : 1)
            for (int x = 0; x < size; x += qr ? 4 : 1) {
                int c = qr ? (bits.nextBoolean() ? 0 : 0xFFFFFF) : colour;
                for (int dy = 0; dy < (qr ? 4 : 1); dy++)
                    for (int dx = 0; dx < (qr ? 4 : 1); dx++) img.setRGB(x + dx, y + dy, c);
            }
        ImageIO.write(img, "png", files.resolve(name).toFile());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // a request line "GET //api/..." parses as authority "api" plus a path: put it back together
            URI uri = ex.getRequestURI();
            String raw = uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = URLDecoder.decode(raw, UTF_8).replaceAll("/+", "/");
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                synchronized (store) {
                    if (name.matches("qr\\d+\\.png") && !Files.exists(files.resolve(name))) image(name);
                }
                if (!name.matches("[\\w.-]+") || !Files.exists(files.resolve(name))) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                            : "application/octet-stream", Files.readAllBytes(files.resolve(name)));
                }
                return;
            }
            if (path.startsWith("/pages/") || path.startsWith("/Home/")) { // Home/..: the agreements
                String title = store.pageTitle(path.substring(path.startsWith("/Home/") ? 1 : 7));
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                        + title + "</h2></body></html>";
                send(ex, title == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
                return;
            }
            if (down != null && path.startsWith(down)) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            JsonObject answer = new JsonObject();
            Object data = null;
            int code = 0;
            String msg = "ok";
            try {
                data = api(ex, path);
            } catch (Store.Refusal r) {
                code = r.code;
                msg = r.getMessage();
            } catch (RuntimeException e) { // unreadable request: missing or malformed fields
                code = 400;
                msg = String.valueOf(e);
            }
            answer.addProperty("code", code);
            answer.addProperty("msg", msg);
            answer.add("data", absolute(Store.GSON.toJsonTree(data)));
            send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(answer).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object api(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring(1).split("/");
        if (p.length < 3 || p.length > 4 || !p[0].equals("api")) throw new Store.Refusal(404, "未知接口");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/api/BaseData/UploadFile")) return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return store.call(ex.getRequestHeaders().getFirst("token"), p[1] + "/" + p[2], p.length > 3 ? p[3] : null,
                q, new String(body, UTF_8).trim());
    }

    /** Stores the multipart part named "file" and answers the URL it is served at. */
    private Object upload(String type, byte[] body) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps every byte to one char, so the part's bytes come back unchanged
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?s).*;\\s*name=\"file\".*")) continue;
            Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w{1,5})\"").matcher(part.substring(0, head));
            synchronized (store) {
                String name = "up" + (store.uploads.size() + 1) + (ext.find() ? ext.group(1).toLowerCase() : ".bin");
                Files.write(files.resolve(name), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
                store.uploads.add(name);
                return "/files/" + name;
            }
        }
        throw new Store.Refusal(400, "缺少文件");
    }

    /** Paths the server serves ("/files/..", "/pages/..") become absolute URLs with its port. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(files|pages)/.*")) {
            return new JsonPrimitive(baseUrl() + e.getAsString().substring(1));
        }
        return e;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
