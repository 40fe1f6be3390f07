/*
 * Each stage either reports one error with its own code and returns, or hands on to the next:
 * read, parse, download, save, remove stale versions, then onSuccess. Stale versions are removed
 * only after the new manifest is saved.
 */
package sg.bigo.ads.h5style;

import java.util.function.Consumer;

import org.json.JSONException;

import sg.bigo.ads.io.IoUtils;
import sg.bigo.ads.network.HttpResult;
import sg.bigo.ads.response.HttpResponse;

// Takes the manifest's answer: validates it, fetches or reuses its files, saves it and answers the loader's listener.
public final class FetchResponseHandler implements Consumer<HttpResult> {

    /**
     * One code per failing stage, in the order the stages run.
     */
    public static final int ERROR_NETWORK = 901;
    public static final int ERROR_INVALID_MANIFEST = 902;
    public static final int ERROR_DOWNLOAD = 903;
    public static final int ERROR_SAVE = 904;

    public final H5StyleManifestLoader loader;

    public FetchResponseHandler(H5StyleManifestLoader loader) {
        this.loader = loader;
    }

    @Override
    public void accept(HttpResult result) {
        HttpResponse response = (HttpResponse) result.response;
        // A failed request carries an error text and no response.
        if (result.error != null || response == null) {
            loader.reportError(ERROR_NETWORK, "fetch h5 style manifest failed: " + result.error);
            return;
        }
        byte[] body;
        try {
            body = response.readBytes();
        } finally {
            IoUtils.closeQuietly(response.connection);
            IoUtils.closeQuietly(response.inputStream);
        }
        H5StyleManifestLoader.ManifestResult manifestResult;
        try {
            // The body is decoded with the platform default charset; an unreadable body reaches
            // the parser as null.
            manifestResult = H5StyleManifestLoader.parseManifest(loader, body == null ? null : new String(body));
        } catch (JSONException e) {
            loader.reportError(ERROR_INVALID_MANIFEST, "invalid h5 style manifest: " + e.getMessage());
            return;
        }
        // Files are fetched before the manifest is saved, so a saved manifest's files are already
        // on disk.
        if (!H5StyleManifestLoader.downloadFiles(loader, manifestResult.files, H5StyleManifestLoader.collectCachedFiles(loader))) {
            loader.reportError(ERROR_DOWNLOAD, "download h5 style files failed.");
            return;
        }
        if (!H5StyleManifestLoader.saveManifest(loader, manifestResult.manifest)) {
            loader.reportError(ERROR_SAVE, "save h5 style manifest failed.");
            return;
        }
        H5StyleManifestLoader.removeStaleVersions(loader);
        // Without a listener the style is still saved; only the answer is skipped.
        if (loader.listener != null) {
            loader.listener.onSuccess(loader.manifestUrl, loader.version, loader.requestId, manifestResult.manifest);
        }
    }
}
