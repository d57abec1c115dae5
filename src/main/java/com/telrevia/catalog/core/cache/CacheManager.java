package com.telrevia.catalog.core.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CacheManagers(s) store string based JSON files locally. They are time based and will expire after one day.
 */
public class CacheManager extends BaseManager {
    private static final String TABLE_NAME = "ReferenceTable";

    private Map<String, Integer> mTableMap;

    public final boolean DEV_MODE = false;

    private final int ONE_DAY = 86400000; //Is 1000 * 60 * 60 * 24    in milliseconds

    private final int EXPERATION_TIME_PERIOD = ONE_DAY;

    public CacheManager(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public Map<String, Integer> getMap() {
        // Rebuilds the column map when it is null or empty. The order url, raw_data, time_date
        // must match the arrays passed to insert.
        if ((mTableMap == null) || (mTableMap != null && mTableMap.isEmpty())) {
            mTableMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

            mTableMap.put("url", STRING);
            mTableMap.put("raw_data", STRING);

            //time_date is a String that represents epoch time in milliseconds.
            mTableMap.put("time_date", STRING);
        }

        return mTableMap;
    }

    /**
     * This method can insert as well as replace an item in our cache.
     * @return true if data was inserted, false if it was not.
     */
    public boolean insert(String url, String raw_data, boolean replace) {
        boolean     inserted = false;
        // -1 when the url has no row or more than one.
        int         id       = super.popId(url);

        // Replacing deletes and then re-inserts, so the row gets a new id and a fresh time_date,
        // which restarts its expiry.
        if(replace) {
            //Do not check if data exists.  Force update data to DB.
            //Ensure we remove previous state.
            super.delete(url);
            insert(url, raw_data);
            inserted = true;
        } else if(id == -1) {
            //Only insert if the forced flag to replace is not true.
            insert(url, raw_data);
            inserted = true;
        }

        return inserted;
    }

    /**
     * True for a null url, for a missing or duplicated url, or for an entry older than one day.
     * E.g. an entry 25 hours old is 90,000,000 ms old and expired, while one exactly 86,400,000 ms
     * old is not.
     */
    public boolean isExpired(String url) {
        boolean bExpired = true;

        if (url != null) {
            long time = super.popEpochTime(url);

            if (time != -1) {
                Calendar    calendar = Calendar.getInstance();
                final long  now      = calendar.getTime().getTime();
                long        diff     = now - time;

                bExpired = (diff > EXPERATION_TIME_PERIOD);
            }
        }

        return bExpired;
    }

    public void insert(String url, String raw_data) {
        // The timestamp is the current epoch time in milliseconds as text, which isExpired parses
        // back.
        super.insert(new Object[] { url, raw_data, "" + Calendar.getInstance().getTime().getTime() });
    }

    /**
     * Dump raw cache data into a string that can be used for JSON parsing.
     */
    public String popCache(String url) {
        // Unlike popData, this takes the first matching row even if the url is stored more than
        // once. Misses and errors return null.
        try {
            SQLiteDatabase  database = super.getReadableDatabase();
            String          cmd      = getSearchCmd("raw_data", super.TABLE_NAME, "url");
            Cursor          cursor   = database.rawQuery(cmd, new String[]{url});

            if ((cursor != null) && cursor.moveToFirst()) {
                int    index = cursor.getColumnIndex("raw_data");
                String data  = cursor.getString(index);
                cursor.close();

                return data;
            }
            cursor.close();
        } catch (Exception e) {
        }

        return null;
    }

}
