/*
 * Owns the open connection and body stream of a 2xx answer. readBytes drains the stream without
 * closing either, so the caller closes both.
 */
package sg.bigo.ads.response;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import sg.bigo.ads.log.Logger;

public final class HttpResponse {

    // Closing it disconnects.
    public final Closeable connection;
    public final InputStream inputStream;

    public HttpResponse(HttpURLConnection connection, InputStream inputStream) {
        // A method reference makes disconnect a Closeable, so closeQuietly can release it.
        this.connection = connection::disconnect;
        this.inputStream = inputStream;
    }

    // The whole body, or null when it can't be read.
    public byte[] readBytes() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            // Reads at most 8192 bytes at a time until -1; a 20000-byte body could come as 8192,
            // 8192 and 3616.
            while ((read = inputStream.read(chunk)) != -1) {
                output.write(chunk, 0, read);
            }
            return output.toByteArray();
        } catch (IOException e) {
            Logger.log("HttpResponse", "read body failed error=" + e.getMessage());
            return null;
        }
    }
}
