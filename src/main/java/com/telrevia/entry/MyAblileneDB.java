/*
 * Stores one user profile and a shopping cart in a local SQLite database, mapping UserInfo and
 * ProductNodeShoppingCart objects to and from user_tbl and shopping_tbl. Every public operation
 * takes MyApp.dbLock, opens a writable database through the nested helper, does its work and then
 * closes both the database and the helper, so no connection stays open between calls. Callers need
 * no separate open or close step. The helper creates both tables on first use and drops and
 * recreates them when the version changes. Cart rows are matched by product id, and when a product
 * is added again its quantities are summed and capped at 1000.
 */
package com.telrevia.entry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.telrevia.api.Type;
import com.telrevia.api.node.ProductNodeShoppingCart;
import com.telrevia.catalog.MyApp;
import com.telrevia.common.DefDataBaseName;

import java.util.ArrayList;

public class MyAblileneDB implements DefDataBaseName{
    /**
     * user_name is the primary key, so replace() in addAndUpdateUser overwrites the row with the
     * same user name instead of adding a second one. The two flag columns hold 1 or 0, and every
     * other column holds text.
     */
    private static final String STR_CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS user_tbl("
            + " _id INTEGER, "
            + "first_name TEXT, last_name TEXT, company TEXT, aim_costomer_id TEXT, address TEXT, address2 TEXT, "
            + "city TEXT, state TEXT, country TEXT, country_name TEXT, state_name TEXT, zipcode TEXT, ship_diffrent_address INTEGER, address_s TEXT, "
            + "address2_s TEXT, city_s TEXT, state_s TEXT, country_s TEXT, country_s_name TEXT, state_s_name TEXT, zipcode_s TEXT, phone TEXT, "
            + "email TEXT, fax TEXT, website TEXT, newsletter INTEGER, passworld TEXT, user_name TEXT PRIMARY KEY" + ");";

    /**
     * addOrUpdateShoppingProduct keeps one row per product by querying for the id before it
     * chooses between update and insert.
     */
    private static final String STR_CREATE_SHOPPING_TABLE = "CREATE TABLE IF NOT EXISTS shopping_tbl("
            + " quantity INTEGER, product_id INTEGER KEY, "
            + "title TEXT, url TEXT, type TEXT, image TEXT, productcode TEXT, weight TEXT, list_price TEXT, price TEXT, description TEXT, fulldescr TEXT, avail TEXT, rating TEXT, "
            + "small_item TEXT, discount_avail TEXT, free_tax TEXT, height TEXT, width TEXT, length TEXT, free_shipping TEXT, time_date TEXT " + ");";

    /**
     * Raising this number makes onUpgrade drop both tables, which discards the stored user and the
     * cart.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "MyAblileneDB";
    public static final String DATABASE_FILE_PATH =		Environment.getExternalStorageDirectory().getAbsolutePath()+"/Awakit";

    private Context m_Context;
    /**
     * Set by open() and used by the calling method until close() runs. Every method calls open()
     * first, so this handle is never reused across calls.
     */
    private SQLiteDatabase db;
    private MySQLiteHelper mSQLiteHelper;

    /**
     * Only builds the helper. No database file is touched until the first open().
     */
    public MyAblileneDB(Context context) {
        this.m_Context = context;
        mSQLiteHelper = new MySQLiteHelper(m_Context);

    }

    /**
     * The first call creates the database file, and the helper's onCreate builds both tables.
     */
    public void open(){
        db= mSQLiteHelper.getWritableDatabase();
    }

    /**
     * A null entry does nothing. Both booleans are stored as 1 or 0 so that getUserInfos can read
     * them back with getInt.
     */
    public void addAndUpdateUser(UserInfo entry) {
        if (entry != null) {
            synchronized (MyApp.dbLock) {
                open();
                ContentValues value = new ContentValues();

                value.put("first_name", entry.getFirstName());
                value.put("last_name", entry.getLastName());
                value.put("company", entry.getCompany());
                value.put("aim_costomer_id", entry.getAimCustomerId());
                value.put("address", entry.getAddress());
                value.put("address2", entry.getAddress2());
                value.put("city", entry.getCity());
                value.put("state", entry.getState());
                value.put("country", entry.getCountry());
                value.put("state_name", entry.getState_name());
                value.put("country_name", entry.getCountry_name());
                value.put("zipcode", entry.getZipCode());
                value.put("ship_diffrent_address", entry.isShippingDifferent() ? 1 : 0);
                value.put("address_s", entry.getAddress_s());

                value.put("address2_s", entry.getAddress2_s());
                value.put("city_s", entry.getCity_s());
                value.put("state_s", entry.getState_s());
                value.put("country_s", entry.getCountry_s());
                value.put("state_s_name", entry.getState_s_name());
                value.put("country_s_name", entry.getCountry_s_name());
                value.put("zipcode_s", entry.getZipCode_s());

                value.put("phone", entry.getPhone());
                value.put("email", entry.getEmail());
                value.put("fax", entry.getFax());
                value.put("website", entry.getWebsite());
                value.put("user_name", entry.getUserName());
                value.put("newsletter", entry.isNewsLetter() ? 1 : 0);
                value.put("passworld", entry.getPassword());
                // replace removes any row with the same user_name and then inserts this one. It
                // returns the new row id, or -1 on failure, and that value is only logged.
                long i = db.replace("user_tbl", null, value);
                Log.d(TAG, "replace =" + i);
                close();
            }
        }
    }

    /**
     * Returns null when user_tbl has no rows. Otherwise it returns a UserInfo filled from every
     * stored column.
     */
    public UserInfo getUserInfos() {
        synchronized (MyApp.dbLock) {
            open();
            UserInfo entry = null;
            String sql = "select * from user_tbl";
            Cursor cursor = db.rawQuery(sql, null);

            // only the first stored user is read
            if (cursor.moveToFirst()) {
                entry = new UserInfo();
                entry.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
                entry.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
                entry.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                entry.setAimCustomerId(cursor.getString(cursor.getColumnIndex("aim_costomer_id")));
                entry.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                entry.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
                entry.setCity(cursor.getString(cursor.getColumnIndex("city")));
                entry.setState(cursor.getString(cursor.getColumnIndex("state")));
                entry.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                entry.setState_name(cursor.getString(cursor.getColumnIndex("state_name")));
                entry.setCountry_name(cursor.getString(cursor.getColumnIndex("country_name")));
                entry.setZipCode(cursor.getString(cursor.getColumnIndex("zipcode")));
                // Any stored value of 1 or more counts as true, which matches the 1 or 0 written
                // by addAndUpdateUser.
                if(cursor.getInt(cursor.getColumnIndex("ship_diffrent_address")) >= 1) {
                    entry.setShippingDifferent(true);
                }else{
                    entry.setShippingDifferent(false);
                }


                entry.setAddress_s(cursor.getString(cursor.getColumnIndex("address_s")));
                entry.setAddress2_s(cursor.getString(cursor.getColumnIndex("address2_s")));
                entry.setCity_s(cursor.getString(cursor.getColumnIndex("city_s")));
                entry.setState_s(cursor.getString(cursor.getColumnIndex("state_s")));
                entry.setCountry_s(cursor.getString(cursor.getColumnIndex("country_s")));
                entry.setState_s_name(cursor.getString(cursor.getColumnIndex("state_s_name")));
                entry.setCountry_s_name(cursor.getString(cursor.getColumnIndex("country_s_name")));

                entry.setZipCode_s(cursor.getString(cursor.getColumnIndex("zipcode_s")));


                entry.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                entry.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                entry.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                entry.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                entry.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
                entry.setPassword(cursor.getString(cursor.getColumnIndex("passworld")));
                if(cursor.getInt(cursor.getColumnIndex("newsletter")) >= 1) {
                   entry.setNewsLetter(true);
                }else{
                   entry.setNewsLetter(false);

                }
            }
            // The cursor is closed before close() so that no query is left open on the database
            // being shut.
            if(!cursor.isClosed()){
                cursor.close();
            }
            close();
            return entry;
        }
    }

    /**
     * Returns a new list that is empty when the cart has no rows, in the order the query yields
     * them. Every item is given Type.PRODUCT whatever the stored type column holds.
     */
    public ArrayList<ProductNodeShoppingCart> getProductShoppingCart() {
        ArrayList<ProductNodeShoppingCart> result = new ArrayList<ProductNodeShoppingCart>();
        synchronized (MyApp.dbLock) {
            open();
            String sql = "select * from shopping_tbl";
            Cursor cursor = db.rawQuery(sql, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // One node is built per row, and the do/while runs only after moveToFirst
                    // confirms that there is at least one row.
                    ProductNodeShoppingCart entry = new ProductNodeShoppingCart();
                    entry.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
                    entry.setId(cursor.getInt(cursor.getColumnIndex("product_id")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    entry.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    entry.setType(Type.PRODUCT);
                    entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    entry.setProductCode(cursor.getString(cursor.getColumnIndex("productcode")));

                    entry.setProductWeight(cursor.getString(cursor.getColumnIndex("weight")));
                    entry.setProductListPrice(cursor.getString(cursor.getColumnIndex("list_price")));
                    entry.setProductPrice(cursor.getString(cursor.getColumnIndex("price")));
                    entry.setProductDescription(cursor.getString(cursor.getColumnIndex("description")));
                    entry.setProductFullDescription(cursor.getString(cursor.getColumnIndex("fulldescr")));

                    entry.setProductAvail(cursor.getString(cursor.getColumnIndex("avail")));
                    entry.setProductRating(cursor.getString(cursor.getColumnIndex("rating")));
                    entry.setProductSmallItem(cursor.getString(cursor.getColumnIndex("small_item")));
                    entry.setDiscount(cursor.getString(cursor.getColumnIndex("discount_avail")));
                    entry.setProductFreeTax(cursor.getString(cursor.getColumnIndex("free_tax")));
                    entry.setProductHeight(cursor.getString(cursor.getColumnIndex("height")));
                    entry.setProductWidth(cursor.getString(cursor.getColumnIndex("width")));
                    entry.setProductLength(cursor.getString(cursor.getColumnIndex("length")));
                    entry.setFreeShiping(cursor.getString(cursor.getColumnIndex("free_shipping")));

                    result.add(entry);
                } while (cursor.moveToNext());
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            close();
            return result;
        }
    }

    /**
     * Builds every column from entry, then either merges into the existing row for this product id
     * or inserts a new row.
     */
    public void addOrUpdateShoppingProduct(final ProductNodeShoppingCart entry) {
        synchronized (MyApp.dbLock) {
            open();

            long i = 0;
            Cursor cursor ;
            ContentValues value = new ContentValues();
            value.put("product_id", entry.getId());
            value.put("title", entry.getTitle());
            value.put("url", entry.getUrl());
            value.put("type", "product");
            value.put("image", entry.getImage());
            value.put("productcode", entry.getProductCode());
            value.put("weight", entry.getProductWeight());
            value.put("list_price", entry.getProductListPrice());
            value.put("price", entry.getProductPrice());
            value.put("description", entry.getProductDescription());
            value.put("fulldescr", entry.getProductFullDescription());
            value.put("avail", entry.getProductAvail());
            value.put("rating", entry.getProductRatting());
            value.put("small_item", entry.getProductSmallItem());
            value.put("discount_avail", entry.getDiscount());
            value.put("free_tax", entry.getProductFreeTax());
            value.put("height", entry.getProductHeight());
            value.put("width", entry.getProductWidth());
            value.put("length", entry.getProductLength());
            value.put("free_shipping", entry.getFreeShiping());

            int new_qty=0;
            // quantity is capped at 1000
            if(entry.getQuantity() > 1000) {
                value.put("quantity", 1000);
            }else {
                value.put("quantity", entry.getQuantity());
            }
            // time_date is written on both paths, so an update also replaces the stored timestamp
            // with the entry's.
            value.put("time_date", entry.getTimeDate());

            String sql = "select * from shopping_tbl where product_id = ?";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(entry.getId())});
            int qty =0;
            // When a row already exists, the stored quantity is added to the incoming one. Stored
            // 600 plus 500 gives 1100, which is written as 1000, and stored 3 plus 2 gives 5. A
            // stored quantity of 0 or less is not summed, and the incoming quantity, already
            // capped above, is written instead.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                qty = cursor.getInt(cursor.getColumnIndex("quantity"));
                new_qty =qty+ entry.getQuantity();

                if(qty >0) {
                    if(new_qty >1000) {
                        value.put("quantity", 1000);
                    }else {
                        value.put("quantity", new_qty);
                    }
                }

                // Updates every row with this product_id. i is the number of rows changed on this
                // path and the new row id (or -1) on the insert path, and it is used only for the
                // log.
                i = db.update("shopping_tbl", value, "product_id =?", new String[]{String.valueOf(entry.getId())});
            } else {
                i = db.insert("shopping_tbl", null, value);
            }
            cursor.close();
            Log.d(TAG, "replace =" + i);
            close();
        }
    }

    /**
     * Empties the cart and then adds each item through addOrUpdateShoppingProduct. Items in
     * listItems that share an id are therefore merged, with their quantities summed up to 1000.
     * Java monitors are reentrant, so the nested synchronized block on MyApp.dbLock does not block
     * this thread.
     */
    public void deleteThenAddShoppingProduct(ArrayList<ProductNodeShoppingCart> listItems){
        synchronized (MyApp.dbLock) {
            open();
            db.delete("shopping_tbl", null, null);
            for (ProductNodeShoppingCart entry : listItems) {
                addOrUpdateShoppingProduct(entry);
            }
            close();
        }
    }

    /**
     * Deletes every cart row for this product id. An id with no row deletes nothing.
     */
    public void removeShoppingItemById(int itemID) {
        synchronized (MyApp.dbLock) {
            open();
            db.delete("shopping_tbl", "product_id = ?", new String[]{String.valueOf(itemID)});
            close();
        }
    }

    /**
     * deleteDataFromTable takes the same lock and opens again itself. Because the monitor is
     * reentrant, this nesting is allowed.
     */
    public void removeAllShoppingCartItems() {
        synchronized (MyApp.dbLock) {
            open();
            deleteDataFromTable("shopping_tbl");
            close();
        }
    }

    /**
     * Takes no lock here, because deleteDataFromTable takes MyApp.dbLock and opens the database
     * itself.
     */
    public void removeUser() {
            deleteDataFromTable("user_tbl");
    }

    /**
     * Returns true when user_tbl holds at least one row and false when it is empty.
     */
    public boolean isEmptyUser(){
        synchronized (MyApp.dbLock) {
            open();
            String sql = "select * from user_tbl";
            Cursor cursor = db.rawQuery(sql, null);
            boolean result = false;

            if (cursor.getCount() > 0) {
                result = true;
                // data exists
            } else {
                // data does not exist
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
            close();
            return result;
        }

    }


    /**
     * Removes every row from the named table but keeps the table itself.
     */
    public void deleteDataFromTable(String tableName) {
        synchronized (MyApp.dbLock) {
            open();
            db.delete(tableName, null, null);
            close();
        }
    }

    /**
     * Opens the database named myAbiliene.db, which SQLiteOpenHelper places in the app's database
     * directory, at version DATABASE_VERSION.
     */
    private static class MySQLiteHelper extends SQLiteOpenHelper {

        public MySQLiteHelper(Context context) {
            super(context, "myAbiliene.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(STR_CREATE_USER_TABLE);
            db.execSQL(STR_CREATE_SHOPPING_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS user_tbl");
            db.execSQL("DROP TABLE IF EXISTS shopping_tbl");
            onCreate(db);
        }
    }

    /**
     * Closes the handle and the helper together. The next open() asks the helper for a fresh
     * writable database, so each operation can reopen after the previous one has closed.
     */
    public void close() {
        if (db != null) {
            db.close();
        }
        if (mSQLiteHelper != null) {
            mSQLiteHelper.close();
        }
    }
}
