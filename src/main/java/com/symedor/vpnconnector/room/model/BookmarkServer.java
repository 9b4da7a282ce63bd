/*
 * Room entity for the bookmark_servers table, holding a copy of a Server row. fromServer builds
 * one for insertion with rowId left at 0, so SQLite gives it its own id. Server.fromBookmarkServer
 * turns it back and carries that bookmark id along. The two classes keep identical field lists, so
 * a column added to one needs a matching line in both copy methods.
 */
package com.symedor.vpnconnector.room.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A bookmarked server; same columns as Server, but SQLite assigns the _id.
 */
@Entity(tableName = "bookmark_servers")
public class BookmarkServer {
    /**
     * autoGenerate treats 0 as unset, so an insert with rowId 0 gets the next id, while a nonzero
     * rowId is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id") private long rowId;
    /**
     * The ColumnInfo names define the table, not the Java field names. Renaming a field changes
     * nothing, but changing a name string changes the schema Room expects and needs a migration.
     */
    @ColumnInfo(name = "host_name") private String hostName;
    @ColumnInfo(name = "ip") private String ip;
    /**
     * score, ping and speed are TEXT columns, so an SQL ORDER BY on them compares text and "9"
     * sorts after "10".
     */
    @ColumnInfo(name = "score") private String score;
    @ColumnInfo(name = "ping") private String ping;
    @ColumnInfo(name = "speed") private String speed;
    @ColumnInfo(name = "country_long") private String countryLong;
    @ColumnInfo(name = "country_short") private String countryShort;
    @ColumnInfo(name = "num_vpn_sessions") private String numVpnSessions;
    @ColumnInfo(name = "uptime") private String uptime;
    @ColumnInfo(name = "total_users") private String totalUsers;
    @ColumnInfo(name = "total_traffic") private String totalTraffic;
    @ColumnInfo(name = "log_type") private String logType;
    @ColumnInfo(name = "operator") private String operator;
    @ColumnInfo(name = "message") private String message;
    @ColumnInfo(name = "config_data") private String configData;
    /**
     * quality and type are INTEGER columns, and lat and lon are REAL. When never set, they hold 0
     * and 0.0, not null.
     */
    @ColumnInfo(name = "quality") private int quality;
    @ColumnInfo(name = "city") private String city;
    @ColumnInfo(name = "type") private int type;
    @ColumnInfo(name = "region_name") private String regionName;
    @ColumnInfo(name = "lat") private double lat;
    @ColumnInfo(name = "lon") private double lon;
    @ColumnInfo(name = "country_count") private int countryCount;

    /**
     * Room builds rows through this no-argument constructor and then the setters.
     */
    public BookmarkServer() {
    }

    /** Copies every field except rowId, which stays 0 so SQLite assigns it on insert. */
    public static BookmarkServer fromServer(Server s) {
        BookmarkServer b = new BookmarkServer();
        // A field-by-field copy in Server's field order. s is not modified, null strings stay
        // null, and a null s throws NullPointerException at the first getter.
        b.hostName = s.getHostName();
        b.ip = s.getIp();
        b.score = s.getScore();
        b.ping = s.getPing();
        b.speed = s.getSpeed();
        b.countryLong = s.getCountryLong();
        b.countryShort = s.getCountryShort();
        b.numVpnSessions = s.getNumVpnSessions();
        b.uptime = s.getUptime();
        b.totalUsers = s.getTotalUsers();
        b.totalTraffic = s.getTotalTraffic();
        b.logType = s.getLogType();
        b.operator = s.getOperator();
        b.message = s.getMessage();
        b.configData = s.getConfigData();
        b.quality = s.getQuality();
        b.city = s.getCity();
        b.type = s.getType();
        b.regionName = s.getRegionName();
        b.lat = s.getLat();
        b.lon = s.getLon();
        b.countryCount = s.getCountryCount();
        return b;
    }

    /**
     * Room reaches the private fields through these getter and setter pairs; a column without its
     * pair fails at annotation processing.
     */
    public long getRowId() { return rowId; }
    public void setRowId(long rowId) { this.rowId = rowId; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getPing() { return ping; }
    public void setPing(String ping) { this.ping = ping; }
    public String getSpeed() { return speed; }
    public void setSpeed(String speed) { this.speed = speed; }
    public String getCountryLong() { return countryLong; }
    public void setCountryLong(String countryLong) { this.countryLong = countryLong; }
    public String getCountryShort() { return countryShort; }
    public void setCountryShort(String countryShort) { this.countryShort = countryShort; }
    public String getNumVpnSessions() { return numVpnSessions; }
    public void setNumVpnSessions(String numVpnSessions) { this.numVpnSessions = numVpnSessions; }
    public String getUptime() { return uptime; }
    public void setUptime(String uptime) { this.uptime = uptime; }
    public String getTotalUsers() { return totalUsers; }
    public void setTotalUsers(String totalUsers) { this.totalUsers = totalUsers; }
    public String getTotalTraffic() { return totalTraffic; }
    public void setTotalTraffic(String totalTraffic) { this.totalTraffic = totalTraffic; }
    public String getLogType() { return logType; }
    public void setLogType(String logType) { this.logType = logType; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getConfigData() { return configData; }
    public void setConfigData(String configData) { this.configData = configData; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getRegionName() { return regionName; }
    public void setRegionName(String regionName) { this.regionName = regionName; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public int getCountryCount() { return countryCount; }
    public void setCountryCount(int countryCount) { this.countryCount = countryCount; }
}
