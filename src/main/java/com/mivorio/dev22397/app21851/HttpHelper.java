/*
 * Static helpers for a download. openConnection prepares a connection, hasUnacceptableType checks
 * the response's content type, and download streams the body to disk through a temporary .part
 * file. A ProgressListener sizes the buffer, watches the byte count and may stop the download.
 */
package com.mivorio.dev22397.app21851;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP requests and file downloads.
 */
public final class HttpHelper {
    /**
     * Told the total size first, asked for the size of each chunk, and told the bytes read so far
     * after each chunk. Returning true from onProgress stops the download.
     */
    public interface ProgressListener {
        int getBufferSize();

        void setTotalBytes(long totalBytes);

        boolean onProgress(long bytesRead);
    }

    private HttpHelper() {
    }

    /**
     * Returns the connection, set up but not yet connected. A null accept header or user agent
     * leaves that request header out.
     */
    public static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
                                                   int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeoutMs);
        conn.setReadTimeout(readTimeoutMs);
        if (acceptHeader != null) conn.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        return conn;
    }

    /**
     * True when the response's content type, without its parameters, is one of mimeTypes.
     */
    public static boolean hasUnacceptableType(HttpURLConnection conn, Collection<String> mimeTypes) {
        // No Content-Type header means no match.
        String contentType = conn.getContentType();
        if (contentType == null) return false;
        // Parameters are cut off before comparing, so "audio/mpeg; charset=UTF-8" becomes
        // "audio/mpeg", which is then matched ignoring case.
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) contentType = contentType.substring(0, semicolon);
        contentType = contentType.trim();
        for (String mimeType : mimeTypes) {
            if (contentType.equalsIgnoreCase(mimeType)) return true;
        }
        return false;
    }

    /**
     * Reads the response into a ".part" file next to target, which is renamed to target once the
     * response is complete. When reading fails or the listener stops it, the partial file is
     * deleted and target is left as it was.
     */
    public static void download(HttpURLConnection conn, File target, ProgressListener listener) throws IOException {
        File partFile = new File(target.getPath() + ".part");
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            in = conn.getInputStream();
            // getContentLength gives -1 when the length is unknown, and that is reported as 0.
            listener.setTotalBytes(Math.max(conn.getContentLength(), 0));
            // The listener's size must be above zero. With an empty buffer the first chunk reads
            // nothing, and the loop ends as if the stream were empty.
            byte[] buffer = new byte[listener.getBufferSize()];
            out = new FileOutputStream(partFile);
            long bytesRead = 0;
            boolean endOfStream = false;
            while (!endOfStream) {
                // fill the buffer, so progress is reported once per chunk
                int count = 0;
                // Short reads are gathered until the buffer is full or the stream ends. With an
                // 8192-byte buffer, reads of 3000 and 5192 bytes make one chunk and one onProgress
                // call.
                while (count < buffer.length) {
                    int n = in.read(buffer, count, buffer.length - count);
                    if (n < 0) {
                        endOfStream = true;
                        break;
                    }
                    count += n;
                }
                // Nothing was read and the stream ended, so there is no final partial chunk to
                // write.
                if (count == 0) break;
                out.write(buffer, 0, count);
                bytesRead += count;
                // Stopping leaves complete false, so finally deletes the part file and target
                // stays untouched.
                if (listener.onProgress(bytesRead)) return;
            }
            // Closed before the rename so every byte is on disk; clearing out keeps finally from
            // closing it twice.
            out.close();
            out = null;
            if (!partFile.renameTo(target)) throw new IOException("Unable to rename " + partFile);
            complete = true;
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { /* closing only */ }
            if (out != null) try { out.close(); } catch (IOException e) { /* closing only */ }
            // Runs on every path, including a stop by the listener or an exception.
            conn.disconnect();
            if (!complete) partFile.delete();
        }
    }
}
