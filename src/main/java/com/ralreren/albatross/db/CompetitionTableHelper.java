/*
 * Creates and migrates the competition_menu table on a database handed in by DBHelper. createTable
 * logs the statement, then runs it; upgradeTable either adds one column or drops and rebuilds the
 * table.
 */
package com.ralreren.albatross.db;

import android.database.sqlite.SQLiteDatabase;

import com.ralreren.albatross.utils.LogUtils;

public class CompetitionTableHelper {
    private static final String TAG = CompetitionTableHelper.class.getSimpleName();

    public static void createTable(SQLiteDatabase database) {
        LogUtils.debug(TAG, "onCreate before\n" +
                "create table competition_menu("
                + "competition_id TEXT PRIMARY KEY, "
                + "competition_name TEXT NOT NULL, "
                + "competition_parent_id TEXT DEFAULT '0', "
                + "competition_favourite INTEGER DEFAULT 0, "
                + "favourite_index INTEGER DEFAULT 99999999, "
                + "server_index INTEGER DEFAULT 99999999, "
                + "time_stamp INTEGER DEFAULT (strftime('%s','now')), "
                + "favourite_global_order INTEGER DEFAULT 0, "
                + "child_image_url INTEGER DEFAULT 0);");

        // competition_id is a TEXT primary key, and both index columns default to 99999999.
        // time_stamp defaults to the current Unix time in seconds through strftime('%s','now').
        String sql = "create table competition_menu("
                + "competition_id TEXT PRIMARY KEY, "
                + "competition_name TEXT NOT NULL, "
                + "competition_parent_id TEXT DEFAULT '0', "
                + "competition_favourite INTEGER DEFAULT 0, "
                + "favourite_index INTEGER DEFAULT 99999999, "
                + "server_index INTEGER DEFAULT 99999999, "
                + "time_stamp INTEGER DEFAULT (strftime('%s','now')), "
                + "favourite_global_order INTEGER DEFAULT 0, "
                + "child_image_url INTEGER DEFAULT 0);";

        database.execSQL(sql);
        LogUtils.debug(TAG, "onCreate end\n");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtils.debug(TAG, "onUpgrade before "
                + ":::oldVersion:::" + oldVersion
                + ":::newVersion:::" + newVersion);
        // An old version of 3 keeps its rows and gains favourite_global_order with default 0. Any
        // other old version, such as 4, loses every competition row because the table is dropped
        // and recreated with the full schema.
        if(oldVersion != 3) {
            database.execSQL("DROP TABLE IF EXISTS competition_menu");
            createTable(database);
        } else {
            String sql = "ALTER TABLE competition_menu ADD COLUMN "
                    + "favourite_global_order"
                    + " INTEGER DEFAULT 0";
            database.execSQL(sql);
        }
    }


}
