/*
 * Entry point for API calls: it checks for an active, connected network and starts an
 * HttpRequestTask if there is one. Otherwise it reports null to the callback at once on the
 * calling thread, and no request is made.
 */
package com.dalnolor.zentaza.reporting.api.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class NetworkManager {

    public static void sendRequest(Context context, JSONObject request, String url, RequestTask.ICallBack<BaseResponse> callBack,Type responseType) {


        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

        // A missing ConnectivityManager and a missing active network both count as offline.
        boolean isConnected = connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();


        if (isConnected) {
            new HttpRequestTask<>(context, url, responseType, callBack).execute(request);
        } else {
            callBack.onResult(null);
        }
    }
}
