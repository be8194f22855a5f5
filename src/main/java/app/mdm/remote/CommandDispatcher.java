/*
 * Handles one incoming remote message entirely inside the constructor. It first stores the parsed
 * message, then runs it through a new RemoteCommandHandler if a service auth token exists. Each
 * step catches its own errors and reports them to the server log.
 */
package app.mdm.remote;

import app.common.AppSession;
import app.common.AppLog;

import org.json.simple.parser.JSONParser;

import android.content.Context;

import org.json.simple.JSONObject;

public class CommandDispatcher {


    private String tag = CommandDispatcher.class.getSimpleName();

    RemoteCommandHandler handler;

    public CommandDispatcher(Context context, String op, String message, String messageId) {

        // Stays 0 if parsing or saving fails, and the command is still dispatched with that ID.
        long remoteMessageTableId = 0;

        try {
            JSONObject payload = (JSONObject) new JSONParser().parse(message);
            remoteMessageTableId = new RemoteMessage2(payload, op, message, messageId).saveToDb(context);

        } catch (Exception e) {
            AppLog.logErrorToServer("Parsing Error", tag, e, AppSession.getCurrentTag(), context);

        }

        try {
            AppLog.getDeviceId(context);
        } catch (Exception e1) {
            // failures while reading the device id are ignored
        }

        try {

            // Without a token, no handler is created and no command runs.
            if (AppLog.getServiceAuthToken(context) != null) {
                AppLog.getServiceAuthToken(context);

                handler = new RemoteCommandHandler(context);
                handler.doTask(op, message, remoteMessageTableId);
            }
        } catch (Exception e) {
            AppLog.logErrorToServer("processing Error", tag, e, AppSession.getCurrentTag(), context);
        }

    }
}
