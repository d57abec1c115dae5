/*
 * Application subclass whose only member is a shared static string, dbLock.
 */
package com.telrevia.catalog;

import android.app.Application;

public class MyApp extends Application{
    public static String dbLock = "dbLock";
}
