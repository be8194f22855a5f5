/*
 * Models a JSON-RPC style reply that Gson fills from the keys status, error, jsonrpc and result,
 * while serverResponse is normally set by the caller through setServerResponse. isSuccessfull
 * judges the reply from the numeric status alone, and trace logs the status together with the
 * describe text of the nested error and result objects.
 */
package com.dalnolor.zentaza.reporting.api.network;

import java.net.HttpURLConnection;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 4269828720526581942L;

    @SerializedName("status")
    private int responseCode;
    @SerializedName("error")
    private ErrorInfo error;
    @SerializedName("jsonrpc")
    private String prcVer;
    @SerializedName("result")
    private ResultInfo result;
    /**
     * With no annotation Gson matches this field by its own name, so it stays null unless the JSON
     * has that key or setServerResponse is called.
     */
    private String serverResponse;

    public ErrorInfo getError() {
        return error;
    }

    public String getServerResponse() {
        return serverResponse;
    }

    /**
     * Only a status equal to 200 counts, so a 200 reply that also carries an error object still
     * reports success.
     */
    public boolean isSuccessfull() {
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    public void trace() {
        Log.v("Api_tag", "status: " + responseCode + ", error: "
                + error.describe() + ", result: " + result.describe());
    }

    public static final class ErrorInfo {

        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String message;

        /**
         * Code 404 with message Not found gives {code: 404, message: Not found}, and a null
         * message prints as null.
         */
        public String describe() {
            return "{code: " + String.valueOf(code) + ", message: " + message + "}";
        }

    }

    public static final class ResultInfo {

        @SerializedName("status")
        private String status;
        @SerializedName("added")
        private int added;

        public String describe() {
            return "{status: " + status + ", added: " + added + "}";
        }

    }

}
