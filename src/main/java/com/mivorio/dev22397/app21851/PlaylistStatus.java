/*
 * Lists the states a playlist manager reports. The activity's error receiver turns a STATUS extra
 * back into one of these.
 */
package com.mivorio.dev22397.app21851;

/**
 * Status of a playlist manager. The constant names are stored in shared preferences and read back
 * with valueOf, so they must not be renamed.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
