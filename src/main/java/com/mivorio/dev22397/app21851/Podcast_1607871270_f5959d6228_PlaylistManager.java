/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a saved playlist
 * from a file if it is recent enough, EXPAND builds a new playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist carries the playlist between intents, so EXPAND and SAVE act on whatever the
 * last successful LOAD or EXPAND, or setCurrentPlaylist, left there. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, which the static isLoading, isSaving
 * and isExpanding helpers read from any context. Results go out as local broadcasts, and CANCEL is
 * caught in onStartCommand so it can reach a job that is already running.
 */
package com.mivorio.dev22397.app21851;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast_1607871270_f5959d6228_PlaylistManager extends IntentService {
/**
 * Matches the leading part of every action string handled below, so receivers can build intent
 * filters from getActionPrefix.
 */
private static final String ACTION_PREFIX =
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.";
private static final String PREFS_NAME =
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager";
/**
 * Written on the worker thread but read in onStartCommand and onDestroy on the main thread, hence
 * volatile; each job replaces them with a new instance.
 */
private volatile Playlist.PlaylistFile playlistStore;
private volatile Playlist.PlaylistBuilder playlistExpander;
private LocalBroadcastManager broadcastManager;
/**
 * Static so it outlives each service instance; IntentService stops itself once its queue is empty,
 * and later intents find the playlist here.
 */
private static Playlist currentPlaylist;
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
/**
 * Set only by a CANCEL intent and never reset, so once set, later LOAD and EXPAND jobs in the same
 * service instance are also reported as cancelled.
 */
private volatile boolean cancelled;
public Podcast_1607871270_f5959d6228_PlaylistManager(){
super("Podcast_1607871270_f5959d6228_PlaylistManager");
}
/**
 * Returns null unless the file opens cleanly and is young enough; the status ends as FRESH, STALE,
 * NOT_FOUND or ERROR_LOADING, or stays LOADING when the store reports cancelled or failed without
 * throwing.
 */
private Playlist loadPlaylist(String filename, long maxAgeMillis) {
this.playlistStore = new Playlist.PlaylistFile();
Playlist playlist = null;
if (this.playlistStore != null) {
try {
long loadStart = System.currentTimeMillis();
this.playlistStore.open(this, filename);
if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
// Example: a file stamped 2 hours before loadStart has age 7,200,000 ms, within the 86,400,000 ms
// LOAD default, so it is read; a timestamp later than loadStart gives a negative age and counts as
// STALE whenever maxAgeMillis is positive.
long age = loadStart - this.playlistStore.timestamp;
// a non-positive max age accepts a saved playlist of any age
if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
playlist = this.playlistStore.readPlaylist(this);
setStatus(PlaylistStatus.FRESH);
AudioService.onPlaylistLoaded(playlist);
}
else {
setStatus(PlaylistStatus.STALE);
}
}
}
catch (FileNotFoundException e) {
setStatus(PlaylistStatus.NOT_FOUND);
}
catch (IOException e) {
e.printStackTrace();
setStatus(PlaylistStatus.ERROR_LOADING);
}
}
return playlist;
}
/**
 * Any outcome other than a completed write, including a null playlist or a null or empty filename,
 * ends in ERROR_SAVING and an ERROR broadcast with the filename; success sends PLAYLIST_SAVED
 * instead.
 */
private void savePlaylist(Playlist playlist, String filename) {
boolean ok = false;
if ((playlist != null) && ((filename != null) && !"".equals(filename))) {
setStatus(PlaylistStatus.SAVING);
this.playlistStore = new Playlist.PlaylistFile(playlist);
if (this.playlistStore != null) {
try {
this.playlistStore.write(this, filename);
setStatus(PlaylistStatus.SAVED);
ok = true;
broadcastPlaylistSaved(filename);
}
catch (IOException e) {
e.printStackTrace();
}
}
}
if (!ok) {
setStatus(PlaylistStatus.ERROR_SAVING);
broadcastError(filename, null);
}
}
@Override
public void onCreate() {
super.onCreate();
this.broadcastManager = LocalBroadcastManager.getInstance(this);
}
/**
 * Every status change goes through here so the field and the stored preference stay equal;
 * broadcastError sends the field's name, so callers set the status before calling it.
 */
private void setStatus(PlaylistStatus status) {
this.status = status;
writeStatusPref("STATUS", this.status);
}
private void writeStatusPref(String key, PlaylistStatus status) {
SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
if (prefs != null) {
SharedPreferences.Editor editor = prefs.edit();
if (editor != null) {
editor.putString(key, status.name());
// commit blocks until the value is stored, which happens here on the worker thread.
editor.commit();
}
}
}
/**
 * Falls back to UNKNOWN when nothing has been stored yet; the stored text must be an enum constant
 * name, or valueOf throws IllegalArgumentException.
 */
static PlaylistStatus readStatus(ContextWrapper cont) {
PlaylistStatus status = PlaylistStatus.UNKNOWN;
SharedPreferences prefs = cont.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
if (prefs != null) {
if (prefs.contains("STATUS")) {
status = PlaylistStatus.valueOf(prefs.getString("STATUS",
PlaylistStatus.UNKNOWN.name()));
}
}
return status;
}
public static String getActionPrefix() {
return ACTION_PREFIX;
}
static boolean isExpanding(ContextWrapper cont) {
return (readStatus(cont) == PlaylistStatus.EXPANDING);
}
static boolean isLoading(ContextWrapper cont) {
PlaylistStatus status = readStatus(cont);
// EXPANDING counts both here and in isSaving, so both helpers report busy during an expand.
return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
}
static boolean isSaving(ContextWrapper cont) {
PlaylistStatus status = readStatus(cont);
return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
}
static void setCurrentPlaylist(Playlist playlist) {
currentPlaylist = playlist;
}
static Playlist getCurrentPlaylist() {
return currentPlaylist;
}
@Override
protected void onHandleIntent(Intent intent) {
if (intent != null) {
String action = intent.getAction();
if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.LOAD"
.equals(action)) {
// Status is set before the filename is checked, so a missing filename still moves from LOADING to
// ERROR_LOADING.
setStatus(PlaylistStatus.LOADING);
String filename =
intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME");
// Without the extra the limit is 86,400,000 ms, one day; createLoadIntent sends 0, which accepts
// any age.
long maxAge = intent.getLongExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS",
86400000L);
if ((filename != null) && !"".equals(filename)) {
Playlist playlist = loadPlaylist(filename, maxAge);
// A cancel that arrived during the load wins over its result: the flag, or a store or builder
// marked cancelled (even a builder left from an earlier EXPAND), turns even a loaded playlist into
// CANCELLED_LOADING.
if (!cancelled && (((playlistStore == null) || !this.playlistStore.isCancelled())) &&
(((playlistExpander == null) || !this.playlistExpander.isCancelled()))) {
if (playlist != null) {
if (playlist != null) {
Intent broadcastIntent = new Intent();
broadcastIntent.setAction(
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_LOADED");
broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
// Stored before the broadcast so receivers that call getCurrentPlaylist get the new playlist.
currentPlaylist = playlist;
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", filename);
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
this.broadcastManager.sendBroadcast(broadcastIntent);
}
}
else {
Intent broadcastIntent = new Intent();
broadcastIntent.setAction(
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can tell why
// nothing was loaded.
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS", this.status.name());
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", filename);
this.broadcastManager.sendBroadcast(broadcastIntent);
}
}
else {
setStatus(PlaylistStatus.CANCELLED_LOADING);
broadcastError(filename, null);
}
}
else {
setStatus(PlaylistStatus.ERROR_LOADING);
broadcastError(filename, null);
}
}
else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.EXPAND"
.equals(action)) {
setStatus(PlaylistStatus.EXPANDING);
Playlist newPlaylist = null;
// EXPAND needs a current playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; without one
// it ends in ERROR_EXPANDING with neither filename nor id in the broadcast.
Playlist playlist = currentPlaylist;
if (playlist != null) {
String filesId = playlist.id;
// All four resource ids must name string arrays; the default 0 is not a valid resource id and
// getStringArray throws for it.
int filesResId = intent.getIntExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.FILES_RES_ID", 0);
int titlesResId = intent.getIntExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.TITLES_RES_ID", 0);
int descsResId = intent.getIntExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
0);
int trackTypesResId = intent.getIntExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
String filename =
intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME");
// Saving after the expand needs both the boolean extra and a non-empty filename.
boolean saveAfterExpand = !"".equals(filename) &&
intent.getBooleanExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
false);
if (this.cancelled) {
setStatus(PlaylistStatus.CANCELLED_EXPANDING);
broadcastError(null, playlist.id);
}
else {
if (playlist != null) {
Resources res = getResources();
if (res != null) {
String[] files;
String[] titles;
String[] descs;
String[] trackTypes;
// The builder keeps the old id and title and copies author, image URL, description and link, so
// only the track list comes from the resources.
this.playlistExpander =
new Playlist.PlaylistBuilder(playlist.id, playlist.title);
if (this.playlistExpander != null) {
files = res.getStringArray(filesResId);
titles = res.getStringArray(titlesResId);
descs = res.getStringArray(descsResId);
trackTypes = res.getStringArray(trackTypesResId);
this.playlistExpander.author = playlist.author;
this.playlistExpander.imageUrl = playlist.imageUrl;
this.playlistExpander.description = playlist.description;
this.playlistExpander.link = playlist.link;
newPlaylist = this.playlistExpander.addTracks(files, titles, descs, trackTypes).build();
}
}
}
}
// Checking the status rather than the flag keeps the cancel reported at the top of this branch
// from being reported twice; a builder cancelled during the build still ends as
// CANCELLED_EXPANDING even if a playlist was produced.
if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
// already reported as cancelled above
}
else if ((this.playlistExpander == null) || !this.playlistExpander.isCancelled()) {
if (newPlaylist != null) {
setStatus(PlaylistStatus.EXPANDED);
// AudioService hears of the new playlist before the broadcast goes out and before currentPlaylist
// is replaced.
AudioService.onPlaylistExpanded(newPlaylist);
if (newPlaylist != null) {
Intent broadcastIntent = new Intent();
broadcastIntent.setAction(
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
currentPlaylist = newPlaylist;
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID",
newPlaylist.id);
this.broadcastManager.sendBroadcast(broadcastIntent);
}
// Runs only after EXPANDED has been broadcast, so a failed save leaves ERROR_SAVING as the status
// after a successful expand.
if (saveAfterExpand) {
savePlaylist(newPlaylist, filename);
}
}
else {
setStatus(PlaylistStatus.ERROR_EXPANDING);
broadcastError(null, filesId);
}
}
else {
setStatus(PlaylistStatus.CANCELLED_EXPANDING);
broadcastError(null, filesId);
}
}
else {
setStatus(PlaylistStatus.ERROR_EXPANDING);
broadcastError(null, null);
}
}
else if (
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.SAVE"
.equals(action)) {
// With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
setStatus(PlaylistStatus.SAVING);
String filename =
intent.getStringExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME");
savePlaylist(currentPlaylist, filename);
}
else if ("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.CANCEL"
.equals(action)) {
// cancelling is handled in onStartCommand
}
}
}
private void broadcastError(String filename, String playlistId) {
Intent broadcastIntent = new Intent();
broadcastIntent.setAction(
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.ERROR");
broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
broadcastIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.STATUS",
this.status.name());
if (filename != null) {
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", filename);
}
if (playlistId != null) {
broadcastIntent.putExtra(
"com.mivorio.dev22397.app21851.PlaylistManager.extra.PLAYLIST_ID", playlistId);
}
this.broadcastManager.sendBroadcast(broadcastIntent);
}
private void broadcastPlaylistSaved(String filename) {
Intent broadcastIntent = new Intent();
broadcastIntent.setAction(
"com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.broadcast.PLAYLIST_SAVED");
broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
broadcastIntent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME",
filename);
this.broadcastManager.sendBroadcast(broadcastIntent);
}
@Override
public void onDestroy() {
// A store is not marked cancelled while the status is SAVING, so a write started by a save is not
// flagged when the service is destroyed.
if ((this.status != PlaylistStatus.SAVING) && ((this.playlistStore != null) &&
(this.playlistStore.isReading() || this.playlistStore.isWriting()))) {
this.playlistStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
}
if ((this.playlistExpander != null) && (this.playlistExpander.isRunning() ||
this.playlistExpander.isPending())) {
this.playlistExpander.cancel();
}
super.onDestroy();
}
@Override
public int onStartCommand(Intent intent, int flags, int startId) {
// This runs on the main thread before the intent is queued, so CANCEL reaches a running job
// through the volatile fields instead of waiting behind it; the intent is still queued, and its
// branch in onHandleIntent does nothing.
if ((intent != null) && "com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.CANCEL"
.equals(intent.getAction())) {
this.cancelled = true;
if (this.playlistStore != null) {
this.playlistStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
}
if (this.playlistExpander != null) {
this.playlistExpander.cancel();
}
stopSelf();
}
return super.onStartCommand(intent, flags, startId);
}
static Intent createLoadIntent(Context cont, String filename) {
Intent intent = new Intent("com.mivorio.dev22397.app21851.Podcast_1607871270_f5959d6228.PlaylistManager.action.LOAD", null, cont,
(Podcast_1607871270_f5959d6228_PlaylistManager.class));
intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.FILENAME", filename);
// Max age 0 makes the LOAD job accept the saved playlist however old it is.
intent.putExtra("com.mivorio.dev22397.app21851.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
return intent;
}
}
