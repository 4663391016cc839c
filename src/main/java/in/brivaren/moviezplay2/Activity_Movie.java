/*
 * Shows one movie's details and starts or follows its torrent download. onCreate reads the
 * MovieDetails extra and takes its magnet link's query, with "url=" removed, as the torrent link.
 * It hides the download button when Global.GDownloads already holds an entry with that link. The
 * button adds a new Download to that shared list, remembers its index and starts the
 * ListenerTorrentSession service with the link. Service broadcasts show that entry's state, and
 * while it is downloading a FileLoadTask rebuilds the file list from the status's video file path;
 * download_index ties the receiver and the task to the same entry.
 */
package in.brivaren.moviezplay2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frostwire.jlibtorrent.TorrentStatus;
import com.masterwok.simpletorrentandroid.TorrentSession;
import com.masterwok.simpletorrentandroid.TorrentSessionOptions;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import in.brivaren.moviezplay2.adapter.FileAdapter;
import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;
import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.modal.MovieDetails;
import in.brivaren.moviezplay2.modal.VideoFile;
import in.brivaren.moviezplay2.notification.DownloadStatus_NotificationManager;

import java.io.File;
import java.util.ArrayList;

public class Activity_Movie extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView txtStatus, textView, txtAge, txtSize;
    Button btnDownload;
    ImageView imageView;
    Uri torrentUri;
    FileAdapter adapter;
    /**
     * Backing list given to the first FileAdapter; FileLoadTask clears and refills it on each run.
     */
    ArrayList<VideoFile> files;
    /**
     * The magnet query with "url=" removed; it is sent to the service under Key_Url and parsed
     * into torrentUri.
     */
    String magnet;
    /**
     * Position in Global.GDownloads whose status this screen shows: the entry for the same magnet
     * that onCreate finds, or the one that Download adds.
     */
    int download_index = 0;
    private MovieDetails movieDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        // The starting Intent must carry a MovieDetails under KEY_Movie; with no extras
        // getExtras() returns null and this line throws.
        movieDetails = (MovieDetails) getIntent().getExtras().getSerializable(Activity_Movie_List.KEY_Movie);
        Uri uri = Uri.parse(movieDetails.getMagnet());
        // getQuery returns the decoded query, or null when the link has none; a null query makes
        // the replace below throw, and the catch turns that into the error state.
        String query = uri.getQuery();

        files = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerViewFiles);
        txtStatus = findViewById(R.id.txtStatus);
        btnDownload = findViewById(R.id.btnDownload);
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
        txtAge = findViewById(R.id.txtAge);
        txtSize = findViewById(R.id.txtSize);

        textView.setText(movieDetails.getName());
        txtAge.setText(movieDetails.getAge());
        txtSize.setText(movieDetails.getSize());

        btnDownload.setOnClickListener(btnDownload_Click);

        adapter = new FileAdapter(this, files);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Activity_Movie.this));

        // Placeholder entry until the real file list is known
        files.add(new VideoFile(movieDetails.getName(), "", 0, 0, 0, null));

        recyclerView.setAdapter(adapter);
        try {
            // Example: a query "url=magnet:?xt=abc" gives magnet "magnet:?xt=abc". String.replace
            // removes every "url=", not only the leading one.
            magnet = query.replace("url=", "");
            torrentUri = Uri.parse(magnet);
        } catch (Exception ex) {
            ex.printStackTrace();
            txtStatus.setText("Error...");
            btnDownload.setVisibility(View.INVISIBLE);
        }
        // Matches by Uri equality against the parsed link; if several entries match, the last one
        // wins. With no match download_index stays 0 and the button stays visible.
        for (int i = 0; i < Global.GDownloads.size(); i++) {
            if (Global.GDownloads.get(i).getMagnetUri().equals(torrentUri)) {
                download_index = i;
                btnDownload.setVisibility(View.INVISIBLE);
            }
        }
        // Registered for the whole life of the screen; onDestroy removes it.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ListenerTorrentSession.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private View.OnClickListener btnDownload_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // torrentUri stays null when onCreate could not parse the link.
            if (torrentUri == null) {
                Toast.makeText(Activity_Movie.this, "Error in start please an other.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Files go straight to the public Downloads folder; FileLoadTask compares against
                // that same path to tell a single file from a folder.
                TorrentSessionOptions options = new TorrentSessionOptions(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        false, false, false, true,
                        100 / 12, 0, 0, 200, 10, 88
                );
                Download download = new Download();
                download.setMagnetUri(torrentUri);
                download.setMovieDetails(movieDetails);
                download.setGTorrentSession(new TorrentSession(options));

                Global.GDownloads.add(download);
                // The new entry is the last one, so pointing download_index at size minus one
                // before any broadcast arrives makes the receiver read this download.
                download_index = Global.GDownloads.size() - 1;
                Bundle bundle = new Bundle();
                bundle.putString(ListenerTorrentSession.Key_Url, magnet);
                startService(new Intent(Activity_Movie.this, ListenerTorrentSession.class).putExtras(bundle));
                txtStatus.setText("Service Started.");
                btnDownload.setVisibility(View.INVISIBLE);
                // Replaces any notification manager held in Global before.
                Global.GNotification = new DownloadStatus_NotificationManager(Activity_Movie.this, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                txtStatus.setText("Error...");
            }

        }
    };

    /**
     * Filters only on the action, so every service broadcast arrives here whatever download it
     * concerns; it always reads the entry at download_index.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt(ListenerTorrentSession.RESULT);
                // Every RESULT_OK broadcast re-reads the shared status, which stays null until this
                // download's session first reports. The file list is refreshed only while the state
                // is DOWNLOADING.
                if (resultCode == RESULT_OK && Global.GDownloads.get(download_index).getGTorrentSessionStatus() != null) {
                    txtStatus.setText(Global.GDownloads.get(download_index).getGTorrentSessionStatus().getState().toString());
                    if (Global.GDownloads.get(download_index).getGTorrentSessionStatus().getState() == TorrentStatus.State.DOWNLOADING) {
                        // A new task runs for each qualifying broadcast, each with the status read
                        // at that moment.
                        new FileLoadTask().execute(Global.GDownloads.get(download_index).getGTorrentSessionStatus());
                    }
                }
            }
        }
    };

    /**
     * Takes one status snapshot: doInBackground only passes it to publishProgress, so
     * onProgressUpdate writes state, seeders and rate on the UI thread, and onPostExecute then
     * rebuilds the file list.
     */
    private class FileLoadTask extends AsyncTask<TorrentSessionStatus, TorrentSessionStatus, TorrentSessionStatus> {

        @Override
        protected void onProgressUpdate(TorrentSessionStatus... values) {
            super.onProgressUpdate(values);
            TorrentSessionStatus torrentSessionStatus = values[0];
            txtStatus.setText(torrentSessionStatus.getState().toString() + ", Seeds : " + torrentSessionStatus.getSeederCount()
                    + ", Rate : " + torrentSessionStatus.getDownloadRate() / 1024 + " KB/s");
        }

        @Override
        protected TorrentSessionStatus doInBackground(TorrentSessionStatus... details) {
            TorrentSessionStatus torrentSessionStatus = details[0];
            publishProgress(torrentSessionStatus);
            return torrentSessionStatus;
        }

        @Override
        protected void onPostExecute(TorrentSessionStatus torrentSessionStatus) {
            super.onPostExecute(torrentSessionStatus);
            // The path of this file decides the layout below through its parent folder.
            Uri uri = torrentSessionStatus.getVideoFileUri();
            // temp keeps the previous list so a failed or shorter rebuild can fall back to it at
            // the end.
            ArrayList<VideoFile> temp = new ArrayList<>();
            temp.addAll(files);
            files.clear();
            File file = new File(uri.getPath());
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            // A single file lies directly in Downloads; otherwise list the torrent's folder
            if (file.getParent().equals(path)) {
                try {
                    // Sizes are whole megabytes: the wanted total and the downloaded count both
                    // come from the shared status of this entry.
                    files.add(new VideoFile(file.getName(),
                            file.getAbsolutePath(),
                            ByteToMB(Global.GDownloads.get(download_index).getGTorrentSessionStatus().getBytesWanted()),
                            ByteToMB(Global.GDownloads.get(download_index).getGTorrentSessionStatus().getBytesDownloaded()),
                            0,
                            torrentSessionStatus));
                } catch (Exception ex) {
                    // On failure a blank entry is added only when there was no earlier list;
                    // otherwise files stays empty and the choice at the end shows temp.
                    if (temp.size() == 0)
                        files.add(new VideoFile(file.getName(),
                                "",
                                0, 0,
                                0,
                                torrentSessionStatus));
                }

            } else {
                try {
                    // listFiles returns null when the folder is missing or cannot be read.
                    File[] t = file.getParentFile().listFiles();
                    if (t != null) {
                        for (File f : t) {
                            // A path without a dot has no extension and is kept.
                            String extn = f.getAbsolutePath().substring(Math.max(0, f.getAbsolutePath().lastIndexOf(".")));
                            // Only ".txt" entries are dropped; every other entry, subfolders
                            // included, is listed with its own length in MB next to the torrent's
                            // wanted total.
                            if (!extn.equals(".txt"))
                                files.add(new VideoFile(f.getName(),
                                        f.getAbsolutePath(),
                                        ByteToMB(Global.GDownloads.get(download_index).getGTorrentSessionStatus().getBytesWanted()),
                                        ByteToMB(f.length()),
                                        0,
                                        torrentSessionStatus));
                        }
                    } else {
                        if (temp.size() == 0)
                            files.add(new VideoFile(file.getName(),
                                    file.getAbsolutePath(),
                                    ByteToMB(Global.GDownloads.get(download_index).getGTorrentSessionStatus().getBytesWanted()),
                                    ByteToMB(file.length()),
                                    0,
                                    torrentSessionStatus));
                    }
                } catch (Exception ex) {
                    if (temp.size() == 0)
                        files.add(new VideoFile(file.getName(),
                                "",
                                0, 0,
                                0,
                                torrentSessionStatus));
                }


            }
            // Shows whichever list is longer, a tie going to the new one. Example: old list 3
            // entries, rebuild 1, so the old 3 stay on screen while files keeps only the 1.
            adapter = new FileAdapter(Activity_Movie.this, temp.size() <= files.size() ? files : temp);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Whole megabytes, rounded down by integer division: 5,500,000 bytes gives 5,500,000/1024 =
     * 5371, then 5371/1024 = 5.
     */
    private long ByteToMB(long size) {
        return size / 1024 / 1024;
    }
}
