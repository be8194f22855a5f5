package common;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the reporting server. The server's address is the setting "reporting_server_url"
 * (default preferences); with no address set, no request is made and the calls answer null.
 */
public class ReportingClient {

    public static final String KEY_SERVER_URL = "reporting_server_url";

    private final Context context;

    public ReportingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Asks the server for an access token for the account; the reply body as JSON, or null. */
    public JsonObject requestToken(String email, String token) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_URL, null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("token", token);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
        Request request = new Request.Builder()
                .url(url + "/token")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (response.body() == null) {
                return null;
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
