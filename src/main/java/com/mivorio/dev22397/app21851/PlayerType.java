/*
 * A plain two-value enum with no fields or methods of its own.
 */
package com.mivorio.dev22397.app21851;

/** How a track is played: streamed, or downloaded into the cache first. Stored by name in preferences. */
public enum PlayerType {
	STREAM,
	DOWNLOAD
}
