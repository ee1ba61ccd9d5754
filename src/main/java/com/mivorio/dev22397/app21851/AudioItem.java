/*
 * Holds a track's fields and moves them between forms: JSON through toJson and fromJson, and a
 * Parcel through writeToParcel and CREATOR. TrackType text is read through parse. Identity goes by
 * uri alone, through isSameAs and areSame.
 */
package com.mivorio.dev22397.app21851;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist: a podcast episode, a live stream, a local file or an asset. It is
 * Parcelable because it travels as an Intent extra (broadcasts, SetRingtoneService, saved state).
 */
public class AudioItem
implements Parcelable {

	/**
	 * The kind of a track, as written in the R.array.*_track_types resources (names compared
	 * without case). A FEED entry is an RSS feed that the playlist manager expands into episodes.
	 */
	public enum TrackType {
		ASSET,
		FILE,
		REMOTE,
		LIVE_STREAM,
		FEED;

		public boolean isLiveStream()
		{
			return this == LIVE_STREAM;
		}

		/**
		 * An empty or unknown type is guessed from the track's file.
		 */
		static TrackType parse(final String name, final String file)
		{
			// For example, " Live_Stream " is trimmed and matched without case to LIVE_STREAM.
			if (name != null)
			{
				for (TrackType type : values())
				{
					if (type.name().equalsIgnoreCase(name.trim()))
					{
						return type;
					}
				}
			}
			// An http or https file gives REMOTE, and a path starting with / or a file: uri gives
			// FILE. Anything else, null included, gives ASSET.
			if (isHttp(file))
			{
				return REMOTE;
			}
			if (file != null && (file.startsWith("/") || file.startsWith("file:")))
			{
				return FILE;
			}
			return ASSET;
		}
	}

	/**
	 * A shared instance with a null uri, so isSameAs never matches it.
	 */
	private static final AudioItem EMPTY = new AudioItem();

	public String uri;
	public String title;
	public String description;
	public String artist;
	public String album;
	/** The date text as the source gave it; DateParser.parse reads it. */
	public String date;
	/** In seconds, 0 when unknown. */
	public int duration;
	/**
	 * Kept by the no-argument constructor; fromJson and CREATOR overwrite it.
	 */
	public TrackType type = TrackType.ASSET;

	public AudioItem()
	{
	}

	public AudioItem(final String uri, final String title, final String description, final TrackType type)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** The placeholder for "no item"; it is the same as no other item. */
	public static AudioItem empty()
	{
		return EMPTY;
	}

	public static boolean areSame(final AudioItem first, final AudioItem second)
	{
		// A null first gives false, and isSameAs handles a null second.
		return first != null && first.isSameAs(second);
	}

	public boolean isSameAs(final AudioItem other)
	{
		// A null or empty uri matches nothing, not even another item with the same empty uri.
		return other != null && uri != null && uri.length() > 0 && uri.equals(other.uri);
	}

	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	public boolean isLocalFile()
	{
		return type == TrackType.FILE;
	}

	public boolean isLiveStream()
	{
		return type != null && type.isLiveStream();
	}

	/** True for an http(s) uri: such an item can be streamed or downloaded into the cache. */
	public boolean isRemote()
	{
		return isHttp(uri);
	}

	static boolean isHttp(final String uri)
	{
		return uri != null && (uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8));
	}

	JSONObject toJson() throws JSONException
	{
		final JSONObject json = new JSONObject();
		// JSONObject.put with a null value stores no key, so null fields are left out, and
		// fromJson's optString defaults bring them back as null.
		json.put("uri", uri);
		json.put("title", title);
		json.put("description", description);
		json.put("artist", artist);
		json.put("album", album);
		json.put("date", date);
		json.put("duration", duration);
		json.put("type", type.name());
		return json;
	}

	static AudioItem fromJson(final JSONObject json)
	{
		final AudioItem item = new AudioItem();
		item.uri = json.optString("uri", null);
		item.title = json.optString("title", null);
		item.description = json.optString("description", null);
		item.artist = json.optString("artist", null);
		item.album = json.optString("album", null);
		item.date = json.optString("date", null);
		// A missing or non-numeric duration becomes 0, the unknown value.
		item.duration = json.optInt("duration", 0);
		// The type falls back to a guess from the uri when the text is missing or not a known
		// name.
		item.type = TrackType.parse(json.optString("type", null), item.uri);
		return item;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The write order here must match the read order in createFromParcel, field for field.
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(date);
		dest.writeInt(duration);
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel source)
		{
			final AudioItem item = new AudioItem();
			item.uri = source.readString();
			item.title = source.readString();
			item.description = source.readString();
			item.artist = source.readString();
			item.album = source.readString();
			item.date = source.readString();
			item.duration = source.readInt();
			// valueOf is exact and case-sensitive, unlike parse, and it reads back the name()
			// written in writeToParcel.
			item.type = TrackType.valueOf(source.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(final int size)
		{
			return new AudioItem[size];
		}
	};
}
