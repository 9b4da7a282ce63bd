/*
 * Stores, changes and reads rows of the servers table as Server objects, through the RoomDatabase
 * passed to the constructor. The constructor builds its SQL once: an insertion adapter and an
 * update adapter that bind all 23 columns in one fixed order, a deletion adapter matched on _id,
 * and three shared statements for a bulk delete, a location update and a quality reset. Each write
 * runs inside a transaction and marks it successful only after the statement returns, so an
 * exception rolls the work back, and the finally block ends the transaction before any shared
 * statement is released. Each read binds its filter, queries without an explicit transaction,
 * resolves every column index once by name, and copies each row field by field into a new Server.
 * The cursor is closed and the pooled query released in a finally block.
 */
package com.symedor.vpnconnector.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.symedor.vpnconnector.room.model.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the unchecked warnings raised by calling methods on the raw adapter field types below
 * with Server arguments.
 */
@SuppressWarnings("unchecked")
public class ServerDaoImpl implements ServerDao {
    /**
     * Database that every adapter and statement below is compiled against and that owns the
     * transactions begun by each write method, so all of them act on the same connection and
     * table.
     */
    private final RoomDatabase __db;
    /**
     * Adapter that builds and binds the INSERT used by insert; the field is declared raw, so the
     * compiler does not check that only Server values reach its bind method.
     */
    private final EntityInsertionAdapter __insertionAdapterOfServer;
    /**
     * Adapter that deletes a single row matched on _id; only getRowId is bound, so no other field
     * of the passed Server affects which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfServer;
    /**
     * Adapter that overwrites every column of the row whose _id equals the Server's row id, using
     * the same 23-column order as the insertion adapter.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfServer;
    /**
     * Shared statement for deleteAll; it has no placeholders, so it is acquired and run without
     * any binding.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Shared statement for updateLocation, with five placeholders that the method binds in order.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateLocation;
    /**
     * Shared statement that sets quality to 0 for every row with one ip, which drops those rows
     * from the quality != 0 filters of getWorkingServers and getByCountry.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetQuality;

    @SuppressWarnings("WeakerAccess")
    public ServerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The placeholder order in createQuery must match the bind indexes that follow: 1 is _id,
        // 2 is host_name, and so on up to 23 for country_count. Adding a column to the list
        // without shifting every later index would write values into the wrong columns.
        this.__insertionAdapterOfServer = new EntityInsertionAdapter<Server>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes any constraint conflict abort the statement with an
                // exception, rather than replacing the existing row or skipping the new one
                // silently.
                return "INSERT OR ABORT INTO `servers`(`_id`,`host_name`,`ip`,`score`,`ping`,`speed`,`country_long`,`country_short`,`num_vpn_sessions`,`uptime`,`total_users`,`total_traffic`,`log_type`,`operator`,`message`,`config_data`,`quality`,`city`,`type`,`region_name`,`lat`,`lon`,`country_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Server value) {
                // The row id is bound exactly as getRowId returns it, with no null check and no
                // substitution, so that value is what the _id column receives.
                stmt.bindLong(1, value.getRowId());
                // Every nullable String column follows this pattern. A null field is bound with
                // bindNull so the column stores SQL NULL, and otherwise the text is bound at the
                // same index. The same pattern repeats for indexes 2 through 16, 18 and 20.
                if (value.getHostName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHostName());
                }
                if (value.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIp());
                }
                if (value.getScore() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getScore());
                }
                if (value.getPing() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPing());
                }
                if (value.getSpeed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSpeed());
                }
                if (value.getCountryLong() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCountryLong());
                }
                if (value.getCountryShort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCountryShort());
                }
                if (value.getNumVpnSessions() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNumVpnSessions());
                }
                if (value.getUptime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUptime());
                }
                if (value.getTotalUsers() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTotalUsers());
                }
                if (value.getTotalTraffic() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTotalTraffic());
                }
                if (value.getLogType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getLogType());
                }
                if (value.getOperator() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getOperator());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getMessage());
                }
                if (value.getConfigData() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getConfigData());
                }
                // quality is bound straight from its getter, with no null check. It is the column
                // that the read queries filter on (quality != 0) and sort on (quality DESC).
                stmt.bindLong(17, value.getQuality());
                if (value.getCity() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCity());
                }
                // type is bound as a long like quality. The read methods copy it back with getInt,
                // so a stored value outside int range would not survive the round trip unchanged.
                stmt.bindLong(19, value.getType());
                if (value.getRegionName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getRegionName());
                }
                // Latitude and longitude are bound as doubles at 21 and 22, the same positions
                // updateLocation writes through its own statement at indexes 3 and 4.
                stmt.bindDouble(21, value.getLat());
                stmt.bindDouble(22, value.getLon());
                // country_count is written from the entity as well. getCountrySummaries also
                // produces a computed column with this same name through its COUNT alias.
                stmt.bindLong(23, value.getCountryCount());
            }
        };
        // Deletion adapter whose query binds a single value; a Server whose row id matches no row
        // deletes nothing and raises no error.
        this.__deletionAdapterOfServer = new EntityDeletionOrUpdateAdapter<Server>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `servers` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Server value) {
                stmt.bindLong(1, value.getRowId());
            }
        };
        // Update adapter whose SET list repeats the insertion column order exactly, so bind
        // indexes 1 to 23 here mean the same columns as in the insert.
        this.__updateAdapterOfServer = new EntityDeletionOrUpdateAdapter<Server>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT also sets _id. Placeholders 1 and 24 are both bound from
                // getRowId, so the key is rewritten to its own value and the row keeps its id.
                return "UPDATE OR ABORT `servers` SET `_id` = ?,`host_name` = ?,`ip` = ?,`score` = ?,`ping` = ?,`speed` = ?,`country_long` = ?,`country_short` = ?,`num_vpn_sessions` = ?,`uptime` = ?,`total_users` = ?,`total_traffic` = ?,`log_type` = ?,`operator` = ?,`message` = ?,`config_data` = ?,`quality` = ?,`city` = ?,`type` = ?,`region_name` = ?,`lat` = ?,`lon` = ?,`country_count` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Server value) {
                // Indexes 1 through 23 are bound exactly as in the insertion adapter, including
                // bindNull for each null String, so an update with a null field clears that
                // column.
                stmt.bindLong(1, value.getRowId());
                if (value.getHostName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHostName());
                }
                if (value.getIp() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getIp());
                }
                if (value.getScore() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getScore());
                }
                if (value.getPing() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPing());
                }
                if (value.getSpeed() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSpeed());
                }
                if (value.getCountryLong() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCountryLong());
                }
                if (value.getCountryShort() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCountryShort());
                }
                if (value.getNumVpnSessions() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNumVpnSessions());
                }
                if (value.getUptime() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getUptime());
                }
                if (value.getTotalUsers() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTotalUsers());
                }
                if (value.getTotalTraffic() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTotalTraffic());
                }
                if (value.getLogType() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getLogType());
                }
                if (value.getOperator() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getOperator());
                }
                if (value.getMessage() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getMessage());
                }
                if (value.getConfigData() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getConfigData());
                }
                stmt.bindLong(17, value.getQuality());
                if (value.getCity() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCity());
                }
                stmt.bindLong(19, value.getType());
                if (value.getRegionName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getRegionName());
                }
                stmt.bindDouble(21, value.getLat());
                stmt.bindDouble(22, value.getLon());
                stmt.bindLong(23, value.getCountryCount());
                // Index 24 feeds the WHERE clause. A Server whose row id matches no row updates
                // nothing, and the statement completes without error.
                stmt.bindLong(24, value.getRowId());
            }
        };
        // One compiled DELETE with no arguments. SharedSQLiteStatement lets the compiled statement
        // be reused across calls, provided each acquire is paired with a release.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM servers";
            }
        };
        // The five placeholders are, in order, city, region_name, lat, lon and then ip in the
        // WHERE clause, and updateLocation binds them at exactly these indexes.
        this.__preparedStmtOfUpdateLocation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE servers SET city = ?, region_name = ?, lat = ?, lon = ?  WHERE ip = ?";
            }
        };
        // The value 0 is written into the SQL itself, so only the ip is bound. Any row whose ip
        // matches gets quality 0, whatever its previous value was.
        this.__preparedStmtOfResetQuality = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE servers SET quality = 0 WHERE ip = ?";
            }
        };
    }

    /**
     * Inserts all given servers as one unit and returns their new row ids in argument order.
     * Suppose three servers are passed and the second hits a constraint: ABORT throws,
     * setTransactionSuccessful is skipped, and endTransaction rolls back the first row as well.
     * Nothing is stored and the caller gets the exception instead of an array.
     */
    @Override
    public long[] insert(Server... servers) {
        // Begun before the adapter runs, so every row of the batch commits or rolls back together
        // rather than leaving a partial batch behind.
        __db.beginTransaction();
        try {
            // The adapter executes its INSERT once per element and collects each new row id into
            // the array at the element's position.
            long[] _result = __insertionAdapterOfServer.insertAndReturnIdsArray(servers);
            // Reached only if every insert succeeded. Without this call, endTransaction would roll
            // the whole batch back even though no insert failed.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Always runs. It commits only when the transaction was marked successful, so a thrown
            // insert still ends the transaction and the exception still reaches the caller.
            __db.endTransaction();
        }
    }


    /**
     * Removes every row of servers and returns how many rows were deleted, so an empty table gives
     * 0 and a table of 40 servers gives 40.
     */
    @Override
    public int deleteAll() {
        // Acquired before the transaction begins, so the finally block can release it on every
        // path, after the transaction has ended.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE affected, and that count
            // is the method's result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released last, so the shared statement is free for the next caller even when the
            // delete threw.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Writes city, region name and coordinates to every row whose ip equals the given one, and
     * returns how many rows matched. The WHERE clause compares with =, so a null ip is bound as
     * NULL and matches no row, and the call returns 0. An ip shared by two rows updates both, and
     * the method returns 2.
     */
    @Override
    public int updateLocation(String city, String regionName, double lat, double lon, String ip) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocation.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // A null city or regionName clears the column to SQL NULL; it does not keep the old
            // value.
            if (city == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, city);
            }
            _argIndex = 2;
            if (regionName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, regionName);
            }
            _argIndex = 3;
            // lat and lon are primitives, so they are always written. A call can never update only
            // the city while keeping the stored coordinates.
            _stmt.bindDouble(_argIndex, lat);
            _argIndex = 4;
            _stmt.bindDouble(_argIndex, lon);
            _argIndex = 5;
            // The ip is bound last because it fills the fifth placeholder, the one in the WHERE
            // clause.
            if (ip == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, ip);
            }
            // Counts the rows the WHERE clause matched. A row that already holds the same values
            // is still counted as changed.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Ends the transaction before the statement is released, committing only if
            // setTransactionSuccessful ran.
            __db.endTransaction();
            __preparedStmtOfUpdateLocation.release(_stmt);
        }
    }

    /**
     * Returns servers whose country_long exactly equals the argument and whose quality is not 0,
     * in no order that the query fixes. Matching uses the long country name;
     * getByCountryCodeSortedByQuality filters on country_short instead. A null country binds NULL,
     * and since country_long = NULL is never true, the list comes back empty.
     */
    @Override
    public List<Server> getByCountry(String country) {
        // quality != 0 also drops rows whose quality is NULL, because a comparison with NULL is
        // never true. For rows with quality 3, 0 and NULL, only the first is returned.
        final String _sql = "SELECT * FROM servers WHERE quality != 0 AND country_long = ?";
        // The pooled query is acquired with room for the one placeholder, and it must be released
        // in the finally block after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument goes through bindNull, not bindString, so the query runs and finds
        // nothing instead of failing on the bind.
        if (country == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, country);
        }
        // Runs without an explicit transaction. The finally block below closes the cursor on every
        // path.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are resolved once by name before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException when a column is missing, so a renamed column fails
            // here rather than being read at a wrong position.
            final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            final int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            final int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            final int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            final int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            final int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            final int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            // The list is presized to the cursor's row count, so adding every row never grows the
            // backing array.
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            // Each row yields a new Server. An empty result skips the loop entirely, so the method
            // returns an empty list, never null.
            while (_cursor.moveToNext()) {
                final Server _item;
                _item = new Server();
                final long _tmpRowId;
                // Each field is read at its cached index and handed to its setter, in the same
                // column order the insertion adapter writes.
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpHostName;
                _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                _item.setHostName(_tmpHostName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _item.setIp(_tmpIp);
                final String _tmpScore;
                _tmpScore = _cursor.getString(_cursorIndexOfScore);
                _item.setScore(_tmpScore);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _item.setPing(_tmpPing);
                final String _tmpSpeed;
                _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final String _tmpCountryLong;
                _tmpCountryLong = _cursor.getString(_cursorIndexOfCountryLong);
                _item.setCountryLong(_tmpCountryLong);
                final String _tmpCountryShort;
                _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                _item.setCountryShort(_tmpCountryShort);
                final String _tmpNumVpnSessions;
                _tmpNumVpnSessions = _cursor.getString(_cursorIndexOfNumVpnSessions);
                _item.setNumVpnSessions(_tmpNumVpnSessions);
                final String _tmpUptime;
                _tmpUptime = _cursor.getString(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpTotalUsers;
                _tmpTotalUsers = _cursor.getString(_cursorIndexOfTotalUsers);
                _item.setTotalUsers(_tmpTotalUsers);
                final String _tmpTotalTraffic;
                _tmpTotalTraffic = _cursor.getString(_cursorIndexOfTotalTraffic);
                _item.setTotalTraffic(_tmpTotalTraffic);
                final String _tmpLogType;
                _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
                _item.setLogType(_tmpLogType);
                final String _tmpOperator;
                _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
                _item.setOperator(_tmpOperator);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final String _tmpConfigData;
                _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                _item.setConfigData(_tmpConfigData);
                final int _tmpQuality;
                // quality, type and country_count are read as ints and lat and lon as doubles. All
                // other fields arrive as Strings, which are null wherever the column holds NULL.
                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                _item.setQuality(_tmpQuality);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpRegionName;
                _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
                _item.setRegionName(_tmpRegionName);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _item.setLon(_tmpLon);
                final int _tmpCountryCount;
                _tmpCountryCount = _cursor.getInt(_cursorIndexOfCountryCount);
                _item.setCountryCount(_tmpCountryCount);
                _result.add(_item);
            }
            // The returned objects are detached copies. Changing a Server does not touch the
            // database until it goes through a write method again.
            return _result;
        } finally {
            // Closes the cursor and then returns the query to the pool on every path, including
            // when a column lookup above throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every server whose quality is neither 0 nor NULL, across all countries, mapped field
     * by field exactly like getByCountry. Any server whose quality has been set to 0 by the reset
     * statement disappears from this list until its quality is written again.
     */
    @Override
    public List<Server> getWorkingServers() {
        final String _sql = "SELECT * FROM servers WHERE quality != 0";
        // Acquired with zero arguments because the SQL has no placeholders, so nothing is bound
        // before the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The same cursor and pool cleanup applies here as in every read: close, then release, in
        // the finally block.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            final int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            final int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            final int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            final int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            final int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            final int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            // Presized from getCount. If no server passes the filter, the method returns an empty
            // list.
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Server _item;
                _item = new Server();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpHostName;
                _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                _item.setHostName(_tmpHostName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _item.setIp(_tmpIp);
                final String _tmpScore;
                _tmpScore = _cursor.getString(_cursorIndexOfScore);
                _item.setScore(_tmpScore);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _item.setPing(_tmpPing);
                final String _tmpSpeed;
                _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final String _tmpCountryLong;
                _tmpCountryLong = _cursor.getString(_cursorIndexOfCountryLong);
                _item.setCountryLong(_tmpCountryLong);
                final String _tmpCountryShort;
                _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                _item.setCountryShort(_tmpCountryShort);
                final String _tmpNumVpnSessions;
                _tmpNumVpnSessions = _cursor.getString(_cursorIndexOfNumVpnSessions);
                _item.setNumVpnSessions(_tmpNumVpnSessions);
                final String _tmpUptime;
                _tmpUptime = _cursor.getString(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpTotalUsers;
                _tmpTotalUsers = _cursor.getString(_cursorIndexOfTotalUsers);
                _item.setTotalUsers(_tmpTotalUsers);
                final String _tmpTotalTraffic;
                _tmpTotalTraffic = _cursor.getString(_cursorIndexOfTotalTraffic);
                _item.setTotalTraffic(_tmpTotalTraffic);
                final String _tmpLogType;
                _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
                _item.setLogType(_tmpLogType);
                final String _tmpOperator;
                _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
                _item.setOperator(_tmpOperator);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final String _tmpConfigData;
                _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                _item.setConfigData(_tmpConfigData);
                final int _tmpQuality;
                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                _item.setQuality(_tmpQuality);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpRegionName;
                _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
                _item.setRegionName(_tmpRegionName);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _item.setLon(_tmpLon);
                final int _tmpCountryCount;
                _tmpCountryCount = _cursor.getInt(_cursorIndexOfCountryCount);
                _item.setCountryCount(_tmpCountryCount);
                _result.add(_item);
            }
            // Returned in the order the database produced, because the query has no ORDER BY.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all servers with the given country_short, best quality first, and applies no quality
     * filter, so servers at quality 0 are included at the end. For qualities 0, 5 and 2 the order
     * is 5, 2, 0. A NULL quality sorts after all of them because SQLite orders NULL as the
     * smallest value. Equal qualities come back in an order the query does not fix.
     */
    @Override
    public List<Server> getByCountryCodeSortedByQuality(String countryCode) {
        // Unlike the other list queries, this one keeps rows with quality 0, so a caller that
        // wants only working servers must check getQuality itself.
        final String _sql = "SELECT * FROM servers WHERE country_short = ? ORDER BY quality DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null code binds NULL, which no country_short equals, so the method returns an empty
        // list.
        if (countryCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, countryCode);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            final int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            final int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            final int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            final int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            final int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            final int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            final int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            // Rows are appended in cursor order, so the list keeps the descending quality order
            // that the SQL produced.
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Server _item;
                _item = new Server();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpHostName;
                _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                _item.setHostName(_tmpHostName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _item.setIp(_tmpIp);
                final String _tmpScore;
                _tmpScore = _cursor.getString(_cursorIndexOfScore);
                _item.setScore(_tmpScore);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _item.setPing(_tmpPing);
                final String _tmpSpeed;
                _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final String _tmpCountryLong;
                _tmpCountryLong = _cursor.getString(_cursorIndexOfCountryLong);
                _item.setCountryLong(_tmpCountryLong);
                final String _tmpCountryShort;
                _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                _item.setCountryShort(_tmpCountryShort);
                final String _tmpNumVpnSessions;
                _tmpNumVpnSessions = _cursor.getString(_cursorIndexOfNumVpnSessions);
                _item.setNumVpnSessions(_tmpNumVpnSessions);
                final String _tmpUptime;
                _tmpUptime = _cursor.getString(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpTotalUsers;
                _tmpTotalUsers = _cursor.getString(_cursorIndexOfTotalUsers);
                _item.setTotalUsers(_tmpTotalUsers);
                final String _tmpTotalTraffic;
                _tmpTotalTraffic = _cursor.getString(_cursorIndexOfTotalTraffic);
                _item.setTotalTraffic(_tmpTotalTraffic);
                final String _tmpLogType;
                _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
                _item.setLogType(_tmpLogType);
                final String _tmpOperator;
                _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
                _item.setOperator(_tmpOperator);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final String _tmpConfigData;
                _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                _item.setConfigData(_tmpConfigData);
                final int _tmpQuality;
                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                _item.setQuality(_tmpQuality);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpRegionName;
                _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
                _item.setRegionName(_tmpRegionName);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _item.setLon(_tmpLon);
                final int _tmpCountryCount;
                _tmpCountryCount = _cursor.getInt(_cursorIndexOfCountryCount);
                _item.setCountryCount(_tmpCountryCount);
                _result.add(_item);
            }
            // The first element, if any, carries the highest quality for that country code.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one Server per distinct country_long, with country_count taken from the query's
     * COUNT. HAVING MAX(quality) keeps a group only when its largest quality is non-zero, so a
     * country whose servers are all at quality 0 or NULL is left out. For example, rows A, A, B
     * with qualities 4, 0, 0 give one entry for A with a count of 2 and none for B. The remaining
     * fields are bare columns taken from a row of the group chosen by SQLite.
     */
    @Override
    public List<Server> getCountrySummaries() {
        // COUNT(country_long) counts only non-null names. Rows with a NULL country_long form one
        // group, and that group's count is 0.
        final String _sql = "SELECT *, COUNT(country_long) as country_count FROM servers GROUP BY country_long HAVING MAX(quality)";
        // No placeholders, so the pooled query is acquired for zero arguments and nothing is
        // bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            final int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            final int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            final int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            final int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            final int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            final int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            // SELECT * already yields the stored country_count column, and the COUNT alias adds a
            // second column with the same name. Both lookups here ask for that one name, so they
            // resolve to the same index.
            final int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            final int _cursorIndexOfCountryCount_1 = _cursor.getColumnIndexOrThrow("country_count");
            // One element per group that passes HAVING. An empty table, or one in which every
            // quality is 0, gives an empty list.
            final List<Server> _result = new ArrayList<Server>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Server _item;
                _item = new Server();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _item.setRowId(_tmpRowId);
                final String _tmpHostName;
                _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                _item.setHostName(_tmpHostName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _item.setIp(_tmpIp);
                final String _tmpScore;
                _tmpScore = _cursor.getString(_cursorIndexOfScore);
                _item.setScore(_tmpScore);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _item.setPing(_tmpPing);
                final String _tmpSpeed;
                _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final String _tmpCountryLong;
                _tmpCountryLong = _cursor.getString(_cursorIndexOfCountryLong);
                _item.setCountryLong(_tmpCountryLong);
                final String _tmpCountryShort;
                _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                _item.setCountryShort(_tmpCountryShort);
                final String _tmpNumVpnSessions;
                _tmpNumVpnSessions = _cursor.getString(_cursorIndexOfNumVpnSessions);
                _item.setNumVpnSessions(_tmpNumVpnSessions);
                final String _tmpUptime;
                _tmpUptime = _cursor.getString(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpTotalUsers;
                _tmpTotalUsers = _cursor.getString(_cursorIndexOfTotalUsers);
                _item.setTotalUsers(_tmpTotalUsers);
                final String _tmpTotalTraffic;
                _tmpTotalTraffic = _cursor.getString(_cursorIndexOfTotalTraffic);
                _item.setTotalTraffic(_tmpTotalTraffic);
                final String _tmpLogType;
                _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
                _item.setLogType(_tmpLogType);
                final String _tmpOperator;
                _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
                _item.setOperator(_tmpOperator);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _item.setMessage(_tmpMessage);
                final String _tmpConfigData;
                _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                _item.setConfigData(_tmpConfigData);
                final int _tmpQuality;
                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                _item.setQuality(_tmpQuality);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpRegionName;
                _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
                _item.setRegionName(_tmpRegionName);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _item.setLat(_tmpLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _item.setLon(_tmpLon);
                final int _tmpCountryCount;
                // Sets country_count from the resolved index. The next read writes the value at
                // that same index again, so the Server ends up holding whatever that index
                // contains.
                _tmpCountryCount = _cursor.getInt(_cursorIndexOfCountryCount);
                _item.setCountryCount(_tmpCountryCount);
                final int _tmpCountryCount_1;
                _tmpCountryCount_1 = _cursor.getInt(_cursorIndexOfCountryCount_1);
                _item.setCountryCount(_tmpCountryCount_1);
                _result.add(_item);
            }
            // Each element represents a whole country, not a single server. Its host and config
            // fields come from just one row of that group.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the row whose ip equals the argument, or null when there is none. If several rows
     * share the ip, only the first one the cursor yields is returned, and the query does not fix
     * which one that is. A null ip matches nothing and so yields null.
     */
    @Override
    public Server findByIp(String ip) {
        // No quality filter is applied, so a server at quality 0 is still found by its ip.
        final String _sql = "SELECT * FROM servers WHERE ip = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // bindNull makes the comparison ip = NULL, which is never true, so the cursor is empty and
        // the method returns null.
        if (ip == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, ip);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfHostName = _cursor.getColumnIndexOrThrow("host_name");
            final int _cursorIndexOfIp = _cursor.getColumnIndexOrThrow("ip");
            final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
            final int _cursorIndexOfCountryLong = _cursor.getColumnIndexOrThrow("country_long");
            final int _cursorIndexOfCountryShort = _cursor.getColumnIndexOrThrow("country_short");
            final int _cursorIndexOfNumVpnSessions = _cursor.getColumnIndexOrThrow("num_vpn_sessions");
            final int _cursorIndexOfUptime = _cursor.getColumnIndexOrThrow("uptime");
            final int _cursorIndexOfTotalUsers = _cursor.getColumnIndexOrThrow("total_users");
            final int _cursorIndexOfTotalTraffic = _cursor.getColumnIndexOrThrow("total_traffic");
            final int _cursorIndexOfLogType = _cursor.getColumnIndexOrThrow("log_type");
            final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
            final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfConfigData = _cursor.getColumnIndexOrThrow("config_data");
            final int _cursorIndexOfQuality = _cursor.getColumnIndexOrThrow("quality");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRegionName = _cursor.getColumnIndexOrThrow("region_name");
            final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLon = _cursor.getColumnIndexOrThrow("lon");
            // The indexes are resolved even when no row matches, so a missing column throws before
            // the empty case is checked.
            final int _cursorIndexOfCountryCount = _cursor.getColumnIndexOrThrow("country_count");
            final Server _result;
            // moveToFirst returns false on an empty cursor, which selects the null branch below.
            // Any further matching rows are never read.
            if (_cursor.moveToFirst()) {
                _result = new Server();
                final long _tmpRowId;
                _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
                _result.setRowId(_tmpRowId);
                final String _tmpHostName;
                _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
                _result.setHostName(_tmpHostName);
                final String _tmpIp;
                _tmpIp = _cursor.getString(_cursorIndexOfIp);
                _result.setIp(_tmpIp);
                final String _tmpScore;
                _tmpScore = _cursor.getString(_cursorIndexOfScore);
                _result.setScore(_tmpScore);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _result.setPing(_tmpPing);
                final String _tmpSpeed;
                _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                _result.setSpeed(_tmpSpeed);
                final String _tmpCountryLong;
                _tmpCountryLong = _cursor.getString(_cursorIndexOfCountryLong);
                _result.setCountryLong(_tmpCountryLong);
                final String _tmpCountryShort;
                _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                _result.setCountryShort(_tmpCountryShort);
                final String _tmpNumVpnSessions;
                _tmpNumVpnSessions = _cursor.getString(_cursorIndexOfNumVpnSessions);
                _result.setNumVpnSessions(_tmpNumVpnSessions);
                final String _tmpUptime;
                _tmpUptime = _cursor.getString(_cursorIndexOfUptime);
                _result.setUptime(_tmpUptime);
                final String _tmpTotalUsers;
                _tmpTotalUsers = _cursor.getString(_cursorIndexOfTotalUsers);
                _result.setTotalUsers(_tmpTotalUsers);
                final String _tmpTotalTraffic;
                _tmpTotalTraffic = _cursor.getString(_cursorIndexOfTotalTraffic);
                _result.setTotalTraffic(_tmpTotalTraffic);
                final String _tmpLogType;
                _tmpLogType = _cursor.getString(_cursorIndexOfLogType);
                _result.setLogType(_tmpLogType);
                final String _tmpOperator;
                _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
                _result.setOperator(_tmpOperator);
                final String _tmpMessage;
                _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                _result.setMessage(_tmpMessage);
                final String _tmpConfigData;
                _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                _result.setConfigData(_tmpConfigData);
                final int _tmpQuality;
                _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
                _result.setQuality(_tmpQuality);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _result.setCity(_tmpCity);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpRegionName;
                _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
                _result.setRegionName(_tmpRegionName);
                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
                _result.setLat(_tmpLat);
                final double _tmpLon;
                _tmpLon = _cursor.getDouble(_cursorIndexOfLon);
                _result.setLon(_tmpLon);
                final int _tmpCountryCount;
                _tmpCountryCount = _cursor.getInt(_cursorIndexOfCountryCount);
                _result.setCountryCount(_tmpCountryCount);
            } else {
                // null is the only result for no match; callers must check for it before use.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released whether a Server, null or an
            // exception leaves the method.
            _cursor.close();
            _statement.release();
        }
    }
}
