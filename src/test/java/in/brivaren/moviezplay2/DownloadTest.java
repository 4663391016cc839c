/*
 * Drives the download flow under Robolectric, from tapping Download on a movie screen to the file
 * list and the opened video. The helpers build MovieDetails whose link carries a magnet in its url
 * query, put entries into Global.GDownloads directly, and run the started service on the test
 * thread. Some tests feed TorrentSessionStatus objects straight into
 * ListenerTorrentSession.onPieceFinished to check how a status is matched to its download and
 * which files are listed.
 */
package in.brivaren.moviezplay2;

import static in.brivaren.moviezplay2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.frostwire.jlibtorrent.TorrentStatus;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;
import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.modal.MovieDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * SINTEL and DREAM use 40-character hex hashes with dn and xl parameters. TEARS uses a
     * 32-character hash with nothing else, for the hash-matching test.
     */
    static final String SINTEL = "magnet:?xt=urn:btih:8AC91417FEDF77C4E60C2C7F85B84E44206D2A20&dn=Sintel.2010.720p&xl=2621440";
    static final String DREAM = "magnet:?xt=urn:btih:2AD1B9653CD49F03397E8C2C662C7FFD8571E9BF&dn=Elephants.Dream.2006.480p&xl=2097152";
    static final String TEARS = "magnet:?xt=urn:btih:LSHHKFLLRQ4EMGBXQZ4MHFVCKTUIPQFE";

    /**
     * Runs before and after each test, so shared Global state and stopped sessions never carry
     * over into another test or test class.
     */
    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        reset();
    }

    static MovieDetails details(String name, String link) {
        MovieDetails details = new MovieDetails();
        details.setName(name);
        details.setAge("1 year");
        details.setSize("2.5 MB");
        details.setMagnet(link);
        return details;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and receivers are
     * live.
     */
    static Activity_Movie open(MovieDetails details) {
        return Robolectric.buildActivity(Activity_Movie.class,
                new Intent().putExtra(Activity_Movie_List.KEY_Movie, details)).setup().get();
    }

    /** A download already in the shared list, as Download leaves it. */
    static Download listed(String name, String magnet) {
        Download download = new Download();
        download.setMagnetUri(Uri.parse(magnet));
        // Uses the same link form the search site returns, with the magnet placed after "?url=".
        download.setMovieDetails(details(name, "http://localhost:8089/?url=" + magnet));
        Global.GDownloads.add(download);
        return download;
    }

    static String status(Activity_Movie screen) {
        return ((TextView) screen.findViewById(R.id.txtStatus)).getText().toString();
    }

    /** Opens the movie's screen, taps Download and runs the service that it starts, until the file list shows the video. */
    static Activity_Movie download(String name, String magnet) throws Exception {
        Activity_Movie screen = open(details(name, "http://localhost:8089/?url=" + magnet));
        screen.findViewById(R.id.btnDownload).performClick();
        // The status reads "Service Started." as soon as the tap has asked Android to start the
        // service, before the service has run.
        assertEquals("Service Started.", status(screen));
        // The screen passes the magnet from the link to the service as the "torrentUrl" extra.
        // runNextService then runs that service on this thread.
        assertEquals(magnet, runNextService().getStringExtra("torrentUrl"));
        RecyclerView files = screen.findViewById(R.id.recyclerViewFiles);
        // Waits for a live status such as "DOWNLOADING, Seeds : 1, Rate : 12 KB/s" and for a file
        // row named, for example, "Sintel.2010.720p.mp4".
        await(() -> status(screen).matches("DOWNLOADING, Seeds : 1, Rate : \\d+ KB/s")
                && rows(files, R.id.textView).contains(name + ".mp4"));
        return screen;
    }

    @Test
    public void downloadShowsItsProgressAndTheFileOnDisk() throws Exception {
        Activity_Movie screen = download("Sintel.2010.720p", SINTEL);
        // One tap adds exactly one entry, keyed by the magnet taken from the link.
        assertEquals(1, Global.GDownloads.size());
        assertEquals(Uri.parse(SINTEL), Global.GDownloads.get(0).getMagnetUri());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnDownload).getVisibility());
        // rows joins the name and size columns with " | ", so a partly downloaded file reads as
        // "Sintel.2010.720p.mp4 | 1 / 2 MB".
        assertTrue(rows(screen.findViewById(R.id.recyclerViewFiles), R.id.textView, R.id.txtSize).get(0)
                .matches("Sintel\\.2010\\.720p\\.mp4 \\| [0-2] / 2 MB"));
    }

    @Test
    public void tappingAFileOpensItForViewing() throws Exception {
        Activity_Movie screen = download("Sintel.2010.720p", SINTEL);
        ((RecyclerView) screen.findViewById(R.id.recyclerViewFiles)).getChildAt(0).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The content URI uses the "<package>.fileprovider" authority and a "downloads" path root,
        // and the file sits inside a folder named after the torrent.
        assertEquals("content://in.brivaren.moviezplay2.fileprovider/downloads/Sintel.2010.720p/Sintel.2010.720p.mp4", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSecondDownloadsScreenShowsItsOwnStatus() throws Exception {
        // The first download is already finished. The second screen must still show its own
        // DOWNLOADING status, which download() waits for.
        listed("Sintel.2010.720p", SINTEL).setGTorrentSessionStatus(
                new TorrentSessionStatus(Uri.parse(SINTEL), TorrentStatus.State.FINISHED, 1, 1, 0, 2621440, 2621440, null));
        download("Elephants.Dream.2006.480p", DREAM);
    }

    @Test
    public void theFilesShownAreASingleTorrentFileOrEachEntryOfTheTorrentsFolder() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File single = new File(downloads, "Sintel.mp4");
        // Both calls must return true, which needs a clean Downloads folder; reset() runs before
        // each test for this.
        assertTrue(new File(downloads, "Dream/Extras").mkdirs() && single.createNewFile());
        listed("Sintel.2010.720p", SINTEL);
        listed("Elephants.Dream.2006.480p", DREAM);
        Activity_Movie sintel = open(details("Sintel.2010.720p", "http://localhost:8089/?url=" + SINTEL));
        Activity_Movie dream = open(details("Elephants.Dream.2006.480p", "http://localhost:8089/?url=" + DREAM));
        ListenerTorrentSession service = Robolectric.buildService(ListenerTorrentSession.class).create().get();
        // Sintel reports a single file, so its list shows that file itself.
        service.onPieceFinished(null, new TorrentSessionStatus(Uri.parse(SINTEL), TorrentStatus.State.DOWNLOADING, 0.5f, 1, 0, 2621440, 1310720, Uri.fromFile(single)));
        // Dream reports a file inside a folder that holds only "Extras", because Dream.mp4 is
        // never created. Its list therefore shows the folder's entries: "Extras".
        service.onPieceFinished(null, new TorrentSessionStatus(Uri.parse(DREAM), TorrentStatus.State.DOWNLOADING, 0.5f, 1, 0, 2097152, 1048576,
                Uri.fromFile(new File(downloads, "Dream/Dream.mp4"))));
        RecyclerView sintelFiles = sintel.findViewById(R.id.recyclerViewFiles), dreamFiles = dream.findViewById(R.id.recyclerViewFiles);
        await(() -> rows(sintelFiles, R.id.textView).equals(Arrays.asList("Sintel.mp4"))
                && rows(dreamFiles, R.id.textView).equals(Arrays.asList("Extras")));
        sintelFiles.getChildAt(0).performClick();
        // The URI points straight at the single file, with no torrent folder in between.
        assertEquals("content://in.brivaren.moviezplay2.fileprovider/downloads/Sintel.mp4", shadowOf(sintel).getNextStartedActivity().getData().toString());
    }

    @Test
    public void downloadIsHiddenForAMagnetAlreadyInTheListOrALinkWithoutOne() {
        listed("Sintel.2010.720p", SINTEL);
        Activity_Movie same = open(details("Sintel.2010.720p", "http://localhost:8089/?url=" + SINTEL));
        // The magnet is already in GDownloads, so Download is hidden.
        assertEquals(View.INVISIBLE, same.findViewById(R.id.btnDownload).getVisibility());
        // A different magnet is not in GDownloads, so Download stays visible.
        assertEquals(View.VISIBLE, open(details("Elephants.Dream.2006.480p", "http://localhost:8089/?url=" + DREAM))
                .findViewById(R.id.btnDownload).getVisibility());

        // A link without "?url=" yields no magnet. The screen shows "Error..." and hides Download.
        Activity_Movie broken = open(details("Elephants.Dream.2006.480p", "http://localhost:8089/"));
        assertEquals("Error...", status(broken));
        assertEquals(View.INVISIBLE, broken.findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void aStatusFindsItsDownloadWhateverTheCaseOrLengthOfItsHash() {
        listed("Sintel.2010.720p", SINTEL);
        listed("Elephants.Dream.2006.480p", DREAM);
        listed("Tears.of.Steel.2012.1080p", TEARS);
        // The lowercase copy of DREAM must still match the uppercase magnet in the list.
        TorrentSessionStatus status = new TorrentSessionStatus(Uri.parse(DREAM.toLowerCase()), TorrentStatus.State.DOWNLOADING, 0.5f, 1, 0, 2097152, 1048576, null);
        TorrentSessionStatus base32 = new TorrentSessionStatus(Uri.parse(TEARS), TorrentStatus.State.DOWNLOADING, 0, 1, 0, 0, 0, null);
        ListenerTorrentSession service = Robolectric.buildService(ListenerTorrentSession.class).create().get();
        service.onPieceFinished(null, status);
        service.onPieceFinished(null, base32);
        // Neither status names Sintel, so its entry at index 0 keeps a null status.
        assertNull(Global.GDownloads.get(0).getGTorrentSessionStatus());
        assertSame(status, Global.GDownloads.get(1).getGTorrentSessionStatus());
        // Each status is stored as the same object that was passed in, not a copy, so assertSame
        // holds.
        assertSame(base32, Global.GDownloads.get(2).getGTorrentSessionStatus());
    }
}
