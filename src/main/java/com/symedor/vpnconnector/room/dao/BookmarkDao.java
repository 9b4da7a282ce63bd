/*
 * Declares the Room queries for the bookmark_servers table: inserting one bookmark, deleting by
 * address and country, listing all bookmarks, and looking one up by IP address.
 */
package com.symedor.vpnconnector.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;

import java.util.List;

@Dao
public interface BookmarkDao {

    @Insert
    long insert(BookmarkServer bookmarkServer);

    /**
     * Both conditions must match, and the return value is the number of rows deleted, so 0 means
     * nothing matched.
     */
    @Query("DELETE FROM bookmark_servers WHERE ip = :ipAddress AND country_short = :countryCode")
    int deleteByIpAndCountry(String ipAddress, String countryCode);

    @Query("SELECT * FROM bookmark_servers ORDER BY country_long ASC")
    List<BookmarkServer> getAll();

    @Query("SELECT * FROM bookmark_servers WHERE ip = :ipAddress")
    Server findByIp(String ipAddress);
}
