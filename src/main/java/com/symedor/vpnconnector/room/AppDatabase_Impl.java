/*
 * Supplies the concrete Room database. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, opens and validates the servers and bookmark_servers tables, then builds the
 * SQLite helper through the configuration's factory. The invalidation tracker watches the same two
 * tables, and clearAllTables empties both inside one transaction. Each DAO accessor lazily creates
 * one DAO per database instance. Table names, column definitions and the schema hashes must stay
 * consistent across createAllTables, validateMigration, the RoomOpenHelper constructor and the
 * tracker.
 */
package com.symedor.vpnconnector.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.symedor.vpnconnector.room.dao.BookmarkDao;
import com.symedor.vpnconnector.room.dao.BookmarkDaoImpl;
import com.symedor.vpnconnector.room.dao.ServerDao;
import com.symedor.vpnconnector.room.dao.ServerDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAOs are created on first request. They are volatile so that a thread reading them
   * outside the lock sees the fully constructed object.
   */
  private volatile ServerDao _serverDao;

  private volatile BookmarkDao _bookmarkServerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version. RoomOpenHelper calls these hooks when the
    // file is created, opened or needs its migration validated.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // servers declares _id as a plain INTEGER primary key without AUTOINCREMENT. Its NOT NULL
        // columns must match the notNull flags in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `servers` (`_id` INTEGER NOT NULL, `host_name` TEXT, `ip` TEXT, `score` TEXT, `ping` TEXT, `speed` TEXT, `country_long` TEXT, `country_short` TEXT, `num_vpn_sessions` TEXT, `uptime` TEXT, `total_users` TEXT, `total_traffic` TEXT, `log_type` TEXT, `operator` TEXT, `message` TEXT, `config_data` TEXT, `quality` INTEGER NOT NULL, `city` TEXT, `type` INTEGER NOT NULL, `region_name` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `country_count` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // bookmark_servers has the same 23 columns but uses AUTOINCREMENT on _id, so SQLite never
        // reuses an id after a row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_servers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `host_name` TEXT, `ip` TEXT, `score` TEXT, `ping` TEXT, `speed` TEXT, `country_long` TEXT, `country_short` TEXT, `num_vpn_sessions` TEXT, `uptime` TEXT, `total_users` TEXT, `total_traffic` TEXT, `log_type` TEXT, `operator` TEXT, `message` TEXT, `config_data` TEXT, `quality` INTEGER NOT NULL, `city` TEXT, `type` INTEGER NOT NULL, `region_name` TEXT, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `country_count` INTEGER NOT NULL)");
        // room_master_table stores the schema identity hash. On open, RoomOpenHelper compares it
        // with its constructor hash to detect a schema change made without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed key Room reads. This hash must equal the first hash string passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"463c58b53091981bf516e5756be3e87d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. When the schema is recreated, createAllTables
        // runs next and rewrites the master row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `servers`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark_servers`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the RoomDatabase.Callback objects added on the builder.
        // AppDatabase.buildDatabase adds none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database must be stored and the invalidation tracker initialised before user
        // callbacks run, so a callback that queries finds everything ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity of 23 equals the column count. Each Column takes a name, an affinity, a
        // notNull flag and a primary-key position, where 1 marks the first key column and 0 a
        // non-key column.
        final HashMap<String, TableInfo.Column> _columnsServers = new HashMap<String, TableInfo.Column>(23);
        _columnsServers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsServers.put("host_name", new TableInfo.Column("host_name", "TEXT", false, 0));
        _columnsServers.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
        _columnsServers.put("score", new TableInfo.Column("score", "TEXT", false, 0));
        _columnsServers.put("ping", new TableInfo.Column("ping", "TEXT", false, 0));
        _columnsServers.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
        _columnsServers.put("country_long", new TableInfo.Column("country_long", "TEXT", false, 0));
        _columnsServers.put("country_short", new TableInfo.Column("country_short", "TEXT", false, 0));
        _columnsServers.put("num_vpn_sessions", new TableInfo.Column("num_vpn_sessions", "TEXT", false, 0));
        _columnsServers.put("uptime", new TableInfo.Column("uptime", "TEXT", false, 0));
        _columnsServers.put("total_users", new TableInfo.Column("total_users", "TEXT", false, 0));
        _columnsServers.put("total_traffic", new TableInfo.Column("total_traffic", "TEXT", false, 0));
        _columnsServers.put("log_type", new TableInfo.Column("log_type", "TEXT", false, 0));
        _columnsServers.put("operator", new TableInfo.Column("operator", "TEXT", false, 0));
        _columnsServers.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsServers.put("config_data", new TableInfo.Column("config_data", "TEXT", false, 0));
        _columnsServers.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0));
        _columnsServers.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsServers.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsServers.put("region_name", new TableInfo.Column("region_name", "TEXT", false, 0));
        _columnsServers.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsServers.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
        _columnsServers.put("country_count", new TableInfo.Column("country_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServers = new TableInfo("servers", _columnsServers, _foreignKeysServers, _indicesServers);
        // TableInfo.read inspects the live table, so any difference in columns, types, nullability
        // or keys after a migration is caught here.
        final TableInfo _existingServers = TableInfo.read(_db, "servers");
        // Throwing aborts the open, and the message prints the expected and found layouts side by
        // side.
        if (! _infoServers.equals(_existingServers)) {
          throw new IllegalStateException("Migration didn't properly handle servers(com.symedor.vpnconnector.room.entities.Server).\n"
                  + " Expected:\n" + _infoServers + "\n"
                  + " Found:\n" + _existingServers);
        }
        // Same check for bookmark_servers. The column map mirrors the one for servers because
        // TableInfo does not record AUTOINCREMENT.
        final HashMap<String, TableInfo.Column> _columnsBookmarkServers = new HashMap<String, TableInfo.Column>(23);
        _columnsBookmarkServers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsBookmarkServers.put("host_name", new TableInfo.Column("host_name", "TEXT", false, 0));
        _columnsBookmarkServers.put("ip", new TableInfo.Column("ip", "TEXT", false, 0));
        _columnsBookmarkServers.put("score", new TableInfo.Column("score", "TEXT", false, 0));
        _columnsBookmarkServers.put("ping", new TableInfo.Column("ping", "TEXT", false, 0));
        _columnsBookmarkServers.put("speed", new TableInfo.Column("speed", "TEXT", false, 0));
        _columnsBookmarkServers.put("country_long", new TableInfo.Column("country_long", "TEXT", false, 0));
        _columnsBookmarkServers.put("country_short", new TableInfo.Column("country_short", "TEXT", false, 0));
        _columnsBookmarkServers.put("num_vpn_sessions", new TableInfo.Column("num_vpn_sessions", "TEXT", false, 0));
        _columnsBookmarkServers.put("uptime", new TableInfo.Column("uptime", "TEXT", false, 0));
        _columnsBookmarkServers.put("total_users", new TableInfo.Column("total_users", "TEXT", false, 0));
        _columnsBookmarkServers.put("total_traffic", new TableInfo.Column("total_traffic", "TEXT", false, 0));
        _columnsBookmarkServers.put("log_type", new TableInfo.Column("log_type", "TEXT", false, 0));
        _columnsBookmarkServers.put("operator", new TableInfo.Column("operator", "TEXT", false, 0));
        _columnsBookmarkServers.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsBookmarkServers.put("config_data", new TableInfo.Column("config_data", "TEXT", false, 0));
        _columnsBookmarkServers.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0));
        _columnsBookmarkServers.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsBookmarkServers.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsBookmarkServers.put("region_name", new TableInfo.Column("region_name", "TEXT", false, 0));
        _columnsBookmarkServers.put("lat", new TableInfo.Column("lat", "REAL", true, 0));
        _columnsBookmarkServers.put("lon", new TableInfo.Column("lon", "REAL", true, 0));
        _columnsBookmarkServers.put("country_count", new TableInfo.Column("country_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkServers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkServers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarkServers = new TableInfo("bookmark_servers", _columnsBookmarkServers, _foreignKeysBookmarkServers, _indicesBookmarkServers);
        final TableInfo _existingBookmarkServers = TableInfo.read(_db, "bookmark_servers");
        if (! _infoBookmarkServers.equals(_existingBookmarkServers)) {
          throw new IllegalStateException("Migration didn't properly handle bookmark_servers(com.symedor.vpnconnector.room.entities.BookmarkServer).\n"
                  + " Expected:\n" + _infoBookmarkServers + "\n"
                  + " Found:\n" + _existingBookmarkServers);
        }
      }
    }, "463c58b53091981bf516e5756be3e87d", "d9afc777c0a641da305aee7295a6bd49");
    // The helper comes from the configured factory, which is the framework SQLite helper unless
    // one was set. It uses the file name from the builder, vpn_app.db in AppDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the created tables. Writes to either table notify observers of
    // queries that read them.
    return new InvalidationTracker(this, "servers","bookmark_servers");
  }

  @Override
  public void clearAllTables() {
    // Room's thread check runs before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either statement throws, neither table is
      // emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `servers`");
      _db.execSQL("DELETE FROM `bookmark_servers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpointing the write-ahead log first lets VACUUM shrink the file. The cursor is closed
      // at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still has an
      // outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ServerDao serverDao() {
    // This is the fast path without locking. The second null check under the lock stops two
    // concurrent first callers from each creating a ServerDaoImpl.
    if (_serverDao != null) {
      return _serverDao;
    } else {
      synchronized(this) {
        if(_serverDao == null) {
          _serverDao = new ServerDaoImpl(this);
        }
        return _serverDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkServerDao() {
    // Uses the same lazy, lock-guarded creation as serverDao, on the same monitor.
    if (_bookmarkServerDao != null) {
      return _bookmarkServerDao;
    } else {
      synchronized(this) {
        if(_bookmarkServerDao == null) {
          _bookmarkServerDao = new BookmarkDaoImpl(this);
        }
        return _bookmarkServerDao;
      }
    }
  }
}
