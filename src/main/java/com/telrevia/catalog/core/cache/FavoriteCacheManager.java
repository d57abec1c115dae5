/*
 * Keeps a favorites table of products, one row per url, with each ProductNode Java-serialized and
 * Base64-encoded into product_data. toggle adds a row when the url is absent and deletes it
 * otherwise. Lookups decode the stored string back into a ProductNode. Presence comes from
 * BaseManager.popId, so a url counts as favorited only when exactly one row holds it. product_id
 * is stored on insert, but lookups match on url alone.
 */
package com.telrevia.catalog.core.cache;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.telrevia.api.node.ProductNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BaseManager subclass that will specifically handle favoriting things locally.
 */
public class FavoriteCacheManager extends BaseManager {
    /**
     * toggle returns this value after adding a favorite and its negation after removing one.
     */
    public static final boolean TOGGLE_FAVORITED = true;

    private static final String TABLE_NAME = "Favorites";

    private Map<String, Integer> mTableMap;

    public FavoriteCacheManager(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public Map<String, Integer> getMap() {
        // Built once and reused. LinkedHashMap keeps the column order url, product_id,
        // product_data, time_date, which matches the value order in insert.
        if (mTableMap == null) {
            mTableMap = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());

            mTableMap.put("url",          STRING);
            mTableMap.put("product_id",   INT);
            mTableMap.put("product_data", INT);

            //time_date is a String that represents epoch time in milliseconds.
            mTableMap.put("time_date",    STRING);
        }

        return mTableMap;
    }

    public boolean toggle(String url, int product_id, ProductNode node) {
        boolean pop;

        // popId gives -1 unless exactly one row has this url, and in that case this branch
        // inserts.
        if (super.popId(url) == -1) {
            insert(url, product_id, node);
            pop = TOGGLE_FAVORITED;
        } else {
            delete(url);
            pop = !TOGGLE_FAVORITED;
        }

        return pop;
    }

    /**
     * Check and send back product data if it is stored locally.
     */
    public ProductNode getProduct(String url, int product_id) {
        ProductNode node = null;

        // The popId check ensures exactly one row exists before the row is read.
        if (super.popId(url) != -1) {
            Cursor cursor = super.pop(url, "url");

            if ((cursor != null) && cursor.moveToFirst()) {
                String data = cursor.getString(cursor.getColumnIndex("product_data"));
                // decodeNode returns null on failure, so a favorited url can still yield a null
                // product.
                node = decodeNode(data);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return node;
    }

    public boolean isFavorited(String url, int product_id) {
        return super.popId(url) != -1;
    }

    public void insert(String url, int product_id, ProductNode node) {
        // time_date is the current time in milliseconds as text. If encodeNode fails,
        // BaseManager.insert stores its null as "null".
        super.insert(new Object[]{url, product_id, encodeNode(node), "" + Calendar.getInstance().getTimeInMillis()});
    }

    /**
     * Gets a list of product info for all products that have been favorited.
     */
    public ArrayList<ProductNode> getProductList() {
        // Stays null, not an empty list, when there are no favorites.
        ArrayList<ProductNode>  productList = null;
        Cursor                  cursor      = super.popAll();

        if ((cursor != null) && cursor.moveToFirst()) {
            productList = new ArrayList<ProductNode>();

            while (!cursor.isAfterLast()) {
                String data = cursor.getString(cursor.getColumnIndex("product_data"));
                // A row that fails to decode adds a null entry to the list.
                productList.add(decodeNode(data));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return productList;
    }

    public String encodeNode(ProductNode node) {
        String item = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutput          objectOutput          = new ObjectOutputStream(byteArrayOutputStream);

            objectOutput.writeObject(node);
            // Base64.DEFAULT may insert line breaks, and decodeNode uses the same flag to read
            // them back.
            item = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return item;
    }

    public ProductNode decodeNode(String data) {
        ProductNode node = null;

        try {
            byte[] byteArray = Base64.decode(data, Base64.DEFAULT);

            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArray));
            Object obj = objectInputStream.readObject();
            objectInputStream.close();

            // A deserialized object of any other type leaves node as null.
            if (obj instanceof ProductNode) {
                node = (ProductNode) obj;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return node;
    }
}
