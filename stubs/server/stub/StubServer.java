/*
 * Serves a local HTTPS backend. start binds once per JVM, and handle routes each request to a
 * static file, a JSON template or the paged wallpaper list. Every reply goes through send, which
 * also closes the exchange. Tokens are checked and wallpaper fields encrypted with the same AES
 * key and IV from cipher.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: config.php, widget.php and wallpaper.php (POST, body {token, sign})
 * and static files under /zeni-cute-battery-widget/files/. Data templates live in stub.data
 * (default stubs/server/data); "{base}" becomes the server's base URL and "{today}" today's date.
 * Run: java stubs/server/stub/StubServer.java
 */
public class StubServer {

    static final String ROOT = "/zeni-cute-battery-widget";

    static final String HOST = setting("ZENI_HOST", "localhost:8443");
    static final String KEY = setting("ZENI_KEY", "localstubkey0001");
    static final String IV = setting("ZENI_IV", "localstubiv00001");
    static final String PREFIX = setting("ZENI_PREFIX", "stubtoken-");
    static final String BASE = "https://" + HOST + ROOT;
    static final int PAGE_SIZE = 100;

    private static boolean started;
    private static Path data;

    public static void main(String[] args) {
        start();
        System.out.println("Stub server at " + BASE);
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
            int colon = HOST.lastIndexOf(':');
            String host = colon < 0 ? HOST : HOST.substring(0, colon);
            int port = colon < 0 ? 443 : Integer.parseInt(HOST.substring(colon + 1));
            HttpsServer s = HttpsServer.create(new InetSocketAddress(host, port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext(ROOT + "/", StubServer::handle);
            s.start();
            started = true;
        } catch (BindException e) {
            // A taken port counts as started too, so later calls do not retry the bind.
            started = true;
            System.out.println("Stub server: " + HOST + " already in use, assuming a server runs there");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The server's own certificate, which the test JVM trusts. */
    public static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath().substring(ROOT.length());
            if (path.startsWith("/files/")) {
                status = file(ex, path.substring("/files/".length()));
            } else if (path.equals("/config.php") || path.equals("/widget.php") || path.equals("/wallpaper.php")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!tokenOk(body)) {
                    status = send(ex, 403, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/config.php")) {
                    status = send(ex, 200, "application/json", template("config.json").getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/widget.php")) {
                    status = send(ex, 200, "application/json", template("widgets.json").getBytes(StandardCharsets.UTF_8));
                } else {
                    status = send(ex, 200, "application/json", wallpapers(uri.getQuery()).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                status = send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "application/json", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("stub " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
    }

    private static int file(HttpExchange ex, String name) throws IOException {
        Path dir = data.resolve("files");
        Path file = dir.resolve(name).normalize();
        // Only plain files directly in files/ are served; a name such as ../config.json normalizes
        // outside it and gets 404.
        if (!file.getParent().equals(dir.normalize()) || !Files.isRegularFile(file)) {
            return send(ex, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = name.endsWith(".json")
                ? fill(Files.readString(file)).getBytes(StandardCharsets.UTF_8)
                : Files.readAllBytes(file);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        return send(ex, 200, type, bytes);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            // With length -1 no body is sent for HEAD, so Content-Length is set by hand to the
            // size a GET would return.
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
        return status;
    }

    private static String template(String name) throws IOException {
        return fill(Files.readString(data.resolve(name)));
    }

    private static String fill(String text) {
        return text.replace("{base}", BASE).replace("{today}", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    /**
     * Items from the offset in the query, at most PAGE_SIZE, with thumb and opath encrypted.
     */
    private static String wallpapers(String query) throws Exception {
        int offset = 0;
        Matcher m = Pattern.compile("(?:^|&)offset=(\\d+)").matcher(query == null ? "" : query);
        if (m.find()) {
            offset = Integer.parseInt(m.group(1));
        }
        // Each item of wallpapers.json sits on its own line.
        StringBuilder items = new StringBuilder();
        int total = 0;
        Pattern field = Pattern.compile("\"(thumb|opath)\"\\s*:\\s*\"([^\"]*)\"");
        for (String line : template("wallpapers.json").split("\n")) {
            if (!line.trim().startsWith("{")) {
                continue;
            }
            // Example: offset=100 with 250 items keeps items 100 to 199, while total still counts
            // all 250 for totalCount.
            if (total >= offset && total < offset + PAGE_SIZE) {
                Matcher f = field.matcher(line.trim().replaceAll(",$", ""));
                StringBuffer item = new StringBuffer();
                while (f.find()) {
                    f.appendReplacement(item, Matcher.quoteReplacement("\"" + f.group(1) + "\":\"" + encrypt(f.group(2)) + "\""));
                }
                f.appendTail(item);
                items.append(items.length() == 0 ? "" : ",").append(item);
            }
            total++;
        }
        return "{\"data\":[" + items + "],\"totalCount\":" + total + "}";
    }

    private static boolean tokenOk(String body) {
        Matcher m = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!m.find()) {
            return false;
        }
        try {
            // JSON may escape slashes as \/, which the Base64 decoder needs as plain /.
            String token = m.group(1).replace("\\/", "/");
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
            return plain.startsWith(PREFIX);
        } catch (Exception e) {
            return false;
        }
    }

    private static String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE)
                .doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Same scheme as the app's protect/Cipher: AES/CBC/PKCS5, key zero-padded or cut to 16.
     */
    private static Cipher cipher(int mode) throws Exception {
        // A 10-character key gets six zeros appended; a longer one keeps its first 16 characters.
        String key = KEY.length() < 16 ? (KEY + "0000000000000000").substring(0, 16) : KEY.substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.ISO_8859_1)));
        return cipher;
    }

    private static String setting(String name, String def) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? def : value;
    }
}
