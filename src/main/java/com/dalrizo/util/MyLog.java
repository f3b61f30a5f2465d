/*
 * Sends verbose messages to the platform log under one fixed tag.
 */
package com.dalrizo.util;

import android.util.Log;

public class MyLog {
    public static void V(String s) {
        Log.v("yiku", s);
    }
}
