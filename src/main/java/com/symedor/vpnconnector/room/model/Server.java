/*
 * Room entity for the servers table that can also travel between components as a Parcelable.
 * Unlike BookmarkServer, its primary key is not generated, so whoever inserts a Server must give
 * each one its own rowId. The Parcel constructor and writeToParcel mirror each other field by
 * field. fromBookmarkServer copies every field from a bookmark row, rowId included.
 */
package com.symedor.vpnconnector.room.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VPN Gate server; the columns match the `servers` table in AppDatabase_Impl.
 */
@Entity(tableName = "servers")
public class Server implements Parcelable {
    @PrimaryKey
    @ColumnInfo(name = "_id") private long rowId;
    @ColumnInfo(name = "host_name") private String hostName;
    @ColumnInfo(name = "ip") private String ip;
    /**
     * score, ping and speed are kept as text, so numeric comparisons need parsing, and in SQL "9"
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
    @ColumnInfo(name = "quality") private int quality;
    @ColumnInfo(name = "city") private String city;
    @ColumnInfo(name = "type") private int type;
    @ColumnInfo(name = "region_name") private String regionName;
    @ColumnInfo(name = "lat") private double lat;
    @ColumnInfo(name = "lon") private double lon;
    @ColumnInfo(name = "country_count") private int countryCount;

    /**
     * Room uses this no-argument constructor before calling the setters; CREATOR uses the Parcel
     * constructor instead.
     */
    public Server() {
    }

    public static Server fromBookmarkServer(BookmarkServer b) {
        Server s = new Server();
        s.rowId = b.getRowId();
        s.hostName = b.getHostName();
        s.ip = b.getIp();
        s.score = b.getScore();
        s.ping = b.getPing();
        s.speed = b.getSpeed();
        s.countryLong = b.getCountryLong();
        s.countryShort = b.getCountryShort();
        s.numVpnSessions = b.getNumVpnSessions();
        s.uptime = b.getUptime();
        s.totalUsers = b.getTotalUsers();
        s.totalTraffic = b.getTotalTraffic();
        s.logType = b.getLogType();
        s.operator = b.getOperator();
        s.message = b.getMessage();
        s.configData = b.getConfigData();
        s.quality = b.getQuality();
        s.city = b.getCity();
        s.type = b.getType();
        s.regionName = b.getRegionName();
        s.lat = b.getLat();
        s.lon = b.getLon();
        s.countryCount = b.getCountryCount();
        return s;
    }

    /**
     * Room reads and writes the columns through these pairs, while the Parcel code below uses the
     * fields directly.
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

    /**
     * Reads in exactly the order writeToParcel writes: a long, fifteen strings, an int, a string,
     * an int, a string, two doubles and an int. A Parcel carries no field names, so one step out
     * of order shifts every later read.
     */
    protected Server(Parcel in) {
        rowId = in.readLong();
        hostName = in.readString();
        ip = in.readString();
        score = in.readString();
        ping = in.readString();
        speed = in.readString();
        countryLong = in.readString();
        countryShort = in.readString();
        numVpnSessions = in.readString();
        uptime = in.readString();
        totalUsers = in.readString();
        totalTraffic = in.readString();
        logType = in.readString();
        operator = in.readString();
        message = in.readString();
        configData = in.readString();
        // The types must match writeToParcel as well, with writeInt paired to readInt and
        // writeDouble to readDouble.
        quality = in.readInt();
        city = in.readString();
        type = in.readInt();
        regionName = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        countryCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All 23 fields are written. A new field needs a line here and one in the Parcel
        // constructor at the same position.
        dest.writeLong(rowId);
        dest.writeString(hostName);
        dest.writeString(ip);
        dest.writeString(score);
        dest.writeString(ping);
        dest.writeString(speed);
        dest.writeString(countryLong);
        dest.writeString(countryShort);
        dest.writeString(numVpnSessions);
        dest.writeString(uptime);
        dest.writeString(totalUsers);
        dest.writeString(totalTraffic);
        dest.writeString(logType);
        dest.writeString(operator);
        dest.writeString(message);
        dest.writeString(configData);
        dest.writeInt(quality);
        dest.writeString(city);
        dest.writeInt(type);
        dest.writeString(regionName);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(countryCount);
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a Server from a
     * Parcel, so renaming it breaks unparcelling.
     */
    public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel source) {
            return new Server(source);
        }

        @Override
        public Server[] newArray(int size) {
            // Returns an array of nulls of the requested size for Parcel array reads.
            return new Server[size];
        }
    };
}
