/*
 * Runs in the background: it derives the status page URL from the stream URL and fetches it with a
 * browser user agent. It parses the seven fields into a TrackMetadata and records an error code
 * when any step fails. onPostExecute then hands the result to deliverMetadata, which calls the
 * callback on the main thread.
 */
package com.mivorio.dev22397.app21851;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's statistics from its server's status page, "/7.html" on the stream's
 * host and port. The page holds one comma separated line: current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate and the song title (which may itself hold
 * commas).
 */
public class ItemDownloader extends InfoTask<String, TrackMetadata> {

    /**
     * On success only onMetadata is called. On failure onError(uri, code) comes first, with the
     * stream uri given to execute and a code of -1 (no answer), -2 (HTTP error status) or -3 (the
     * answer is not statistics), then onMetadata(null).
     */
    public interface DownloadCallback {
        void onMetadata(TrackMetadata metadata);

        void onError(String uri, int code);
    }

    /**
     * Used for both connecting and reading, so a silent server fails after about 15 seconds per
     * phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public ItemDownloader(DownloadCallback callback) {
        super(callback);
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            URL streamUrl = new URL(uri);
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            connection = (HttpURLConnection) statusUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server sends the audio stream itself to clients that do not look like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // getResponseCode is where the request is actually sent; any status other than 200 is
            // a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_STATUS;
                return null;
            }
            String html = read(connection.getInputStream());
            TrackMetadata metadata = parse(html);
            if (metadata == null) {
                errorCode = ERROR_BAD_ANSWER;
            }
            return metadata;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = ERROR_NO_ANSWER;
            return null;
        } finally {
            // The connection is still null when the URL could not be built.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        deliverMetadata(metadata);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole body is held in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The markup around the line is dropped. Returns null when the text does not hold the seven
     * fields with six numbers.
     */
    static TrackMetadata parse(String html) {
        // Example: "<body>3,1,10,100,5,128,Band - Song, Live</body>" loses its tags. The limit of
        // 7 leaves the title's comma alone, giving the title "Band - Song, Live".
        String text = html.replaceAll("<[^>]*>", "").trim();
        String[] fields = text.split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        TrackMetadata metadata = new TrackMetadata();
        try {
            // If any of the six numbers is not an integer, the whole answer is rejected.
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.status = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        metadata.setStreamTitle(fields[6].trim());
        return metadata;
    }
}
