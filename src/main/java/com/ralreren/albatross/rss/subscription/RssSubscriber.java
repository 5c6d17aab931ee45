/*
 * Keeps subscribed matches in the RSSProvider content provider, one row per episode_id holding the
 * start time in millis, the status and the match as JSON. upsertSubscription updates first and
 * inserts only when no row matched and fewer than MAX_COUNT ids are stored. Outcomes reach an
 * optional SubscribeCallback as onSuccess, or as onFailure with ERROR_MAX or ERROR_STORE. The id
 * set read by getSubscribedMatchIds is what the limit check counts.
 */
package com.ralreren.albatross.rss.subscription;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralreren.albatross.db.RSSProvider;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.callback.SubscribeCallback;
import com.ralreren.albatross.utils.DateUtils2;

import java.util.HashSet;

/**
 * The local store of subscribed matches: one match_details row per match in RSSProvider, at most
 * MAX_COUNT of them.
 */
public class RssSubscriber {
    /**
     * The cap is checked only when an upsert would insert, so updating a stored match still works
     * with 50 rows present.
     */
    public static final int MAX_COUNT = 50;
    /** Error code given to onFailure when MAX_COUNT matches are already stored. */
    public static final int ERROR_MAX = 2;
    /**
     * Error code given to onFailure when building the values or any provider call throws.
     */
    public static final int ERROR_STORE = 1;

    /**
     * Same upsert with no callback; the outcome is reported only through the returned boolean.
     */
    public boolean upsertSubscription(Context context, MatchDetailEntity match) {
        return upsertSubscription(context, match, null);
    }

    /** Updates the row of a stored match, or adds one while fewer than MAX_COUNT are stored. */
    public boolean upsertSubscription(Context context, MatchDetailEntity match, SubscribeCallback callback) {
        try {
            ContentValues values = new ContentValues();
            values.put("episode_id", match.getId());
            // The start time is stored as epoch millis; any exception while parsing it ends in the
            // catch as ERROR_STORE.
            values.put("match_time", DateUtils2.parseCalendar(match.getStartTime()).getTimeInMillis());
            // A null status is stored as 0 rather than left out of the row.
            values.put("match_status", match.getMatchStatus() == null ? 0 : match.getMatchStatus());
            values.put("match_json", GsonUtils.toJson2(match));
            String[] args = {match.getId()};
            // update returns the number of rows changed, and 0 means the match is not stored yet,
            // so only then do the limit check and insert run. Example: with 50 ids stored and a
            // new id, update gives 0 and size 50 >= 50, so ERROR_MAX is reported and nothing is
            // inserted.
            if (context.getContentResolver().update(RSSProvider.CONTENT_URI, values, "episode_id=?", args) == 0) {
                if (getSubscribedMatchIds(context).size() >= MAX_COUNT) {
                    if (callback != null) {
                        callback.onFailure(ERROR_MAX);
                    }
                    return false;
                }
                context.getContentResolver().insert(RSSProvider.CONTENT_URI, values);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(ERROR_STORE);
            }
            return false;
        }
        // Success is reported after the try, so an exception thrown inside onSuccess is not turned
        // into ERROR_STORE.
        if (callback != null) {
            callback.onSuccess();
        }
        return true;
    }

    /**
     * Unlike upsertSubscription, the callback is called with no null check, so callers must pass
     * one.
     */
    public boolean unsubscribe(Context context, MatchDetailEntity match, SubscribeCallback callback) {
        try {
            unsubscribeById(context, match.getId());
        } catch (Exception e) {
            callback.onFailure(ERROR_STORE);
            return false;
        }
        callback.onSuccess();
        return true;
    }

    public void unsubscribeById(Context context, String matchId) {
        // Removes every row whose episode_id equals matchId.
        context.getContentResolver().delete(RSSProvider.CONTENT_URI, "episode_id=?", new String[]{matchId});
    }

    public HashSet<String> getSubscribedMatchIds(Context context) {
        HashSet<String> ids = new HashSet<>();
        // Only the episode_id column is fetched; a null cursor yields an empty set.
        Cursor c = context.getContentResolver().query(RSSProvider.CONTENT_URI, new String[]{"episode_id"}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // The set collapses duplicate ids, so its size counts distinct matches for the
                // MAX_COUNT check.
                ids.add(c.getString(0));
            }
            c.close();
        }
        return ids;
    }
}
