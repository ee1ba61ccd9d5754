/*
 * Holds download state per uri for one cache file, with each CacheItem keeping state, progress,
 * pin and file name. Setters create a missing entry through obtainItem, which may trim old
 * unpinned entries and delete their files, so any write can shrink the map. Reads through get also
 * count as a use and move the entry to the most recent end. Methods lock on the map itself, while
 * the status listener is called after the lock is let go.
 */
package com.mivorio.dev22397.app21851;

import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one cache file, keyed by uri, least recently used first. Beyond its
 * capacity the least recently used entries that are not pinned are dropped, and their files
 * deleted. Saved and loaded by AudioCacheSaver and AudioCacheLoader with Java serialization; the
 * listeners are not saved.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;

    public interface DeleteListener {
        void onDelete(String fromUri, String toPath, boolean deleted);
    }

    /**
     * Has capacity 0, so every new entry trims the rest, and only pinned entries and the newest
     * one stay.
     */
    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap(0, null);

    /**
     * Where downloaded files go, shared by all maps; set by AudioCacheService.
     */
    private static String directory = "";

    private final int capacity;
    /**
     * The true argument gives access order: iteration runs from least to most recently used, which
     * trimToCapacity relies on to drop the oldest first.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Transient, so a map read back from a file has neither listener until one is set.
     */
    transient CacheSource.StatusListener statusListener;
    transient DeleteListener deleteListener;

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /**
     * A null directory (external storage not available) leaves the last one in place.
     */
    static void setDirectory(File dir) {
        if (dir != null) directory = dir.getPath();
    }

    public String getDirectory() {
        return directory;
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A uri not in the map gets CacheItem.empty() and is not added.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * Cached means the downloaded file is kept, i.e. the entry is pinned.
     */
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.pinned;
    }

    public synchronized CacheItem.CacheState getState(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /**
     * The status listener hears of every change of state, not of a state set again.
     */
    public void setState(String uri, CacheItem.CacheState state) {
        CacheSource.StatusListener listener;
        // The listener is read under the lock but called outside it, so its code never runs while
        // holding the map's monitor.
        synchronized (this) {
            CacheItem item = obtainItem(uri);
            if (item.state == state) return;
            item.state = state;
            listener = statusListener;
        }
        if (listener != null) listener.onStatusChanged(uri, state);
    }

    /**
     * A change of pin is a change of the map too: the status listener hears of it with the
     * item's state, so the map is saved again.
     */
    public void setPinned(String uri, boolean pinned) {
        CacheSource.StatusListener listener;
        CacheItem.CacheState state;
        synchronized (this) {
            CacheItem item = obtainItem(uri);
            if (item.pinned == pinned) return;
            item.pinned = pinned;
            state = item.state;
            listener = statusListener;
        }
        if (listener != null) listener.onStatusChanged(uri, state);
    }

    public synchronized void setProgress(String uri, int progress) {
        obtainItem(uri).progress = progress;
    }

    /**
     * -1 for a uri not in the map.
     */
    public synchronized int getProgress(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.progress : -1;
    }

    public void setProgressState(String uri, int progress, CacheItem.CacheState state) {
        setProgress(uri, progress);
        setState(uri, state);
    }

    /**
     * The path of the uri's file, "" when it has none. A key that is no uri in the map is taken
     * to be a path already (the fileName of an entry) and returned as it is.
     */
    public synchronized String getFilePath(String key) {
        // For example, a key such as /sdcard/Music/ep.mp3 that is no uri in the map comes back
        // unchanged, and a null key gives "".
        if (key == null) return "";
        CacheItem item = items.get(key);
        return item != null ? item.fileName : key;
    }

    public synchronized void setFilePath(String uri, String path) {
        obtainItem(uri).fileName = path;
    }

    public synchronized String getCacheKey(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.fileName : "";
    }

    /**
     * An entry that has a path keeps it, so a new download replaces its file. Otherwise the file
     * name comes from the uri, with a number put in front while that name is used by another
     * entry or by a file in the directory.
     */
    public synchronized String allocatePath(String uri) {
        CacheItem item = items.get(uri);
        if (item != null && item.fileName.length() > 0) return item.fileName;
        // For a uri ending in ep.mp3, the tries are ep.mp3, then 1_ep.mp3, then 2_ep.mp3 and so
        // on. The path is not stored here; setFilePath records it.
        String name = URLUtil.guessFileName(uri, null, null);
        File file = new File(directory, name);
        for (int i = 1; file.exists() || isPathUsed(file.getPath()); i++) {
            file = new File(directory, i + "_" + name);
        }
        return file.getPath();
    }

    private boolean isPathUsed(String path) {
        for (CacheItem item : items.values()) {
            if (path.equals(item.fileName)) return true;
        }
        return false;
    }

    /**
     * Copies every entry of other into this map; where both have the uri, other's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> otherItems;
        // Other's entries are copied under its own lock first, so the two maps' locks are never
        // held at once. The copy holds the same CacheItem objects.
        synchronized (other) {
            otherItems = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(otherItems);
            // Null holds no entry back, so a merge larger than capacity drops the oldest unpinned
            // entries of both maps alike.
            trimToCapacity(null);
        }
    }

    private CacheItem obtainItem(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            // The new entry goes in before trimming and is passed as keepUri, so it is never the
            // one dropped, even at capacity 0.
            items.put(uri, item);
            trimToCapacity(uri);
        }
        return item;
    }

    /**
     * Drops the least recently used entries that are not pinned, other than keepUri, until the
     * map is within its capacity, and deletes their files.
     */
    private void trimToCapacity(String keepUri) {
        Iterator<Map.Entry<String, CacheItem>> iterator = items.entrySet().iterator();
        // Pinned entries are skipped, so the map can stay above capacity when too many are pinned;
        // the loop ends when the iterator runs out.
        while (items.size() > capacity && iterator.hasNext()) {
            Map.Entry<String, CacheItem> entry = iterator.next();
            CacheItem item = entry.getValue();
            if (item.pinned || entry.getKey().equals(keepUri)) continue;
            // Removing through the iterator keeps the iteration valid, whereas items.remove here
            // would make next() throw ConcurrentModificationException.
            iterator.remove();
            File file = new File(item.fileName);
            // Entries without a file name, or whose file is already gone, are dropped with no
            // delete report.
            if (item.fileName.length() > 0 && file.exists()) {
                boolean deleted = file.delete();
                if (deleteListener != null) deleteListener.onDelete(entry.getKey(), item.fileName, deleted);
            }
        }
    }

    /**
     * Synchronized so the items cannot change while default serialization writes them.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
}
