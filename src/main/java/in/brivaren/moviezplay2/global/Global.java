/*
 * Process-wide static state shared by the adapters and the torrent listener: the Download list
 * both read and change, a log tag, and the notification manager.
 */
package in.brivaren.moviezplay2.global;

import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.notification.DownloadStatus_NotificationManager;

import java.util.ArrayList;

public class Global {

    public static ArrayList<Download> GDownloads = new ArrayList<>();
    public static String TAG = "moviezplay2_TAG";
    public static DownloadStatus_NotificationManager GNotification;
}
