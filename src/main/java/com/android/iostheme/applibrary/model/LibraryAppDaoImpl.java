package com.android.iostheme.applibrary.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.d0_2;
import androidx.room.e0_2;
import androidx.room.q0_2;
import androidx.room.t0_2;
import androidx.room.w0_2;
import androidx.room.z_2;

import c6.q_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the libraryApps table. List reads return rows newest first by time_install. The
 * package lookup returns at most one row.
 */
@SuppressWarnings("unchecked")
public final class LibraryAppDaoImpl implements LibraryAppDao {
  private final q0_2 __db;

  private final e0_2<LibraryApp> __insertionAdapterOfLibraryApp;

  private final d0_2<LibraryApp> __deletionAdapterOfLibraryApp;

  private final w0_2 __preparedStmtOfClearAll;

  private final w0_2 __preparedStmtOfDeleteByPackageName;

  public LibraryAppDaoImpl(final q0_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryApp = new e0_2<LibraryApp>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) stores NULL instead of an app id of 0, so 0 means "no id yet". OR REPLACE
        // overwrites a row that clashes on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `libraryApps` (`app_id`,`category_id`,`package_name`,`time_install`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(v0.f_2 stmt, LibraryApp value) {
        // Bind positions 1 to 4 follow the column list in the INSERT above. A null package name or
        // install time takes its own branch.
        stmt.w(1, value.getAppId());
        stmt.w(2, value.getCategoryId());
        if (value.getPackageName() == null) {
          stmt.O(3);
        } else {
          stmt.l(3, value.getPackageName());
        }
        if (value.getTimeInstall() == null) {
          stmt.O(4);
        } else {
          stmt.w(4, value.getTimeInstall());
        }
      }
    };
    this.__deletionAdapterOfLibraryApp = new d0_2<LibraryApp>(__db) {
      @Override
      public String d() {
        // Rows are matched on app_id only; the entity's other fields play no part in the delete.
        return "DELETE FROM `libraryApps` WHERE `app_id` = ?";
      }
    };
    this.__preparedStmtOfClearAll = new w0_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM libraryApps";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageName = new w0_2(__db) {
      @Override
      public String d() {
        // This is a prefix match: "com.foo" also removes "com.foobar" and "com.foo.bar". '%' and
        // '_' inside the argument act as LIKE wildcards, and ASCII letters match
        // case-insensitively.
        final String _query = "DELETE FROM libraryApps WHERE package_name LIKE ? || '%'";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every column maps to a primitive, a boxed Long or a
   * String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object delete(final LibraryApp app, final f6.d_2<? super q_2> arg1)
      throws Exception {
    return z_2.b(__db, true, new Callable<q_2>() {
      @Override
      public q_2 call() {
        __db.c();
        try {
          __insertionAdapterOfLibraryApp.h(app);
          __db.A();
          return q_2.a;
        } finally {
          __db.g();
        }
      }
    }, arg1);
  }

  @Override
  public Object deleteByPackageName(final String packageName, final f6.d_2<? super q_2> arg1)
      throws Exception {
    return z_2.b(__db, true, new Callable<q_2>() {
      @Override
      public q_2 call() {
        final v0.f_2 _stmt = __preparedStmtOfDeleteByPackageName.a();
        // A null argument makes NULL || '%' evaluate to NULL, so LIKE matches no row and nothing
        // is deleted.
        if (packageName == null) {
          _stmt.O(1);
        } else {
          _stmt.l(1, packageName);
        }
        __db.c();
        try {
          _stmt.m();
          __db.A();
          return q_2.a;
        } finally {
          // _stmt is passed back in finally, after g(), on success and on exception alike.
          __db.g();
          __preparedStmtOfDeleteByPackageName.f(_stmt);
        }
      }
    }, arg1);
  }

  @Override
  public Object getByCategoryId(final int categoryId,
      final f6.d_2<? super List<LibraryApp>> arg1) {
    // Rows are limited to one category. Under DESC, rows whose time_install is NULL sort last in
    // SQLite.
    final String _sql = "SELECT * FROM libraryApps WHERE category_id = ? order by time_install DESC";
    final t0_2 _statement = t0_2.g(_sql, 1);
    int _argIndex = 1;
    _statement.w(_argIndex, categoryId);
    final CancellationSignal _cancellationSignal = u0.c_2.a();
    return z_2.a(__db, false, _cancellationSignal, new Callable<List<LibraryApp>>() {
      @Override
      public List<LibraryApp> call() {
        final Cursor _cursor = u0.c_2.d(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = u0.b_2.e(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = u0.b_2.e(_cursor, "category_id");
          final int _cursorIndexOfPackageName = u0.b_2.e(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = u0.b_2.e(_cursor, "time_install");
          // The list is presized to the cursor's row count, so an empty table gives an empty list,
          // never null.
          final List<LibraryApp> _result = new ArrayList<LibraryApp>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LibraryApp _item;
            final long _tmpAppId;
            _tmpAppId = _cursor.getLong(_cursorIndexOfAppId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpPackageName;
            // Nullable columns are checked with isNull first. A primitive getLong could not keep
            // NULL apart from 0.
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
          // The cursor is closed before _statement.t(), on every exit path including exceptions.
          _cursor.close();
          _statement.t();
        }
      }
    }, arg1);
  }

  @Override
  public Object getAll(final f6.d_2<? super List<LibraryApp>> arg0) {
    // Returns only the 8 most recently installed apps, across all categories.
    final String _sql = "SELECT * FROM libraryApps order by time_install DESC LIMIT 8";
    final t0_2 _statement = t0_2.g(_sql, 0);
    final CancellationSignal _cancellationSignal = u0.c_2.a();
    return z_2.a(__db, false, _cancellationSignal, new Callable<List<LibraryApp>>() {
      @Override
      public List<LibraryApp> call() {
        final Cursor _cursor = u0.c_2.d(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = u0.b_2.e(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = u0.b_2.e(_cursor, "category_id");
          final int _cursorIndexOfPackageName = u0.b_2.e(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = u0.b_2.e(_cursor, "time_install");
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
          _statement.t();
        }
      }
    }, arg0);
  }

  @Override
  public Object getByPackageName(final String packageName,
      final f6.d_2<? super LibraryApp> arg1) {
    // This is a prefix match with no ORDER BY, so when several rows match it is not fixed which
    // one comes back.
    final String _sql = "SELECT * FROM libraryApps WHERE package_name LIKE ? || '%' LIMIT 1";
    final t0_2 _statement = t0_2.g(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.O(_argIndex);
    } else {
      _statement.l(_argIndex, packageName);
    }
    final CancellationSignal _cancellationSignal = u0.c_2.a();
    return z_2.a(__db, false, _cancellationSignal, new Callable<LibraryApp>() {
      @Override
      public LibraryApp call() {
        final Cursor _cursor = u0.c_2.d(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAppId = u0.b_2.e(_cursor, "app_id");
          final int _cursorIndexOfCategoryId = u0.b_2.e(_cursor, "category_id");
          final int _cursorIndexOfPackageName = u0.b_2.e(_cursor, "package_name");
          final int _cursorIndexOfTimeInstall = u0.b_2.e(_cursor, "time_install");
          final LibraryApp _result;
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
            // No matching row yields null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.t();
        }
      }
    }, arg1);
  }
}
