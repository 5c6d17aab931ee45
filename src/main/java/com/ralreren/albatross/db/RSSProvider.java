/*
 * Exposes the match_details table as a content provider built on the shared DBHelper. Requests go
 * either to the table as a whole or, through a numeric last segment, to one episode_id; unmatched
 * URIs throw IllegalArgumentException. onCreate, called by the platform before the other methods,
 * creates the helper they all use. Updates and deletes always notify observers of the request URI,
 * while inserts do so only when a row was written. Query registers its cursor on that URI so it
 * hears those notifications.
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

public class RSSProvider extends ContentProvider {
    /**
     * Same authority and path as the URI_ITEMS registration below.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ralreren.albatross.rss.rssprovider/rss");

    private static final UriMatcher URI_MATCHER;

    private static final int URI_ITEMS = 10;

    private static final int URI_ITEM_ID = 20;

    /**
     * Created in onCreate; every operation opens the database through it.
     */
    private DBHelper dbHelper;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URI_MATCHER.addURI("com.ralreren.albatross.rss.rssprovider", "rss", URI_ITEMS);
        // Only a digits-only segment matches, so rss/1234005 gives URI_ITEM_ID.
        URI_MATCHER.addURI("com.ralreren.albatross.rss.rssprovider", "rss/#", URI_ITEM_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = URI_MATCHER.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case URI_ITEMS:
                rowsDeleted = sqlDB.delete("match_details", selection, selectionArgs);
                break;
            case URI_ITEM_ID:

                String id = uri.getLastPathSegment();

                if(TextUtils.isEmpty(selection)){
                    rowsDeleted = sqlDB.delete("match_details", "episode_id" + "=" + id, null);
                }else{
                    rowsDeleted = sqlDB.delete("match_details", "episode_id" + "=" + id + " and " + selection, selectionArgs);
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;

    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)){
            case URI_ITEMS:
                type = "vnd.android.cursor.dir/matchs";
                break;
            case URI_ITEM_ID:
                type = "vnd.android.cursor.item/match";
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
                rowId = sqlDB.insert("match_details", null, values);
                if(rowId != -1) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return Uri.parse("rss/" + rowId);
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
        // Check if the caller has requested a column which does not exist
        checkProjection(projection);
        queryBuilder.setTables("match_details");
        switch (URI_MATCHER.match(uri)) {
            case URI_ITEMS:
                break;
            case URI_ITEM_ID:
                queryBuilder.appendWhere("episode_id" + "="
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
                rowsUpdated = sqlDB.update("match_details",
                        values,
                        selection,
                        selectionArgs);
                break;
            case URI_ITEM_ID:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("match_details",
                            values,
                            "episode_id" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("match_details",
                            values,
                            "episode_id" + "=" + id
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
     * Accepts a null projection, meaning all columns; otherwise every name must be one of the
     * three listed. Asking for match_json therefore throws, and that column is reachable only with
     * a null projection.
     */
    private void checkProjection(String[] projection) {
        String[] available = {"episode_id",
                "match_time",
                "match_status"};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumn = new HashSet<String>(Arrays.asList(available));

            if (!availableColumn.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
