/*
 * Builds and checks the SQLite schema behind the app-library database and hands out its two
 * data-access objects. createOpenHelper wires a callback into the open helper. On first open the
 * callback creates the categories and libraryApps tables, and on a destructive migration it drops
 * them. On every open it compares the live schema with the expected columns and indices before the
 * database is used. The invalidation tracker watches both tables, and each DAO getter creates its
 * DAO once and then reuses it.
 */
package com.android.iostheme.applibrary.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppLibraryDatabase_Impl extends AppLibraryDatabase {
  // Both DAO fields are volatile, so the unlocked null check in the getters sees a fully built DAO
  // that another thread published.
  private volatile CategoryDao _categoryDao;

  private volatile LibraryAppDao _libraryAppDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets schema version 1. The first string after the delegate is the same identity
    // value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `category_name` TEXT NOT NULL)");
        // The unique index on category_id makes a second row with the same category_id conflict
        // with the first.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_category_id` ON `categories` (`category_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `libraryApps` (`app_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `time_install` INTEGER)");
        // package_name is unique, so each package has at most one row. time_install is the only
        // nullable column.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_libraryApps_package_name` ON `libraryApps` (`package_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row under the same id however often table
        // creation runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f502c60d0dbe09ff4302e0814446291')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `libraryApps`");
        // Callbacks are notified only after both tables are dropped. mCallbacks may be null when
        // no callbacks were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, so both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // After a migration, any full-text sync triggers are removed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column records its type, its not-null flag and its primary-key position.
        // id and app_id are at position 1 and every other column is at 0.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_category_id", true, Arrays.asList("category_id")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // On a mismatch this returns a failed result whose message shows the expected and the
        // found table info, and the database is not used with the wrong layout.
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.android.iostheme.applibrary.model.AppCategory).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsLibraryApps = new HashMap<String, TableInfo.Column>(4);
        _columnsLibraryApps.put("app_id", new TableInfo.Column("app_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryApps.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryApps.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // time_install is the only column with not-null false, matching the missing NOT NULL in
        // its CREATE statement. Changing only one of the two makes validation fail on every open.
        _columnsLibraryApps.put("time_install", new TableInfo.Column("time_install", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLibraryApps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLibraryApps = new HashSet<TableInfo.Index>(1);
        _indicesLibraryApps.add(new TableInfo.Index("index_libraryApps_package_name", true, Arrays.asList("package_name")));
        final TableInfo _infoLibraryApps = new TableInfo("libraryApps", _columnsLibraryApps, _foreignKeysLibraryApps, _indicesLibraryApps);
        final TableInfo _existingLibraryApps = TableInfo.read(_db, "libraryApps");
        if (! _infoLibraryApps.equals(_existingLibraryApps)) {
          return new RoomOpenHelper.ValidationResult(false, "libraryApps(com.android.iostheme.applibrary.model.LibraryApp).\n"
                  + " Expected:\n" + _infoLibraryApps + "\n"
                  + " Found:\n" + _existingLibraryApps);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1f502c60d0dbe09ff4302e0814446291", "b519168268a68f60ff36d4a0b08c0c82");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed, and a change to either invalidates the queries that read
    // it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "categories","libraryApps");
  }

  @Override
  public void clearAllTables() {
    // This may not run on the main thread. Both deletes share one transaction, so the two tables
    // are emptied together or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `libraryApps`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The FULL checkpoint sits in finally, so it runs even when the transaction failed, and it
      // copies the write-ahead log into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    // The fast path skips the lock once the DAO exists. The second check inside the lock stops two
    // racing threads from each creating a DAO.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public LibraryAppDao getLibraryAppDao() {
    if (_libraryAppDao != null) {
      return _libraryAppDao;
    } else {
      synchronized(this) {
        if(_libraryAppDao == null) {
          _libraryAppDao = new LibraryAppDaoImpl(this);
        }
        return _libraryAppDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO's required converters are registered under its interface class, and the base class
    // checks them against the converters supplied at build time.
    _typeConvertersMap.put(CategoryDao.class, CategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LibraryAppDao.class, LibraryAppDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
