package com.mivorio.dev22397.app21851;

import android.content.ContentProvider;

/**
 * ContentProvider of data stored in a SQLite DB.
 */
public abstract class SQLiteContentProvider  extends ContentProvider {

  /**
   * Per-thread flag, so each calling thread tracks its own transaction state.
   */
  private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
