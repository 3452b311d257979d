/*
 * Feed item model for a selfie: owner, counters, share and like flags, location and image. It is
 * built either from JSON, taking only the liked flag from DataManager's cached copy, or from a
 * cursor row. In the cursor case, columns 3 to 6 override the counts and flags parsed from the
 * JSON in column 2.
 */
package com.solnonix.selfie.data.volley.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.tools.Json;

public class Selfie extends BaseModel {
    public Object user = null;
    public final Long points = null;
    public Long comments = null;
    public Long likes = null;
    public Long views = null;
    public Boolean shared = null;
    public final String location = null;
    public final SFImage image = null;
    public Boolean liked;
    public Boolean viewed;

    public static Selfie selfieFromJson(String selfieJson, Context context) {
        Selfie selfie = Json.fromJson(selfieJson, Selfie.class);
        // Only liked is taken from the cached copy; the counts in the fresh JSON are kept.
        Selfie cachedSelfie = DataManager.sharedInstance(context).getCachedSelfie(selfie.id);
        if (cachedSelfie != null) selfie.liked = cachedSelfie.liked;
        return selfie;
    }

    public static Selfie selfieFromCursor(Cursor cursor, int position) {
        String selfieJson = null;
        Selfie selfie;
        try {
            // Returns null when the cursor cannot move to the row, for example a position past the
            // end.
            if (!cursor.moveToPosition(position)) return null;
            // Column 2 holds the full JSON; columns 3 to 6 hold likes, comments, shared and liked
            // as strings.
            selfieJson = cursor.getString(2);
            String likesStr = cursor.getString(3);
            String commentsStr = cursor.getString(4);
            String sharedStr = cursor.getString(5);
            String likedStr = cursor.getString(6);
            selfie = Json.fromJson(selfieJson, Selfie.class);
            // A null or empty column keeps the value from the JSON; a column holding "12" sets
            // likes to 12.
            if (likesStr != null && likesStr.length() > 0)
                selfie.likes = Long.parseLong(likesStr);
            if (commentsStr != null && commentsStr.length() > 0)
                selfie.comments = Long.parseLong(commentsStr);
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other
            // non-empty text sets false.
            if (sharedStr != null && sharedStr.length() > 0)
                selfie.shared = Boolean.parseBoolean(sharedStr);
            if (likedStr != null && likedStr.length() > 0)
                selfie.liked = Boolean.parseBoolean(likedStr);

        } catch (Throwable t) {
            // Any failure, such as non-numeric text in a count column, is logged with the raw JSON
            // and yields null rather than a partly filled selfie.
            t.printStackTrace();
            Log.d("!!!", selfieJson == null ? "null" : selfieJson);
            return null;
        }
        return selfie;
    }
}
