/*
 * Abstract SQLiteOpenHelper that keeps one table per subclass, with columns taken from getMap(),
 * an ordered map from column name to the INT, STRING or BLOB code. The database file and the table
 * are both named "cache_" plus the given name, and the table gets an extra "id INTEGER PRIMARY
 * KEY" column. Inserts bind values by position in the map's iteration order. Lookups query one
 * column, mostly "url", and return -1 or null unless exactly one row matches. Raising VERSION
 * makes onUpgrade empty the table and delete the app's files directory.
 */
package com.telrevia.catalog.core.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telrevia.catalog.core.FileUtils;

import java.util.Map;

/**
 * BaseManager(s) are used to store downloaded data locally in a single SQLite table keyed by url.
 */
public abstract class BaseManager extends SQLiteOpenHelper {
    /**
     * Raising this value makes onUpgrade run on existing installs.
     */
    public static final int VERSION = 4;

    protected final String TAG;
    public final String     TABLE_NAME;

    /**
     * Type codes used as values in getMap()'s column map and switched on in encodeCommand.
     */
    public final int INT    = 1;
    public final int STRING = 2;
    public final int BLOB   = 3;

    private static  final String CACHE_PREFIX = "cache_";

    private final Context mContext;

    public BaseManager(Context context, String name) {
        super(context, CACHE_PREFIX + name, null, VERSION);

        mContext        = context;
        // The tag is the subclass's canonical name with the table name appended.
        this.TAG        = getClass().getCanonicalName() + name;
        this.TABLE_NAME = getName(name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Map<String, Integer> map = getMap();

        // If getMap returns null, no table is created.
        if (map != null) {
            String cmd = getTableCommand(map);
            db.execSQL(cmd);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, String.format("DB Upgrade Old[%s] New[%s]", oldVersion, newVersion));
        // Rows are deleted but the table is not dropped, so it keeps its old schema.
        db.delete(TABLE_NAME, null, null);

        try {
            // Any failure while deleting the files directory is ignored.
            FileUtils.deleteRecursive(new ContextWrapper(mContext).getFilesDir());
        } catch (Exception e) {}
    }

    public abstract Map<String, Integer> getMap();

    public void insert(Object[] obj) {
        insert(getMap(), obj);
    }

    public void insert(Map<String, Integer> map, Object[] obj) {
        // A length mismatch silently inserts nothing; for example, a 3-column map with a 2-value
        // array adds no row.
        if (obj.length != map.size()) {
            return;
        }

        ContentValues   contentValues   = new ContentValues();
        int             count           = 0;

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // Each value is stored as its string form, so null becomes "null". Values bind to
            // columns by position, so getMap must return an ordered map.
            contentValues.put(entry.getKey(), "" + obj[count]);
            count++;
        }

        // A writable database is opened and closed for every insert.
        SQLiteDatabase database = getWritableDatabase();
        database.insert(TABLE_NAME, null, contentValues);
        database.close();
    }

    public String getTableCommand(Map<String, Integer> map) {
        int             count           = 0;
        StringBuilder   commandBuilder  = new StringBuilder();
        commandBuilder.append("CREATE TABLE " + TABLE_NAME + " (");
        commandBuilder.append("id INTEGER PRIMARY KEY, ");

        for(Map.Entry<String, Integer> entry : map.entrySet()) {
            count++;
            // isLast is true only for the final entry, which drops its trailing comma; for
            // example, {url:STRING, time_date:STRING} gives "CREATE TABLE cache_X (id INTEGER
            // PRIMARY KEY, url TEXT NOT NULL , time_date TEXT NOT NULL );".
            String cmd = encodeCommand(entry.getKey(), entry.getValue(), count == map.size());
            commandBuilder.append(cmd);
        }

        commandBuilder.append(");");

        return commandBuilder.toString();
    }

    public String encodeCommand(String name, int type, boolean isLast) {
        switch (type) {
            case INT:
                name = name + " INTEGER " + ((!isLast) ? ", " : "");
                break;
            case STRING:
                name = name + " TEXT NOT NULL " + ((!isLast) ? ", " : "");
                break;
            case BLOB:
            default:
                name = null;
        }

        return name;
    }

    /**
     * Returns an open cursor only when at least one row matches, and the caller must close it. No
     * match or an exception gives null. searchType is joined into the SQL as a column name, while
     * find is bound as a parameter.
     */
    public Cursor pop(String find, String searchType) {
        try {
            SQLiteDatabase  database = super.getReadableDatabase();
            String          cmd      = getSearchCmd(searchType);
            Cursor          cursor   = database.rawQuery(cmd, new String[]{find});

            if ((cursor != null) && (cursor.getCount() > 0)) {
                return cursor;
            }
            cursor.close();
        } catch (Exception e) {
        }

        return null;
    }

    public Cursor popAll() {
        try {
            SQLiteDatabase  database = super.getReadableDatabase();
            String          cmd      = "SELECT * FROM " + TABLE_NAME;
            Cursor          cursor   = database.rawQuery(cmd, null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                return cursor;
            }
            cursor.close();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Returns the row's id only when exactly one row has this url; no match, several matches or an
     * exception give -1.
     */
    public int popId(String find) {
        try {
            Cursor cursor = pop(find, "url");

            if ((cursor != null) && (cursor.getCount() == 1) && (cursor.moveToFirst())) {
                int index = cursor.getColumnIndex("id");
                int id    = cursor.getInt(index);
                cursor.close();
                return id;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        return -1;
    }

    public String popData(String find) {
        String data = null;
        Cursor cursor = pop(find, "url");

        if ((cursor != null) && (cursor.getCount() == 1) && (cursor.moveToFirst())) {
            int index = cursor.getColumnIndex("raw_data");
            data = cursor.getString(index);
        }
        if (cursor != null) {
            cursor.close();
        }

        return data;
    }

    /**
     * time_date is stored as text and parsed with Long.valueOf; -1 means no single matching row.
     */
    public long popEpochTime(String find) {
        long epochTime  = -1;
        Cursor cursor   = pop(find, "url");

        if ((cursor != null) && (cursor.getCount() == 1) && (cursor.moveToFirst())) {
            int index   = cursor.getColumnIndex("time_date");
            String time = cursor.getString(index);
            epochTime   = Long.valueOf(time);
        }
        if (cursor != null) {
            cursor.close();
        }

        return epochTime;
    }

    public boolean delete(String url) {
        try {
            SQLiteDatabase  database = super.getReadableDatabase();
            int             results  = database.delete(TABLE_NAME, "url=?", new String[] {url});

            // True only if exactly one row was removed.
            return (results == 1);
        } catch (Exception e) {
        }

        return false;
    }

    public String getSearchForSuperIdCommand(int super_id) {
        return "SELECT * FROM " + TABLE_NAME + " WHERE super_id = " + super_id;
    }

    public String getSearchCmd(String item) {
        return "SELECT * FROM " + TABLE_NAME + " WHERE " + item + " =?";
    }

    /**
     * rowName is placed where the table name goes.
     */
    public String getSearchCmd(String selector, String rowName, String item) {
        return "SELECT " + selector + " FROM " + rowName + " WHERE " + item + " =?";
    }

    public String getDropCommand(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    public String getDeleteCommand(String url) {
        return "DELETE FROM " + TABLE_NAME + " WHERE url = " + url;
    }

    private String getName(String name) {
        return CACHE_PREFIX + name;
    }
}
