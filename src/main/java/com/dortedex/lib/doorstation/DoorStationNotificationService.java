/*
 * Acts as a foreground service that shows the incoming-call notification: DoorStationCallManager
 * starts it through start when a call rings and stops it through stop when the call ends or fails.
 * onStartCommand builds the notification from the manager's current call, creating the call
 * channel when it is missing, and promotes the service to the foreground; onDestroy takes the
 * notification down. serviceRunning mirrors those two callbacks so other code can ask whether the
 * service is up.
 */
package com.dortedex.lib.doorstation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dortedex.lib.log.AxisLog;

/**
 * Runs in the foreground while a door-station call rings or is under way. Its notification, on the
 * call channel, opens the call screen (the activity that answers ACTION_SHOW_CALL) at once, also
 * over the lock screen.
 */
public class DoorStationNotificationService extends Service {

    public static final String ACTION_SHOW_CALL = "com.dortedex.lib.doorstation.action.SHOW_CALL";
    /**
     * The id stays the same, so starting again while the service runs replaces the notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 4711;

    /**
     * volatile because it is written in the service callbacks on the main thread and may be read
     * from other threads.
     */
    private static volatile boolean serviceRunning;

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    static void start(Context context) {
        // startForegroundService obliges the service to call startForeground soon after it starts,
        // which onStartCommand does.
        context.startForegroundService(new Intent(context, DoorStationNotificationService.class));
    }

    static void stop(Context context) {
        context.stopService(new Intent(context, DoorStationNotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning = true;
        DoorStationCall call = DoorStationCallManager.getInstance().getCurrentCall();
        Notification notification = buildNotification(call);
        // The phone-call service type is passed only from API 29, where the three-argument
        // startForeground exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        AxisLog.d("Door station call service started");
        return START_NOT_STICKY;
    }

    private Notification buildNotification(@Nullable DoorStationCall call) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // A channel is made only when none has this id, with high importance and the shared
        // vibration pattern.
        if (manager.getNotificationChannel(DoorStationCallChannel.CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(DoorStationCallChannel.CHANNEL_ID,
                    getString(R.string.door_station_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getString(R.string.door_station_notification_channel_description));
            channel.setVibrationPattern(DoorStationCallChannel.VIBRATION_PATTERN);
            manager.createNotificationChannel(channel);
        }
        Intent showCall = new Intent(ACTION_SHOW_CALL).setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, showCall,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With no current call the notification still shows, with an empty caller line.
        String caller = call != null ? call.getDoorStationResource().getStreamViewResource().getViewItemInfo().getName() : "";
        return new NotificationCompat.Builder(this, DoorStationCallChannel.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(getString(R.string.door_station_incoming_call))
                .setContentText(caller)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
                .build();
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        // STOP_FOREGROUND_REMOVE takes the notification down together with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE);
        AxisLog.d("Door station call service stopped");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
