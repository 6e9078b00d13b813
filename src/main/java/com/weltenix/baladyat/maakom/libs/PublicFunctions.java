/*
 * Stateless helpers: one reports connectivity from ConnectivityManager, and the other loads the
 * asset font on each call and applies it depth-first through a view tree.
 */
package com.weltenix.baladyat.maakom.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PublicFunctions {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is treated as offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network.
        return info != null && info.isConnected();
    }

    /**
     * Sets the app's font on every TextView in the tree under v.
     */
    public void overrideFonts(Context context, View v) {
        overrideFonts(Typeface.createFromAsset(context.getAssets(), "fonts/main_font.otf"), v);
    }

    private void overrideFonts(Typeface type, View v) {
        // Containers are walked recursively; leaves that are TextViews, which include Button and
        // EditText, get the font, and other leaves are skipped.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                overrideFonts(type, viewGroup.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(type);
        }
    }
}
