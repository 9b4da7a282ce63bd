/*
 * Implements the bookmark queries on a Room database. The constructor builds reusable statement
 * objects for insert, delete-by-id, full-row update and delete-by-IP-and-country, and each one
 * takes its SQL text from createQuery. Writes run inside a database transaction that commits only
 * when setTransactionSuccessful was reached. Reads take a pooled RoomSQLiteQuery, look up each
 * column's index by name, copy every row's columns into a fresh entity, and always close the
 * cursor and release the query in a finally block. The bind indexes in each adapter must stay in
 * the same order as the column lists in its SQL.
 */
package com.symedor.vpnconnector.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared without type arguments, so calls on them produce unchecked
 * warnings that this annotation silences.
 */
@SuppressWarnings("unchecked")
public class BookmarkDaoImpl implements BookmarkDao {

    /**
     * Shared handle used for every statement, query and transaction below; each adapter is also
     * bound to this same instance.
     */
    private final RoomDatabase database;

    /**
     * Holds a BookmarkServer-typed anonymous adapter whose compiled INSERT statement Room reuses
     * between calls.
     */
    private final EntityInsertionAdapter insertionAdapter;

    /**
     * Deletes a single bookmark matched only by its _id column.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Rewrites every column of the row whose _id matches the entity's row id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * One reusable compiled statement; each call must acquire it and later release it.
     */
    private final SharedSQLiteStatement deleteByIpAndCountryStatement;

    /**
     * Only builds the adapter objects here; the SQL text for each comes from its createQuery
     * override.
     */
    public BookmarkDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BookmarkServer>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement with an exception.
                // nullif(?, 0) turns a row id of 0 into NULL so SQLite picks a new id: an entity
                // with rowId 0 gets the next free id, one with rowId 7 is stored as 7. The 23
                // columns line up with bind indexes 1 through 23.
                return "INSERT OR ABORT INTO `bookmark_servers`(`_id`,`host_name`,`ip`,`score`,`ping`,`speed`,`country_long`,`country_short`,`num_vpn_sessions`,`uptime`,`total_users`,`total_traffic`,`log_type`,`operator`,`message`,`config_data`,`quality`,`city`,`type`,`region_name`,`lat`,`lon`,`country_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkServer entity) {
                // Index 1 is the _id placeholder wrapped in nullif, so an unsaved entity with
                // rowId 0 is given a fresh id.
                stmt.bindLong(1, entity.getRowId());
                // bindString does not take null, so each nullable text column has a branch that
                // binds SQL NULL instead.
                if (entity.getHostName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getHostName());
                }
                if (entity.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getIp());
                }
                if (entity.getScore() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getScore());
                }
                if (entity.getPing() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getPing());
                }
                if (entity.getSpeed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getSpeed());
                }
                if (entity.getCountryLong() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getCountryLong());
                }
                if (entity.getCountryShort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getCountryShort());
                }
                if (entity.getNumVpnSessions() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getNumVpnSessions());
                }
                if (entity.getUptime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.getUptime());
                }
                if (entity.getTotalUsers() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, entity.getTotalUsers());
                }
                if (entity.getTotalTraffic() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, entity.getTotalTraffic());
                }
                if (entity.getLogType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getLogType());
                }
                if (entity.getOperator() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getOperator());
                }
                if (entity.getMessage() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getMessage());
                }
                if (entity.getConfigData() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, entity.getConfigData());
                }
                // quality is bound as an integer with no null branch; getAll reads it back with
                // getInt.
                stmt.bindLong(17, entity.getQuality());
                if (entity.getCity() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, entity.getCity());
                }
                // type is also bound as an integer without a null branch.
                stmt.bindLong(19, entity.getType());
                if (entity.getRegionName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, entity.getRegionName());
                }
                // Coordinates are stored as REAL values through bindDouble.
                stmt.bindDouble(21, entity.getLat());
                stmt.bindDouble(22, entity.getLon());
                // country_count is the 23rd and last placeholder; adding a column means extending
                // both the SQL list and these indexes.
                stmt.bindLong(23, entity.getCountryCount());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BookmarkServer>(database) {
            @Override
            public String createQuery() {
                // Only _id is used to find the row, so the entity's other fields have no effect on
                // which row is deleted.
                return "DELETE FROM `bookmark_servers` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkServer entity) {
                // Binds the row id as the single placeholder of the delete.
                stmt.bindLong(1, entity.getRowId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BookmarkServer>(database) {
            @Override
            public String createQuery() {
                // Has 24 placeholders: 23 for the SET list and a final one for the WHERE key. OR
                // ABORT makes a constraint violation throw instead of being skipped.
                return "UPDATE OR ABORT `bookmark_servers` SET `_id` = ?,`host_name` = ?,`ip` = ?,`score` = ?,`ping` = ?,`speed` = ?,`country_long` = ?,`country_short` = ?,`num_vpn_sessions` = ?,`uptime` = ?,`total_users` = ?,`total_traffic` = ?,`log_type` = ?,`operator` = ?,`message` = ?,`config_data` = ?,`quality` = ?,`city` = ?,`type` = ?,`region_name` = ?,`lat` = ?,`lon` = ?,`country_count` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BookmarkServer entity) {
                // The SET list writes _id back too; it gets the same row id as the WHERE key at
                // index 24, so the id does not change.
                stmt.bindLong(1, entity.getRowId());
                if (entity.getHostName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getHostName());
                }
                if (entity.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getIp());
                }
                if (entity.getScore() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getScore());
                }
                if (entity.getPing() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getPing());
                }
                if (entity.getSpeed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getSpeed());
                }
                if (entity.getCountryLong() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getCountryLong());
                }
                if (entity.getCountryShort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getCountryShort());
                }
                if (entity.getNumVpnSessions() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getNumVpnSessions());
                }
                if (entity.getUptime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.getUptime());
                }
                if (entity.getTotalUsers() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, entity.getTotalUsers());
                }
                if (entity.getTotalTraffic() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, entity.getTotalTraffic());
                }
                if (entity.getLogType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getLogType());
                }
                if (entity.getOperator() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getOperator());
                }
                if (entity.getMessage() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getMessage());
                }
                if (entity.getConfigData() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, entity.getConfigData());
                }
                stmt.bindLong(17, entity.getQuality());
                if (entity.getCity() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, entity.getCity());
                }
                stmt.bindLong(19, entity.getType());
                if (entity.getRegionName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, entity.getRegionName());
                }
                stmt.bindDouble(21, entity.getLat());
                stmt.bindDouble(22, entity.getLon());
                stmt.bindLong(23, entity.getCountryCount());
                // The WHERE key; with rowId 5, the row with _id 5 is overwritten by all the values
                // bound above.
                stmt.bindLong(24, entity.getRowId());
            }
        };
        this.deleteByIpAndCountryStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the ip and placeholder 2 is country_short, in that order.
                return "DELETE FROM bookmark_servers WHERE ip = ? AND country_short = ?";
            }
        };
    }

    @Override
    public long insert(BookmarkServer bookmarkServer) {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, endTransaction rolls
        // the insert back, and the exception reaches the caller.
        this.database.beginTransaction();
        long insertedId;
        try {
            // Returns the row id of the new row, which is the id SQLite assigned when rowId was 0.
            insertedId = this.insertionAdapter.insertAndReturnId(bookmarkServer);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return insertedId;
    }

    @Override
    public int deleteByIpAndCountry(String ipAddress, String countryCode) {
        // The statement is acquired before the transaction starts and is released in the finally
        // block, so it goes back to its owner even when the delete fails.
        SupportSQLiteStatement _stmt = this.deleteByIpAndCountryStatement.acquire();
        this.database.beginTransaction();
        int deletedRows;
        try {
            // A null address binds SQL NULL, and ip = NULL is never true, so a null argument
            // deletes nothing and the method returns 0.
            if (ipAddress == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, ipAddress);
            }
            if (countryCode == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, countryCode);
            }
            // Counts the affected rows: 0 when nothing matches, and more than 1 when several
            // bookmarks share the same ip and country.
            deletedRows = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released only after the transaction has ended, so the statement is not handed out
            // again while it is still in use.
            this.deleteByIpAndCountryStatement.release(_stmt);
        }
        return deletedRows;
    }

    @Override
    public List<BookmarkServer> getAll() {
        // The query has no arguments; rows come back sorted by country_long ascending.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_servers ORDER BY country_long ASC", 0);
        Cursor _cursor = this.database.query(_statement);
        try {
            // getColumnIndexOrThrow throws if a column is absent, so a table without any of these
            // 23 columns fails here before any row is read.
            int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            // country_count must be a real column of bookmark_servers, because it is read like
            // every other column.
            int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            // The list is pre-sized to the row count, so an empty table gives an empty list, never
            // null.
            List<BookmarkServer> _result = new ArrayList<BookmarkServer>(_cursor.getCount());
            // Each row becomes a new entity whose fields are set column by column, and the list
            // keeps the cursor's order.
            while (_cursor.moveToNext()) {
                final BookmarkServer _item;
                _item = new BookmarkServer();
                _item.setRowId(_cursor.getLong(_cursorIndexOfRowId));
                _item.setHostName(_cursor.getString(_cursorIndexOfHostName));
                _item.setIp(_cursor.getString(_cursorIndexOfIp));
                _item.setScore(_cursor.getString(_cursorIndexOfScore));
                _item.setPing(_cursor.getString(_cursorIndexOfPing));
                _item.setSpeed(_cursor.getString(_cursorIndexOfSpeed));
                _item.setCountryLong(_cursor.getString(_cursorIndexOfCountryLong));
                _item.setCountryShort(_cursor.getString(_cursorIndexOfCountryShort));
                _item.setNumVpnSessions(_cursor.getString(_cursorIndexOfNumVpnSessions));
                _item.setUptime(_cursor.getString(_cursorIndexOfUptime));
                _item.setTotalUsers(_cursor.getString(_cursorIndexOfTotalUsers));
                _item.setTotalTraffic(_cursor.getString(_cursorIndexOfTotalTraffic));
                _item.setLogType(_cursor.getString(_cursorIndexOfLogType));
                _item.setOperator(_cursor.getString(_cursorIndexOfOperator));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setConfigData(_cursor.getString(_cursorIndexOfConfigData));
                _item.setQuality(_cursor.getInt(_cursorIndexOfQuality));
                _item.setCity(_cursor.getString(_cursorIndexOfCity));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setRegionName(_cursor.getString(_cursorIndexOfRegionName));
                _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
                _item.setLon(_cursor.getDouble(_cursorIndexOfLon));
                _item.setCountryCount(_cursor.getInt(_cursorIndexOfCountryCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query is returned to Room's pool even if reading a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Server findByIp(String ipAddress) {
        // The query has one argument slot, which holds the address to match.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmark_servers WHERE ip = ?", 1);
        // A null address binds NULL, which matches no row, so the method returns null.
        if (ipAddress == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, ipAddress);
        }
        Cursor _cursor = this.database.query(_statement);
        try {
            int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            // Builds a Server object from the bookmark_servers columns, using the same setters
            // that getAll uses.
            final Server _result;
            // Only the first matching row is read; if several bookmarks share the ip, the others
            // are ignored.
            if (_cursor.moveToFirst()) {
                _result = new Server();
                _result.setRowId(_cursor.getLong(_cursorIndexOfRowId));
                _result.setHostName(_cursor.getString(_cursorIndexOfHostName));
                _result.setIp(_cursor.getString(_cursorIndexOfIp));
                _result.setScore(_cursor.getString(_cursorIndexOfScore));
                _result.setPing(_cursor.getString(_cursorIndexOfPing));
                _result.setSpeed(_cursor.getString(_cursorIndexOfSpeed));
                _result.setCountryLong(_cursor.getString(_cursorIndexOfCountryLong));
                _result.setCountryShort(_cursor.getString(_cursorIndexOfCountryShort));
                _result.setNumVpnSessions(_cursor.getString(_cursorIndexOfNumVpnSessions));
                _result.setUptime(_cursor.getString(_cursorIndexOfUptime));
                _result.setTotalUsers(_cursor.getString(_cursorIndexOfTotalUsers));
                _result.setTotalTraffic(_cursor.getString(_cursorIndexOfTotalTraffic));
                _result.setLogType(_cursor.getString(_cursorIndexOfLogType));
                _result.setOperator(_cursor.getString(_cursorIndexOfOperator));
                _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _result.setConfigData(_cursor.getString(_cursorIndexOfConfigData));
                _result.setQuality(_cursor.getInt(_cursorIndexOfQuality));
                _result.setCity(_cursor.getString(_cursorIndexOfCity));
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setRegionName(_cursor.getString(_cursorIndexOfRegionName));
                _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
                _result.setLon(_cursor.getDouble(_cursorIndexOfLon));
                _result.setCountryCount(_cursor.getInt(_cursorIndexOfCountryCount));
            } else {
                // No matching row gives null, so callers must check the result before use.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup happens in the same order as in getAll: the cursor is closed first, then the
            // query is released.
            _cursor.close();
            _statement.release();
        }
    }
}
