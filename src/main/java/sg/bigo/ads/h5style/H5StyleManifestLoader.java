package sg.bigo.ads.h5style;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.concurrent.CachedThreadPool;
import sg.bigo.ads.ids.RequestIds;
import sg.bigo.ads.io.FileUtils;
import sg.bigo.ads.io.IoUtils;
import sg.bigo.ads.log.Logger;
import sg.bigo.ads.network.HttpClient;
import sg.bigo.ads.network.HttpResult;
import sg.bigo.ads.options.RequestOptions;
import sg.bigo.ads.remoteconfig.RemoteConfig;
import sg.bigo.ads.request.HttpRequest;
import sg.bigo.ads.request.RequestUrl;
import sg.bigo.ads.response.HttpResponse;
import sg.bigo.ads.sdkconfig.SdkConfig;
import sg.bigo.ads.settings.ConfigStore;
import sg.bigo.ads.storage.StoragePaths;

public final class H5StyleManifestLoader {

    public final Context context;
    public final String manifestUrl;
    public final int version;
    public final ManifestListener listener;
    public final int requestId;
    public static final AtomicReference<RequestQueue> state = new AtomicReference<>(RequestQueue.EMPTY);
    public static final CachedThreadPool executor;
    public static final ConcurrentHashMap<Integer, VersionState> statusById;

    public H5StyleManifestLoader(Context context, String manifestUrl, int version, RequestCallback listener) {
        this.context = context;
        this.manifestUrl = manifestUrl;
        this.version = version;
        this.requestId = RequestIds.counter.incrementAndGet();
        this.listener = listener;
    }

    static {
        CachedThreadPool pool = new CachedThreadPool(TimeUnit.SECONDS, new ThreadPoolExecutor.AbortPolicy());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        statusById = new ConcurrentHashMap<>();
    }

    public final void reportError(int code, String message) {
        if (listener != null) {
            listener.onError(manifestUrl, version, requestId, code, message);
        }
    }

    public static LocalVersion findReadyVersion(Context context2, int minVersion) {
        Context applicationContext = context2.getApplicationContext();
        Context inner = applicationContext != null ? applicationContext : context2;
        File cachedVersionDir = new File(StoragePaths.getH5StyleDir(inner));
        File[] listFiles = cachedVersionDir.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            ArrayList<VersionDir> arrayList = new ArrayList<>();
            for (File file : listFiles) {
                if (file != null && file.isDirectory()) {
                    String name = file.getName();
                    try {
                        int parseInt = Integer.parseInt(name);
                        if (parseInt >= minVersion) {
                            arrayList.add(new VersionDir(parseInt, file));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            Collections.sort(arrayList, new ReadyVersionOrder());
            for (VersionDir next : arrayList) {
                LocalVersion local = openVersion(inner, next.version);
                if (local != null) {
                    return local;
                }
            }
        }
        return null;
    }

    public static LocalVersion openVersion(Context context2, int version) {
        Context applicationContext = context2.getApplicationContext();
        if (applicationContext != null) {
            context2 = applicationContext;
        }
        StateChange change = updateState(version, new ReadyStateUpdater());
        if (!change.changed) {
            return null;
        }
        boolean handedOver = false;
        try {
            if (isVersionReady(context2, version)) {
                String entryUrl;
                if (isActive(version)) {
                    entryUrl = null;
                } else {
                    entryUrl = getEntryUrl(context2, version, readManifest(context2, version));
                }
                if (!TextUtils.isEmpty(entryUrl)) {
                    handedOver = true;
                    return new LocalVersion(version, context2, entryUrl);
                }
            }
        } catch (Throwable th) {
            if (!handedOver) {
                scheduleCleanup(context2, version);
            }
            throw th;
        }
        scheduleCleanup(context2, version);
        return null;
    }

    public static void scheduleCleanup(final Context context2, final int i) {
        StateChange updateState = updateState(i, new ProbeStateUpdater());
        VersionState versionState = updateState.oldState;
        if (updateState.changed && versionState != null && versionState.pending > 0 && updateState.newState != null && updateState.newState.active && !versionState.active) {
            try {
                executor.execute(new CleanupTask(context2, i));
            } catch (Throwable th) {
                updateState(i, new FailStateUpdater());
            }
        }
    }

    public static boolean isVersionReady(Context context2, int i) {
        return new File(StoragePaths.getH5StyleDir(context2), String.valueOf(i)).isDirectory() && isManifestComplete(context2, i, readManifest(context2, i));
    }

    public static boolean hasNewerReadyVersion(Context context2, int i) {
        VersionState versionState = statusById.get(i);
        if (versionState == null || !versionState.active || versionState.pending > 0) {
            return false;
        }
        File cachedVersionDir = new File(StoragePaths.getH5StyleDir(context2));
        File[] listFiles2 = cachedVersionDir.listFiles();
        if (listFiles2 == null) {
            return false;
        }
        for (File file : listFiles2) {
            if (file != null && file.isDirectory()) {
                String name = file.getName();
                try {
                    int parseInt = Integer.parseInt(name);
                    if (parseInt > i && !isActive(parseInt) && isVersionReady(context2, parseInt)) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return false;
    }

    // Applies the updater to the version's state atomically, retrying until the map accepts the change.
    public static StateChange updateState(int version, StateUpdater updater) {
        while (true) {
            VersionState oldState = statusById.get(version);
            VersionState newState = updater.update(oldState);
            if (newState == oldState) {
                return new StateChange(oldState, newState, false);
            }
            if (oldState == null) {
                if (newState == null || statusById.putIfAbsent(version, newState) == null) {
                    return new StateChange(null, newState, true);
                }
            } else if (newState == null) {
                if (statusById.remove(version, oldState)) {
                    return new StateChange(oldState, null, true);
                }
            } else if (statusById.replace(version, oldState, newState)) {
                return new StateChange(oldState, newState, true);
            }
        }
    }

    public static boolean isActive(int version) {
        VersionState state = statusById.get(version);
        return state != null && state.active;
    }

    public static String getEntryUrl(Context context2, int i, JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        File resolveCacheFile = resolveCacheFile(i, context2, jSONObject.optString("entry"));
        if (resolveCacheFile == null || !resolveCacheFile.isFile()) {
            return null;
        }
        return "file://" + resolveCacheFile.getAbsolutePath();
    }

    public static boolean isManifestComplete(Context context2, int i, JSONObject jSONObject) {
        if (jSONObject == null) {
            return false;
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("cdnFiles");
        if (optJSONArray == null) {
            return false;
        }
        for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
            if (optJSONObject == null) {
                return false;
            }
            File resolveCacheFile = resolveCacheFile(i, context2, optJSONObject.optString("file"));
            if (resolveCacheFile == null || !resolveCacheFile.isFile()) {
                return false;
            }
            if (!verifyMd5(resolveCacheFile, optJSONObject.optString("md5"))) {
                return false;
            }
        }
        return true;
    }

    public static JSONObject readManifest(Context context2, int i) {
        File file = new File(StoragePaths.getH5StyleDir(context2), String.valueOf(i));
        File manifest = new File(file, "manifest.json");

        byte[] bytes = null;
        FileInputStream stream = null;
        try {
            int length = (int) manifest.length();
            stream = new FileInputStream(manifest);
            byte[] buffer = new byte[length];
            int first = 0;
            if (length != 0) {
                first = stream.read(buffer);
                if (first == length) {
                    bytes = buffer;
                }
            }
            if (bytes == null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                if (first > 0) {
                    output.write(buffer, 0, first);
                }
                byte[] chunk = new byte[1024];
                while (true) {
                    int read = stream.read(chunk);
                    if (read == -1) {
                        break;
                    }
                    output.write(chunk, 0, read);
                }
                bytes = output.toByteArray();
                if (bytes.length == 0) {
                    bytes = null;
                }
            }
        } catch (Exception e) {
            Logger.log("FileUtils", "read file " + manifest.getPath() + " failed error=" + e.getMessage());
            bytes = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        String str = bytes == null ? null : new String(bytes);
        if (!TextUtils.isEmpty(str)) {
            try {
                return new JSONObject(str);
            } catch (JSONException ignored) {
            }
        }

        SdkConfig config = BigoAdSdk.getConfig(context2);
        if (config.h5StyleVersion == i) {
            return config.h5StyleManifest;
        }
        return null;
    }

    // Maps "file\0md5" of every verified file in older ready versions to its cached copy.
    public static Map<String, File> collectCachedFiles(H5StyleManifestLoader h5StyleManifestLoader) {
        Map<String, File> map;

        File cacheRoot = new File(StoragePaths.getH5StyleDir(h5StyleManifestLoader.context));
        File[] listFiles = cacheRoot.listFiles();

        if (listFiles == null || listFiles.length == 0) {
            map = Collections.emptyMap();
        } else {
            ArrayList<VersionDir> arrayList = new ArrayList<>();
            for (File file : listFiles) {
                if (file != null && file.isDirectory()) {
                    try {
                        int parseInt = Integer.parseInt(file.getName());
                        if (parseInt < h5StyleManifestLoader.version) {
                            arrayList.add(new VersionDir(parseInt, file));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            Collections.sort(arrayList, new ReuseVersionOrder());
            map = new HashMap<>();

            for (VersionDir versionDir : arrayList) {
                if (!isVersionReady(h5StyleManifestLoader.context, versionDir.version)) {
                    continue;
                }

                JSONObject manifest = readManifest(h5StyleManifestLoader.context, versionDir.version);
                JSONArray optJSONArray = manifest == null ? null : manifest.optJSONArray("cdnFiles");

                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject != null) {
                            String normalizeRelativePath = H5StyleManifestLoader.normalizeRelativePath(optJSONObject.optString("file"));
                            String trim = optJSONObject.optString("md5").trim();
                            if (!TextUtils.isEmpty(normalizeRelativePath) && !TextUtils.isEmpty(trim) && trim.matches("(?i)[0-9a-f]{32}")) {
                                String format = String.format(Locale.US, "%s\u0000%s", normalizeRelativePath, trim.toLowerCase(Locale.US));
                                if (!map.containsKey(format)) {
                                    File cachedFile = resolveCacheFile(versionDir.version, h5StyleManifestLoader.context, normalizeRelativePath);
                                    if (cachedFile != null && cachedFile.isFile()) {
                                        map.put(format, cachedFile);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return map;
    }

    public static File resolveCacheFile(int version, Context context2, String str) {
        String normalizeRelativePath = normalizeRelativePath(str);
        if (TextUtils.isEmpty(normalizeRelativePath)) {
            return null;
        }
        String[] split = normalizeRelativePath.split("/");
        File file = new File(new File(StoragePaths.getH5StyleDir(context2)), String.valueOf(version));
        for (String segment : split) {
            file = new File(file, segment);
        }
        return file;
    }

    public static boolean saveManifest(H5StyleManifestLoader loader, JSONObject manifest) {
        File file = new File(StoragePaths.getH5StyleDir(loader.context), String.valueOf(loader.version));
        if (!file.isDirectory() && !file.mkdirs()) {
            return false;
        }
        File file2 = new File(file, "manifest.json");
        String json = manifest.toString();
        if (json == null || !FileUtils.write(file2, json.getBytes())) {
            return false;
        }
        return FileUtils.createFile(new File(file, ".bigo_h5_manifest_ready"));
    }

    public static void removeStaleVersions(H5StyleManifestLoader h5StyleManifestLoader) {
        File root = new File(StoragePaths.getH5StyleDir(h5StyleManifestLoader.context));
        File[] versionDirs = root.listFiles();

        if (versionDirs != null && versionDirs.length != 0) {
            ArrayList<VersionDir> arrayList = new ArrayList<>();
            for (File dir : versionDirs) {
                if (dir != null && dir.isDirectory()) {
                    try {
                        arrayList.add(new VersionDir(Integer.parseInt(dir.getName()), dir));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            Collections.sort(arrayList, new StaleVersionOrder());

            for (VersionDir versionDir : arrayList) {
                if (versionDir.version < h5StyleManifestLoader.version) {

                    StateChange updateState = updateState(versionDir.version, new KeepStateUpdater());
                    VersionState oldState = updateState.oldState;

                    if (oldState == null) {
                        oldState = VersionState.IDLE;
                    }
                    if (!(updateState.newState == null || !updateState.newState.active || oldState.active)) {
                        deleteCachedFile(h5StyleManifestLoader.context, versionDir.version, versionDir.dir);
                    }
                }
            }
        }
    }

    public static void deleteCachedFile(final Context context2, final int i, File file) {
        boolean hasNewer;
        boolean exists = false;
        try {
            hasNewer = hasNewerReadyVersion(context2, i);
            if (hasNewer) {
                FileUtils.deleteRecursively(file);
                exists = file.exists();
            }
        } catch (Throwable th) {
            updateState(i, new ClearStateUpdater(false));
            return;
        }
        updateState(i, new ClearStateUpdater(hasNewer && !exists));
    }

    public final void fetchManifest() {
        if (TextUtils.isEmpty(this.manifestUrl) || !URLUtil.isNetworkUrl(this.manifestUrl)) {
            reportError(900, "invalid h5 style manifest url.");
            return;
        }
        HttpRequest request = new HttpRequest(this.requestId, new RequestUrl(this.manifestUrl), this.context);
        request.options = RequestOptions.create();
        HttpClient.enqueue(request, new FetchResponseHandler(this));
    }

    public static boolean downloadFiles(final H5StyleManifestLoader h5StyleManifestLoader, List<CdnFile> list, Map<String, File> map) {
        boolean allDownloaded = true;

        for (CdnFile cdnFile : list) {
            File resolveCacheFile = resolveCacheFile(h5StyleManifestLoader.version, h5StyleManifestLoader.context, cdnFile.file);
            if (resolveCacheFile != null) {
                if (resolveCacheFile.isFile() && !TextUtils.isEmpty(cdnFile.md5) && verifyMd5(resolveCacheFile, cdnFile.md5)) {
                    continue;
                }
                String format = String.format(Locale.US, "%s\u0000%s", cdnFile.file, cdnFile.md5.toLowerCase(Locale.US));
                File file = map.get(format);
                if (file != null) {
                    if (file.isFile() && verifyMd5(file, cdnFile.md5)) {
                        File parentFile = resolveCacheFile.getParentFile();
                        if (parentFile != null && (parentFile.isDirectory() || parentFile.mkdirs())) {
                            File file2 = new File(parentFile, resolveCacheFile.getName() + ".reuse." + h5StyleManifestLoader.requestId + ".tmp");
                            FileUtils.delete(file2);
                            boolean copied = false;
                            try {
                                try (FileInputStream fileInputStream = new FileInputStream(file);
                                     BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                                     FileOutputStream fileOutputStream = new FileOutputStream(file2);
                                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                                    byte[] bArr = new byte[8192];
                                    while (true) {
                                        int read = bufferedInputStream.read(bArr);
                                        if (read == -1) {
                                            break;
                                        }
                                        bufferedOutputStream.write(bArr, 0, read);
                                    }
                                    bufferedOutputStream.flush();
                                    fileOutputStream.getFD().sync();
                                }
                                copied = true;
                            } catch (Throwable ignored) {
                            }
                            if (copied && verifyMd5(file2, cdnFile.md5) && FileUtils.delete(resolveCacheFile) && file2.renameTo(resolveCacheFile)) {
                                continue;
                            }
                            FileUtils.delete(file2);
                        }
                    }
                    map.remove(format);
                }

                HttpRequest request = new HttpRequest(RequestIds.counter.incrementAndGet(), new RequestUrl(cdnFile.url), h5StyleManifestLoader.context);
                RemoteConfig remoteConfig = ConfigStore.current;
                int timeout;
                if (remoteConfig == null) {
                    timeout = 30000;
                } else {
                    timeout = remoteConfig.h5StyleDownloadTimeout;
                }
                request.timeoutMs = timeout > 0 ? timeout : 30000L;

                HttpResult result = HttpClient.execute(request);
                if (result.error == null) {
                    HttpResponse response = (HttpResponse) result.response;
                    if (response != null) {
                        boolean saved;
                        try {
                            byte[] body = response.readBytes();

                            File parentFile2 = resolveCacheFile.getParentFile();

                            if (parentFile2 != null && !parentFile2.exists()) {
                                parentFile2.mkdirs();
                            }

                            if (body != null && FileUtils.write(resolveCacheFile, body)) {
                                saved = verifyMd5(resolveCacheFile, cdnFile.md5);
                            } else {
                                saved = false;
                            }
                        } finally {
                            IoUtils.closeQuietly(response.connection);
                            IoUtils.closeQuietly(response.inputStream);
                        }
                        if (saved) {
                            continue;
                        }
                    }
                }
            }
            allDownloaded = false;
        }
        return allDownloaded;
    }

    public static boolean requestManifest(Context context, String manifestUrl, int version, ManifestListener listener) {
        if (!TextUtils.isEmpty(manifestUrl) && URLUtil.isNetworkUrl(manifestUrl)) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            if (findExistingVersion(version, context, manifestUrl) != null) {
                return false;
            }
            PendingRequest pendingRequest = new PendingRequest(context, manifestUrl, version, listener);
            RequestQueue current;
            ArrayList<PendingRequest> arrayList;
            ManifestRequest activeRequest;
            boolean startNew;
            do {
                current = state.get();
                arrayList = new ArrayList<>(current.pending);
                arrayList.add(pendingRequest);
                activeRequest = current.active;
                startNew = activeRequest == null;
                if (startNew) {
                    activeRequest = new ManifestRequest(version, context, manifestUrl);
                }
            } while (!state.compareAndSet(current, new RequestQueue(activeRequest, arrayList)));
            if (startNew) {
                processRequest(activeRequest);
            }
            return true;
        }
        return false;
    }

    public static ReadyVersion findExistingVersion(int version, Context context, String manifestUrl) {
        File cacheRoot = new File(StoragePaths.getH5StyleDir(context));
        File[] listFiles = cacheRoot.listFiles();
        ReadyVersion readyVersion = null;

        if (listFiles != null && listFiles.length != 0) {
            for (File file : listFiles) {
                if (file != null && file.isDirectory()) {
                    try {
                        int parseInt = Integer.parseInt(file.getName());
                        if (parseInt >= version && !isActive(parseInt) && isVersionReady(context, parseInt)
                                && !TextUtils.isEmpty(isActive(parseInt) ? null : getEntryUrl(context, parseInt, readManifest(context, parseInt)))
                                && (readyVersion == null || parseInt > readyVersion.version)) {
                            readyVersion = new ReadyVersion(parseInt);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        if (readyVersion != null) {
            return readyVersion;
        }

        SdkConfig config = BigoAdSdk.getConfig(context);
        String entryUrl = getEntryUrl(context, version, config.h5StyleManifest);

        if (!isActive(version) && config.h5StyleManifest != null && config.h5StyleVersion == version && TextUtils.equals(config.h5StyleManifestUrl, manifestUrl) && isManifestComplete(context, version, config.h5StyleManifest) && !TextUtils.isEmpty(entryUrl)) {
            return new ReadyVersion(version);
        }
        return null;
    }

    public static ManifestRequest pickLatestRequest(ArrayList<PendingRequest> list) {
        ManifestRequest manifestRequest = null;

        PendingRequest pendingRequest = null;
        for (PendingRequest next : list) {
            if (pendingRequest == null || next.version > pendingRequest.version) {
                pendingRequest = next;
            }
        }

        if (pendingRequest != null) {
            manifestRequest = new ManifestRequest(pendingRequest.version, pendingRequest.context, pendingRequest.manifestUrl);
        }
        return manifestRequest;
    }

    public static void processRequest(ManifestRequest manifestRequest) {
        ReadyVersion readyVersion = findExistingVersion(manifestRequest.version, manifestRequest.context, manifestRequest.manifestUrl);
        if (readyVersion != null) {
            JSONObject manifest = readManifest(manifestRequest.context, readyVersion.version);
            if (manifest != null) {
                int id = RequestIds.counter.incrementAndGet();
                notifySuccess(manifestRequest, manifestRequest.manifestUrl, readyVersion.version, id, manifest);
                return;
            }
        }

        H5StyleManifestLoader h5StyleManifestLoader = new H5StyleManifestLoader(manifestRequest.context, manifestRequest.manifestUrl, manifestRequest.version, new RequestCallback(manifestRequest));

        try {
            h5StyleManifestLoader.fetchManifest();
        } catch (Throwable th) {
            notifyFailure(manifestRequest, manifestRequest.manifestUrl, manifestRequest.version, h5StyleManifestLoader.requestId, -2, "start h5 style manifest fetch failed: " + th.getMessage());
        }
    }

    public static void notifySuccess(ManifestRequest manifestRequest, String url, int version, int requestId, JSONObject manifest) {
        RequestQueue requestQueue;
        ArrayList<PendingRequest> waiting;
        ArrayList<PendingRequest> answered;
        ManifestRequest pickLatestRequest;
        do {
            requestQueue = state.get();
            if (requestQueue.active != manifestRequest) {
                return;
            }
            answered = new ArrayList<>();
            waiting = new ArrayList<>();
            for (PendingRequest pendingRequest : requestQueue.pending) {
                if (pendingRequest.version <= version) {
                    answered.add(pendingRequest);
                } else {
                    waiting.add(pendingRequest);
                }
            }
            pickLatestRequest = pickLatestRequest(waiting);
        } while (!state.compareAndSet(requestQueue, new RequestQueue(pickLatestRequest, waiting)));
        if (pickLatestRequest != null) {
            processRequest(pickLatestRequest);
        }
        for (PendingRequest pendingRequest2 : answered) {
            ManifestListener manifestListener = pendingRequest2.listener;
            if (manifestListener != null) {
                try {
                    manifestListener.onSuccess(url, version, requestId, manifest);
                } catch (Throwable th) {
                    Logger.log("H5StyleManifestRequest", "notify h5 style manifest success failed: " + th.getMessage());
                }
            }
        }
    }

    public static void notifyFailure(ManifestRequest manifestRequest, String url, int version, int requestId, int code, String message) {
        RequestQueue requestQueue;
        ArrayList<PendingRequest> waiting;
        ArrayList<PendingRequest> answered;
        ManifestRequest pickLatestRequest;
        do {
            requestQueue = state.get();
            if (requestQueue.active != manifestRequest) {
                return;
            }
            answered = new ArrayList<>();
            waiting = new ArrayList<>();
            for (PendingRequest pendingRequest : requestQueue.pending) {
                if (pendingRequest.version == manifestRequest.version) {
                    answered.add(pendingRequest);
                } else {
                    waiting.add(pendingRequest);
                }
            }
            pickLatestRequest = pickLatestRequest(waiting);
        } while (!state.compareAndSet(requestQueue, new RequestQueue(pickLatestRequest, waiting)));
        if (pickLatestRequest != null) {
            processRequest(pickLatestRequest);
        }
        for (PendingRequest pendingRequest2 : answered) {
            ManifestListener manifestListener = pendingRequest2.listener;
            if (manifestListener != null) {
                try {
                    manifestListener.onError(url, version, requestId, code, message);
                } catch (Throwable th) {
                    Logger.log("H5StyleManifestRequest", "notify h5 style manifest error failed: " + th.getMessage());
                }
            }
        }
    }

    public static boolean verifyMd5(File file, String expectedMd5) {
        boolean matches = false;

        if (TextUtils.isEmpty(expectedMd5)) {
            return false;
        }

        String trim = expectedMd5.trim();
        if (!TextUtils.isEmpty(trim) && trim.matches("(?i)[0-9a-f]{32}")) {
            String actualMd5 = null;

            if (file.isFile()) {
                byte[] buffer = new byte[1024];
                MessageDigest digest = null;
                FileInputStream inputStream = null;

                try {
                    digest = MessageDigest.getInstance("MD5");
                    inputStream = new FileInputStream(file);

                    while (true) {
                        int bytesRead = inputStream.read(buffer, 0, 1024);
                        if (bytesRead == -1)
                            break;

                        digest.update(buffer, 0, bytesRead);
                    }
                } catch (Exception unused) {
                    digest = null;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                if (digest != null) {
                    byte[] actualMd5Bytes = digest.digest();
                    StringBuilder hexBuilder = new StringBuilder();

                    if (actualMd5Bytes != null && actualMd5Bytes.length > 0) {
                        int i = 0;

                        while (i < actualMd5Bytes.length) {
                            String hexString = Integer.toHexString(actualMd5Bytes[i] & 255);
                            if (hexString.length() < 2) {
                                hexBuilder.append(0);
                            }

                            hexBuilder.append(hexString);
                            i++;
                        }
                        actualMd5 = hexBuilder.toString();
                    }
                }
            }

            if (!TextUtils.isEmpty(actualMd5) && actualMd5.equalsIgnoreCase(trim)) {
                matches = true;
            }
        }

        return matches;
    }

    // Rejects absolute paths, backslashes and "." / ".." segments; strips leading "./".
    public static String normalizeRelativePath(String str) {
        if (TextUtils.isEmpty(str) || str.startsWith(File.separator) || str.contains("\\")) {
            return null;
        }
        while (str.startsWith("./")) {
            str = str.substring(2);
        }
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split("/");
        StringBuilder sb = new StringBuilder();
        for (String str2 : split) {
            if (TextUtils.isEmpty(str2) || ".".equals(str2) || "..".equals(str2)) {
                return null;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(str2);
        }
        return sb.toString();
    }

    public static ManifestResult parseManifest(H5StyleManifestLoader loader, String str) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            throw new JSONException("manifest is empty.");
        }
        JSONObject jSONObject = new JSONObject(str);
        String entry = normalizeRelativePath(jSONObject.optString("entry"));
        if (TextUtils.isEmpty(entry)) {
            throw new JSONException("entry is invalid.");
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("cdnFiles");
        if (optJSONArray == null || optJSONArray.length() == 0) {
            throw new JSONException("cdnFiles is missing or empty.");
        }
        ArrayList<CdnFile> arrayList = new ArrayList<>();
        HashSet<String> hashSet = new HashSet<>();
        for (int i = 0; i < optJSONArray.length(); i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject == null) {
                throw new JSONException("cdnFiles[" + i + "] is invalid.");
            }
            String filePath = normalizeRelativePath(optJSONObject.optString("file"));
            String optString = optJSONObject.optString("url");
            String url = null;
            if (!TextUtils.isEmpty(optString)) {
                String trim = optString.trim();
                if (!TextUtils.isEmpty(trim)) {
                    if (URLUtil.isNetworkUrl(trim)) {
                        url = trim;
                    } else if (trim.startsWith("//")) {
                        String scheme = Uri.parse(loader.manifestUrl).getScheme();
                        if (!TextUtils.isEmpty(scheme)) {
                            url = scheme + ":" + trim;
                        }
                    } else {
                        Uri parse = Uri.parse(loader.manifestUrl);
                        String scheme2 = parse.getScheme();
                        String encodedAuthority = parse.getEncodedAuthority();
                        if (!TextUtils.isEmpty(scheme2) && !TextUtils.isEmpty(encodedAuthority)) {
                            StringBuilder sb = new StringBuilder(scheme2);
                            sb.append("://");
                            sb.append(encodedAuthority);
                            if (!trim.startsWith("/")) {
                                sb.append("/");
                            }
                            sb.append(trim);
                            url = sb.toString();
                        }
                    }
                }
            }
            String md5 = optJSONObject.optString("md5").trim();
            if (TextUtils.isEmpty(filePath)) {
                throw new JSONException("cdnFiles[" + i + "].file is invalid.");
            }
            else if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
                throw new JSONException("cdnFiles[" + i + "].url is invalid.");
            }
            else if (TextUtils.isEmpty(md5) || !md5.matches("(?i)[0-9a-f]{32}")) {
                throw new JSONException("cdnFiles[" + i + "].md5 is invalid.");
            }
            else if (!hashSet.add(filePath)) {
                throw new JSONException("duplicate cdn file: " + filePath);
            } else {
                arrayList.add(new CdnFile(filePath, url, md5));
            }
        }
        if (arrayList.size() != optJSONArray.length()) {
            throw new JSONException("cdnFiles is incomplete.");
        } else if (hashSet.contains(entry)) {
            return new ManifestResult(jSONObject, arrayList);
        } else {
            throw new JSONException("entry is missing from cdnFiles.");
        }
    }

    // Hands the request's answer on to notifySuccess / notifyFailure for that request.
    public static final class RequestCallback implements ManifestListener {
        public final ManifestRequest request;

        public RequestCallback(ManifestRequest request) {
            this.request = request;
        }

        @Override
        public void onSuccess(String url, int version, int requestId, JSONObject manifest) {
            notifySuccess(request, url, version, requestId, manifest);
        }

        @Override
        public void onError(String url, int version, int requestId, int code, String message) {
            notifyFailure(request, url, version, requestId, code, message);
        }
    }

    // The running request and those waiting for an answer; immutable, replaced by compare-and-set.
    public static final class RequestQueue {
        public static final RequestQueue EMPTY = new RequestQueue(null, Collections.<PendingRequest>emptyList());

        public final ManifestRequest active;
        public final List<PendingRequest> pending;

        public RequestQueue(ManifestRequest active, List<PendingRequest> pending) {
            this.active = active;
            this.pending = Collections.unmodifiableList(new ArrayList<>(pending));
        }
    }

    public static final class PendingRequest {
        public final Context context;
        public final String manifestUrl;
        public final int version;
        public final ManifestListener listener;

        public PendingRequest(Context context, String manifestUrl, int version, ManifestListener listener) {
            this.context = context;
            this.manifestUrl = manifestUrl;
            this.version = version;
            this.listener = listener;
        }
    }

    public static final class ManifestRequest {
        public final int version;
        public final Context context;
        public final String manifestUrl;

        public ManifestRequest(int version, Context context, String manifestUrl) {
            this.version = version;
            this.context = context;
            this.manifestUrl = manifestUrl;
        }
    }

    public static final class ReadyVersion {
        public final int version;

        public ReadyVersion(int version) {
            this.version = version;
        }
    }

    public static final class VersionDir {
        public final int version;
        public final File dir;

        public VersionDir(int version, File dir) {
            this.version = version;
            this.dir = dir;
        }
    }

    public static final class CdnFile {
        public final String file;
        public final String url;
        public final String md5;

        public CdnFile(String file, String url, String md5) {
            this.file = file;
            this.url = url;
            this.md5 = md5;
        }
    }

    public static final class ManifestResult {
        public final JSONObject manifest;
        public final List<CdnFile> files;

        public ManifestResult(JSONObject manifest, List<CdnFile> files) {
            this.manifest = manifest;
            this.files = files;
        }
    }

    public static final class StateChange {
        public final VersionState oldState;
        public final VersionState newState;
        public final boolean changed;

        public StateChange(VersionState oldState, VersionState newState, boolean changed) {
            this.oldState = oldState;
            this.newState = newState;
            this.changed = changed;
        }
    }

    public static final class CleanupTask implements Runnable {
        public final Context context;
        public final int version;

        public CleanupTask(Context context, int version) {
            this.context = context;
            this.version = version;
        }

        @Override
        public void run() {
            deleteCachedFile(context, version, new File(StoragePaths.getH5StyleDir(context), String.valueOf(version)));
        }
    }

    // Newest first.
    public static class ReadyVersionOrder implements Comparator<VersionDir> {
        @Override
        public int compare(VersionDir a, VersionDir b) {
            return Integer.compare(b.version, a.version);
        }
    }

    // Newest first, as for ready versions.
    public static final class ReuseVersionOrder extends ReadyVersionOrder {
    }

    // Oldest first.
    public static final class StaleVersionOrder implements Comparator<VersionDir> {
        @Override
        public int compare(VersionDir a, VersionDir b) {
            return Integer.compare(a.version, b.version);
        }
    }

    // pending counts who holds a version; active marks a version claimed for deletion, never handed out. Immutable.
    public static final class VersionState {
        public static final VersionState IDLE = new VersionState(0, false);

        public final int pending;
        public final boolean active;

        public VersionState(int pending, boolean active) {
            this.pending = pending;
            this.active = active;
        }
    }

    // Returns the new state, or the same object for no change.
    public interface StateUpdater {
        VersionState update(VersionState state);
    }

    // Adds a holder, unless the version is claimed for deletion.
    public static final class ReadyStateUpdater implements StateUpdater {
        @Override
        public VersionState update(VersionState state) {
            if (state == null) {
                return new VersionState(1, false);
            }
            return state.active ? state : new VersionState(state.pending + 1, false);
        }
    }

    // Takes a holder away; the last holder leaving an unclaimed version claims it for cleanup.
    public static final class ProbeStateUpdater implements StateUpdater {
        @Override
        public VersionState update(VersionState state) {
            if (state == null || state.pending <= 0) {
                return state;
            }
            return new VersionState(state.pending - 1, state.active || state.pending == 1);
        }
    }

    // Drops a claim whose cleanup could not start.
    public static final class FailStateUpdater implements StateUpdater {
        @Override
        public VersionState update(VersionState state) {
            return state != null && state.active ? new VersionState(state.pending, false) : state;
        }
    }

    // Claims a version that nobody holds or claims.
    public static final class KeepStateUpdater implements StateUpdater {
        @Override
        public VersionState update(VersionState state) {
            VersionState current = state == null ? VersionState.IDLE : state;
            return current.pending == 0 && !current.active ? new VersionState(0, true) : state;
        }
    }

    // Ends a claim, forgetting a deleted version.
    public static final class ClearStateUpdater implements StateUpdater {
        public final boolean deleted;

        public ClearStateUpdater(boolean deleted) {
            this.deleted = deleted;
        }

        @Override
        public VersionState update(VersionState state) {
            if (deleted || state == null) {
                return null;
            }
            return state.active ? new VersionState(state.pending, false) : state;
        }
    }
}
