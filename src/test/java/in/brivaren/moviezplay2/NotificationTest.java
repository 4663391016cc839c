/*
 * Checks the downloads notification and the downloads screen. Entries go into Global.GDownloads
 * with fake sessions whose stop() only records the movie name. Posted notifications are read back
 * through Robolectric's NotificationManager shadow. Broadcasts with a RESULT_OK result drive the
 * refreshes, and taps on a row's body and on its stop icon show how opening and stopping change
 * the list, the sessions and the notification.
 */
package in.brivaren.moviezplay2;

import static in.brivaren.moviezplay2.DownloadTest.*;
import static in.brivaren.moviezplay2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.frostwire.jlibtorrent.TorrentStatus;
import com.masterwok.simpletorrentandroid.TorrentSession;
import com.masterwok.simpletorrentandroid.TorrentSessionOptions;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;
import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.modal.MovieDetails;
import in.brivaren.moviezplay2.notification.DownloadStatus_NotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Movie names in the order their sessions' stop() was called.
     */
    private final List<String> stopped = new ArrayList<>();

    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        reset();
    }

    /**
     * Returns the InboxStyle lines of the posted notification, or an empty list when nothing is
     * posted. It also asserts that at most one notification exists, matching the manager's single
     * id.
     */
    private static List<String> notificationLines() {
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (posted.isEmpty()) return new ArrayList<>();
        assertEquals(1, posted.size());
        List<String> lines = new ArrayList<>();
        for (CharSequence line : posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) lines.add(line.toString());
        return lines;
    }

    @Test
    public void torrentBroadcastsUpdateOneNotificationThatOpensTheDownloadsScreen() throws Exception {
        // The launcher screen is set up first, the way the app starts, before any download begins.
        Robolectric.buildActivity(Activity_Search_Movies.class).setup();
        download("Sintel.2010.720p", SINTEL);
        download("Elephants.Dream.2006.480p", DREAM);
        // Both downloads finish, so each line shows (int)(1.0 * 100) = 100%.
        await(() -> notificationLines().equals(Arrays.asList("Sintel.2010.720p : 100%", "Elephants.Dream.2006.480p : 100%")));

        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // Tapping the notification opens the downloads screen.
        assertEquals(Activity_Notification.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private void add(String name, String magnet, float progress) {
        Download download = listed(name, magnet);
        // The anonymous subclass replaces stop() so stopping a download only records its name,
        // with no real session to shut down.
        download.setGTorrentSession(new TorrentSession(new TorrentSessionOptions(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), false, false, false, true, 8, 0, 0, 200, 10, 88)) {
            @Override
            public void stop() {
                stopped.add(name);
            }
        });
        // The third argument is the progress that both the screen and the notification show. For
        // example, 0.25f appears as "25%" in the notification.
        download.setGTorrentSessionStatus(new TorrentSessionStatus(Uri.parse(magnet), TorrentStatus.State.DOWNLOADING, progress, 1, 0, 2621440, 0, null));
    }

    @Test
    public void downloadsScreenListsRefreshesOpensAndStopsEachDownload() throws Exception {
        add("Sintel.2010.720p", SINTEL, 0.25f);
        add("Elephants.Dream.2006.480p", DREAM, 0.5f);
        // With a null intent the tap target falls back to Activity_Notification. The constructor
        // posts the two lines at once.
        Global.GNotification = new DownloadStatus_NotificationManager(app(), null);
        Activity_Notification screen = Robolectric.buildActivity(Activity_Notification.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The screen shows progress as the raw float, such as "0.25", not as a percentage.
        await(() -> rows(list, R.id.textView, R.id.txtProgress).equals(Arrays.asList("Sintel.2010.720p | 0.25", "Elephants.Dream.2006.480p | 0.5")));

        Global.GDownloads.get(0).setGTorrentSessionStatus(new TorrentSessionStatus(Uri.parse(SINTEL), TorrentStatus.State.DOWNLOADING, 0.75f, 1, 0, 2621440, 0, null));
        // Only a broadcast whose result is RESULT_OK leads to a refresh. Changing the status alone
        // does not update the screen.
        app().sendBroadcast(new Intent(ListenerTorrentSession.NOTIFICATION).putExtra("result", Activity.RESULT_OK));
        await(() -> rows(list, R.id.txtProgress).equals(Arrays.asList("0.75", "0.5")));

        // Tapping the body of a row opens that row's movie, here the second one.
        list.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        Intent movie = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Movie.class.getName(), movie.getComponent().getClassName());
        assertEquals("Elephants.Dream.2006.480p", ((MovieDetails) movie.getSerializableExtra(Activity_Movie_List.KEY_Movie)).getName());

        // Stopping a row stops its session, removes it from GDownloads and rebuilds the
        // notification. Only Dream remains, at (int)(0.5 * 100) = 50%.
        list.getChildAt(0).findViewById(R.id.imgStop).performClick();
        await(() -> rows(list, R.id.textView).equals(Arrays.asList("Elephants.Dream.2006.480p")));
        assertEquals(Arrays.asList("Sintel.2010.720p"), stopped);
        assertEquals(Arrays.asList("Elephants.Dream.2006.480p : 50%"), notificationLines());

        // Removing the last download empties GDownloads, so update() cancels the notification
        // instead of posting an empty one.
        list.getChildAt(0).findViewById(R.id.imgStop).performClick();
        await(() -> list.getChildCount() == 0);
        assertEquals(Arrays.asList("Sintel.2010.720p", "Elephants.Dream.2006.480p"), stopped);
        assertTrue(Global.GDownloads.isEmpty());
        assertTrue(notificationLines().isEmpty());
    }
}
