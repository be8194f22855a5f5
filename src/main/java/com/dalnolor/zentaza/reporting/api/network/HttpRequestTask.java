/*
 * Sends one JSON object as an HTTP POST on an AsyncTask background thread and parses the reply
 * with Gson into the BaseResponse subtype described by the caller's Type. NetworkManager creates
 * and starts the task, and RequestTask passes the result to the callback. The result is null when
 * the call throws, the body is empty or parsing fails. It is a bare BaseResponse when the server
 * answers with a non-success status, so callers can tell a rejection from a failure.
 */
package com.dalnolor.zentaza.reporting.api.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnolor.zentaza.utils.WebHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestTask<T extends BaseResponse> extends RequestTask<JSONObject, Object, BaseResponse> {
    private String url;
    private OkHttpClient client;
    /**
     * Gson target type; it must describe BaseResponse or a subclass, because the parsed value is
     * held as BaseResponse.
     */
    private Type responseType;

    public HttpRequestTask(Context context, String url, Type responseType, ICallBack<BaseResponse> callBack) {
        super(callBack, context);

        this.responseType = responseType;

        // the url argument is not used, requests always go to the public API endpoint
        this.url = WebHelper.publicApiUrl;
        java.net.CookieManager cookieManager = new java.net.CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // The client's setup is delegated entirely to WebHelper.
        client=  new WebHelper(context).createHttpClient();

    }

    @Override
    protected BaseResponse doInBackground(JSONObject... messages) {
        BaseResponse responseReceived=null;
        String responseJsonString=null;

        // Of the varargs, exactly one message is accepted; none or several give a null result and
        // no request is sent.
        if (messages == null || messages.length != 1) {
            return null;
        }

        JSONObject message = messages[0];
        RequestBody body =
                RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), message.toString());

        Request.Builder requestBuilder= new Request.Builder()
                .post(body)
                .url(this.url)
                .addHeader("Content-type", "application/json; charset=utf-8");
        Response response;

        try {
            // execute() blocks until the reply arrives, which is acceptable here only because
            // doInBackground runs off the main thread.
            response = client.newCall(requestBuilder.build()).execute();
            if(response==null)
                return responseReceived;

            if (!response.isSuccessful())
            {
                // The fresh BaseResponse marks an HTTP-level failure, and closing the response
                // releases its connection because the body is never read.
                BaseResponse errorResponse=new BaseResponse();
                response.close();
                return errorResponse;

            }

            // string() reads the whole body and closes it, so it can be consumed only once.
            responseJsonString=response.body().string();
            if (responseJsonString== null || responseJsonString.length() <= 0) {
                return responseReceived;
            }
            Gson gson= new Gson();

            try {
                responseReceived=gson.fromJson(responseJsonString, responseType);
                // A reply that parses but reports failure is logged and returned without the raw
                // JSON; only successful replies get it through setServerResponse.
                if(!responseReceived.isSuccessfull())
                {
                    BaseResponse.ErrorInfo error=responseReceived.getError();
                    Log.e("Api_tag","ERROR: "+((error==null)?"null":error.describe()));
                }else
                {
                    responseReceived.setServerResponse(responseJsonString);
                }
            }catch(Exception je)
            {
                // Parse failures log the raw body and fall through, returning whatever was
                // assigned, which is null if fromJson threw.
                je.printStackTrace();
                Log.e("Api_tag","response:"+responseJsonString);


            }


        } catch (IOException e) {
            // Network errors leave responseReceived null.
            e.printStackTrace();
        }catch(JsonSyntaxException je)
        {
            je.printStackTrace();
        }catch(Throwable te)
        {
            te.printStackTrace();

        }

        return responseReceived;
    }

}
