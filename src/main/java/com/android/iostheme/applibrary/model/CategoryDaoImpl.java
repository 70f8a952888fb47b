/*
 * Runs the category table's SQL for CategoryDao. Each method gives a Callable and the caller's
 * continuation to CoroutinesRoom.execute, so the returned Object is either the result or the
 * suspension marker. Inserts and deletes use statement adapters built once in the constructor and
 * run inside a transaction. Reads map each cursor row into a new AppCategory.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppCategory> __insertionAdapterOfAppCategory;

  private final EntityDeletionOrUpdateAdapter<AppCategory> __deletionAdapterOfAppCategory;

  // Running this statement empties the categories table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppCategory = new EntityInsertionAdapter<AppCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that autoincrement assigns a fresh id. For
        // example, an AppCategory with id 0 gets the next free id, while a nonzero id replaces the
        // row with that id. OR REPLACE also removes any existing row with the same category_id,
        // because of that column's unique index.
        return "INSERT OR REPLACE INTO `categories` (`id`,`category_id`,`category_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCategoryName());
        }
      }
    };
    this.__deletionAdapterOfAppCategory = new EntityDeletionOrUpdateAdapter<AppCategory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by row id alone. Because inserts turn an id of 0 into a fresh id, an
        // AppCategory still holding id 0 matches no row.
        return "DELETE FROM `categories` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppCategory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getAll(Continuation<? super List<AppCategory>> continuation) {
    final String _sql = "SELECT * FROM categories";
    // The query has no bind arguments, so the pooled statement is acquired with zero slots, and it
    // is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is needed for this read. The cancellation signal lets a cancelled
    // coroutine stop the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AppCategory>>() {
      @Override
      public List<AppCategory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once by name, so the row loop does not depend on the
          // column order of SELECT *.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final List<AppCategory> _result = new ArrayList<AppCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppCategory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfCategoryName)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            }
            _item = new AppCategory(_tmpId,_tmpCategoryId,_tmpCategoryName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally frees them even when mapping
          // a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final AppCategory appCategory, Continuation<? super Unit> continuation) throws Exception {
    // true tells CoroutinesRoom that this call is a write transaction. The explicit begin and end
    // below bound the single insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAppCategory.insert(appCategory);
          // Success is marked only after the insert returns. If the insert throws, endTransaction
          // in finally rolls it back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AppCategory appCategory, Continuation<? super Unit> continuation) throws Exception {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the row id and runs the delete. An id with no matching row changes
          // nothing and raises no error.
          __deletionAdapterOfAppCategory.handle(appCategory);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
