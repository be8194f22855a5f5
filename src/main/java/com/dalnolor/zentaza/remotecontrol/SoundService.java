/*
 * Plays a looping alarm sound from the app's raw resources on the ring stream, while running as a
 * foreground media-playback service with an ongoing notification. Each start command rebuilds the
 * player and prepares it asynchronously, and onPrepared starts the sound. On the first start with
 * the screen on, it also opens StopSoundActivity. A receiver registered in onCreate stops playback
 * and the service when the screen turns on or off, or when the local
 * "SoundService.ACTION_STOP_SOUND" broadcast arrives. The player and a time-limited partial wake
 * lock are created and released together.
 */
package com.dalnolor.zentaza.remotecontrol;

import com.dalnolor.zentaza.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnolor.integrations.KpIntegration;
import com.dalnolor.integrations.IntegrationsHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public class SoundService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

    /**
     * Guards the reset-and-prepare sequence in startPlayback; the other methods touch the player
     * without it.
     */
    private final Object lock = new Object();
    /**
     * Carries the delayed shutdown that onError posts; startPlayback and onDestroy clear it.
     */
    private final Handler shutdownHandler = new Handler();
    private MediaPlayer player;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;

    private Handler stopHandler = new Handler();

    private StopReceiver stopReceiver =new StopReceiver();
    /**
     * Never reset, so StopSoundActivity is launched at most once per service instance, even across
     * repeated start commands.
     */
    private  AtomicBoolean launchedFlag = new AtomicBoolean();

    public SoundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen-on and screen-off system broadcasts go to the same receiver as the local stop
        // action, so any change of screen state ends the sound.
        registerReceiver(stopReceiver, filter);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(stopReceiver,
                        new IntentFilter("SoundService.ACTION_STOP_SOUND"));

    }

    @Override
    public void onDestroy() {
        Log.d("SoundService","onDestroy()");
        unregisterReceiver(stopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        destroyPlayer();
        try {
            stopHandler.removeCallbacksAndMessages(null);
            shutdownHandler.removeCallbacksAndMessages(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        destroyPlayer();
        // A start command within these 20 seconds removes this callback in startPlayback and keeps
        // the service alive; otherwise shutdownService stops it.
        shutdownHandler.postDelayed(shutdownRunnable, 20000L);
        // Reposts the notification under the same id that startForeground used, so it stays
        // visible after the error.
        notificationManager.notify(8466503,buildNotification());
        // Returning false leaves the error unhandled, which makes MediaPlayer call an
        // OnCompletionListener; none is set here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // setWakeMode can throw; the failure is only printed and playback still starts.
            player.setWakeMode(this,PowerManager.PARTIAL_WAKE_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         // Runs first so the service is in the foreground before any playback work.
         startForeground(8466503,buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        // A repeated start discards the old player and wake lock, so the sound restarts from the
        // beginning instead of overlapping.
        destroyPlayer();
        createPlayer();
        startPlayback();
        if (isScreenOn()) {
            if (launchedFlag.compareAndSet(false, true)) {
                Intent stopSoundIntent = new Intent(this, StopSoundActivity.class);
                stopSoundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(stopSoundIntent);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Also works when no player exists, in which case it only releases the wake lock. The finally
     * clears the field even if reset or release throws, so the next createPlayer starts from a new
     * instance.
     */
    private void destroyPlayer(){
        if(player != null) {
            try {
                player.reset();
                player.release();
                Log.d("SoundService","Player destroyed");
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                player = null;
            }
        }
        releaseWakeLock();
    }

    private void createPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_RING);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        acquireWakeLock();
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        return powerManager.isInteractive();
    }

    private void shutdownService() {
        releaseWakeLock();
        stopForeground(true);
        stopSelf();
    }

    private final Runnable shutdownRunnable= () -> shutdownService();


    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(pm==null) {
            return;
        }
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getSimpleName());
        // The lock expires on its own after 300000 ms (five minutes), even if the player is never
        // destroyed.
        wakeLock.acquire(300000L);
    }

    private void startPlayback() {
        try {
            // Cancels a pending error shutdown, so a start command after a failure keeps the
            // service running.
            shutdownHandler.removeCallbacksAndMessages(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        synchronized (lock) {
            try {
                // Recreates the player when an earlier failure left the field null.
                if(player==null){
                    createPlayer();
                }
                // reset returns the player to the idle state, which setDataSource requires.
                player.reset();
                player.setLooping(true);
                player.setVolume(1.0f, 1.0f);
                player.setDataSource(this, Uri
                        .parse("android.resource://"
                                + this.getPackageName()
                                + "/"
                                + R.raw.alarm_sound));
                // Preparation completes in onPrepared, which starts the sound; failures during it
                // arrive in onError.
                player.prepareAsync();
            } catch (Exception e) {
                // A synchronous setup failure releases the player and wake lock but, unlike
                // onError, schedules no shutdown.
                destroyPlayer();
                Log.e("SoundService", "error preparing", e);
            }
        }
    }

    private class StopReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            // Any of the registered broadcasts, including screen on, ends both the sound and the
            // service.
            stopPlayerFor(SoundService.this);
            stopForeground(true);
            stopSelf();
        }
    }

    static void stopPlayerFor(SoundService service) {
        service.destroyPlayer();
    }
    private Notification buildNotification() {
        String channelId = "foreground_channel_id";
        String channelName = getString(R.string.find_device_notification);

        // The channel is created once; later calls find it and keep its existing settings.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        if(notificationChannel == null ) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            // Sound and vibration are off for the channel, so the audio comes only from the
            // MediaPlayer.
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent();
        // Tapping the notification opens the launcher component provided by the KP integration.
        ComponentName cn = ((KpIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KP))
                .getLauncherComponent();
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent;
        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.kp_notification_1)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.find_device_notification))
                .setContentIntent(contentIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder
                .build();
    }
    private void releaseWakeLock() {
        // Only a held lock is released and cleared; a lock that already timed out stays referenced
        // until acquireWakeLock replaces it.
        if(wakeLock != null  && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
