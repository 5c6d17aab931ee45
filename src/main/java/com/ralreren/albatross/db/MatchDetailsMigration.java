/*
 * Creates the match_details table and moves older layouts to it. From old versions 1 and 2 it
 * reads subscribed rows from the earlier columns, drops and recreates the table, and writes the
 * rows back with rewritten episode ids. From version 3 it rewrites ids in place with one UPDATE.
 * Other old versions leave the table untouched.
 */
package com.ralreren.albatross.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreren.albatross.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchDetailsMigration {
    private static final String TAG = MatchDetailsMigration.class.getSimpleName();

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table match_details("
                + "episode_id INTEGER PRIMARY KEY , "
                + "match_time INTEGER, "
                + "match_status INTEGER ,"
                + "match_json TEXT DEFAULT '');";

        database.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {

        LogUtils.debug(TAG, "Upgrading database from version "
                + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        if (oldVersion == 1 || oldVersion == 2) {

            // Parallel lists: position i in each holds the id, time and status of the same source
            // row.
            List<String> episodeIds = new ArrayList<String>();
            List<Long> matchTimes = new ArrayList<Long>();
            List<Long> matchStatus = new ArrayList<Long>();

            Cursor cursor = null;
            try {
                // Only rows with isSubscribed = 1 are read, so all other rows are lost when the
                // table is dropped.
                cursor = database.query("match_details", new String[]{"id", "match_time", "state"}, "isSubscribed = ?", new String[]{"1"}, null, null, null);
                while (cursor.moveToNext()) {
                    // Ids under 100000 get the digits 005 appended, so 1234 becomes "1234005";
                    // larger ids are kept as they are.
                    if (cursor.getLong(cursor.getColumnIndex("id")) < 100000) {
                        episodeIds.add(cursor.getLong(cursor.getColumnIndex("id")) + "005");
                    } else {
                        episodeIds.add(cursor.getLong(cursor.getColumnIndex("id")) + "");
                    }
                    matchTimes.add(cursor.getLong(cursor.getColumnIndex("match_time")));
                    matchStatus.add(cursor.getLong(cursor.getColumnIndex("state")));
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion + "error, " + e.toString());


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            database.execSQL("DROP TABLE IF EXISTS match_details");

            createTable(database);

            try {
                database.beginTransaction();
                for (int i = 0; i < episodeIds.size(); i++) {
                    ContentValues cv = new ContentValues();

                    // episode_id is stored from a String; SQLite's INTEGER affinity turns numeric
                    // text such as "1234005" into the integer 1234005.
                    cv.put("episode_id", episodeIds.get(i));
                    cv.put("match_time", matchTimes.get(i));
                    cv.put("match_status", matchStatus.get(i));
                    database.insert("match_details", null, cv);
                }

                database.setTransactionSuccessful();
                database.endTransaction();

                LogUtils.debug(TAG, "Upgrading database from version success " + oldVersion + " to " + newVersion);
            } catch (Exception e) {
                LogUtils.error(TAG, "Upgrading database from version error"
                        + oldVersion + " to "
                        + newVersion + "error, " + e.toString());
            }

        }

        if (oldVersion == 3) {
            try {
                // The 005 literal is the integer 5, so 1234 becomes 1234*1000 + 5 = 1234005,
                // matching the text rule used for versions 1 and 2.
                database.execSQL("UPDATE match_details SET episode_id = (episode_id*1000 + 005) WHERE episode_id < 100000 ");
            } catch (Exception e) {
                LogUtils.error(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + "error, " + e.toString());
            }
        }

    }
}
