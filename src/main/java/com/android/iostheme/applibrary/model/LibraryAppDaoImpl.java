/*
 * Implements the app-library DAO on Room: each method hands a Callable to CoroutinesRoom.execute,
 * which runs it for the given Continuation. Writes pass true as the transaction flag and also open
 * their own transaction, committing only after setTransactionSuccessful, so a throw rolls the
 * change back. Reads bind their arguments on the calling thread and run the query with a
 * cancellation signal. They turn each cursor row into a LibraryApp, then close the cursor and
 * release the pooled query. SharedSQLiteStatement fields hold reusable statements that are
 * acquired, bound and released around each use.
 */
package com.android.iostheme.applibrary.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LibraryAppDaoImpl implements LibraryAppDao {
  /**
   * The database that every adapter and statement below is built on; all queries and transactions
   * go through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole LibraryApp with one INSERT OR REPLACE; insert is the method that uses it.
   */
  private final EntityInsertionAdapter<LibraryApp> __insertionAdapterOfLibraryApp;

  /**
   * Deletes by app_id alone; the other fields of the passed entity play no part.
   */
  private final EntityDeletionOrUpdateAdapter<LibraryApp> __deletionAdapterOfLibraryApp;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Reusable prefix delete; deleteByPackageName acquires it, binds parameter 1 and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

  public LibraryAppDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryApp = new EntityInsertionAdapter<LibraryApp>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an app id of 0 as NULL instead of the literal 0, so a new entity
        // whose id is still 0 leaves the key to the table. OR REPLACE means a row that clashes on
        // a unique constraint is removed and this one is written in its place.
        return "INSERT OR REPLACE INTO `libraryApps` (`app_id`,`category_id`,`package_name`,`time_install`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LibraryApp value) {
        // Parameters 1 to 4 follow the column order in the INSERT; the nullable package name and
        // install time are bound as SQL NULL rather than skipped, which keeps the positions
        // aligned.
        stmt.bindLong(1, value.getAppId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getTimeInstall() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTimeInstall());
        }
      }
    };
    this.__deletionAdapterOfLibraryApp = new EntityDeletionOrUpdateAdapter<LibraryApp>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `libraryApps` WHERE `app_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LibraryApp value) {
        // Only the key is bound; if no row has this app_id the delete changes nothing and raises
        // no error.
        stmt.bindLong(1, value.getAppId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM libraryApps";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is a prefix match: "com.foo/" removes every "com.foo/..." row. The argument is
        // compared as plain text, case included, so no character in it acts as a wildcard.
        final String _query = "DELETE FROM libraryApps WHERE substr(package_name, 1, length(?1)) = ?1";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps straight to a long, int or String, so no type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final LibraryApp app, final Continuation<? super Unit> arg1) throws Exception {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLibraryApp.insert(app);
          // setTransactionSuccessful must come before endTransaction in finally; if insert throws,
          // the flag is never set and endTransaction rolls the write back.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value a suspend function returning Unit resumes with.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object delete(final LibraryApp app, final Continuation<? super Unit> arg1)
      throws Exception {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // handle() binds the app id and runs the delete; the same commit-or-roll-back order as
          // insert applies.
          __deletionAdapterOfLibraryApp.handle(app);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteByPackageName(final String packageName, final Continuation<? super Unit> arg1)
      throws Exception {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is shared by every call of this method, so it is bound fresh on each call,
        // before the transaction opens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        // A null argument makes the comparison NULL, so it matches no row and nothing is deleted.
        if (packageName == null) {
          _stmt.bindNull(1);
        } else {
          // Example: binding "com.foo" removes "com.foo" and "com.foobar" alike, since only the
          // first length("com.foo") characters of each name are compared.
          _stmt.bindString(1, packageName);
        }
        __db.beginTransaction();
        try {
          // The count of deleted rows returned here is discarded; zero matches is not treated as
          // an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // _stmt is passed back in finally, after endTransaction(), on success and on exception alike.
          __db.endTransaction();
          __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object getByCategoryId(final int categoryId,
      final Continuation<? super List<LibraryApp>> arg1) {
    // Rows come newest first by time_install; in SQLite a NULL install time sorts lowest, so such
    // rows end up last under DESC.
    final String _sql = "SELECT * FROM libraryApps WHERE category_id = ? order by time_install DESC";
    // The query object comes from a pool and holds one argument; it is released in the finally
    // block of the Callable, so it must not be touched after that runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LibraryApp>>() {
      @Override
      public List<LibraryApp> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // instead of silently reading the wrong one.
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "time_install");
          // Sized to the row count up front; an empty result gives an empty list, not null.
          final List<LibraryApp> _result = new ArrayList<LibraryApp>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LibraryApp _item;
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpPackageName;
            // package_name and time_install are nullable, so they are checked with isNull and a
            // NULL in the table stays null in the LibraryApp.
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final Long _tmpTimeInstall;
            if (_cursor.isNull(_cursorIndexOfTimeInstall)) {
              _tmpTimeInstall = null;
            } else {
              _tmpTimeInstall = _cursor.getLong(_cursorIndexOfTimeInstall);
            }
            // The constructor takes the fields in column order: app id, category id, package name,
            // install time.
            _item = new LibraryApp(_tmpAppId,_tmpCategoryId,_tmpPackageName,_tmpTimeInstall);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before _statement.release(), on every exit path including exceptions.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public Object getAll(final Continuation<? super List<LibraryApp>> arg0) {
    // LIMIT 8 caps the list at the eight most recently installed apps; fewer rows, or none, give a
    // shorter or empty list.
    final String _sql = "SELECT * FROM libraryApps order by time_install DESC LIMIT 8";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LibraryApp>>() {
      @Override
      public List<LibraryApp> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "time_install");
          final List<LibraryApp> _result = new ArrayList<LibraryApp>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LibraryApp _item;
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpPackageName;
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final Long _tmpTimeInstall;
            if (_cursor.isNull(_cursorIndexOfTimeInstall)) {
              _tmpTimeInstall = null;
            } else {
              _tmpTimeInstall = _cursor.getLong(_cursorIndexOfTimeInstall);
            }
            _item = new LibraryApp(_tmpAppId,_tmpCategoryId,_tmpPackageName,_tmpTimeInstall);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  @Override
  public Object getByPackageName(final String packageName,
      final Continuation<? super LibraryApp> arg1) {
    // An exact match on the unique package_name key, so at most one row comes back.
    final String _sql = "SELECT * FROM libraryApps WHERE package_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and package_name = NULL is never true in SQL, so the result is then
    // null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LibraryApp>() {
      @Override
      public LibraryApp call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = CursorUtil.getColumnIndexOrThrow(_cursor, "time_install");
          final LibraryApp _result;
          // moveToFirst fails on an empty cursor, which is how "not found" becomes a null result
          // rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpPackageName;
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final Long _tmpTimeInstall;
            if (_cursor.isNull(_cursorIndexOfTimeInstall)) {
              _tmpTimeInstall = null;
            } else {
              _tmpTimeInstall = _cursor.getLong(_cursorIndexOfTimeInstall);
            }
            _result = new LibraryApp(_tmpAppId,_tmpCategoryId,_tmpPackageName,_tmpTimeInstall);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }
}
