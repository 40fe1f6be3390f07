/*
 * Runs an in-process HTTP server on a free loopback port and serves each request path from the
 * files map. Every request is counted in hits before the handler waits on the gate, so a request
 * held at the gate is already counted. serveStyle fills files with the content and a matching
 * manifest, and Answer turns the loader's asynchronous callback into a blocking await. Tests
 * change files and gate while handler threads are reading them, which is why the maps are
 * concurrent and gate is volatile.
 */
package sg.bigo.ads.h5style;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Serves h5 styles on 127.0.0.1 and counts the requests for each path.
public final class StyleServer implements Closeable {

    /**
     * Keys are URI paths without a query string, since the handler looks them up by getPath.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * By default the count is 0, so await returns at once. A test installs a latch of 1 to hold
     * every handler until it calls countDown.
     */
    public volatile CountDownLatch gate = new CountDownLatch(0);
    private final HttpServer server;

    public StyleServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
            try {
                // After 10 seconds the handler serves anyway, ignoring whether the latch opened.
                // An interrupt is swallowed the same way.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            byte[] body = files.get(path);
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // With a cached pool each request gets its own thread, so requests parked at the gate do
        // not stop later ones from being counted.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    // Serves the named files under /v{version}/ and a manifest whose entry is the first; returns the manifest's URL.
    public String serveStyle(int version, String... namesAndContents) throws JSONException {
        JSONArray cdnFiles = new JSONArray();
        // Arguments are name and content pairs. An empty or odd-length list throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            String path = "/v" + version + "/" + namesAndContents[i];
            byte[] content = namesAndContents[i + 1].getBytes();
            files.put(path, content);
            // The manifest's url is the bare path, such as "/v1/index.html", and md5 is the
            // lower-case hex digest of exactly the bytes served.
            cdnFiles.put(new JSONObject().put("file", namesAndContents[i]).put("url", path).put("md5", md5(content)));
        }
        JSONObject manifest = new JSONObject().put("entry", namesAndContents[0]).put("cdnFiles", cdnFiles);
        files.put("/v" + version + "/manifest.json", manifest.toString().getBytes());
        return url("/v" + version + "/manifest.json");
    }

    public static String md5(byte[] content) {
        try {
            // The signum 1 keeps the digest positive, and %032x restores leading zeros, so a
            // digest whose first byte is 0x0f still gives 32 characters that begin with "0f".
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // Records the listener's one answer.
    public static final class Answer implements ManifestListener {
        /**
         * The first callback releases the latch. A later callback would still overwrite the
         * fields.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public volatile int version;
        public volatile int code;
        public volatile String message;
        public volatile JSONObject manifest;

        @Override
        public void onSuccess(String url, int version, int requestId, JSONObject manifest) {
            this.version = version;
            this.manifest = manifest;
            done.countDown();
        }

        @Override
        public void onError(String url, int version, int requestId, int code, String message) {
            this.version = version;
            this.code = code;
            this.message = message;
            done.countDown();
        }

        public Answer await() throws InterruptedException {
            // Waiting longer than 20 seconds turns a missing callback into a test failure instead
            // of a hang.
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("no answer");
            }
            return this;
        }
    }
}
