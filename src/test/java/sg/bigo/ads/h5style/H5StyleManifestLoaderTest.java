/*
 * Tests the h5 style loader end to end against a local HTTP server. requestManifest starts a
 * download whose single outcome reaches a StyleServer.Answer. The tests then check the per-version
 * directory, the ready marker, what findReadyVersion returns and how many requests the server
 * counted. A new server is made for each test and closed after it, while the style storage
 * directory is shared, so each test uses its own version numbers: 1, 11–12, 21–23 and 31–33.
 */
package sg.bigo.ads.h5style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.bigo.ads.storage.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class H5StyleManifestLoaderTest {

    private Context context;
    private StyleServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new StyleServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each version is stored in a directory named by its decimal number under the h5 style
     * directory, so version 21 is stored in <h5StyleDir>/21.
     */
    private File versionDir(int version) {
        return new File(StoragePaths.getH5StyleDir(context), String.valueOf(version));
    }

    /**
     * A false return from requestManifest means the loader did not start a request, so the helper
     * fails at once instead of waiting 20 seconds for an answer that never arrives.
     */
    private StyleServer.Answer download(String manifestUrl, int version) throws InterruptedException {
        StyleServer.Answer answer = new StyleServer.Answer();
        assertTrue(H5StyleManifestLoader.requestManifest(context, manifestUrl, version, answer));
        return answer.await();
    }

    @Test
    public void downloadsVerifiesAndOpensStyle() throws Exception {
        String url = server.serveStyle(1, "index.html", "<html>one</html>", "js/app.js", "var a = 1;");

        StyleServer.Answer answer = download(url, 1);

        // onSuccess never sets code, so 0 here means the success callback ran and the error
        // callback did not.
        assertEquals(0, answer.code);
        assertEquals("index.html", answer.manifest.getString("entry"));
        assertTrue(new File(versionDir(1), "manifest.json").isFile());
        assertTrue(new File(versionDir(1), ".bigo_h5_manifest_ready").isFile());
        assertTrue(H5StyleManifestLoader.verifyMd5(new File(versionDir(1), "js/app.js"), StyleServer.md5("var a = 1;".getBytes())));

        // These assertions expect the argument to act as a lower bound: version 1 is found for 1
        // but not for 2, and a later test finds 22 for 0.
        LocalVersion local = H5StyleManifestLoader.findReadyVersion(context, 1);
        assertEquals(1, local.version);
        assertEquals("file://" + new File(versionDir(1), "index.html").getAbsolutePath(), local.entryUrl);
        assertNull(H5StyleManifestLoader.findReadyVersion(context, 2));
        // A ready copy of version 1 exists and is still held, so requesting it again is refused,
        // and the manifest hit count stays at 1.
        assertFalse(H5StyleManifestLoader.requestManifest(context, url, 1, new StyleServer.Answer()));
        local.close();
        // A non-http scheme is refused before any request is made.
        assertFalse(H5StyleManifestLoader.requestManifest(context, "ftp://127.0.0.1/manifest.json", 3, new StyleServer.Answer()));
        assertEquals(1, server.hits("/v1/manifest.json"));
    }

    @Test
    public void requestsMadeMeanwhileWaitForTheRunningOne() throws Exception {
        String url1 = server.serveStyle(11, "index.html", "eleven");
        String url2 = server.serveStyle(12, "index.html", "twelve");
        // The gate is installed before any request, so the server parks every handler until
        // countDown and all three requests are queued while the first is still in flight.
        server.gate = new CountDownLatch(1);
        StyleServer.Answer first = new StyleServer.Answer();
        StyleServer.Answer same = new StyleServer.Answer();
        StyleServer.Answer newer = new StyleServer.Answer();

        assertTrue(H5StyleManifestLoader.requestManifest(context, url1, 11, first));
        // This duplicate of a running request is expected to share it rather than fetch again,
        // since each manifest is hit exactly once below.
        assertTrue(H5StyleManifestLoader.requestManifest(context, url1, 11, same));
        assertTrue(H5StyleManifestLoader.requestManifest(context, url2, 12, newer));
        server.gate.countDown();

        assertEquals(11, first.await().version);
        assertEquals(11, same.await().version);
        assertEquals(12, newer.await().version);
        assertEquals(1, server.hits("/v11/manifest.json"));
        assertEquals(1, server.hits("/v12/manifest.json"));
    }

    @Test
    public void newerVersionReusesFilesAndRemovesOlderOnes() throws Exception {
        // Both versions serve index.html with the same content and therefore the same MD5, while
        // a.js differs.
        download(server.serveStyle(21, "index.html", "shared", "a.js", "old"), 21);
        download(server.serveStyle(22, "index.html", "shared", "a.js", "new"), 22);

        // No request for version 22's index.html means the loader reused the matching file from
        // version 21; only the changed a.js is fetched.
        assertEquals(0, server.hits("/v22/index.html"));
        assertEquals(1, server.hits("/v22/a.js"));
        assertFalse(versionDir(21).exists());

        // Holding version 22 open is expected to protect its directory while version 23 is
        // installed.
        LocalVersion held = H5StyleManifestLoader.findReadyVersion(context, 0);
        assertEquals(22, held.version);
        download(server.serveStyle(23, "index.html", "third"), 23);
        assertTrue(versionDir(22).isDirectory());

        held.close();
        // Deletion may finish after close returns, so the loop polls for at most 100 × 50 ms = 5
        // seconds.
        for (int i = 0; i < 100 && versionDir(22).exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(versionDir(22).exists());
        assertEquals(23, H5StyleManifestLoader.findReadyVersion(context, 0).version);
    }

    @Test
    public void errorsReachTheListenerWithTheirCode() throws Exception {
        // The server answers 404 for this unknown path, and the listener gets ERROR_NETWORK.
        assertEquals(FetchResponseHandler.ERROR_NETWORK, download(server.url("/missing.json"), 31).code);

        // The manifest has an entry but no cdnFiles, so parsing fails with ERROR_INVALID_MANIFEST.
        server.files.put("/v32/manifest.json", "{\"entry\":\"index.html\"}".getBytes());
        assertEquals(FetchResponseHandler.ERROR_INVALID_MANIFEST, download(server.url("/v32/manifest.json"), 32).code);

        String url = server.serveStyle(33, "index.html", "right");
        // The file is replaced after its MD5 was written into the manifest, so the download fails
        // its MD5 check and version 33 never becomes ready.
        server.files.put("/v33/index.html", "tampered".getBytes());
        assertEquals(FetchResponseHandler.ERROR_DOWNLOAD, download(url, 33).code);
        assertNull(H5StyleManifestLoader.findReadyVersion(context, 33));
    }

    @Test
    public void parseManifestRejectsEachInvalidPart() {
        // The null listener is enough here, because only the static parseManifest runs and it
        // throws instead of calling back.
        H5StyleManifestLoader loader = new H5StyleManifestLoader(context, "https://cdn.test/style/manifest.json", 1, null);
        String md5 = "0123456789abcdef0123456789abcdef";
        // Each case pairs a manifest text with the exact JSONException message expected. The
        // duplicate case shows that "./index.html" and "index.html" count as the same file.
        String[][] cases = {
                {"", "manifest is empty."},
                {"{\"entry\":\"../index.html\",\"cdnFiles\":[]}", "entry is invalid."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[]}", "cdnFiles is missing or empty."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[1]}", "cdnFiles[0] is invalid."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[{\"file\":\"/abs\",\"url\":\"a\",\"md5\":\"" + md5 + "\"}]}", "cdnFiles[0].file is invalid."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[{\"file\":\"index.html\",\"url\":\" \",\"md5\":\"" + md5 + "\"}]}", "cdnFiles[0].url is invalid."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[{\"file\":\"index.html\",\"url\":\"a\",\"md5\":\"xyz\"}]}", "cdnFiles[0].md5 is invalid."},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[{\"file\":\"index.html\",\"url\":\"a\",\"md5\":\"" + md5 + "\"},"
                        + "{\"file\":\"./index.html\",\"url\":\"b\",\"md5\":\"" + md5 + "\"}]}", "duplicate cdn file: index.html"},
                {"{\"entry\":\"index.html\",\"cdnFiles\":[{\"file\":\"a.js\",\"url\":\"a\",\"md5\":\"" + md5 + "\"}]}", "entry is missing from cdnFiles."},
        };
        for (String[] c : cases) {
            try {
                H5StyleManifestLoader.parseManifest(loader, c[0]);
                fail("accepted " + c[0]);
            } catch (JSONException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    @Test
    public void parseManifestResolvesFileUrlsAgainstTheManifest() throws JSONException {
        H5StyleManifestLoader loader = new H5StyleManifestLoader(context, "https://cdn.test/style/manifest.json", 1, null);
        // The MD5 is upper-case hex here and is accepted, and the entry "./index.html" matches the
        // listed file "index.html".
        String md5 = "0123456789ABCDEF0123456789ABCDEF";
        H5StyleManifestLoader.ManifestResult result = H5StyleManifestLoader.parseManifest(loader,
                "{\"entry\":\"./index.html\",\"cdnFiles\":[{\"file\":\"index.html\",\"url\":\"style/index.html\",\"md5\":\"" + md5 + "\"},"
                        + "{\"file\":\"img/a.png\",\"url\":\"//img.test/a.png\",\"md5\":\"" + md5 + "\"}]}");

        assertEquals("https://cdn.test/style/index.html", result.files.get(0).url);
        // A scheme-relative URL takes the manifest's https scheme.
        assertEquals("https://img.test/a.png", result.files.get(1).url);
        assertEquals("img/a.png", result.files.get(1).file);
        assertNotNull(result.manifest);
    }
}
