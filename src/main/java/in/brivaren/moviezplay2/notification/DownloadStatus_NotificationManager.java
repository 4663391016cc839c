/*
 * Keeps a single status notification in step with Global.GDownloads. The constructor sets up the
 * channel and the tap target, then posts the notification at once. After that, callers run
 * update() after each change to the list or to a download's status. Every post uses the same id,
 * so each update replaces the previous notification instead of adding one.
 */
package in.brivaren.moviezplay2.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.brivaren.moviezplay2.Activity_Notification;
import in.brivaren.moviezplay2.R;
import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.modal.Download;

/**
 * The one notification that lists every download in Global.GDownloads with its progress. A tap
 * opens the given screen, or Activity_Notification when none is given.
 */
public class DownloadStatus_NotificationManager {
    private static final String CHANNEL_ID = "downloads";
    /**
     * A fixed id means notify() replaces the existing notification and cancel() removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private final Context context;
    private final NotificationManager notificationManager;
    private final PendingIntent contentIntent;

    public DownloadStatus_NotificationManager(Context context, Intent intent) {
        // The application context is stored so the manager does not keep an activity alive.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel again with the same id is allowed,
        // so each new manager can call this.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. A null intent
        // falls back to the downloads screen.
        contentIntent = PendingIntent.getActivity(this.context, 0,
                intent != null ? intent : new Intent(this.context, Activity_Notification.class), PendingIntent.FLAG_IMMUTABLE);
        // Posts the current state immediately, or cancels any stale notification if the list is
        // empty.
        update();
    }

    /**
     * Rebuilds the notification from Global.GDownloads as it is now; removes it when the list is
     * empty.
     */
    public void update() {
        // With no downloads left, the notification is removed instead of being shown empty.
        if (Global.GDownloads.isEmpty()) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        NotificationCompat.InboxStyle lines = new NotificationCompat.InboxStyle();
        for (Download download : Global.GDownloads) {
            // A download with no status yet shows 0%. The cast truncates, so a progress of 0.999
            // gives 99, and 0.5 gives 50, as in "Elephants.Dream.2006.480p : 50%".
            int progress = download.getGTorrentSessionStatus() == null ? 0 : (int) (download.getGTorrentSessionStatus().getProgress() * 100);
            lines.addLine(download.getMovieDetails().getName() + " : " + progress + "%");
        }
        // setOnlyAlertOnce keeps the frequent progress updates from sounding or vibrating again.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.downloads))
                .setContentText(Global.GDownloads.size() + " " + context.getString(R.string.downloads))
                .setStyle(lines)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build());
    }
}
