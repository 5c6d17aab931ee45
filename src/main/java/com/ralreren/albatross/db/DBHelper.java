/*
 * Opens legolf.db through SQLiteOpenHelper and routes creation and upgrades to the match_details
 * helper first and the competition_menu helper second, passing both the same version pair.
 */
package com.ralreren.albatross.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // database version
    private static final int DATABASE_VERSION = 5;

    public DBHelper(Context context) {
        super(context, "legolf.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        MatchDetailsMigration.createTable(database);
        CompetitionTableHelper.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        MatchDetailsMigration.upgradeTable(database, oldVersion, newVersion);
        CompetitionTableHelper.upgradeTable(database, oldVersion, newVersion);
    }

}
