/*
 * Stand-in for the ad server (a server of the ad network, not to be had here): a small HTTP server on this
 * machine that answers the SDK's registration, splash list and banner requests from the JSON files in
 * stubs/server/data, serves the pages in stubs/server/pages and the icon, banner and APK in stubs/server/files,
 * answers every report with 200, and prints each request it gets, its encrypted fields decrypted.
 * "{server}" in a file stands for this server's address, "{id}" for a new registration id.
 * Run alone: java stubs/server/adserver/AdServer.java (from the project's root); tests start it in-process.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    public static final int PORT = 8765;
    public static final String ADDRESS = "http://127.0.0.1:" + PORT + "/";
    // the key and IV that the SDK's AppConfig holds
    private static final byte[] KEY = Arrays.copyOf(Base64.getDecoder().decode("q3Zk8Jw1Rf5Yt2Lp9Xn4Cv7Bm6Hs0Ga3Ue8Wd1Ki5Oj2"), 32);
    private static final byte[] IV = "zardi-pandora-iv".getBytes(StandardCharsets.UTF_8);
    private static final File ROOT = new File("stubs/server");
    private static final int APK_CHUNK = 4096;

    /** A request received: its path (the request type for POSTs) and its fields, decrypted. */
    public record Request(String method, String path, List<String> fields) {
    }

    private static HttpServer server;
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, String> answers = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("[ad server] listening at " + ADDRESS);
    }

    /** Forgets the requests received and the answers set. */
    public static void reset() {
        requests.clear();
        answers.clear();
    }

    /** Answers requests of the type with the body instead of the type's file ("" answers with an error). */
    public static void answer(String type, String body) {
        answers.put(type, body);
    }

    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> fields = new ArrayList<>();
        if (exchange.getRequestMethod().equals("POST")) {
            if (exchange.getRequestHeaders().containsKey("X-Encrypted")) {
                body = decrypt(body);
            }
            Matcher field = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|null").matcher(body);
            while (field.find()) {
                fields.add(field.group(1) == null ? "null" : unescape(field.group(1)));
            }
        } else if (exchange.getRequestURI().getQuery() != null) {
            fields.add(exchange.getRequestURI().getQuery());
        }
        System.out.println("[ad server] " + exchange.getRequestMethod() + " /" + path + " " + fields);
        requests.add(new Request(exchange.getRequestMethod(), path, fields));
        try {
            if (answers.containsKey(path)) {
                String answer = answers.get(path);
                send(exchange, answer.isEmpty() ? 500 : 200, answer.getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (new File(ROOT, "data/" + path + ".json").isFile()) {
                send(exchange, 200, fill(new File(ROOT, "data/" + path + ".json")), "application/json");
            } else if (path.startsWith("pages/") && new File(ROOT, path).isFile()) {
                send(exchange, 200, fill(new File(ROOT, path)), "text/html; charset=utf-8");
            } else if (path.startsWith("icon/") || path.equals("files/icon.png") || path.equals("files/banner.png")) {
                send(exchange, 200, Files.readAllBytes(new File(ROOT, path.startsWith("icon/") ? "files/icon.png" : path).toPath()), "image/png");
            } else if (path.equals("files/app.apk")) {
                sendSlowly(exchange, Files.readAllBytes(new File(ROOT, path).toPath()));
            } else if (path.startsWith("pages/") || path.startsWith("files/")) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (InterruptedException e) {
            exchange.close();
        }
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                c = text.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static byte[] fill(File file) throws IOException {
        String text = Files.readString(file.toPath())
                .replace("{server}", ADDRESS)
                .replace("{id}", UUID.randomUUID().toString());
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the APK a chunk at a time, as a download over a slow network would come. */
    private static void sendSlowly(HttpExchange exchange, byte[] apk) throws IOException, InterruptedException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int start = 0; start < apk.length; start += APK_CHUNK) {
                out.write(apk, start, Math.min(APK_CHUNK, apk.length - start));
                out.flush();
                Thread.sleep(40);
            }
        }
    }

    private static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "[not decrypted: " + e + "]";
        }
    }
}
