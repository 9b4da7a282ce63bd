/*
 * Declares the Room database that holds the servers and bookmark_servers tables and hands out one
 * shared instance. getInstance builds the database lazily on its first call, under the class lock,
 * and later calls return the same object. The DAO accessors are abstract and are implemented by
 * AppDatabase_Impl.
 */
package com.symedor.vpnconnector.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.symedor.vpnconnector.room.dao.BookmarkDao;
import com.symedor.vpnconnector.room.dao.ServerDao;
import com.symedor.vpnconnector.room.model.BookmarkServer;
import com.symedor.vpnconnector.room.model.Server;

@Database(entities = {Server.class, BookmarkServer.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;
    public static String databaseName = "vpn_app.db";

    public synchronized static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    private static AppDatabase buildDatabase(Context context) {
        // The application context keeps the singleton from holding an Activity.
        // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
        return Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, databaseName)
                .allowMainThreadQueries()
                .build();
    }

    public abstract ServerDao serverDao();

    public abstract BookmarkDao bookmarkServerDao();
}
