/*
 * Shows a podcast's episode list and drives playback, caching, sharing and ringtone setting for it
 * through bound services. onCreate builds the playlist from resource arrays, or asks
 * Podcast939_PlaylistManager to load or expand it, and PlaylistManagerReceiver installs the
 * result. onStart binds AudioService and AudioCacheService and registers four local broadcast
 * receivers, and onStop undoes all of this in reverse. The service connections, the receivers and
 * CacheSyncTask all read and replace the shared playlist, audioService and cacheService fields,
 * then redraw the RecyclerView. Track actions come from a context menu whose group id names the
 * action and whose item id carries the track index.
 */
package com.mivorio.dev22397.app21851;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Acts as the click listener for the transport buttons and as both listeners TrackListAdapter
 * needs, so refreshList passes this activity three times when it creates the adapter.
 */
public class Podcast939 extends MivorioActivity implements View.OnClickListener,
    TrackListAdapter.TrackClickListener, TrackListAdapter.ContextMenuListener {
  /**
   * Wraps the PLAY intent in a service PendingIntent. PendingIntents that match on intent and
   * request code are reused and, with flags 0, keep their first extras, so the download-and-play
   * menu path passes a fresh IdGenerator.next() code for each call.
   */
  static PendingIntent createPlayPendingIntent(Context context, Playlist playlist, int trackIndex,
      String notificationText, int requestCode) {
    return PendingIntent.getService(context, requestCode,
        createPlayIntent(context,  playlist, trackIndex, notificationText), 0);
  }

  /**
   * Builds the AudioService PLAY intent: the track index, player type 2, the playlist id when
   * there is a playlist, the manager's action prefix, a title only when non-empty, and a pending
   * intent that loads the playlist file through Podcast939_PlaylistManager.
   */
  private static Intent createPlayIntent(Context context, Playlist playlist, int trackIndex, String notificationText) {
    Intent intent = new Intent("com.mivorio.dev22397.app21851.audio.action.PLAY", null, context, AudioService.class);
    intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);
    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
    if (playlist != null) {
      intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_ID", playlist.id);
    }
    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_MANAGER_PREFIX",
        Podcast939_PlaylistManager.getActionPrefix());
    if (notificationText != null && !notificationText.isEmpty()) {
      intent.putExtra("com.mivorio.dev22397.app21851.extra.TITLE", notificationText);
    }
    final String kPlaylistFileName = "Podcast939_playlist.json";
    // The nested load intent gets its own IdGenerator.next() request code, so it does not collide
    // with the outer pending intent created by createPlayPendingIntent.
    Intent loadIntent = Podcast939_PlaylistManager.createLoadIntent(context, kPlaylistFileName);
    intent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYLIST_LOAD_INTENT",
        PendingIntent.getService(context, IdGenerator.next(), loadIntent, 0));
    return intent;
  }

  /**
   * Builds share text in the form "title (artist, album, date) uri" and wraps it in the
   * listening_to string. For example, title "Ep 1" with artist "Host", no album and a date gives
   * "Ep 1 (Host, <formatted date>) <uri>". With no title, only the URI is used. With a null item,
   * the description is empty.
   */
  private String describeTrack(AudioItem audioItem) {
    String description = "";
    if (audioItem != null) {
      String title = audioItem.title;
      String artist, album;
      if (title != null && title.length() > 0) {
        artist = audioItem.artist;
        album = audioItem.album;
        String trackDate = audioItem.date;
        boolean haveArtist = artist != null && artist.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveDate = trackDate != null && trackDate.length() > 0;
        // The parenthesised part appears only when at least one of artist, album or date is
        // non-empty. The first value present takes no leading comma, and each later value is
        // preceded by ", ".
        if (haveArtist || haveAlbum || haveDate) {
          title = title + " (";
          if (haveArtist) {
            title = title + artist;
            if (haveAlbum) {
              title = title + ", " + album;
            }
            if (haveDate) {
              // Dates are stored as strings on the item, so they are parsed and then reformatted
              // with the locale's abbreviated date style.
              Date date = DateParser.parse(trackDate);
              title = title + ", " + DateUtils.formatDateTime(this, date.getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if (haveAlbum) {
            title = title + album;
            if (haveDate) {
              Date date = DateParser.parse(trackDate);
              title = title + ", " + DateUtils.formatDateTime(this, date.getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if(haveDate) {
            Date date = DateParser.parse(trackDate);
            title = title + DateUtils.formatDateTime(this, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
          title = title + ")";
        }
        // The title was checked as non-empty above, so a space always separates the text from the
        // URI.
        if (title.length() > 0) {
          title = title + " ";
        }
        title = title + audioItem.uri;
        description = title;
      } else {
        // With no title, the URI alone is used when it is non-empty. Otherwise the description
        // stays empty and only the listening_to wrapper remains.
        String uri = audioItem.uri;
        if (uri != null && uri.length() > 0) {
          description = audioItem.uri;
        }
      }
    }
    return getString(R.string.listening_to, description);
  }

  /**
   * Stores the request code and track index in the pending fields before any dialog or permission
   * prompt, because the answer arrives later in a dialog callback or in
   * onRequestPermissionsResult. Request codes 1, 2 and 3 mean ringtone, notification sound and
   * alarm. When storage permission is already granted, the ringtone is set at once.
   */
  private void setRingtoneWithPermission(int requestCode, int trackIndex) {
    pendingRequestCode = requestCode;
    pendingTrackIndex = trackIndex;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // When the system says a rationale is due, the request is made only after the user presses
      // OK. The dialog callback reads pendingRequestCode because the parameter is not captured by
      // the anonymous listener.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showRationaleDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Podcast939.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                          pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    // Negative, any other button and cancel all clear both pending fields, so a
                    // later permission result does not act on a stale track.
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        ActivityCompat.requestPermissions(Podcast939.this,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
      }
    } else {
      // Each code maps to one RingtoneManager type. Any other code sets nothing, but the pending
      // fields are still cleared.
      switch (requestCode) {
        case 1:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
      }
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Asks the playlist manager service to load the saved playlist file unless its copy is older
   * than the given age. PlaylistManagerReceiver listens for PLAYLIST_LOADED and
   * PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
   */
  private void loadPlaylistIfStale(long staleAfterMillisecs) {
    Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.LOAD", null,
        this, Podcast939_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast939_playlist.json");
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", staleAfterMillisecs);
    startService(intent);
  }

  /**
   * Forgets the running info task and its item, so onSaveInstanceState stops saving the request.
   */
  void clearTrackInfoRequest() {
    infoTask = null;
    trackInfoItem = null;
  }

  /**
   * Called once the track info fields are filled: the info dialog opens at its top.
   */
  void prepareTrackInfoDialog() {
    infoScrollY = 0;
  }

  /**
   * Called when the track info dialog is about to be shown.
   */
  void onTrackInfoReady() {
    getAnalyticsEvent();
    getActivityTitleForAnalytics();
  }

  /*
   * Fills in the track info fields and shows the track info dialog on the main thread.
   */
  void showTrackInfo(final AudioItem item, final TrackMetadata trackMetadata) {
    // Clears the request first, so a state save that happens while the runnable is queued no
    // longer stores GettingTrackInfo.
    infoTask = null;
    trackInfoItem = null;
    if (handler != null) {
      // The handler is created when the activity is constructed, so its Looper is that thread's.
      // The dialog work is posted there, away from the info task's callback thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          // removeDialog drops the progress dialog instance, not just hides it, so the next
          // showDialog for it rebuilds it and onPrepareDialog starts a fresh fetch.
          removeDialog(DIALOG_TRACK_INFO_PROGRESS);
          String infoTitle;
          String infoStatus = "";
          // Identity comparison with TrackMetadata.empty() catches the shared empty result used
          // for stream URIs already recorded in lastBadHtml. In that case, and for null, only the
          // item title is shown.
          if (trackMetadata == null || trackMetadata == TrackMetadata.empty()) {
            infoTitle = item.title;
          } else {
            final String newLine = System.getProperty("line.separator");
            if (trackMetadata.getStreamTitle().length() > 0) {
              infoTitle = item.title + newLine + newLine + trackMetadata.getStreamTitle();
            } else {
              infoTitle = item.title;
            }
            StringBuilder statusBuilder = new StringBuilder();
            // A non-zero status reads as online. The remaining lines give current and unique
            // listeners, peak, maximum and bitrate, each on its own line.
            statusBuilder.append(getString((trackMetadata.status != 0)
                ? R.string.metadata_status_online :R.string.metadata_status_offline));
            statusBuilder.append(newLine);
            statusBuilder.append(getString(R.string.metadata_current_listeners,
                trackMetadata.currentListeners, trackMetadata.uniqueListeners));
            statusBuilder.append(newLine);
            statusBuilder.append(getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners));
            statusBuilder.append(newLine);
            statusBuilder.append(getString(R.string.metadata_max_listeners, trackMetadata.maxListeners));
            statusBuilder.append(newLine);
            statusBuilder.append(getString(R.string.metadata_bitrate, trackMetadata.bitrate));
            infoStatus = statusBuilder.toString();
          }
          // Artist, album and year are set empty here, so onPrepareDialog hides those rows and the
          // dialog shows only title, status and description for this path.
          trackInfoTitle = infoTitle;
          trackInfoShoutcast = infoStatus;
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          infoScrollY = 0;
          // showingTrackInfo must be true before showDialog, since onPrepareDialog fills the
          // fields only when it is set.
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * Both buttons share one listener, which tells them apart by the which argument. The separate
   * cancel listener covers back-press and outside-touch dismissal.
   */
  private void showRationaleDialog(String rationale,
      DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(rationale)
        .setPositiveButton(android.R.string.ok, buttonListener)
        .setNegativeButton(android.R.string.cancel, buttonListener)
        .setOnCancelListener(cancelListener)
        .create().show();
  }

  /**
   * The field is read once into a local, so the null check and the getFilePath call use the same
   * reference. CacheSyncTask calls this from its background thread while onStop may clear the
   * field. The answer is true only when the cache service maps the name to a file that exists on
   * disk.
   */
  private boolean isCachedFileAvailable(String path) {
    final AudioCacheService cacheService = this.cacheService;
    return cacheService != null && path != null && path.length() > 0
        && new File(cacheService.getFilePath(path)).exists();
  }

  /**
   * Returns true when the URI is non-null and differs from lastBadHtml. onPrepareDialog uses this
   * to decide whether to fetch live-stream metadata again or show empty metadata at once.
   */
  private boolean isNewHtml(String newHtml) {
    return newHtml != null && !newHtml.equals(lastBadHtml);
  }

  /**
   * Keeps statusText so onSaveInstanceState can restore it. The title view is looked up lazily
   * because playTrack and onStop null the cached reference.
   */
  private void showStatus(String status) {
    statusText = status;
    if (titleView == null) {
      titleView = (TextView)findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(status);
    }
  }

  /**
   * Opens the system screen that grants WRITE_SETTINGS to this package, using request code 50.
   * onActivityResult checks that code, re-tests canWriteSettings and continues through
   * setRingtoneWithPermission with the stored pending values.
   */
  private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
    pendingRequestCode = requestCode;
    pendingTrackIndex = trackIndex;
    showRationaleDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent requestWriteSettings = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS);
                requestWriteSettings.setData(Uri.parse(
                    "package:com.mivorio.dev22397.app21851"));
                startActivityForResult(requestWriteSettings, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * Hands a newly loaded playlist to the service. If the service holds another playlist object
   * with different contents, it returns without replacing it. If the contents match, the service's
   * current track is carried over first. If the service has no playlist, the new one is set
   * directly.
   */
  private void syncWithServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist serviceQueue = audioService.getPlaylist();
      if (serviceQueue != null) {
        Playlist.validate();
        // isSame is compared against the old field, while isSameAs is compared against the new
        // playlist. When the service still holds the old object, the index copy is skipped and
        // only the playback state and hand-over follow.
        if (!serviceQueue.isSame(playlist)) {
          if (!serviceQueue.isSameAs(newPlaylist)) {
            return;
          }
          // same order, synch with service queue state
          int currentTrackIndex = serviceQueue.getCurrentIndex();
          // The index is recomputed when the service queue has no current index (-1), or when the
          // item at that index is not the one the service is playing. The lookup tries the item
          // first and then its URI.
          boolean synchronizeTrackIndex = currentTrackIndex == -1 ||
              !AudioItem.areSame(serviceQueue.getItem(currentTrackIndex), audioService.getCurrentItem());
          if (synchronizeTrackIndex) {
            final AudioItem audioItem = audioService.getCurrentItem();
            currentTrackIndex = (audioItem == null) ? -1 : newPlaylist.indexOf(audioItem);
            if (currentTrackIndex == -1 && audioItem != null) {
              currentTrackIndex = newPlaylist.indexOf(audioItem.uri);
            }
          }
          // Only a valid index is applied, so a failed lookup (-1) leaves the new playlist's own
          // current index unchanged.
          if (newPlaylist.isValidIndex(currentTrackIndex)) {
            newPlaylist.setCurrentIndex(currentTrackIndex);
          }
        }
        // Copying the service state into the playlist lets onCreateTrackContextMenu, which reads
        // playlist.playbackState, offer the right play, pause and stop entries.
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playerType = 2;
    }
  }

  /**
   * Applies the repeat mode to the service and the playlist, then stores its enum name under
   * "REPEAT_MODE" with commit, which writes synchronously. A null or empty message skips the
   * toast, as the options-menu callers do.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String statusMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    String kPrefsName = "com.mivorio.dev22397.app21851.SoundBoardActivity";
    SharedPreferences prefs = getSharedPreferences(kPrefsName, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (statusMessage != null && statusMessage.length() > 0) {
      if (statusMessage != null && statusMessage.length() > 0) {
        // One Toast instance is created and reused, so repeated taps on the repeat indicator
        // update the same toast text.
        if (toast == null) {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(statusMessage);
          toast.show();
        }
      }
    }
  }

  /**
   * Makes trackIndex current and, when the adapter has an item there and the service is bound,
   * sends PLAY for that index. The adapter's item is checked, so an index with no row starts
   * nothing even though the playlist index was already changed.
   */
  private void playTrack(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }

    AudioItem audioItem = null;
    TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      audioItem = (AudioItem)adapter.getItem(trackIndex);
    }

    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.playerType = 2;
      audioService.setPlaylistChanged(true);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX", trackIndex);

      // Resumes from the cache's saved progress. A value of 0 or more is sent as SEEK_TO, so 0
      // restarts explicitly, while a negative value sends no seek.
      if (cacheService != null) {
        int cacheSeekTo = cacheService.getProgress(audioItem.uri);
        if (cacheSeekTo >= 0) {
          intent.putExtra("com.mivorio.dev22397.app21851.extra.SEEK_TO", cacheSeekTo);
        }
      }

      startService(intent);
      titleView = null;  // get rid of any cached reference
      // audioService can still be set after onServiceDisconnected cleared audioBound. In that case
      // the service is bound again, with the same PLAY intent.
      if (!audioBound) {
        audioBindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Checks in order: external storage mounted, a playlist, a valid index with an item, not a live
   * stream, and, for the ringtone type only, a phone radio. Each failure shows its own long toast.
   * On success, SetRingtoneService receives the item, the playlist folder and the type.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType) {
    if (isExternalStorageMounted()) {
      AudioItem audioItem = null;
      if (playlist != null) {
        if (playlist.isValidIndex(trackIndex)) {
          audioItem = playlist.getItem(trackIndex);
        }
        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          } else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this,
                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps the three RingtoneManager types to display names for the toasts. Any other value throws
   * IllegalArgumentException, and every caller here passes one of the three constants.
   */
  private String ringtoneTypeName(int  ringtoneType) {
    int nameResourceId = 0;
    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
      nameResourceId = R.string.ringtone;
    } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
      nameResourceId = R.string.notification_sound;
    } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
      nameResourceId = R.string.alarm_sound;
    } else {
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return getString(nameResourceId);
  }

  private static String getAnalyticsEvent() {
    // Lower-casing "Podcast" gives "podcast_event".
    return  "Podcast".toLowerCase() + "_event";
  }

  /**
   * Asks the playlist manager to build the playlist again from the four resource arrays. An empty
   * playlist carrying the name, manual expand mode, current play order, repeat off and detail
   * activity is published first as the manager's current playlist. The spinner stops when
   * PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
   */
  private void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Podcast939_PlaylistManager.class);
    Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
    final String kTitle = "Podcast939/podcast_playlist_35";
    builder.name = kTitle;
    builder.expandMode = Playlist.ExpandMode.MANUAL;
    // getPlayOrder runs before the local playlist exists and reads the field, so the previous
    // playlist's shuffle mode is kept.
    builder.shuffleMode = getPlayOrder();
    builder.repeatMode = Playlist.RepeatMode.OFF;
    builder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast939_Episode";
    Playlist playlist = builder.build();
    Podcast939_PlaylistManager.setCurrentPlaylist(playlist);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID",
        R.array.Podcast939_track_files);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Podcast939_track_titles);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Podcast939_track_descriptions);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Podcast939_track_types);
    final String kPlaylistFileName = "Podcast939_playlist.json";
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", kPlaylistFileName);
    // SAVE_AFTER_EXPANDING asks the manager to write the expanded result to the same JSON file
    // that loadPlaylistIfStale later reads.
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);
    startRefreshSpinner();
  }

  /**
   * Creates the adapter on the first call and afterwards only swaps its playlist and cache source,
   * then restores the saved scroll row. Once both the playlist and the service are present, any
   * pending auto-play is attempted once.
   */
  private void refreshList() {
    if (recyclerView == null) {
      return;
    }
    if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
            cacheService, R.layout.podcast_list_row_podcast939));
    } else {
    	TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
    	if (adapter != null) {
    		adapter.setPlaylist(playlist);
	    	if (cacheService != null) {
	    		adapter.setCacheSource(cacheService);
	      }
      }
    }
    restoreScrollPosition();

    if (playlist != null && audioService != null) {
      // A launch request for a specific track wins over autoPlayFirst. Either way playback starts
      // only when the service is stopped, or paused on a different playlist, and the flags are
      // cleared even when nothing was started.
      if (autoPlayTrack >= 0) {
        boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isPlayingPlaylist)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
        autoPlayFirst = false;
      } else if (autoPlayFirst) {
        boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isPlayingPlaylist)) {
          playTrack(0);
        }
        autoPlayFirst = false;
      }
    }
  }

  /**
   * playOrder starts as null, so the branch always runs. The order is the playlist's shuffle mode,
   * then the service's, then SEQUENTIAL when neither exists.
   */
  private Playlist.ShuffleMode getPlayOrder() {
    Playlist.ShuffleMode playOrder = null;
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.shuffleMode;
      } else {
        if (audioService != null) {
          playOrder = audioService.getShuffleMode();
        } else {
          playOrder = Playlist.ShuffleMode.SEQUENTIAL;
        }
      }
    }
    return playOrder;
  }

  private void restoreScrollPosition() {
    // getPreferences uses a file private to this activity. "listIndex" is written by
    // savePlaybackState and defaults to row 0.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      int scrollPosition = prefs.getInt("listIndex", 0);
      if (layoutManager != null) {
    	  layoutManager.scrollToPosition(scrollPosition);
      }
    }
  }

  private void setCurrentTimeText(String elapsedTime) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(elapsedTime);
    }
  }

  /**
   * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION). It also
   * stores the playlist's playback state name and current track when a playlist exists. Nothing is
   * written while the layout manager is null.
   */
  private void savePlaybackState() {
    if (layoutManager != null) {
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == RecyclerView.NO_POSITION) {
        listIndex = 0;
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
          if (playlist != null) {
            String playerState = playlist.playbackState.name();
            editor.putString("playerState", playerState);
            int trackIndex = playlist.getCurrentIndex();
            editor.putInt("currentTrack", trackIndex);
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * True only when the service is bound and its playlist has the same contents as this activity's.
   * The receivers and the prev/next buttons use this to decide whether to talk to the service or
   * move the local cursor.
   */
  private boolean isPlayingPlaylist() {
    boolean isPlayingPlaylist = audioService != null && playlist != null &&
        playlist.isSameAs(audioService.getPlaylist());
    return isPlayingPlaylist;
  }

  /**
   * Before API 23 (M), WRITE_SETTINGS is granted at install, so the runtime check applies only
   * from M on.
   */
  private boolean canWriteSettings() {
    boolean canWriteSettings = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      canWriteSettings = Settings.System.canWrite(this);
    }
    return canWriteSettings;
  }

  /**
   * A missing TelephonyManager counts as having a radio, so the ringtone check in setAsRingtone
   * blocks only devices that report PHONE_TYPE_NONE.
   */
  private boolean hasCellularRadio() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
        Context.TELEPHONY_SERVICE);
    boolean hasCellularRadioPhone = telephonyManager == null ||
        (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    return hasCellularRadioPhone;
  }

  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * True while the track info dialog is open. It is saved across recreation and cleared by the
   * dialog's OK and cancel listeners.
   */
  boolean showingTrackInfo = false;
  private View infoView = null;
  /**
   * Vertical scroll of the info dialog's description. It is captured in onSaveInstanceState and
   * applied in onPrepareDialog after layout.
   */
  int infoScrollY = 0;
  String trackInfoTitle = null;
  String trackInfoAlbum = null;
  String trackInfoArtist = null;
  String trackInfoYear = null;
  String trackInfoShoutcast = null;
  String trackInfoDescription = null;
  /**
   * The item whose info is being fetched. When it is non-null, onSaveInstanceState stores it, and
   * onCreate treats the dialog as being restored.
   */
  AudioItem trackInfoItem = null;
  /**
   * The running metadata task, cancelled with interruption when the progress dialog is cancelled
   * or the activity is destroyed.
   */
  InfoTask infoTask = null;
  /**
   * Volatile because it is compared in isNewHtml and may be read and written from more than one
   * thread. It persists across recreation under "LastBad7Html".
   */
  volatile String lastBadHtml = null;

  /**
   * Gates the download and download-and-play context menu entries.
   */
  private static boolean downloadOptionsEnabled = true;

  /**
   * Set when the resource arrays describe a playlist that must be expanded by the manager. It
   * decides whether onStop saves and onRestart reloads.
   */
  private boolean playlistExpandable = false;
  private MenuItem refreshItem = null;
  /**
   * True when a refresh began before the menu item existed, so onCreateOptionsMenu starts the
   * spinner once the item is available.
   */
  private boolean refreshInProgress = false;
  private String statusText;
  /**
   * Keeps the refresh entry in the options menu. Without it, onCreateOptionsMenu removes the
   * entry.
   */
  private boolean needRefreshAction = false;
  private boolean autoPlayFirst = false;
  private boolean retaining = false;

  /**
   * The playlist shown in the list. It is replaced by PlaylistManagerReceiver and by
   * audioConnection when the service already holds an equal playlist.
   */
  private Playlist playlist = null;

  private CacheSource cacheSource = null;

  /**
   * audioBound becomes true on connection. audioBindRequested keeps onStart from binding twice
   * before the connection arrives. onStop unbinds when either is set.
   */
  private boolean audioBound = false;

  private boolean audioBindRequested = false;
  private AudioService audioService = null;
  /**
   * Reset from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * Same pairing as the audio flags, for the cache service connection.
   */
  private boolean cacheBound = false;
  private boolean cacheBindRequested = false;
  private AudioCacheService cacheService = null;
  private SeekBar seekBar = null;
  private TextView currentTimeView = null;
  private TextView titleView = null;
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  private LocalBroadcastManager broadcastManager;
  private AudioServiceReceiver audioServiceReceiver = null;
  private AudioCacheServiceReceiver cacheReceiver = null;
  private SetRingtoneReceiver ringtoneReceiver = null;
  private PlaylistManagerReceiver playlistReceiver = null;
  private Toast toast = null;
  private CacheSyncTask cacheSyncTask = null;

  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;

  private int toolbarColor;
  int defaultTitleId = -1;

  /**
   * -1 means no ringtone request is waiting. Otherwise it holds 1, 2 or 3, matching the permission
   * request codes handled in onRequestPermissionsResult.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;

  private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

  private int unsetFlags = -536870913;
  private int unsetFlagsOther = -536870913;

  private boolean blinkOn = false;
  /**
   * Ids for the legacy showDialog API: the info dialog and the indeterminate progress dialog that
   * fetches the info for it.
   */
  protected final static int DIALOG_TRACK_INFO = 2;
  protected final static int DIALOG_TRACK_INFO_PROGRESS = 3;

  private final Handler handler = new Handler();

  private int initialRotation = -1;
  /**
   * Track to play when the service and playlist are both ready, taken from the launching intent's
   * "AutoPlayTrack" extra. -1 means none.
   */
  private int autoPlayTrack = -1;

  /**
   * On connect, takes the service from the binder's reference. If the service has no tracks, it
   * gets this playlist. If it holds an equal playlist, this activity adopts the service's instance
   * so both share one current index and state. A cache sync and any pending auto-play follow.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName arg0,
        IBinder arg1) {
      ServiceBinder binder = (ServiceBinder) arg1;
      audioService = (AudioService) binder.serviceReference.get();
      audioBound = true;
      if (playlist != null && audioService != null) {
        // Synch with playlist state of audio service.
        Playlist audioPlaylist = audioService.getPlaylist();
        if (audioPlaylist == null || audioPlaylist.size() == 0) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          audioService.setPlaylistChanged(true);
        } else if (playlist.isSameAs(audioPlaylist)) {
          playlist = audioPlaylist;
          audioService.playerType = 2;
          audioService.setPlaylistChanged(true);
          // The adapter may not exist yet if refreshList has not run, hence the null check before
          // handing it the service's playlist.
          final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
          if (adapter != null) {
            adapter.setPlaylist(audioPlaylist);
          }
        }
        cacheSyncTask = new CacheSyncTask();
        if (cacheSyncTask != null) {
          cacheSyncTask.execute();
        }
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirst = false;
        } else if (autoPlayFirst) {
          playTrack(0);
          autoPlayFirst = false;
        }
      }
      // Menu visibility depends on the service, as with goto_current_track in
      // onPrepareOptionsMenu, so the menu is rebuilt once the service is known.
      supportInvalidateOptionsMenu();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      audioBound = false;
    }
  };

  /**
   * On connect, sets the shared cache file as current and loads this podcast's file when it
   * exists. It marks the service playlist changed when it matches this one, gives the adapter the
   * cache source and starts a sync.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName arg0,
        IBinder arg1) {
      ServiceBinder binder = (ServiceBinder) arg1;
      cacheService = (AudioCacheService) binder.serviceReference.get();
      cacheBound = true;
      cacheService.setCurrentFile("audio_cache.dat");
      cacheService.loadIfNotMissing("Podcast939_cache.dat");
      if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
        audioService.setPlaylistChanged(true);
      }

      final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCacheSource(cacheService);
      }
      cacheSyncTask = new CacheSyncTask();
      if (cacheSyncTask != null) {
        cacheSyncTask.execute();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      cacheBound = false;
      cacheSource = null;
      final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setCacheSource((CacheSource) null);
      }
    }
  };

  /**
   * Each run flips the current-time view between visible and invisible, and flips blinkOn only
   * when the view exists.
   */
  private BlinkController blinker = new BlinkController(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
        blinkOn = !blinkOn;
      }
    }
  });

  /**
   * Mirrors the service position into the seek bar and time text, re-posting itself every 1000 ms
   * while the service is playing. A position of -1 shows "0:00". The loop ends when playback stops
   * or onStop nulls seekBar.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int currentPosition = audioService.getCurrentPosition();
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
          } else {
            seekBar.setProgress(currentPosition);
            setCurrentTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(this, 1000);
          }
        }
      }
    }
  };

  @Override
  public final void onTrackClick(int index) {
    if (index < 0) {
      return;
    }
    Intent intent = new Intent(this, Podcast939_Episode.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("TRACK_INDEX", index);
    Podcast939_PlaylistManager.setCurrentPlaylist(playlist);
    AdManager.launch(this, new ActivityLauncher(this, intent));
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  public final void onCreateTrackContextMenu(ContextMenu menu, int trackIndex) {
    boolean enqueued = true;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem audioItem = playlist.getItem(trackIndex);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (cacheService != null) {
        if (audioItem == null || audioItem.isLocalFile() || !audioItem.isRemote() ||
                cacheService.isCached(audioItem.uri)) {
          // enqueued is true only when the service plays an equal playlist and this row is its
          // current track.
          enqueued = audioService != null &&
              playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
          AudioService.PlaybackState playerState = playlist.playbackState;
          // Play is left out only while this track is already playing. Pause appears while it
          // plays or prepares, and stop appears in any state but Stopped.
          if (enqueued && playerState == AudioService.PlaybackState.Playing) {
            // do not offer "play" context menu item
          } else {
            menu.add(15, trackIndex, 0, R.string.audio_context_menu_play);
          }
          if (enqueued) {
            if (playerState == AudioService.PlaybackState.Playing ||
                playerState == AudioService.PlaybackState.Preparing) {
              menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
            }
            if (playerState != AudioService.PlaybackState.Stopped) {
              menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
            }
            // Rewind is offered when the service position is past 0, or for other tracks when the
            // cache holds saved progress above 0.
            if (audioService != null && audioService.getCurrentPosition() > 0) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          } else {
            int startPosition = cacheService.getProgress(audioItem.uri);
            if (startPosition > 0) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          }
          if (audioItem != null &&
              cacheService.isCached(audioItem.uri)) {
            menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete);
          }
        } else {
          if (downloadOptionsEnabled) {
            boolean canDownloadItem = false;
            String fromUri = audioItem.uri;
            if (cacheService != null) {
              CacheItem.CacheState cacheState = cacheService.getState(fromUri);
              // Downloading is offered unless the item is queued, downloading, downloaded or
              // playing. Download-and-play also needs the item not to be streaming already.
              canDownloadItem = cacheState != CacheItem.CacheState.QUEUED &&
                  cacheState != CacheItem.CacheState.DOWNLOADING &&
                  cacheState != CacheItem.CacheState.DOWNLOADED &&
                  cacheState != CacheItem.CacheState.PLAYING;
            }
            if (canDownloadItem) {
              if (cacheService.getState(audioItem.uri) != CacheItem.CacheState.STREAMING) {  // not already happening
                menu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
            }
          }

          boolean canCancelDownload = false;
          String fromUri = audioItem.uri;
          if (cacheService != null && cacheService.getState(fromUri) == CacheItem.CacheState.DOWNLOADING) {
            canCancelDownload = true;
          }
          if (canCancelDownload) {
            menu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
          }

          boolean canStream;
          String toUri;
          CacheItem.CacheState cacheState = null;
          toUri = audioItem.uri;
          if (cacheService != null) {
            cacheState = cacheService.getState(toUri);
            // Streaming is blocked for streaming, downloading, downloaded and playing items. A
            // QUEUED item can still be streamed.
            canStream = cacheState != CacheItem.CacheState.STREAMING &&
                cacheState != CacheItem.CacheState.DOWNLOADING &&
                cacheState != CacheItem.CacheState.DOWNLOADED &&
                cacheState != CacheItem.CacheState.PLAYING;
          } else {
            canStream = false;
          }
          if (canStream) {
            menu.add(14, trackIndex, 0, R.string.audio_context_menu_stream);
          }

          // Here pause and stop follow the service's live state instead of playlist.playbackState,
          // which the cached-item branch uses.
          enqueued = audioService != null && playlist != null &&
              playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
          if (enqueued && audioService.isPlaying()) {
            menu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
          }
          if (enqueued && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getCurrentPosition() > 0) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          } else {
            int startPosition = cacheService.getProgress(audioItem.uri);
            if (startPosition > 0) {
              menu.add(18, trackIndex, 0, R.string.audio_context_menu_rewind);
            }
          }
        }
      }
      // Track info and, when enabled, share are added for every valid index, whether or not a
      // cache service is bound.
      menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
      if (shareEnabled) {
        menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Item ids are track indexes set in onCreateTrackContextMenu, so an id of -1 cannot be one of this
    // activity's entries.
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    Intent intent;
    // Group ids shown in onCreateTrackContextMenu: 4 share, 11 download and play, 12 download, 13 cancel
    // download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
    switch (item.getGroupId()) {
      case 1:
        if (ringtoneAllowed) {
          // The WRITE_SETTINGS check comes first, then the storage permission. Both paths end in
          // setAsRingtone. itemId is the track index, because onCreateTrackContextMenu passes the track
          // index as the item id.
          if (canWriteSettings()) {
            setRingtoneWithPermission(1, itemId);
          } else {
            requestWriteSettingsPermission(1, itemId);
          }
        }
        break;
      case 2:
        if (notificationAllowed) {
          if (canWriteSettings()) {
            setRingtoneWithPermission(2, itemId);
          } else {
            requestWriteSettingsPermission(2, itemId);
          }
        }
        break;
      case 3:
        if (alarmAllowed) {
          if (canWriteSettings()) {
            setRingtoneWithPermission(3, itemId);
          } else {
            requestWriteSettingsPermission(3, itemId);
          }
        }
        break;
      case 4:
        // Shares describeTrack's text for the chosen row. If that text is empty, the theme name
        // wrapped in listening_to is used. Missing playlist or item shows a toast instead.
        if (shareEnabled) {
          intent = null;
          AudioItem audioItem = null;
          if (playlist != null) {
            audioItem = playlist.getItem(itemId);
            if (audioItem != null) {
              String text = describeTrack(audioItem);
              if (text.length() == 0) {
                text = getString(R.string.listening_to, ThemeResolver.getThemeName(this, defaultTitleId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              Toast.makeText(Podcast939.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(Podcast939.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 11:  // download and play
        AudioItem audioItem = null;
        if (playlist != null) {
          audioItem = playlist.getItem(itemId);
          // Only remote, non-live items can be downloaded. The pending PLAY intent carries the
          // row's title for the notification and starts playback when the download finishes.
          if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
            PendingIntent autoPlayIntent = null;
            int requestCode = IdGenerator.next();
            autoPlayIntent = createPlayPendingIntent(this, playlist, itemId, audioItem.title, requestCode);
            if (autoPlayIntent != null) {
              // With a bound cache service, download is called directly. Otherwise an explicit
              // DOWNLOAD intent with the URI and autoplay extras starts AudioCacheService.
              if (cacheService != null) {
                cacheService.download(audioItem.uri, false, true, autoPlayIntent);
              } else {
                intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", true);
                intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY_INTENT", autoPlayIntent);
                startService(intent);
              }
              getAnalyticsEvent();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(Podcast939.this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
            }
          }
        }
        break;

      case 12:  // download
        audioItem = null;
        if (playlist != null) {
          audioItem = playlist.getItem(itemId);
          if (audioItem != null && audioItem.isRemote() && !audioItem.type.isLiveStream()) {
            if (cacheService != null) {
              // Plain download without autoplay, by direct call when bound or by a DOWNLOAD intent
              // with AUTOPLAY false.
              cacheService.download(audioItem.uri, false);
            } else {
              intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.mivorio.dev22397.app21851.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;

      case 13:  // cancel download
        // Cancelling needs the bound service, since there is no intent fallback for this action.
        if (playlist != null && cacheService != null) {
          final AudioItem audioDownloadItem = playlist.getItem(itemId);
          if (audioDownloadItem != null) {
            cacheService.cancelDownload(audioDownloadItem.uri);
          }
        }
        break;

      case 14:
      // Stream and play share playTrack. Whether the track streams or plays from cache follows
      // from the cache state that playTrack's seek lookup and the service see.
      case 15:
        playTrack(itemId);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        break;

      case 16:  // Pause
        // Pause and stop act only when this row is the service's current track in an equal
        // playlist. Otherwise the selection does nothing.
        boolean isPlayingThisFile = audioService != null &&
            playlist != null &&
            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
        if (isPlayingThisFile) {
          audioService.playerType = 2;
          audioService.setPlaylistChanged(true);
          intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case 17:  // Stop
        isPlayingThisFile = (audioService != null && playlist != null &&
            playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
        if (isPlayingThisFile) {
          audioService.playerType = 2;
          audioService.setPlaylistChanged(true);
          intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case 18:
        // Rewind seeks to 0 when this track is current, and resets the cached progress to 0 either
        // way when the cache is bound. The list redraws so the row loses its progress.
        if (audioService != null && playlist != null) {
          isPlayingThisFile = (audioService != null && playlist != null &&
              playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId));
          boolean updateView = false;
          if (isPlayingThisFile) {
            audioService.playerType = 2;
            audioService.setPlaylistChanged(true);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(itemId), 0);
            }
            updateView = true;
          } else {
            if (cacheService != null) {
              cacheService.setProgress(playlist.getUri(itemId), 0);
              updateView = true;
            }
          }
          if (updateView) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }

        break;

      case 19:  // delete
        audioItem = null;
        if (playlist != null) {
          audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            if (cacheService != null) {
              // Deletes the cached copy through the bound service or, when unbound, through a
              // DELETE intent carrying the URI.
              cacheService.deleteCachedFile(audioItem.uri);
            } else {
              intent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.DELETE", null,
                      getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev22397.app21851.extra.FROM_URI", audioItem.uri);
              startService(intent);
            }
          }
        }
        break;

      case 6:
        // Only records the item and opens the progress dialog. onPrepareDialog for that dialog
        // starts the fetch, and showTrackInfo later swaps in the info dialog.
        if (playlist != null) {
          audioItem = playlist.getItem(itemId);
          if (audioItem != null) {
            trackInfoItem = audioItem;
            showDialog(DIALOG_TRACK_INFO_PROGRESS);
          }
        }
        break;

      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Publishes the current playlist to the manager and asks it to write "Podcast939_playlist.json",
   * the file loadPlaylistIfStale reads back.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.action.SAVE", null,
        this, Podcast939_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", "Podcast939_playlist.json");
    Podcast939_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Podcast939_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Podcast";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    // Parent activity class names come from the activity_000_classes string array.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // The shared static checker decides, using the "material" key, whether the parent activity can
    // be reached.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 50:
        if (canWriteSettings()) {
          if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
            setRingtoneWithPermission(pendingRequestCode, pendingTrackIndex);
          }
        } else {
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onClick(View target) {
    if (target == null) {
      return;
    }
    switch (target.getId()) {
      // Play hands the playlist to the service and starts its current track, or index 0 when there
      // is no playlist.
      case R.id.play:
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.playerType = 2;
          final Intent startIntent = new Intent(audioService.getPlayAction(), null,
              this, audioService.getClass());
          startIntent.putExtra("com.mivorio.dev22397.app21851.extra.TRACK_INDEX",
              (playlist != null) ? playlist.getCurrentIndex() : 0);
          startIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
          startService(startIntent);
          String analyticsEvent = getAnalyticsEvent();
          String activityTitle = getActivityTitleForAnalytics();
        }
        break;

      case R.id.pause:
        if (audioService != null) {
          final Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
              this, audioService.getClass());
          startService(pauseIntent);
        }
        break;

      case R.id.stop:
        if (audioService != null) {
          final Intent stopIntent = new Intent(audioService.getStopAction(), null,
              this, audioService.getClass());
          startService(stopIntent);
        }
        break;

      case R.id.prev:
        // When the service plays this playlist, previous and next go to the service. Otherwise
        // only the local cursor moves and the list redraws to show the new current row.
        if (isPlayingPlaylist()) {
          final Intent prevTrackIntent = new Intent(audioService.getPreviousAction(), null,
              this, audioService.getClass());
          startService(prevTrackIntent);
        } else {
          if (playlist != null) {
            playlist.previous();
            RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
              recyclerViewAdapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;

      case R.id.next:
        if (isPlayingPlaylist()) {
          final Intent nextTrackIntent = new Intent(audioService.getNextAction(), null,
              this, audioService.getClass());
          startService(nextTrackIntent);
        } else {
          if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;
      case R.id.indicator_shuffle:
        // Toggles between SEQUENTIAL and SHUFFLE with a toast. The new mode is stored on the
        // playlist only, and expandPlaylist and the receiver read it back through getPlayOrder.
        Playlist.ShuffleMode shuffleMode = getPlayOrder();
        if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
          shuffleMode = Playlist.ShuffleMode.SHUFFLE;
          Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
        } else {
          shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
          Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
        }
        if (playlist != null) {
          playlist.shuffleMode = shuffleMode;
        }
        break;
      case R.id.indicator_repeat:
        // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, starting from OFF when there is no
        // playlist. For example, a tap while ONE_TRACK gives ALL_TRACKS with the
        // repeating_all_songs toast.
        Playlist.RepeatMode mode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
        int message = 0;
        switch (mode) {
          case OFF:
            mode = Playlist.RepeatMode.ONE_TRACK;
            message = R.string.repeating_current_song;
            setRepeatMode(mode, getString(message));
            break;
          case ONE_TRACK:
            mode = Playlist.RepeatMode.ALL_TRACKS;
            message = R.string.repeating_all_songs;
            setRepeatMode(mode, getString(message));
            break;
          case ALL_TRACKS:
            mode = Playlist.RepeatMode.OFF;
            message = R.string.repeat_is_off;
            setRepeatMode(mode, getString(message));
            break;
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    broadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Podcast939_activity_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    if (defaultTitleId == -1) {
      defaultTitleId = ThemeResolver.resolve(this);
    }
    boolean restoringTrackInfo;
    if (savedInstanceState != null) {
      restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved item means a fetch was in progress, so it counts as restoring track info even when
      // the dialog flag was false.
      if (trackInfoItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        showStatus(statusText);
      }
      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }
    Intent intent = getIntent();
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayFirst = false;
    // A playlist load or expansion already running in the manager is left alone, and its broadcast
    // installs the result.
    if (!Podcast939_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Podcast939_track_types,
          R.array.Podcast939_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // a max age of 0 forces a reload while track info is being restored
        loadPlaylistIfStale(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
      } else {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Podcast939/podcast_playlist_35";
        Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this, R.array.Podcast939_track_files,
            R.array.Podcast939_track_titles,
            R.array.Podcast939_track_descriptions,
            R.array.Podcast939_track_types);
        trackBuilder.expandMode = Playlist.ExpandMode.MANUAL;
        trackBuilder.shuffleMode = getPlayOrder();
        trackBuilder.repeatMode = Playlist.RepeatMode.OFF;
        trackBuilder.detailActivityClassName = "com.mivorio.dev22397.app21851.Podcast939_Episode";
        // A non-expandable playlist is built synchronously from the four resource arrays and shown
        // at once, with no manager round trip.
        playlist = trackBuilder.build();
        refreshList();
      }
    } else {
      if (savedInstanceState == null) {
        // The expandable flag is recomputed only on a fresh start. After recreation it comes from
        // the saved state.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
            R.array.Podcast939_track_types, R.array.Podcast939_track_files);
      }
      if (Podcast939_PlaylistManager.isExpanding(this)) {
        startRefreshSpinner();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    findViewById(R.id.contentAdLayout);
    AdManager.loadContentAds();
    // The display rotation at creation is kept in initialRotation.
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      initialRotation = defaultDisplay.getRotation();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_TRACK_INFO:
        infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(infoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                showingTrackInfo = false;
              }
            }).create();
        break;
      case DIALOG_TRACK_INFO_PROGRESS:
        dialog = new ProgressDialog(this);
        final ProgressDialog progressDialog = (ProgressDialog) dialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Removal happens only when a task exists. Cancelling with no task leaves the dialog
            // instance cached.
            if (infoTask != null) {
              infoTask.cancel(true);
              infoTask = null;
              trackInfoItem = null;
              removeDialog(DIALOG_TRACK_INFO_PROGRESS);
            }
          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);
    // When shown, the share item is forced into the action bar with its icon.
    if (! shareMenuEnabled) {
      menu.removeItem(R.id.share);
    } else {
      MenuItem menuItem = menu.findItem(R.id.share);
      if (menuItem != null) {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (menuItem != null) {
          menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    // refreshItem is reset on each menu build, so it never points into an old menu. A refresh that
    // began before the menu existed starts its spinner here.
    refreshItem = null;
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        startRefreshSpinner();
      }
    } else {
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    View adLayout = findViewById(R.id.contentAdLayout);
    AdManager.loadContentAds();
  }

  @Override
  public void onDestroy() {
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    handled = true;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          final Intent stopIntent = new Intent(audioService.getStopAction(), null,
              this, audioService.getClass());
          startService(stopIntent);
        }
        break;
      case R.id.shuffle_mode_on:
        Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        handled = false;
        break;
      case R.id.shuffle_mode_off:
        shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        handled = false;
        break;
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.goto_current_track:
        boolean isPlayingPlaylist = playlist != null &&
            audioService != null &&
            playlist.isSameAs(audioService.getPlaylist());
        // The detail screen opens only when the service plays this playlist and a current track
        // exists, the same test onPrepareOptionsMenu uses for visibility.
        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : -1;
        if (isPlayingPlaylist && trackIndex != -1) {
          Intent gotoIntent = new Intent(Podcast939.this, Podcast939_Episode.class);
          gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          gotoIntent.putExtra("TRACK_INDEX", trackIndex);
          Podcast939_PlaylistManager.setCurrentPlaylist(playlist);
          startActivity(gotoIntent);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.preferences:
        Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
        startActivity(preferencesIntent);
        break;
      case R.id.share:
        String shareText = "";
        // With an active service, the share text is the now-playing text unless it equals the
        // no_track string, followed by the current URI. Otherwise it is describeTrack of the
        // playlist's current item, with the theme name as the final fallback.
        if (audioService != null && audioService.isActive()) {
          String trackTitle = audioService.getNowPlayingText();
          if (trackTitle != null && trackTitle.length() > 0 &&
              !trackTitle.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, trackTitle);
          }
          AudioItem audioItem = audioService.getCurrentItem();
          if (audioItem != null) {
            if (shareText.length() > 0) {
              shareText += " ";
            }
            shareText += audioItem.uri;
          }
        } else {
          final int currentTrackIndex = (playlist != null) ? playlist.getCurrentIndex() : -1;
          if (currentTrackIndex != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            shareText = describeTrack(audioItem);
          }
        }
        if (shareText.length() == 0) {
          shareText = getString(R.string.listening_to, ThemeResolver.getThemeName(this, defaultTitleId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(intent);
        break;
      case R.id.refresh:
        // The scroll row is saved before expanding, so refreshList restores it once the expanded
        // playlist arrives.
        savePlaybackState();
        expandPlaylist();
        String analyticsEvent = getAnalyticsEvent();
        String activityTitle = getActivityTitleForAnalytics();
        break;
      default:
        handled = false;
        break;
    }
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    savePlaybackState();
    retaining = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    View artistHeading, albumHeading, yearHeading, shoutcastHeading, descriptionHeading;
    View artistLine, albumLine, yearLine, shoutcastLine, descriptionLine;
    TextView artistText, albumText, yearText, shoutcastText, descriptionText;
    switch (id) {
      case DIALOG_TRACK_INFO:
        if (showingTrackInfo) {
          if (infoView != null) {
            TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
            if (titleText != null) {
              titleText.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ?
                  trackInfoTitle : getString(R.string.track_has_no_title));
            }

            artistHeading = infoView.findViewById(R.id.artist_heading);
            artistLine = infoView.findViewById(R.id.artist_line);
            artistText = (TextView) infoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
              if (artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
              }
              if (artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
              }
              if (artistText != null) {
                artistText.setText(trackInfoArtist);
                artistText.setVisibility(View.VISIBLE);
              }
            } else {
              if (artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
              }
              if (artistLine != null) {
                artistLine.setVisibility(View.GONE);
              }
              if (artistText != null) {
                artistText.setVisibility(View.GONE);
              }
            }

            albumHeading = infoView.findViewById(R.id.album_heading);
            albumLine = infoView.findViewById(R.id.album_line);
            albumText = (TextView) infoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
              if (albumHeading != null) {
                albumHeading.setVisibility(View.VISIBLE);
              }
              if (albumLine != null) {
                albumLine.setVisibility(View.VISIBLE);
              }
              if (albumText != null) {
                albumText.setText(trackInfoAlbum);
                albumText.setVisibility(View.VISIBLE);
              }
            } else {
              if (albumHeading != null) {
                albumHeading.setVisibility(View.GONE);
              }
              if (albumLine != null) {
                albumLine.setVisibility(View.GONE);
              }
              if (albumText != null) {
                albumText.setVisibility(View.GONE);
              }
            }

            yearHeading = infoView.findViewById(R.id.year_heading);
            yearLine = infoView.findViewById(R.id.year_line);
            yearText = (TextView) infoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
              if (yearHeading != null) {
                yearHeading.setVisibility(View.VISIBLE);
              }
              if (yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
              }
              if (yearText != null) {
                yearText.setText(trackInfoYear);
                yearText.setVisibility(View.VISIBLE);
              }
            } else {
              if (yearHeading != null) {
                yearHeading.setVisibility(View.GONE);
              }
              if (yearLine != null) {
                yearLine.setVisibility(View.GONE);
              }
              if (yearText != null) {
                yearText.setVisibility(View.GONE);
              }
            }

            shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
            shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
            shoutcastText = (TextView) infoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
              if (shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.VISIBLE);
              }
              if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
              }
              if (shoutcastText != null) {
                shoutcastText.setText(trackInfoShoutcast);
                shoutcastText.setVisibility(View.VISIBLE);
              }
            } else {
              if (shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.GONE);
              }
              if (shoutcastLine != null) {
                shoutcastLine.setVisibility(View.GONE);
              }
              if (shoutcastText != null) {
                shoutcastText.setVisibility(View.GONE);
              }
            }

            descriptionHeading = infoView.findViewById(R.id.description_heading);
            descriptionLine = infoView.findViewById(R.id.description_line);
            descriptionText = (TextView) infoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
              if (descriptionHeading != null) {
                descriptionHeading.setVisibility(View.VISIBLE);
              }
              if (descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
              }
              if (descriptionText != null) {
                descriptionText.setText(trackInfoDescription);
                descriptionText.setVisibility(View.VISIBLE);
                final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                  // The scroll is posted so it runs after the description text is laid out. An
                  // immediate scrollTo could be clamped to the old, shorter content.
                  scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                      scrollView.scrollTo(0, infoScrollY);
                    }
                  });
                }
              }
            } else {
              if (descriptionHeading != null) {
                descriptionHeading.setVisibility(View.GONE);
              }
              if (descriptionLine != null) {
                descriptionLine.setVisibility(View.GONE);
              }
              if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      case DIALOG_TRACK_INFO_PROGRESS:
        final AudioItem item = trackInfoItem;
        if (item != null) {
          if (item.type.isLiveStream()) {
            // Live streams fetch metadata with ItemDownloader unless this URI is the one in
            // lastBadHtml. In that case empty metadata is shown at once without a network request.
            if (isNewHtml(item.uri)) {
              trackInfoItem = item;
              final ItemDownloader itemDownloader = new ItemDownloader(new Podcast939$15(this, item));
              infoTask = itemDownloader;
              itemDownloader.execute(item.uri);
            } else {
              showTrackInfo(item, TrackMetadata.empty());
            }
          } else {
            trackInfoItem = item;
            // For assets and HTTP items the dialog shows the file's tags.
            final InfoListener infoListener = new Podcast939$16(this, item);
            if (item.isAsset()) {
              final AssetLoadTask assetLoadTask = new AssetLoadTask(infoListener);
              infoTask = assetLoadTask;
              try {
                String path = item.uri;
                String folder = (playlist != null) ? playlist.folder : null;
                // Assets inside a playlist folder are opened by relative path. For example, folder
                // "audio" and URI "ep1.mp3" open "audio/ep1.mp3", and an empty folder leaves the
                // URI as is.
                if (folder != null && !"".equals(folder)) {
                  path = folder + "/" + path;
                }
                assetLoadTask.execute(getAssets().openFd(path));
              } catch (IOException e) {
                e.printStackTrace();
                if (handler != null) {
                  handler.post(new Podcast939$17(this, item));
                }
              }
            } else {
              final HttpInfoTask infoTask = new HttpInfoTask(infoListener);
              this.infoTask = infoTask;
              infoTask.execute(item.uri);
            }
          }
        } else {
          // With no item to describe, the progress dialog is dismissed and a toast says so.
          if (handler != null) {
            handler.post(new Podcast939$18(this));
          }
        }
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
    if (gotoCurrent != null) {
      boolean isPlayingPlaylist = playlist != null &&
          audioService != null &&
          playlist.isSameAs(audioService.getPlaylist());
      int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : -1;
      // The goto item is visible only when the service plays an equal playlist and the playlist
      // has a current index.
      boolean enabled = isPlayingPlaylist && trackIndex != -1;
      gotoCurrent.setVisible(enabled);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    boolean granted = false;
    if (requestCode == 1) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        granted = true;
      }
    } else if (requestCode == 2) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        granted = true;
      }
    } else if ( requestCode == 3) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        granted = true;
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    switch (requestCode) {
      case 1:
        if (granted) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (granted) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (granted) {
          setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
    }
    pendingRequestCode = -1;
    pendingTrackIndex = -1;
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.restart();
      PlaylistStatus status = Podcast939_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        final long oneDay = 24 * 60 * 60 * 1000;
        final long staleAfterMillisecs = oneDay;
        loadPlaylistIfStale(staleAfterMillisecs);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks a configuration-change retention. onPause resets the flag.
    retaining = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    if (trackInfoItem != null) {
      state.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    state.putString("LastBad7Html", lastBadHtml);
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && infoView != null) {
      final View scrollView = infoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        infoScrollY = scrollView.getScrollY();
        state.putInt("TrackInfoScrollY", infoScrollY);
      }
    }
    state.putString("TrackInfoTitle", trackInfoTitle);
    state.putString("TrackInfoAlbum", trackInfoAlbum);
    state.putString("TrackInfoArtist", trackInfoArtist);
    state.putString("TrackInfoYear", trackInfoYear);
    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    state.putString("TrackInfoDescription", trackInfoDescription);
    state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    state.putBoolean("NeedRefreshAction", needRefreshAction);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    state.putString("StatusText", statusText);
  }

  @Override
  public void onStart() {
    super.onStart();
    playerType = PodcastPreferences.getDefaultPlayMode(this);
    if (!audioBound && !audioBindRequested) {
      audioBindRequested = true;
      Intent startIntent = new Intent("com.mivorio.dev22397.app21851.audio.action.START", null,
          this, AudioService.class);
      startIntent.putExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 2);
      bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound && !cacheBindRequested) {
      cacheBindRequested = true;
      final Intent startIntent = new Intent("com.mivorio.dev22397.app21851.AudioCache.action.START", null,
          getApplicationContext(), AudioCacheService.class);
      startService(startIntent);
      // BIND_IMPORTANT raises the cache service's priority to match this activity while the
      // binding lasts.
      bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE |
          Context.BIND_IMPORTANT);
    } else {
      if (cacheBound) {
        if (cacheService != null) {
          cacheService.setCurrentFile("audio_cache.dat");
          cacheService.loadIfNotMissing("Podcast939_cache.dat");
        }
      }
    }
    if (cacheReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null) {
        broadcastManager.registerReceiver(cacheReceiver, filter);
      }
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev22397.app21851.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The playlist is saved only when the manager is not already saving or expanding, to avoid a
    // second write racing the first.
    if (playlistExpandable &&
        !Podcast939_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    if (audioBound || audioBindRequested) {
      unbindService(audioConnection);
      audioBound = false;
      audioBindRequested = false;
    }
    final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
    if (adapter != null) {
      adapter.setCacheSource((CacheSource) null);
    }
    AudioCacheService.saveCache(this, cacheService);
    if (cacheBound || cacheBindRequested) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindRequested = false;
      cacheService = null;
    }
    if (cacheReceiver != null) {
      broadcastManager.unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      broadcastManager.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      broadcastManager.unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    titleView = null;
    seekBar = null;
    stopRefreshSpinner();
  }

  @Override
  protected void onToolbarSwatchReady(int color, int type) {
    // A color of -1 is ignored, and the previous toolbar color is kept.
    if (color != -1) {
      toolbarColor = color;
    }
  }


  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * With a menu item, the spinner shows as its expanded action view and refreshInProgress ends
   * false. Without one, refreshInProgress is set true so onCreateOptionsMenu starts the spinner
   * later.
   */
  private void startRefreshSpinner() {
    boolean showToastOnSuccess = true;
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
      showToastOnSuccess = false;
    }
    refreshInProgress = showToastOnSuccess;
  }

  private void stopRefreshSpinner() {
    if (refreshItem != null) {
      android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    }
    refreshInProgress = false;
  }

  public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Broadcasts are ignored unless the service plays an equal playlist. State changes redraw the
     * list, position changes move the seek bar and time text while the seek bar exists, and errors
     * replace the title with the message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!isPlayingPlaylist()) {
        return;
      }
      if ("com.mivorio.dev22397.app21851.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra("com.mivorio.dev22397.app21851.extra.STATE");
        intent.getIntExtra("com.mivorio.dev22397.app21851.extra.PLAYER_TYPE", 0);
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev22397.app21851.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int seekPosition = intent.getIntExtra("com.mivorio.dev22397.app21851.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPosition);
          setCurrentTimeText(TimeFormatter.formatTime(seekPosition));
        }
      } else if ("com.mivorio.dev22397.app21851.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev22397.app21851.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.mivorio.dev22397.app21851.broadcast.ERROR".equals(action)) {
        final String errorMessage = intent.getStringExtra(
            "com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          showStatus(errorMessage);
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Status changes redraw the list. A LOADED broadcast for either cache file starts a new sync
     * and a redraw. DELETED toasts only for URIs in this playlist. ERROR toasts any non-empty
     * message.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if (
          "com.mivorio.dev22397.app21851.AudioCache.broadcast.DOWNLOADED".equals(action) ||
              "com.mivorio.dev22397.app21851.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        final String fromUri = intent.getStringExtra(
            "com.mivorio.dev22397.app21851.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (playlist != null) {
            playlist.indexOf(fromUri);
          }
        }
      } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.DELETED".equals(action)) {
        final String fromUri = intent.getStringExtra(
            "com.mivorio.dev22397.app21851.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          if (playlist != null && playlist.indexOf(fromUri) != -1) {
            Toast.makeText(Podcast939.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
        }
      } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.LOADED".equals(action)) {
        final String filename = intent.getStringExtra(
            "com.mivorio.dev22397.app21851.extra.FILENAME");
        if (filename != null && (filename.equals("audio_cache.dat") ||
            filename.equals("Podcast939_cache.dat"))){
          cacheSyncTask = new CacheSyncTask();
          if (cacheSyncTask != null) {
            cacheSyncTask.execute();
          }
          final RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.CANCELLED".equals(action)) {
      } else if ("com.mivorio.dev22397.app21851.AudioCache.broadcast.ERROR".equals(action)) {
        final String errorMessage = intent.getStringExtra(
            "com.mivorio.dev22397.app21851.extra.ERROR_MESSAGE");
        if (errorMessage != null && errorMessage.length() > 0) {
          Toast.makeText(Podcast939.this, errorMessage, Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev22397.app21851.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev22397.app21851.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * LOADED and EXPANDED both adopt the manager's playlist, reset repeat to OFF, keep the play
     * order, sync with the service and redraw. LOADED also saves, and EXPANDED stops the spinner.
     * NOT_LOADED falls back to expanding from resources.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Computed before the field is replaced, so it compares the service against the previous
        // playlist. When the service had none or an equal one, it is switched to the new playlist.
        boolean forcePlaybackMode = audioService != null &&
            (audioService.getPlaylist() == null ||
                audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode desiredRepeatMode = Playlist.RepeatMode.OFF;
        // getPlayOrder still reads the old field here, so the shuffle mode carries over to the new
        // playlist.
        Playlist.ShuffleMode desiredPlayOrder = getPlayOrder();
        // This local shadows the field. Assignments through Podcast939.this are the ones that
        // change activity state.
        Playlist playlist = Podcast939_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          Podcast939.this.playlist = playlist;
          Podcast939.this.playlist.repeatMode = desiredRepeatMode;
          Podcast939.this.playlist.shuffleMode = desiredPlayOrder;
          syncWithServicePlaylist(Podcast939.this.playlist);
          refreshList();
          savePlaylist();
          if (forcePlaybackMode) {
            audioService.setPlaylist(Podcast939.this.playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
      } else if ("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        expandPlaylist();
      } else if ("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean forcePlaybackMode = audioService != null &&
            (audioService.getPlaylist() == null ||
            audioService.getPlaylist().isSameAs(playlist));
        Playlist.RepeatMode desiredRepeatMode = Playlist.RepeatMode.OFF;
        Playlist.ShuffleMode desiredPlayOrder = getPlayOrder();
        Playlist playlist = Podcast939_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          Podcast939.this.playlist = playlist;
          Podcast939.this.playlist.repeatMode = desiredRepeatMode;
          Podcast939.this.playlist.shuffleMode = desiredPlayOrder;
          syncWithServicePlaylist(Podcast939.this.playlist);
          refreshList();
          if (forcePlaybackMode) {
            audioService.setPlaylist(Podcast939.this.playlist);
            audioService.playerType = 2;
          }
          supportInvalidateOptionsMenu();
        }
        stopRefreshSpinner();
      } else if ("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev22397.app21851.Podcast939.PlaylistManager.broadcast.ERROR".equals(action)) {
        final String errorMessage;
        errorMessage = intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS");
        if (errorMessage != null) {
          // The STATUS extra must be a PlaylistStatus constant name, since valueOf throws
          // IllegalArgumentException for any other string. Only ERROR_EXPANDING changes the UI, by
          // stopping the spinner.
          PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshSpinner();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Walks the playlist off the main thread, bringing each item's cache entry in line with files on
   * disk and with the service's playback. The result is a Boolean telling onPostExecute whether to
   * redraw. Cancellation is checked before each item.
   */
  final class CacheSyncTask extends AsyncTask {
    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object... params) {
      boolean changed = false;
      final AudioCacheService cacheService = Podcast939.this.cacheService;
      if (playlist != null && cacheService != null) {
        // canAutoDownload decides whether QUEUED entries start downloading during this pass.
        boolean auto = NetworkChecker.canAutoDownload();
        if (audioService != null) {
          boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
          // When the service plays another playlist, an empty item stands in as the current track,
          // so no row matches it.
          AudioItem trackAudioItem = playingPlaylist ? audioService.getCurrentItem() :
              AudioItem.empty();
          int fileCount = playlist.size();
          for (int m = 0;  m < fileCount;  ++m) {
            if (isCancelled()) {
              break;
            }
            AudioItem audioItem = playlist.getItem(m);
            if (audioItem == null) continue;
            changed |= syncCacheAndItem(playingPlaylist, audioItem,
                cacheService, trackAudioItem, auto);
          }
        } else {
          int fileCount = playlist.size();
          for (int m = 0;  m < fileCount;  ++m) {
            if (isCancelled()) {
              break;
            }
            AudioItem audioItem = playlist.getItem(m);
            if (audioItem == null) continue;
            changed |= syncCacheAndItem2(playlist, audioItem,
                cacheService, auto);
          }
        }
      }
      return changed;
    }

    private boolean syncCacheAndItem(boolean playingPlaylist,
        AudioItem audioItem, AudioCacheService cacheService,
        AudioItem trackAudioItem, boolean auto) {
      boolean changed = false;
      final String fromUri = audioItem.uri;
      boolean serviceIsCurrent = audioItem.isSameAs(trackAudioItem);
      if (cacheService.hasItem(fromUri)) {
        final CacheItem cacheItem = cacheService.getItem(fromUri);
        // Pinning needs the file to exist. A pinned item whose file is missing is unpinned.
        if (cacheItem.pinned) {
          boolean valid =
              isCachedFileAvailable(cacheItem.fileName);
          if (!valid) {
            cacheService.setPinned(fromUri, false);
            changed = true;
          }
        } else {
          if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
            boolean valid =
                isCachedFileAvailable(cacheItem.fileName);
            if (valid) {
              cacheService.setPinned(fromUri, true);
            } else {
              cacheService.setState(fromUri, CacheItem.CacheState.NONE);
            }
            changed = true;
          }
        }
        CacheItem.CacheState state = cacheItem.state;
        if (auto && state == CacheItem.CacheState.QUEUED) {
          if (audioItem.isRemote() && !audioItem.type.isLiveStream()) {
            cacheService.download(audioItem.uri, false);
          }
        } else if (state == CacheItem.CacheState.PLAYING||
                state == CacheItem.CacheState.STREAMING) {
          // An entry still marked PLAYING or STREAMING is set to STOPPED unless it is the
          // service's current track in this playlist.
          if (!playingPlaylist || !serviceIsCurrent) {
            cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
            changed = true;
          }
        }
      }
      // The current track's state comes from the service: STREAMING or PLAYING while playing,
      // depending on isStreaming, and PAUSED when paused. This runs even when the cache has no
      // entry for the URI.
      if (playingPlaylist && serviceIsCurrent) {
        if (audioService.isPlaying()) {
          if (audioService.isStreaming()) {
            cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
          } else {
            cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
          }
          changed = true;
        } else if (audioService.isPaused()) {
          cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
          changed = true;
        }
      }
      return changed;
    }

    private boolean syncCacheAndItem2(Playlist playlist,
       AudioItem audioItem, AudioCacheService cacheService,
       boolean auto) {
      boolean changed = false;
      final String fromUri = audioItem.uri;
      if (cacheService.hasItem(fromUri)) {
        final CacheItem cacheItem = cacheService.getItem(fromUri);
        if (cacheItem.pinned) {
          boolean valid =
              isCachedFileAvailable(cacheItem.fileName);
          if (!valid) {
            cacheService.setPinned(fromUri, false);
            changed = true;
          }
        } else {
          if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
            boolean valid =
                isCachedFileAvailable(cacheItem.fileName);
            if (valid) {
              cacheService.setPinned(fromUri, true);
            } else {
              cacheService.setState(fromUri, CacheItem.CacheState.NONE);
            }
            changed = true;
          }
        }
      }
      return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
      boolean changed = (Boolean) result;
      if (!isCancelled() && changed && recyclerView != null) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
}
