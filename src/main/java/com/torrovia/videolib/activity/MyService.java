/*
 * Shows download state in the notification shade from a started service that runs as a dataSync
 * foreground service. onCreate creates the silent low-importance channel if it is missing, and
 * goes foreground on id 1001 only when some task is downloading. Each onStartCommand with an
 * "action" extra rebuilds up to three notifications, ids 1001 to 1003, from the active tasks in
 * DownloadingData. It then reposts itself on the main-thread handler every second until no task is
 * active, when it drops the foreground state and stops. onTimeout stops the service, and onDestroy
 * cancels the pending refresh and clears isRunning.
 */
package com.torrovia.videolib.activity;

import com.torrovia.video.R;
import com.torrovia.videolib.core.DownloadEngine;
import com.torrovia.videolib.core.DownloadItem;
import com.torrovia.videolib.core.LangState;
import com.torrovia.videolib.core.task.DownloadProgress;
import com.torrovia.videolib.core.task.DownloadingTask;
import com.torrovia.videolib.data.repository.DownloadingData;
import com.torrovia.videolib.entity.DlStatus;
import com.torrovia.videolib.entity.StopReason;
import com.torrovia.videolib.ext.NumberExtKt;
import com.torrovia.videolib.pref.OptionsGet;

import kotlin.NotImplementedError;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;

public final class MyService extends Service {
    /**
     * True from the first onStartCommand until onDestroy; static, so other code can read it
     * without holding the service.
     */
    public static boolean isRunning = false;
    // Set when the system ends the dataSync foreground service after its 6 hours (API 35).
    public static boolean isTimeoutFor6Hours = false;
    /**
     * Carries the one-second refresh; onStartCommand clears it before each repost, so at most one
     * refresh is pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public NotificationManager mNotificationManager;
    public final String mChannelId = "download channel";
    /**
     * Base id: the foreground notification and task slot 0 share 1001, and slots 1 and 2 use 1002
     * and 1003, so slot 0 updates replace the foreground notification in place.
     */
    public final int mNotificationId = 1001;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; any bind request ends in a thrown NotImplementedError.
        throw new NotImplementedError("An operation is not implemented: Return the communication channel to the service.");
    }

    /**
     * Builds one task's notification from the custom_notification layout. Request code 0 with
     * FLAG_UPDATE_CURRENT means every notification built here shares one PendingIntent that brings
     * MainActivity to the front.
     */
    public final Notification buildProgressNotification(DownloadingTask downloadTask) {
        Context context = DownloadEngine.appContext;
        Intent intent = new Intent().setClassName(context, "com.torrovia.video.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        String str = downloadTask.getThumbBox().getPath();
        // Only local, existing thumbnail files are shown
        if (str != null && !str.startsWith("http") && str.length() > 0 && new File(str).exists()) {
            // The file is decoded on every build, which happens once per second for each shown
            // task while the refresh loop runs.
            remoteViews.setImageViewBitmap(R.id.thumb, BitmapFactory.decodeFile(str));
        }
        remoteViews.setTextViewText(R.id.title, downloadTask.getShowName());
        DownloadProgress downloadProgress = downloadTask.getDownloadProgress();
        // The fraction is scaled by 100 and truncated, so 0.375 puts the bar at 37 of 100.
        remoteViews.setProgressBar(R.id.progress, 100, (int) (downloadProgress.getPercent() * 100), false);
        // Downloading shows size and percent and blanks the status line. Any other status clears and
        // hides the info view and shows the status text instead.
        if (downloadTask.getStopFlag().getDlStatus() == DlStatus.Downloading) {
            // For 0.375 the text ends in "-37%"; Locale.ROOT keeps ASCII digits whatever the
            // device language is.
            remoteViews.setTextViewText(R.id.info, NumberExtKt.toFileSizeStr(downloadProgress.getHasDownload()) + "-" + String.format(Locale.ROOT, "%d%%", (int) (downloadProgress.getPercent() * 100)));
            remoteViews.setTextViewText(R.id.status_info, "");
            remoteViews.setViewVisibility(R.id.info, View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden info view takes no space in the layout.
            remoteViews.setTextViewText(R.id.info, "");
            remoteViews.setViewVisibility(R.id.info, View.GONE);
            remoteViews.setTextViewText(R.id.status_info, statusText(downloadTask));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, this.mChannelId);
        notificationBuilder.setContentTitle(downloadTask.getShowName());
        notificationBuilder.setContentText(statusText(downloadTask));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.download_48dp);
        notificationBuilder.setContentIntent(activity);
        // Together with setSilent, this keeps the once-a-second re-notify from sounding or popping
        // up again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setSilent(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationBuilder.setCustomContentView(remoteViews);
        return notificationBuilder.build();
    }

    /**
     * Generic notification with no task details, used when details are off or notifications are
     * disabled. FOREGROUND_SERVICE_IMMEDIATE asks the system to show it without deferral.
     * setOngoing(false) is applied after setOngoing(true), so the built notification is not marked
     * ongoing.
     */
    public final Notification buildIdleNotification() {
        Intent intent = new Intent().setClassName(this, "com.torrovia.video.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, this.mChannelId);
        notificationBuilder.setContentTitle(LangState.INSTANCE.getString(R.string.background_download));
        notificationBuilder.setContentText("");
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.download_48dp);
        notificationBuilder.setContentIntent(activity);
        notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        notificationBuilder.setOngoing(false);
        return notificationBuilder.build();
    }

    @Override
    public final void onCreate() {
        Notification notification;
        super.onCreate();
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        this.mNotificationManager = notificationManager;
        // The channel is made only on API 26 and above and only when none with this id exists yet,
        // so the name and importance here apply only at first creation.
        if (!(notificationManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager.getNotificationChannel(this.mChannelId) != null)) {
            NotificationChannel channel = new NotificationChannel(this.mChannelId, LangState.INSTANCE.getString(R.string.background_download), NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Find the first task that is currently downloading
        DownloadingTask downloadTask = null;
        ListIterator<DownloadItem> iterator = DownloadingData.INSTANCE.getDownloadingList().getValue().listIterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            DownloadingTask next = iterator.next().getDownloadingTask();
            // Only Downloading counts here, unlike the active-task list used by onStartCommand;
            // the first such task in list order supplies the foreground notification.
            if (next.getStopFlag().getDlStatus() == DlStatus.Downloading) {
                downloadTask = next;
                break;
            }
        }
        // The service becomes foreground only when some task is downloading. Otherwise the
        // notification with the base id is cancelled and startForeground is not called.
        if (downloadTask != null) {
            // The detailed view needs both the details option and DownloadEngine's notification
            // flag; otherwise the generic notification is used.
            if (OptionsGet.INSTANCE.getShowDownloadDetails() && DownloadEngine.INSTANCE.getAreNotificationsEnabled()) {
                notification = buildProgressNotification(downloadTask);
            } else {
                notification = buildIdleNotification();
            }
            // The dataSync type is passed on API 29 and above, where both typed branches make the
            // same call; below API 29 the untyped overload is used.
            int sdk = Build.VERSION.SDK_INT;
            int foregroundServiceType = 0;
            if (sdk >= Build.VERSION_CODES.Q) {
                foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            }
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(this.mNotificationId, notification, foregroundServiceType);
            } else if (sdk >= Build.VERSION_CODES.Q) {
                startForeground(this.mNotificationId, notification, foregroundServiceType);
            } else {
                startForeground(this.mNotificationId, notification);
            }
        } else {
            if (this.mNotificationManager != null) {
                this.mNotificationManager.cancel(this.mNotificationId);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the one-second self-repost, so no onStartCommand runs on a
        // destroyed service.
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        isTimeoutFor6Hours = true;
        // DETACH keeps the last notification visible after foreground ends; stopSelf then leads to
        // onDestroy, which ends the refresh loop.
        stopForeground(STOP_FOREGROUND_DETACH);
        stopSelf();
    }

    // Active tasks: waiting, downloading or stopping.
    private static ArrayList<DownloadingTask> getActiveTasks() {
        // A fresh list in DownloadingData order, so slot numbers follow list position and can
        // shift when a task leaves the list.
        ArrayList<DownloadingTask> tasks = new ArrayList<>();
        for (DownloadItem item : DownloadingData.INSTANCE.getDownloadingList().getValue()) {
            if (item.getDownloadingTask().isInProgress()) {
                tasks.add(item.getDownloadingTask());
            }
        }
        return tasks;
    }

    /**
     * Maps a task's status to a localized label. Any status not listed reads as error when its
     * stop reason is Err and as stopped otherwise.
     */
    private static String statusText(DownloadingTask task) {
        switch (task.getStopFlag().getDlStatus()) {
            case Wait: return LangState.INSTANCE.getString(R.string.download_status_wait);
            case Downloading: return LangState.INSTANCE.getString(R.string.download_status_downloading);
            case Stopping: return LangState.INSTANCE.getString(R.string.download_status_stopping);
            case Complete: return LangState.INSTANCE.getString(R.string.download_status_complete);
            case Converting: return LangState.INSTANCE.getString(R.string.converting);
            case Exporting: return LangState.INSTANCE.getString(R.string.exporting_video);
            default: return LangState.INSTANCE.getString(task.getStopFlag().getStopReason() == StopReason.Err
                    ? R.string.download_status_error : R.string.download_status_stop);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every call, including the reposted ones, marks the service as running.
        isRunning = true;
        // Only intents with an "action" extra update notifications; a null intent skips the
        // update.
        if (!(intent == null || intent.getStringExtra("action") == null)) {
            // In audio mode the service runs as a plain service: the notifications stay, the foreground goes.
            if ("background".equals(intent.getStringExtra("action"))) {
                stopForeground(STOP_FOREGROUND_DETACH);
            }
            ArrayList<DownloadingTask> tasks = getActiveTasks();
            // Up to three notifications, one per task slot
            int slot = 0;
            // With two active tasks and details enabled, ids 1001 and 1002 get progress
            // notifications and 1003 is cancelled. With details off, 1001 gets the generic
            // notification and 1002 and 1003 are cancelled. Tasks past the third get no
            // notification.
            while (slot < 3) {
                if (tasks.size() > slot) {
                    DownloadingTask downloadTask = tasks.get(slot);
                    if (OptionsGet.INSTANCE.getShowDownloadDetails() && DownloadEngine.INSTANCE.getAreNotificationsEnabled()) {
                        if (this.mNotificationManager != null) {
                            this.mNotificationManager.notify(this.mNotificationId + slot, buildProgressNotification(downloadTask));
                        }
                    } else if (slot == 0) {
                        if (this.mNotificationManager != null) {
                            this.mNotificationManager.notify(this.mNotificationId, buildIdleNotification());
                        }
                    } else {
                        if (this.mNotificationManager != null) {
                            this.mNotificationManager.cancel(this.mNotificationId + slot);
                        }
                    }
                } else {
                    if (this.mNotificationManager != null) {
                        this.mNotificationManager.cancel(this.mNotificationId + slot);
                    }
                }
                slot++;
            }
            if (tasks.isEmpty()) {
                // No active tasks: all three slots were cancelled above, so the foreground
                // notification is removed and the service stops itself.
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            } else {
                // Progress is refreshed every second while tasks are active.
                handler.removeCallbacksAndMessages(null);
                // The repost reuses the same intent, so its action extra keeps the loop going; a
                // "background" action also calls stopForeground again every second.
                handler.postDelayed(() -> onStartCommand(intent, flags, startId), 1000);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may deliver a null intent, which skips the update block.
        return START_STICKY;
    }
}
