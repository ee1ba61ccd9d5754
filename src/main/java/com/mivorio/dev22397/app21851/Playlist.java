/*
 * Holds an ordered track list with a cursor and repeat and shuffle settings, and moves that cursor
 * for next and previous. PlaylistBuilder gathers tracks from parallel resource arrays, fetching
 * and parsing an RSS document for each FEED entry, and then copies its header fields into a new
 * Playlist. PlaylistFile stores a playlist as one JSON header line holding the write time,
 * followed by the JSON from toJson. It reads the file back in two steps: open for the header, then
 * readPlaylist for the body through fromJson. The builder and the file each keep volatile state,
 * so another thread can cancel or poll them while they work.
 */
package com.mivorio.dev22397.app21851;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index and its play modes. Screens build one from their
 * string-array resources; when a track is an RSS feed the playlist manager expands it on its worker
 * thread and saves the result as JSON.
 */
public class Playlist {

	public enum RepeatMode {
		OFF,
		ONE_TRACK,
		ALL_TRACKS
	}

	public enum ShuffleMode {
		SEQUENTIAL,
		SHUFFLE
	}

	public enum ExpandMode {
		MANUAL,
		AUTOMATIC
	}

	public enum AdvanceReason {
		MANUAL,
		COMPLETED
	}

	/**
	 * One generator shared by every playlist. next draws from it only in shuffle mode.
	 */
	private static final Random random = new Random();

	/** For example "Podcast864/podcast_playlist_34". */
	public String id;
	public String title;
	/** The asset folder of the tracks: the id up to its last "/". */
	public String folder;
	/** Full class name of the screen that shows one track. */
	public String activityClassName;
	/** Part of the owning screens' class names (the folder). */
	public String activityName;
	public String author;
	public String description;
	public String link;
	public String imageUrl;
	public String copyright;
	public String category;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items;
	/**
	 * -1 means no current track. setCurrentIndex stores any value unchecked, so readers go through
	 * getItem or isValidIndex.
	 */
	private int currentIndex = -1;

	private Playlist(final String id, final String title, final List<AudioItem> items)
	{
		this.id = id;
		// A missing title falls back to the id.
		this.title = (title != null) ? title : id;
		this.items = items;
		// lastIndexOf must be greater than 0, so the slash has to come after the first character.
		// For "Podcast864/podcast_playlist_34" folder becomes "Podcast864". Both "/x" and "x"
		// leave it empty.
		if (id != null && id.lastIndexOf('/') > 0)
		{
			folder = id.substring(0, id.lastIndexOf('/'));
		}
		else
		{
			folder = "";
		}
		// activityName is fixed here. build may later replace folder, but activityName keeps the
		// value derived from the id.
		activityName = folder;
	}

	/**
	 * True when one of the tracks is a feed, which only the playlist manager can expand.
	 */
	public static boolean isExpandable(final Context context, final int typesArrayRes, final int filesArrayRes)
	{
		final Resources resources = context.getResources();
		final String[] types = resources.getStringArray(typesArrayRes);
		final String[] files = resources.getStringArray(filesArrayRes);
		// The loop stops at the shorter array, so a type without a file, or a file without a type,
		// is ignored.
		for (int i = 0; i < types.length && i < files.length; i++)
		{
			// An empty file entry does not count, even when parse reports FEED.
			if (AudioItem.TrackType.parse(types[i], files[i]) == AudioItem.TrackType.FEED && files[i].length() > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Screens call this before syncing with the service's playlist. A playlist keeps no state
	 * outside its instances, so there is nothing to check.
	 */
	public static void validate()
	{
	}

	public int size()
	{
		return items.size();
	}

	public AudioItem getItem(final int index)
	{
		// Out-of-range indexes, including -1, give null instead of throwing, so getUri and
		// getCurrentItem also give null.
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(final int index)
	{
		final AudioItem item = getItem(index);
		return (item != null) ? item.uri : null;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(final int index)
	{
		currentIndex = index;
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	public boolean isValidIndex(final int index)
	{
		return index >= 0 && index < items.size();
	}

	public boolean isCurrentIndex(final int index)
	{
		// The -1 guard keeps "no current track" from matching a caller's -1.
		return index != -1 && index == currentIndex;
	}

	public int indexOf(final AudioItem item)
	{
		// Returns the first match, compared with isSameAs rather than equals, or -1 when none
		// matches.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).isSameAs(item))
			{
				return i;
			}
		}
		return -1;
	}

	public int indexOf(final String uri)
	{
		// A null uri returns -1 without looping.
		for (int i = 0; uri != null && i < items.size(); i++)
		{
			if (uri.equals(items.get(i).uri))
			{
				return i;
			}
		}
		return -1;
	}

	/** The same playlist (same id), possibly another instance of it. */
	public boolean isSameAs(final Playlist other)
	{
		// Two playlists with null ids never count as the same, not even one instance compared with
		// itself.
		return other != null && id != null && id.equals(other.id);
	}

	/** The very same instance. */
	public boolean isSame(final Playlist other)
	{
		return other == this;
	}

	/**
	 * Moves the current index on by the repeat and shuffle modes. Returns false, leaving the index,
	 * when there is no next track (the end of the list with repeat off).
	 */
	public boolean next(final AdvanceReason reason)
	{
		final int size = items.size();
		if (size == 0)
		{
			return false;
		}
		// In ONE_TRACK mode only a finished track repeats. A MANUAL skip falls through to the
		// rules below, and so does the case where the cursor is not on a valid track.
		if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
		{
			return true;
		}
		if (shuffleMode == ShuffleMode.SHUFFLE && size > 1)
		{
			// nextInt(size - 1) draws from 0 to size-2, and draws at or above the current index
			// are moved up by one. With size 4 and current 1, draws 0, 1 and 2 become 0, 2 and 3.
			int index = random.nextInt(size - 1);
			// Any track but the current one.
			currentIndex = (index >= currentIndex && currentIndex >= 0) ? index + 1 : index;
			return true;
		}
		// In sequential order from -1, the cursor moves to 0, the first track.
		if (currentIndex + 1 < size)
		{
			currentIndex++;
			return true;
		}
		// ALL_TRACKS wraps to the start, and so does a MANUAL skip in ONE_TRACK mode. With size 3
		// and current 2, the cursor becomes 0.
		if (repeatMode != RepeatMode.OFF)
		{
			currentIndex = 0;
			return true;
		}
		return false;
	}

	public boolean previous()
	{
		// previous ignores shuffle and always steps back one. From index 0 or -1 it wraps to the
		// last track unless repeat is off.
		if (currentIndex > 0)
		{
			currentIndex--;
			return true;
		}
		if (repeatMode != RepeatMode.OFF && items.size() > 0)
		{
			currentIndex = items.size() - 1;
			return true;
		}
		return false;
	}

	JSONObject toJson() throws JSONException
	{
		// Writes the header fields, the modes by name, the cursor and then every item. folder,
		// activityName and playbackState are not stored, so fromJson derives folder and
		// activityName again from the id.
		final JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("title", title);
		json.put("activityClassName", activityClassName);
		json.put("author", author);
		json.put("description", description);
		json.put("link", link);
		json.put("imageUrl", imageUrl);
		json.put("copyright", copyright);
		json.put("category", category);
		json.put("repeatMode", repeatMode.name());
		json.put("shuffleMode", shuffleMode.name());
		json.put("currentIndex", currentIndex);
		final JSONArray array = new JSONArray();
		for (AudioItem item : items)
		{
			array.put(item.toJson());
		}
		json.put("items", array);
		return json;
	}

	static Playlist fromJson(final JSONObject json) throws JSONException
	{
		// items is the one required key: getJSONArray throws JSONException when it is missing.
		// Every other key is optional.
		final JSONArray array = json.getJSONArray("items");
		final List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++)
		{
			items.add(AudioItem.fromJson(array.getJSONObject(i)));
		}
		// optString with a null default gives null for absent keys. The constructor then works out
		// folder and activityName from the restored id.
		final Playlist playlist = new Playlist(json.optString("id", null), json.optString("title", null), items);
		playlist.activityClassName = json.optString("activityClassName", null);
		playlist.author = json.optString("author", null);
		playlist.description = json.optString("description", null);
		playlist.link = json.optString("link", null);
		playlist.imageUrl = json.optString("imageUrl", null);
		playlist.copyright = json.optString("copyright", null);
		playlist.category = json.optString("category", null);
		// valueOf throws IllegalArgumentException for a mode name that matches no constant. That
		// is a runtime exception, not a JSONException.
		playlist.repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
		playlist.shuffleMode = ShuffleMode.valueOf(json.optString("shuffleMode", ShuffleMode.SEQUENTIAL.name()));
		// The saved cursor is restored unchecked. An index past the end makes getCurrentItem
		// return null.
		playlist.currentIndex = json.optInt("currentIndex", -1);
		return playlist;
	}

	/**
	 * Collects tracks and builds a Playlist. addTracks may fetch feeds over HTTP, so it runs on a
	 * worker thread; cancel() may be called from another thread meanwhile.
	 */
	public static class PlaylistBuilder {

		/**
		 * The lifecycle of addTracks: PENDING until it starts, RUNNING during its loop, DONE when
		 * it returns, also after a cancel or a failure.
		 */
		private static final int PENDING = 0;
		private static final int RUNNING = 1;
		private static final int DONE = 2;

		public String name;
		public String title;
		public ExpandMode expandMode = ExpandMode.MANUAL;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public String detailActivityClassName;
		public String folder;
		public String author;
		public String description;
		public String link;
		public String imageUrl;
		public String copyright;
		public String category;

		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * These are volatile so that isRunning, isPending and cancel on another thread see the
		 * worker's writes, and the worker sees cancel's.
		 */
		private volatile int state = PENDING;
		private volatile boolean cancelled;
		private volatile HttpURLConnection connection;
		/**
		 * Not volatile. addTracks sets it, and build reads it to return null.
		 */
		private boolean failed;

		/**
		 * The context is ignored, and name and title stay null until the caller sets them. A null
		 * title then makes the built playlist use name as its title.
		 */
		public PlaylistBuilder(final Context context)
		{
		}

		public PlaylistBuilder(final String id, final String title)
		{
			this.name = id;
			this.title = title;
		}

		/**
		 * Adds the tracks of the four parallel string arrays. Used for lists without feeds, so
		 * nothing here touches the network.
		 */
		public PlaylistBuilder fromResources(final Context context, final int filesRes, final int titlesRes, final int descriptionsRes, final int typesRes)
		{
			final Resources resources = context.getResources();
			return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
					resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
		}

		/**
		 * A plain entry becomes one item. A FEED entry is fetched and each of its episodes with an
		 * enclosure becomes an item; a feed that cannot be fetched or read makes build() return null.
		 */
		public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions, final String[] types)
		{
			state = RUNNING;
			// The loop stops at the first failed feed or once cancel is called. Tracks already
			// added are kept.
			for (int i = 0; i < files.length && !cancelled && !failed; i++)
			{
				// titles, descriptions and types may be shorter than files. Missing entries become
				// null.
				final String title = (i < titles.length) ? titles[i] : null;
				final AudioItem.TrackType type = AudioItem.TrackType.parse((i < types.length) ? types[i] : null, files[i]);
				if (type == AudioItem.TrackType.FEED)
				{
					try
					{
						addFeed(files[i], title);
					}
					catch (IOException | XmlPullParserException e)
					{
						// An exception caused by cancel disconnecting the connection is expected,
						// so it is not printed. The builder is marked failed either way.
						if (!cancelled)
						{
							e.printStackTrace();
						}
						failed = true;
					}
				}
				else
				{
					// Every type other than FEED becomes one item, with the file string as its
					// uri.
					items.add(new AudioItem(files[i], title, (i < descriptions.length) ? descriptions[i] : null, type));
				}
			}
			state = DONE;
			return this;
		}

		public Playlist build()
		{
			if (failed)
			{
				return null;
			}
			// The items list is copied, so this playlist does not change if addTracks runs again
			// on the same builder.
			final Playlist playlist = new Playlist(name, title, new ArrayList<AudioItem>(items));
			// A null folder keeps the one the Playlist constructor derived from name.
			if (folder != null)
			{
				playlist.folder = folder;
			}
			playlist.activityClassName = detailActivityClassName;
			playlist.author = author;
			playlist.description = description;
			playlist.link = link;
			playlist.imageUrl = imageUrl;
			playlist.copyright = copyright;
			playlist.category = category;
			playlist.repeatMode = repeatMode;
			playlist.shuffleMode = shuffleMode;
			return playlist;
		}

		public void cancel()
		{
			cancelled = true;
			// The field is read once into a local because addFeed may set it to null at any
			// moment. disconnect then aborts a blocking connect or read on the worker thread.
			final HttpURLConnection openConnection = connection;
			if (openConnection != null)
			{
				openConnection.disconnect();
			}
		}

		public boolean isCancelled()
		{
			return cancelled;
		}

		public boolean isRunning()
		{
			return state == RUNNING;
		}

		public boolean isPending()
		{
			return state == PENDING;
		}

		private void addFeed(final String feedUrl, final String feedTitle) throws IOException, XmlPullParserException
		{
			final HttpURLConnection feedConnection = (HttpURLConnection) new URL(feedUrl).openConnection();
			// Published so that cancel can reach it. It is cleared in the finally block below
			// before the disconnect.
			connection = feedConnection;
			try
			{
				// 30 seconds to connect and 60 seconds between reads, given in milliseconds.
				feedConnection.setConnectTimeout(30000);
				feedConnection.setReadTimeout(60000);
				feedConnection.setRequestProperty("Accept", "application/rss+xml, application/xml, text/xml");
				// Any status other than 200 throws, and addTracks turns that into a failed build.
				if (feedConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException("HTTP " + feedConnection.getResponseCode() + " for " + feedUrl);
				}
				final InputStream in = feedConnection.getInputStream();
				try
				{
					final XmlPullParser parser = Xml.newPullParser();
					// With namespaces off, getName returns prefixed tags such as "itunes:duration"
					// whole, so they are matched below as literal strings.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					// A null encoding lets the parser detect it from the document itself.
					parser.setInput(in, null);
					parseFeed(parser, feedTitle);
				}
				finally
				{
					in.close();
				}
			}
			finally
			{
				connection = null;
				feedConnection.disconnect();
			}
		}

		/**
		 * Reads an RSS 2.0 document: the channel fills the empty header fields, each item with an
		 * enclosure becomes a REMOTE track.
		 */
		private void parseFeed(final XmlPullParser parser, final String feedTitle) throws IOException, XmlPullParserException
		{
			String channelTitle = null;
			String channelAuthor = null;
			// item is non-null only between an item start tag and its end tag. That decides
			// whether a tag belongs to an episode or to the channel.
			AudioItem item = null;
			// Set inside the channel's image element, so its url child is read as the image and a
			// title inside it is not taken for the channel title.
			boolean inImage = false;
			int event = parser.getEventType();
			// cancel is checked once per parser event, so parsing ends at the next event after
			// cancel.
			while (event != XmlPullParser.END_DOCUMENT && !cancelled)
			{
				if (event == XmlPullParser.START_TAG)
				{
					final String tag = parser.getName();
					if ("item".equals(tag))
					{
						item = new AudioItem(null, null, null, AudioItem.TrackType.REMOTE);
					}
					else if ("image".equals(tag))
					{
						inImage = true;
					}
					else if ("enclosure".equals(tag) && item != null)
					{
						// The enclosure url becomes the track uri. An item without one is dropped
						// at its end tag.
						item.uri = parser.getAttributeValue(null, "url");
					}
					else if ("itunes:image".equals(tag) && item == null && imageUrl == null)
					{
						// Only a channel-level itunes:image fills imageUrl, and only when nothing
						// has set it yet, including the caller.
						imageUrl = parser.getAttributeValue(null, "href");
					}
					else if (item != null)
					{
						if ("title".equals(tag))
						{
							// nextText returns the element's text and leaves the parser on its end
							// tag, so the next() at the bottom of the loop moves past it.
							item.title = parser.nextText();
						}
						else if ("description".equals(tag) || ("itunes:summary".equals(tag) && item.description == null))
						{
							item.description = parser.nextText();
						}
						else if ("pubDate".equals(tag))
						{
							item.date = parser.nextText().trim();
						}
						else if ("itunes:duration".equals(tag))
						{
							item.duration = parseDuration(parser.nextText());
						}
						else if ("itunes:author".equals(tag) || "author".equals(tag))
						{
							item.artist = parser.nextText();
						}
					}
					else if (inImage)
					{
						if ("url".equals(tag) && imageUrl == null)
						{
							imageUrl = parser.nextText().trim();
						}
					}
					else if ("title".equals(tag))
					{
						// The channel title is kept locally as the album name for episodes. It
						// does not replace the builder's title.
						channelTitle = parser.nextText();
					}
					else if ("itunes:author".equals(tag))
					{
						channelAuthor = parser.nextText();
						if (author == null)
						{
							author = channelAuthor;
						}
					}
					else if ("description".equals(tag) && description == null)
					{
						description = parser.nextText();
					}
					else if ("link".equals(tag) && link == null)
					{
						link = parser.nextText().trim();
					}
					else if ("copyright".equals(tag) && copyright == null)
					{
						copyright = parser.nextText();
					}
					else if ("category".equals(tag) && category == null)
					{
						category = parser.nextText();
					}
				}
				else if (event == XmlPullParser.END_TAG)
				{
					final String tag = parser.getName();
					if ("image".equals(tag))
					{
						inImage = false;
					}
					else if ("item".equals(tag) && item != null)
					{
						// Episodes without a non-empty enclosure url are thrown away.
						if (item.uri != null && item.uri.length() > 0)
						{
							// album and artist are filled at the item's end tag. A channel title
							// or author that appears only after the items is therefore not applied
							// to the earlier episodes, and the caller's feed title is used
							// instead.
							item.album = (channelTitle != null) ? channelTitle : feedTitle;
							if (item.artist == null)
							{
								item.artist = channelAuthor;
							}
							items.add(item);
						}
						item = null;
					}
				}
				event = parser.next();
			}
		}

		/** itunes:duration is "H:MM:SS", "MM:SS" or seconds. */
		private static int parseDuration(final String text)
		{
			// Each part multiplies the running total by 60 before being added. "1:02:03" gives
			// (1*60+2)*60+3 = 3723, "5:30" gives 330, and "90" gives 90.
			int seconds = 0;
			try
			{
				for (String part : text.trim().split(":"))
				{
					seconds = seconds * 60 + Integer.parseInt(part.trim());
				}
			}
			catch (NumberFormatException e)
			{
				// A part that is not a number, including an empty one, makes the whole duration 0.
				// For example, "1:30.5" gives 0.
				return 0;
			}
			return seconds;
		}
	}

	/**
	 * The JSON file a playlist is saved in: a header line with the time it was written, then the
	 * playlist. open reads only the header, so a stale file is never read in full.
	 */
	public static class PlaylistFile {

		public enum FileState {
			IDLE,
			READING,
			WRITING,
			DONE,
			FAILED,
			CANCELLED
		}

		/** When the file was written, in epoch milliseconds. */
		public long timestamp;
		/**
		 * Public and volatile, so another thread may set CANCELLED directly. readPlaylist checks
		 * it between reads.
		 */
		public volatile FileState state = FileState.IDLE;

		private final Playlist playlist;
		/**
		 * Set by open and reused by readPlaylist, so open must come first. write takes its own
		 * name and does not change this field.
		 */
		private String filename;

		public PlaylistFile()
		{
			this(null);
		}

		public PlaylistFile(final Playlist playlist)
		{
			this.playlist = playlist;
		}

		/**
		 * Reads the header. Throws FileNotFoundException when there is no such file.
		 */
		public void open(final Context context, final String filename) throws IOException
		{
			setState(FileState.READING);
			this.filename = filename;
			// openFileInput reads from the app's private files directory.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
			try
			{
				final String header = reader.readLine();
				// An empty file gives an empty header. JSONObject rejects it, so the call ends
				// with state FAILED and an IOException.
				timestamp = new JSONObject((header != null) ? header : "").getLong("timestamp");
				setState(FileState.DONE);
			}
			catch (JSONException e)
			{
				setState(FileState.FAILED);
				throw new IOException("Bad playlist file header in " + filename, e);
			}
			finally
			{
				reader.close();
			}
		}

		/**
		 * Reads the playlist after the header of the file last opened.
		 */
		public Playlist readPlaylist(final Context context) throws IOException
		{
			setState(FileState.READING);
			final BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
			try
			{
				// Skips the header line that open already parsed.
				reader.readLine();
				final StringBuilder body = new StringBuilder();
				final char[] buffer = new char[8192];
				int count;
				// The CANCELLED check runs after each chunk of up to 8192 characters, so a cancel
				// takes effect within one chunk.
				while ((count = reader.read(buffer)) != -1 && state != FileState.CANCELLED)
				{
					body.append(buffer, 0, count);
				}
				if (state == FileState.CANCELLED)
				{
					// A cancelled read returns null without parsing, and the state stays
					// CANCELLED.
					return null;
				}
				final Playlist result = fromJson(new JSONObject(body.toString()));
				setState(FileState.DONE);
				return result;
			}
			catch (JSONException e)
			{
				setState(FileState.FAILED);
				throw new IOException("Bad playlist in " + filename, e);
			}
			finally
			{
				reader.close();
			}
		}

		public void write(final Context context, final String filename) throws IOException
		{
			setState(FileState.WRITING);
			final String text;
			try
			{
				final JSONObject header = new JSONObject();
				header.put("timestamp", System.currentTimeMillis());
				// The header and the body are joined by a single newline, which open's readLine
				// depends on. JSONObject.toString without indentation puts no raw newline inside
				// either part.
				text = header.toString() + "\n" + playlist.toJson().toString();
			}
			catch (JSONException e)
			{
				setState(FileState.FAILED);
				throw new IOException("Cannot write playlist " + playlist.id, e);
			}
			// MODE_PRIVATE replaces an existing file of that name rather than appending to it.
			final Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
			try
			{
				writer.write(text);
			}
			finally
			{
				writer.close();
			}
			// DONE is set only after the writer has closed without throwing.
			setState(FileState.DONE);
		}

		public boolean isCancelled()
		{
			return state == FileState.CANCELLED;
		}

		public boolean hasFailed()
		{
			return state == FileState.FAILED;
		}

		public boolean isReading()
		{
			return state == FileState.READING;
		}

		public boolean isWriting()
		{
			return state == FileState.WRITING;
		}

		/** A cancel from another thread is never overwritten. */
		private void setState(final FileState newState)
		{
			if (state != FileState.CANCELLED)
			{
				state = newState;
			}
		}
	}
}
