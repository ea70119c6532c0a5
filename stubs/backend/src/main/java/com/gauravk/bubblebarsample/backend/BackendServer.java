package com.gauravk.bubblebarsample.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the organisation's REST backend, which can't be had here.
 *
 * A small HTTP server on this machine (JDK com.sun.net.httpserver + Gson) that does the backend's work from an
 * in-memory state ({@link BackendState}) seeded from the data file backend-seed.json. The app reaches it through
 * AppUtils.baseURL = "http://localhost:&lt;port&gt;/api/".
 *
 * <ul>
 *   <li>API: POST (form fields, application/x-www-form-urlencoded) or GET (query string) to /api/&lt;endpoint&gt;;
 *       query and form parameters are merged. The answer is JSON, always HTTP 200, with the endpoint's own
 *       error_code/error (an unknown endpoint gets HTTP 404).</li>
 *   <li>Files: /static/&lt;name&gt;.png|.jpg|.gif|.pdf, made in code ({@link StaticFiles}), and uploaded photos under
 *       /static/uploads/.</li>
 *   <li>HTTPS: the same files (and API) also at https://localhost:&lt;httpsPort&gt;/ on a second free port, with the
 *       certificate of stubs/backend/tls/backend-keystore.p12 (SAN localhost, 127.0.0.1; password "standin"; another
 *       key store through -Dbackend.keystore). The JVM running the app trusts it through
 *       -Djavax.net.ssl.trustStore=stubs/backend/tls/backend-truststore.p12 (set in the build's test settings).</li>
 *   <li>Areas, one class each: {@link AccountApi}, {@link ContentApi}, {@link CampaignApi}, {@link EventsApi},
 *       {@link TicketsApi}, {@link CardsApi}, {@link ShopApi}.</li>
 *   <li>Seed file: the path given to {@link #start(int, Path)}, else the system property "backend.seed", else the
 *       class path resource "/backend-seed.json", else stubs/backend/src/main/resources/backend-seed.json under the
 *       working directory. "${ROOT}" in it becomes the web root "http://localhost:&lt;port&gt;/", "${SECURE_ROOT}"
 *       the https one.</li>
 * </ul>
 * Calls are handled one at a time while holding the state's monitor. Set -Dbackend.verbose=true to log each call.
 */
public final class BackendServer {

    static final String SEED_RESOURCE = "/backend-seed.json";
    static final String SEED_SOURCE_PATH = "stubs/backend/src/main/resources/backend-seed.json";
    static final String KEYSTORE_PATH = "stubs/backend/tls/backend-keystore.p12";
    static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    private final BackendState state;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final boolean verbose = Boolean.getBoolean("backend.verbose");

    private BackendServer(HttpServer http, HttpsServer https, String seedJson) {
        this.http = http;
        this.https = https;
        int port = http.getAddress().getPort();
        this.state = new BackendState("http://localhost:" + port + "/",
                "https://localhost:" + https.getAddress().getPort() + "/", seedJson);
        for (Area area : new Area[]{
                new AccountApi(state), new ContentApi(state), new CampaignApi(state), new EventsApi(state),
                new TicketsApi(state), new CardsApi(state), new ShopApi(state)}) {
            area.register(routes);
        }
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        https.setExecutor(executor);
        https.createContext("/", this::handle);
    }

    /** Starts the server on the loopback interface; port 0 picks a free port. The seed is found as described above. */
    public static BackendServer start(int port) {
        return start(port, null);
    }

    /** Starts the server with the seed read from that file (null: the usual search). */
    public static BackendServer start(int port, Path seedFile) {
        try {
            String seed = loadSeed(seedFile);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            BackendServer server = new BackendServer(http, https, seed);
            http.start();
            https.start();
            return server;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in backend could not start: " + e.getMessage(), e);
        }
    }

    /** "http://localhost:&lt;port&gt;/api/", the value for AppUtils.baseURL (system property backend.url). */
    public String baseUrl() {
        return state.webRoot + "api/";
    }

    /** "http://localhost:&lt;port&gt;/". */
    public String webRoot() {
        return state.webRoot;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "https://localhost:&lt;httpsPort&gt;/": the same web root over https (documents such as the race card PDF). */
    public String secureRoot() {
        return state.secureRoot;
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** The live state (users, sessions, device tokens, answers, carts, orders, tickets, ...). */
    public BackendState state() {
        return state;
    }

    /** The endpoint names served (paths after /api/). */
    public java.util.Set<String> endpoints() {
        return java.util.Collections.unmodifiableSet(routes.keySet());
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Starts the server on the port given as the first argument (default 8080) and keeps running. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = args.length > 1 ? Paths.get(args[1]) : null;
        BackendServer server = start(port, seed);
        System.out.println("Stand-in backend listening at " + server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        try {
            new java.util.concurrent.CountDownLatch(1).await();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    static String loadSeed(Path seedFile) throws IOException {
        if (seedFile == null) {
            String prop = System.getProperty("backend.seed");
            if (prop != null && !prop.isEmpty()) {
                seedFile = Paths.get(prop);
            }
        }
        if (seedFile != null) {
            return new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        }
        try (InputStream in = BackendServer.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in != null) {
                return ApiRequest.readBody(in);
            }
        }
        Path fallback = Paths.get(SEED_SOURCE_PATH);
        if (Files.isRegularFile(fallback)) {
            return new String(Files.readAllBytes(fallback), StandardCharsets.UTF_8);
        }
        throw new IOException("seed not found: no -Dbackend.seed, no class path resource " + SEED_RESOURCE
                + ", no " + fallback.toAbsolutePath());
    }

    /** TLS with the stand-in's own certificate: -Dbackend.keystore, else stubs/backend/tls/ under the working directory. */
    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String prop = System.getProperty("backend.keystore");
        Path file = Paths.get(prop != null && !prop.isEmpty() ? prop : KEYSTORE_PATH);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/static/")) {
                Object[] file;
                synchronized (state) {
                    file = StaticFiles.lookup(state, path.substring("/static/".length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, (String) file[0], (byte[]) file[1]);
                }
            } else {
                send(ex, 200, "text/plain; charset=utf-8",
                        "Stand-in backend. API at /api/, files at /static/.".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleApi(HttpExchange ex, String endpoint) throws IOException {
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        Map<String, String> params = new LinkedHashMap<>();
        ApiRequest.parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
        String body = ApiRequest.readBody(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty() && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            ApiRequest.parseUrlEncoded(body, params);
        }
        ApiRequest request = new ApiRequest(ex.getRequestMethod(), endpoint, params);
        Endpoint target = routes.get(endpoint);
        if (target == null) {
            sendJson(ex, 404, "{\"error_code\":404,\"error\":\"Unknown endpoint " + endpoint.replace("\"", "") + "\"}");
            return;
        }
        JsonElement answer;
        synchronized (state) {
            answer = target.handle(request);
        }
        String json = gson.toJson(answer);
        if (verbose) {
            System.err.println("[backend] " + request + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        }
        sendJson(ex, 200, json);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
