package com.torrovia.video;

import progress.DownloadProgress;

import appcontext.AppContext;

import errors.NotImplementedException;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

import compat.AudioAttributesBuilder;
import compat.ForegroundCompat;
import compat.NotificationBuilder;

import channels.ChannelCompat;

import task.DownloadTask;

import text.StringUtils;

import format.ProgressFormatter;

import queue.DownloadQueue;

import repository.DownloadRepository;

import settings.AppSettings;

/**
 * Keeps download notifications posted. isRunning is set on every start command, even one that
 * changes nothing, and cleared only in onDestroy.
 */
public final class MyService extends Service {
    public static boolean isRunning = false;
    public NotificationManager mNotificationManager;
    public final String mChannelId = "download channel";
    public final int mNotificationId = 1001;

    @Override
    public final IBinder onBind(Intent intent) {
        throw new NotImplementedException("An operation is not implemented: Return the communication channel to the service.");
    }

    /**
     * Builds one task's notification from the custom layout. It is rebuilt on each call, so every
     * update reads the task's current progress and status.
     */
    public final Notification buildProgressNotification(DownloadTask downloadTask) {
        MyApp app = MyApp.instance;
        Context context = AppContext.get();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(805306368);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 201326592);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        String str = downloadTask.thumbnailPath;
        // Only local, existing thumbnail files are shown
        if (str != null && !StringUtils.startsWith(str, "http", false) && str.length() > 0 && new File(str).exists()) {
            remoteViews.setImageViewBitmap(R.id.thumb, BitmapFactory.decodeFile(str));
        }
        remoteViews.setTextViewText(R.id.title, downloadTask.title);
        DownloadProgress downloadProgress = downloadTask.progress;
        // The bar runs 0 to 100, and the fraction is truncated, not rounded: 0.257 gives 25.
        remoteViews.setProgressBar(R.id.progress, 100, (int) (downloadProgress.getFraction() * 100), false);
        // Status 2 shows size and percent and blanks the status line. Any other status clears and
        // hides the info view and shows the status text instead.
        if (downloadTask.status == 2) {
            remoteViews.setTextViewText(R.id.info, (String) downloadTask.sizeText.getValue() + "-" + ProgressFormatter.formatPercent(downloadProgress.getFraction()));
            remoteViews.setTextViewText(R.id.status_info, "");
            remoteViews.setViewVisibility(R.id.info, 0);
        } else {
            remoteViews.setTextViewText(R.id.info, "");
            remoteViews.setViewVisibility(R.id.info, 8);
            remoteViews.setTextViewText(R.id.status_info, downloadTask.getStatusText());
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(context, this.mChannelId);
        Notification notification = notificationBuilder.notification;
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(downloadTask.title);
        notificationBuilder.contentText = NotificationBuilder.limitLength(downloadTask.getStatusText());
        notificationBuilder.setFlag(2, true);
        notification.icon = R.drawable.download_48dp;
        notificationBuilder.contentIntent = activity;
        notificationBuilder.setFlag(2, true);
        notification.sound = null;
        notification.audioStreamType = -1;
        notification.audioAttributes = AudioAttributesBuilder.build(AudioAttributesBuilder.setUsage(AudioAttributesBuilder.setContentType(AudioAttributesBuilder.create(), 4), 5));
        notification.vibrate = null;
        notificationBuilder.priority = -1;
        notificationBuilder.contentView = remoteViews;
        Notification result = notificationBuilder.build();
        return result;
    }

    public final Notification buildIdleNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(805306368);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 201326592);
        NotificationBuilder notificationBuilder = new NotificationBuilder(this, this.mChannelId);
        notificationBuilder.contentTitle = NotificationBuilder.limitLength(AppSettings.getString(R.string.background_download));
        notificationBuilder.contentText = NotificationBuilder.limitLength("");
        notificationBuilder.setFlag(2, true);
        notificationBuilder.notification.icon = R.drawable.download_48dp;
        notificationBuilder.contentIntent = activity;
        notificationBuilder.foregroundServiceBehavior = 1;
        notificationBuilder.setFlag(2, false);
        Notification result = notificationBuilder.build();
        return result;
    }

    @Override
    public final void onCreate() {
        Notification notification;
        super.onCreate();
        Object systemService = getSystemService(NotificationManager.class);
        NotificationManager notificationManager = (NotificationManager) systemService;
        this.mNotificationManager = notificationManager;
        // The channel is created only on API 26 or later, only when the manager exists, and only
        // when no channel with this id exists yet. An existing channel keeps its settings.
        if (!(notificationManager == null || Build.VERSION.SDK_INT < 26 || notificationManager.getNotificationChannel(this.mChannelId) != null)) {
            ChannelCompat.prepare();
            NotificationChannel channel = ChannelCompat.createChannel(this.mChannelId);
            ChannelCompat.configureSound(channel);
            ChannelCompat.configureVibration(channel);
            ChannelCompat.configureLights(channel);
            ChannelCompat.configureBadge(channel);
            notificationManager.createNotificationChannel(channel);
        }
        // Find the first task that is currently downloading
        DownloadTask downloadTask = null;
        ListIterator iterator = DownloadQueue.tasks.listIterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            DownloadTask next = (DownloadTask) iterator.next();
            if (next.status == 2) {
                downloadTask = next;
                break;
            }
        }
        DownloadTask downloadTask2 = downloadTask;
        // The service becomes foreground only when some task has status 2. Otherwise the
        // notification with the base id is cancelled and startForeground is not called.
        if (downloadTask2 != null) {
            if (((Boolean) AppSettings.showProgressNotification.getValue()).booleanValue() && AppSettings.isNotificationAllowed()) {
                notification = buildProgressNotification(downloadTask2);
            } else {
                notification = buildIdleNotification();
            }
            // The type argument is 0 below API 29 and 1 from 29 on. API 34 and 29 use separate
            // helpers, and older versions use the two-argument startForeground.
            int i = Build.VERSION.SDK_INT;
            int i2 = 0;
            if (i >= 29) {
                i2 = 1;
            }
            if (i >= 34) {
                ForegroundCompat.startForegroundApi34(this, this.mNotificationId, notification, i2);
            } else if (i >= 29) {
                ForegroundCompat.startForegroundApi29(this, this.mNotificationId, notification, i2);
            } else {
                startForeground(this.mNotificationId, notification);
            }
        } else {
            NotificationManager notificationManager2 = this.mNotificationManager;
            if (notificationManager2 != null) {
                notificationManager2.cancel(this.mNotificationId);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2) {
        isRunning = true;
        // Only intents with an "action" extra update notifications. The extra's value is never
        // read, and a null intent skips the update.
        if (!(intent == null || intent.getStringExtra("action") == null)) {
            ArrayList tasks = DownloadRepository.getActiveTasks();
            // Up to three notifications, one per task slot
            int i3 = 0;
            // Slot ids run from mNotificationId to mNotificationId + 2, e.g. 1001 to 1003. Tasks
            // past the third get no notification. Slots beyond tasks.size() are cancelled, so
            // notifications of finished tasks disappear.
            while (i3 < 3) {
                if (tasks.size() > i3) {
                    DownloadTask downloadTask = (DownloadTask) tasks.get(i3);
                    if (((Boolean) AppSettings.showProgressNotification.getValue()).booleanValue() && AppSettings.isNotificationAllowed()) {
                        NotificationManager notificationManager = this.mNotificationManager;
                        if (notificationManager != null) {
                            notificationManager.notify(this.mNotificationId + i3, buildProgressNotification(downloadTask));
                        }
                    } else if (i3 == 0) {
                        NotificationManager notificationManager2 = this.mNotificationManager;
                        if (notificationManager2 != null) {
                            notificationManager2.notify(this.mNotificationId, buildIdleNotification());
                        }
                    } else {
                        NotificationManager notificationManager3 = this.mNotificationManager;
                        if (notificationManager3 != null) {
                            notificationManager3.cancel(this.mNotificationId + i3);
                        }
                    }
                } else {
                    NotificationManager notificationManager4 = this.mNotificationManager;
                    if (notificationManager4 != null) {
                        notificationManager4.cancel(this.mNotificationId + i3);
                    }
                }
                i3++;
            }
            // With no active tasks the service leaves the foreground and stops itself, after all
            // three slots were cancelled above.
            if (tasks.isEmpty()) {
                stopForeground(1);
                stopSelf();
            }
        }
        return 1;
    }
}
