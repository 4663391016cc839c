/*
 * Refreshes the shared downloads notification each time a torrent session broadcast reports
 * success.
 */
package in.brivaren.moviezplay2.bcr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;

/**
 * Receives every torrent session broadcast and refreshes the downloads notification.
 */
public class BCR_TorrentSessionStatus extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the RESULT extra counts as cancelled. The null check skips the
        // refresh until some code has created Global.GNotification.
        if (intent.getIntExtra(ListenerTorrentSession.RESULT, Activity.RESULT_CANCELED) == Activity.RESULT_OK && Global.GNotification != null) {
            Global.GNotification.update();
        }
    }
}
