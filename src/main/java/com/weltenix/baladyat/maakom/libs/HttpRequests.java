/*
 * Sends requests through one shared AsyncHttpClient, prefixing each URL with BASE_URL. Both
 * methods add a "val" parameter taken from the current milliseconds mod 1000, which is a value
 * from 0 to 999. post first checks connectivity; when offline it opens NoInternet instead of
 * sending, so the handler never runs.
 */
package com.weltenix.baladyat.maakom.libs;

import android.content.Context;
import android.content.Intent;

import com.weltenix.baladyat.maakom.NoInternet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpRequests {
    private static final String BASE_URL = "";

    /**
     * Static, so every HttpRequests instance shares one client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Writes into the caller's params; at 123456 ms, val is "456".
        params.put("val",""+(System.currentTimeMillis()%1000));
        client.get(getAbsoluteUrl(url), params, responseHandler);

    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler,Context con) {
        if (PublicFunctions.isConnectingToInternet(con)) {
            params.put("val",""+(System.currentTimeMillis()%1000));
            client.post(getAbsoluteUrl(url), params, responseHandler);
        }else{
            con.startActivity(new Intent(con,NoInternet.class));
        }
    }

    private String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }


}
