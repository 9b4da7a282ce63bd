/*
 * Declares the Room queries for the servers table. They cover a bulk insert, clearing the table,
 * filtered and sorted lookups, a per-country summary and an in-place update of the location
 * columns.
 */
package com.symedor.vpnconnector.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.symedor.vpnconnector.room.model.Server;

import java.util.List;

@Dao
public interface ServerDao {

    @Insert
    long[] insert(Server... servers);

    @Query("DELETE FROM servers")
    int deleteAll();

    /**
     * Rows whose quality is NULL are also left out, because NULL != 0 is not true.
     */
    @Query("SELECT * FROM servers WHERE quality != 0")
    List<Server> getWorkingServers();

    @Query("SELECT * FROM servers WHERE ip = :ipAddress")
    Server findByIp(String ipAddress);

    /**
     * Returns one row per country_long, with country_count holding that country's server count. A
     * group is kept only when its highest quality is nonzero: qualities 0, 0 and 2 keep the
     * country with count 3, while all zeros drop it.
     */
    @Query("SELECT *, COUNT(country_long) as country_count FROM servers GROUP BY country_long HAVING MAX(quality)")
    List<Server> getCountrySummaries();

    @Query("SELECT * FROM servers WHERE quality != 0 AND country_long = :country")
    List<Server> getByCountry(String country);

    @Query("SELECT * FROM servers WHERE country_short = :countryCode ORDER BY quality DESC")
    List<Server> getByCountryCodeSortedByQuality(String countryCode);

    /**
     * Every row with the given ip gets the new location, and the return value is the number of
     * rows changed.
     */
    @Query("UPDATE servers SET city = :city, region_name = :regionName, lat = :lat, lon = :lon  WHERE ip = :ipAddress")
    int updateLocation(final String city, final String regionName, final double lat, final double lon, final String ipAddress);
}
