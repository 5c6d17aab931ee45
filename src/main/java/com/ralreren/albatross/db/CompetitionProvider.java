/*
 * Serves the competition_menu table to other components as a content provider, using the same
 * database helper as the rest of the app. A URI matcher sorts each request into two kinds: the
 * whole collection, or a single row addressed by a numeric id in the last path segment. Any other
 * URI throws IllegalArgumentException. The platform calls onCreate first, which builds the
 * DBHelper that every query, insert, update and delete then opens. Writes notify observers of the
 * request URI, and query attaches that URI to its cursor so those observers see changes.
 */
package com.ralreren.albatross.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class CompetitionProvider extends ContentProvider {
    /**
     * Its authority and path are the strings registered in the static block, so this URI matches
     * as URI_ITEMS.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralreren.albatross.competition.competitionprovider/competition");

    private static final UriMatcher URI_MATCHER;

    private static final int URI_ITEMS = 10;

    private static final int URI_ITEM_ID = 20;

    private DBHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI("com.ralreren.albatross.competition.competitionprovider", "competition", URI_ITEMS);
        // The # wildcard accepts only digits, so competition/42 matches URI_ITEM_ID while
        // competition/abc matches nothing and falls to the throwing default.
        URI_MATCHER.addURI("com.ralreren.albatross.competition.competitionprovider", "competition/#", URI_ITEM_ID);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case URI_ITEMS:
                rowsDeleted = sqlDB.delete("competition_menu", selection, selectionArgs);
                break;
            case URI_ITEM_ID:

                String id = uri.getLastPathSegment();

                if(TextUtils.isEmpty(selection)){
                    rowsDeleted = sqlDB.delete("competition_menu", "competition_id" + "=" + id, null);
                }else{
                    rowsDeleted = sqlDB.delete("competition_menu", "competition_id" + "=" + id + " and " + selection, selectionArgs);
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers registered on this URI are told even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;

    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)){
            case URI_ITEMS:
                type = "vnd.android.cursor.dir/competitions";
                break;
            case URI_ITEM_ID:
                type = "vnd.android.cursor.item/competition";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        long rowId = 0;
        switch (uriType) {
            case URI_ITEMS:
                rowId = sqlDB.insert("competition_menu", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse("competition/" + rowId);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        checkProjection(projection);
        queryBuilder.setTables("competition_menu");
        switch (URI_MATCHER.match(uri)) {
            case URI_ITEMS:
                break;
            case URI_ITEM_ID:
                queryBuilder.appendWhere("competition_id" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case URI_ITEMS:
                rowsUpdated = sqlDB.update("competition_menu",
                        values,
                        selection,
                        selectionArgs);
                break;
            case URI_ITEM_ID:
                String favouriteId = uri.getLastPathSegment();

                if(TextUtils.isEmpty(selection)){
                    rowsUpdated = sqlDB.update("competition_menu",
                            values,
                            "competition_id" + "=" + favouriteId,
                            null);
                }else{
                    rowsUpdated = sqlDB.update("competition_menu",
                            values,
                            "competition_id" + "=" + favouriteId
                                    + " and "
                                    + selection,
                            selectionArgs);
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * A null projection passes and means all columns. Otherwise every requested name must be in
     * the list, or the call throws; for example, {competition_name, foo} fails.
     * favourite_global_order and child_image_url are not in the list, so they can only be read
     * with a null projection.
     */
    private void checkProjection(String[] projection) {
        String[] available = {
                "competition_id",
                "competition_name",
                "server_index",
                "favourite_index",
                "competition_parent_id",
                "competition_favourite",
                "time_stamp"};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumn = new HashSet<String>(Arrays.asList(available));

            if (!availableColumn.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
