/*
 * Holds one remote message and moves it between the RemoteMessage table, through ZentaZaDatabase,
 * and MessageStatusTask. sendById and sendNew build an instance only for a positive row id and
 * call dispatch. dispatch records the attempts on the stored row, fills unset fields from that row
 * with syncFromDb, and then hands the object to MessageStatusTask. Each database method opens its
 * own ZentaZaDatabase and closes it in finally. Exceptions are logged, mostly to the server, and
 * are not rethrown. The JSON constructor builds new messages, and saveToDb inserts them and takes
 * the generated row id.
 */
package app.mdm.remote;

import app.common.AppSession;
import app.common.ZentaZaDatabase;
import app.common.MessageStatusTask;
import app.common.AppLog;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.simple.JSONObject;

public class RemoteMessage2 {
    private static String logTag = "RemoteMessage";
    private long rowId;
    private String messageId;
    private String sender;
    private String text;
    private long updateTime;
    private long fetchTime;
    private long displayTime;
    private int type;
    /**
     * Default status; the two-argument constructor sets the same value explicitly.
     */
    private String status = "PROCESSED";
    private int attempts;
    private String payload;

    /**
     * A row id of zero or below is ignored silently, with no dispatch and no log.
     */
    public static void sendById(long rowId, int attempts, Context context) {
        if (rowId > 0) {
            RemoteMessage2 remoteMessage = new RemoteMessage2(rowId, attempts);
            remoteMessage.dispatch(context);
        }
    }

    /**
     * The status and payload are not written by dispatch; they travel only on the object given to
     * MessageStatusTask.
     */
    public static void sendNew(long rowid, int attempts, String status, String payload, Context context) {
        if (rowid > 0) {
            RemoteMessage2 remoteMessage = new RemoteMessage2(rowid, attempts, status, payload);
            remoteMessage.dispatch(context);
        }
    }

    /**
     * Returns null when the row id is not positive or the lookup throws.
     */
    public static String loadMessageId(long rowId, Context context) {
        String messageId = null;
        if (rowId > 0) {
            ZentaZaDatabase zentaZaDatabase = null;
            try {
                zentaZaDatabase = new ZentaZaDatabase(context);
                RemoteMessage2 remoteMessage = zentaZaDatabase.getRemoteMessage(rowId);
                messageId = remoteMessage.getMessageId();
            } catch (Exception ex) {
                AppLog.logErrorToServer("save", logTag, ex, AppSession.getCurrentTag(), context);
            } finally {
                zentaZaDatabase.close();
            }
        }
        return messageId;
    }

    /**
     * syncFromDb must run before the task is created, because an instance from sendById holds only
     * the row id and attempts. Without it, the task would see a null message id and text.
     */
    public void dispatch(Context context) {
        ZentaZaDatabase zentaZaDatabase = null;
        try {
            zentaZaDatabase = new ZentaZaDatabase(context);
            zentaZaDatabase.updateRemoteMessageStatus(getRowId(), getAttempts());
            syncFromDb(context);
            new MessageStatusTask(context, this).execute(0, 0, 0);
        } catch (Exception ex) {
            AppLog.logErrorToServer("update", logTag, ex, AppSession.getCurrentTag(), context);
        } finally {
            zentaZaDatabase.close();
        }
    }

    /**
     * Uses no instance state: it deletes every row in the RemoteMessage table. Errors are logged
     * only locally here, not sent to the server.
     */
    public void removeAll(Context context) {
        ZentaZaDatabase zentaZaDatabase = null;
        try {
            zentaZaDatabase = new ZentaZaDatabase(context);
            zentaZaDatabase.deleteTable("RemoteMessage");
        } catch (Exception ex) {
            AppLog.logError("getOpenRemoteMessages", logTag, ex);
        } finally {
            zentaZaDatabase.close();
        }
    }

    public RemoteMessage2(long rowId, int attempts) {
        this.rowId = rowId;
        this.attempts = attempts;
        this.status = "PROCESSED";
    }

    public RemoteMessage2(long rowId, int attempts, String status, String payload) {
        this.rowId = rowId;
        this.attempts = attempts;
        this.status = status;
        this.payload = payload;
    }


    public RemoteMessage2() {
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public String getPayload() {
        return payload;
    }

    public long getRowId() {
        return rowId;
    }

    public String getText() {
        return text;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getStatus() {
        return status;
    }

    public int getAttempts() {
        return attempts;
    }

    /**
     * updateTime starts as the current time and is replaced only when the JSON carries an
     * updateTime in yyyy-MM-dd HH:mm:ss form, parsed in the default time zone. A parse failure is
     * swallowed and keeps the current time. The row id stays 0 until saveToDb.
     */
    public RemoteMessage2(JSONObject jsonObject, String sender, String text, String messageId) {

        try {

            if (messageId != null) {
                this.setMessageId(messageId);
            } else {
                this.setMessageId(UUID.randomUUID().toString());
            }
            this.setSender(sender);
            this.setText(text);
            this.setUpdateTime(System.currentTimeMillis());

            if (jsonObject != null && jsonObject.get("updateTime") != null) {
                String sUpdateTime = jsonObject.get("updateTime").toString();
                long updTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sUpdateTime).getTime();
                this.setUpdateTime(updTime);
            }
        } catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * The message id, attempts and text are taken from the stored row only when unset (null or 0),
     * while the three timestamps are always overwritten. For example, sendById(5, 3, ctx) keeps
     * attempts 3, but sendById(5, 0, ctx) takes the stored count. If the lookup fails, the first
     * use of dbNode throws before any field changes.
     */
    public long syncFromDb(Context context) {
        ZentaZaDatabase zentaZaDatabase = null;
        try {
            zentaZaDatabase = new ZentaZaDatabase(context);
            RemoteMessage2 dbNode = zentaZaDatabase.getRemoteMessage(this.rowId);

            // Fill in values still unset here from the stored row
            if (this.getMessageId() == null) {
                this.setMessageId(dbNode.getMessageId());
            }
            if (this.getAttempts() == 0) {
                this.setAttempts(dbNode.getAttempts());
            }
            if (this.getText() == null) {
                this.setText(dbNode.getText());
            }
            this.setUpdateTime(dbNode.getUpdateTime());
            this.setFetchTime(dbNode.getFetchTime());
            this.setDisplayTime(dbNode.getDisplayTime());

        } catch (Exception ex) {
            AppLog.logErrorToServer("save", logTag, ex, AppSession.getCurrentTag(), context);
        } finally {
            zentaZaDatabase.close();
        }
        return rowId;
    }

    /**
     * Inserts the message id, sender, text, type, attempts and updateTime; the payload, status,
     * fetch time and display time are not stored. On failure the previous row id, 0 for a new
     * message, is returned.
     */
    public long saveToDb(Context context) {
        ZentaZaDatabase zentaZaDatabase = null;
        try {
            zentaZaDatabase = new ZentaZaDatabase(context);
            rowId = zentaZaDatabase.insertRemoteMessage(this.messageId, this.sender, this.text, this.type, this.attempts, this.updateTime);
        } catch (Exception ex) {
            AppLog.logErrorToServer("save", logTag, ex, AppSession.getCurrentTag(), context);
        } finally {
            zentaZaDatabase.close();
        }
        return rowId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Changes which stored row dispatch and syncFromDb address.
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Setting 0 lets the next syncFromDb replace attempts with the stored count.
     */
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }
}
