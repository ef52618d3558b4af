package com.weltaza.frozeninvaders;

import android.app.Application;

/**
 * Holds the game's switches. The Panel reads them from the "subattack" preferences when it is
 * created and writes them back on pause; the settings screen turns them on and off.
 */
public class MyApp extends Application {

    public static boolean soundOn;
    public static boolean backOn;
    public static boolean autoOn;
}
