/*
 * Stand-in for the outside servers the app talks to: the VPN Gate list (www.vpngate.net),
 * ip-api.com, api.ipify.org, the ad server (promo.example), the consent server (policy.example)
 * and the Play Store listing (play.google.com). The app keeps its real URLs and reaches this
 * server as an HTTP proxy (http.proxyHost/http.proxyPort), so requests come in absolute form;
 * routing is by Host header + path. Every answer comes from the files in <dataDir>. HTTPS
 * (https.proxyHost, https.proxyPort = <port> + 1) is tunnelled by CONNECT to the same answers,
 * under the certificate for www.vpngate.net in <dataDir>/replacement-server.p12 (password
 * changeit), which the app must trust (javax.net.ssl.trustStore).
 *
 * Run: java stubs/server/ReplacementServer.java <port> <dataDir>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern QUERY = Pattern.compile("\"query\"\\s*:\\s*\"([^\"]*)\"");
    private static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[1]).toAbsolutePath().normalize();
        int port = Integer.parseInt(args[0]);
        ExecutorService pool = Executors.newCachedThreadPool();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ReplacementServer::handle);
        server.setExecutor(pool);
        server.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(data.resolve("replacement-server.p12"))));
        https.createContext("/", ReplacementServer::handle);
        https.setExecutor(pool);
        https.start();
        ServerSocket tunnels = new ServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = tunnels.accept();
                    pool.execute(() -> tunnel(client, https.getAddress().getPort()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        System.out.println("ReplacementServer on port " + port + " (HTTPS tunnels on " + (port + 1) + "), data " + data);
    }

    private static SSLContext tls(Path keyFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyFile)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    /** Answers a CONNECT and then relays the bytes both ways to the HTTPS server. */
    private static void tunnel(Socket client, int httpsPort) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            System.out.println(head.substring(0, head.indexOf("\r")));
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // the other side closed
                }
            });
            up.start();
            target.getInputStream().transferTo(c.getOutputStream());
            up.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = uri.getHost();
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String method = ex.getRequestMethod();
            System.out.println(method + " " + uri + " (Host " + host + ")");
            route(ex, host, method, path, query(uri.getRawQuery()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String method, String path, Map<String, String> q) throws IOException {
        boolean get = method.equals("GET");
        if (host.equals("www.vpngate.net") && get && path.equals("/api/iphone/")) {
            sendFile(ex, data.resolve("vpngate.csv"), "text/plain; charset=utf-8");
        } else if (host.equals("ip-api.com") && method.equals("POST") && path.equals("/batch")) {
            Map<String, String[]> places = locations();
            List<String> entries = new ArrayList<>();
            // Only objects carrying a "query" key are matched, so a batch sent as a bare array of
            // address strings gives an empty answer here, while the ip-api service accepts either
            // form.
            Matcher m = QUERY.matcher(body(ex));
            while (m.find()) {
                entries.add(location(places, m.group(1)));
            }
            sendText(ex, 200, JSON, "[" + String.join(",", entries) + "]");
        } else if (host.equals("ip-api.com") && get && path.startsWith("/json/")) {
            // A request for /json/ with no address looks up an empty key and fails here, where the
            // ip-api service answers for the caller's own address.
            sendText(ex, 200, JSON, location(locations(), path.substring("/json/".length())));
        } else if (host.equals("api.ipify.org") && get && path.equals("/")) {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            // Always JSON, whatever format is asked for; ipify itself answers plain text unless
            // format=json is given.
            sendText(ex, 200, JSON, "{\"ip\":" + quote(ip) + "}");
        } else if (host.equals("promo.example") && get && path.equals("/app/getAds")) {
            String key = q.getOrDefault("appKey", "");
            Path file = data.resolve("ads").resolve(key + ".json").normalize();
            if (key.matches("[A-Za-z0-9._-]+") && file.startsWith(data) && Files.isRegularFile(file)) {
                sendFile(ex, file, JSON);
            } else {
                sendText(ex, 200, JSON, "{\"isError\":true}");
            }
        } else if (host.equals("policy.example") && get && path.equals("/consent/privacy-policy")) {
            sendFile(ex, data.resolve("consent.json"), JSON);
        } else if (host.equals("policy.example") && method.equals("POST") && path.equals("/consent/policy-button")) {
            String line = body(ex).replaceAll("[\\r\\n]+", " ").trim() + System.lineSeparator();
            Files.write(data.resolve("consent-selections.log"), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            sendText(ex, 200, JSON, "{\"status\":true,\"message\":\"saved\"}");
        } else if (host.equals("play.google.com") && get && path.equals("/store/apps/details")) {
            storeListing(ex, q.getOrDefault("id", ""));
        } else {
            Path file = data.resolve("www").resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
            if (get && !host.isEmpty() && file.startsWith(data.resolve("www").resolve(host)) && Files.isRegularFile(file)) {
                String type = Files.probeContentType(file);
                sendFile(ex, file, type == null ? "application/octet-stream" : type);
            } else {
                sendText(ex, 404, "text/plain", "Not found");
            }
        }
    }

    /** store.properties: PKG=versionName,versionCode */
    private static void storeListing(HttpExchange ex, String pkg) throws IOException {
        Properties store = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(data.resolve("store.properties"))) {
            store.load(r);
        }
        String entry = store.getProperty(pkg);
        if (entry == null || !entry.contains(",")) {
            sendText(ex, 404, "text/plain", "Not found");
            return;
        }
        String[] v = entry.split(",", 2);
        sendText(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + html(pkg)
                + "</title><meta itemprop=\"versionCode\" content=\"" + html(v[1].trim()) + "\"></head><body><h1>"
                + html(pkg) + "</h1><div itemprop=\"softwareVersion\">" + html(v[0].trim()) + "</div></body></html>");
    }

    /** ip-locations.csv: ip,countryCode,city,regionName,lat,lon */
    private static Map<String, String[]> locations() throws IOException {
        Map<String, String[]> places = new HashMap<>();
        for (String line : Files.readAllLines(data.resolve("ip-locations.csv"), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (f.length >= 6 && !line.startsWith("#") && !f[0].equals("ip")) {
                places.put(f[0].trim(), f);
            }
        }
        return places;
    }

    private static String location(Map<String, String[]> places, String ip) {
        String[] f = places.get(ip);
        if (f == null) {
            // Any address missing from ip-locations.csv fails with "invalid query", even a public
            // one that the ip-api service would locate.
            return "{\"status\":\"fail\",\"message\":\"invalid query\",\"query\":" + quote(ip) + "}";
        }
        // Only these fields are sent; the ip-api service's default answer also carries country,
        // region, zip, timezone, isp and more.
        return "{\"status\":\"success\",\"countryCode\":" + quote(f[1].trim()) + ",\"city\":" + quote(f[2].trim())
                + ",\"regionName\":" + quote(f[3].trim()) + ",\"lat\":" + Double.parseDouble(f[4].trim())
                + ",\"lon\":" + Double.parseDouble(f[5].trim()) + ",\"query\":" + quote(ip) + "}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(ex, 200, type, Files.readAllBytes(file));
        } else {
            sendText(ex, 404, "text/plain", "Not found");
        }
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
