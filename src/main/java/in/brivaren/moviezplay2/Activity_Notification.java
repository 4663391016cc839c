/*
 * Shows the downloads held in Global.GDownloads through a MoviesDownloadAdapter given that shared
 * list, so entries added by other screens appear on the next redraw. onCreate also gathers each
 * download's MovieDetails into a single Movie wrapper stored in the movies field. A receiver for
 * ListenerTorrentSession broadcasts triggers the redraws. It is registered in onCreate and removed
 * in onDestroy.
 */
package in.brivaren.moviezplay2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.adapter.MoviesDownloadAdapter;
import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;
import in.brivaren.moviezplay2.modal.Download;
import in.brivaren.moviezplay2.modal.Movie;
import in.brivaren.moviezplay2.modal.MovieDetails;

import java.util.ArrayList;

/**
 * Lists every download in Global.GDownloads, refreshed on each torrent broadcast.
 */
public class Activity_Notification extends Activity {

    RecyclerView recyclerView;
    MoviesDownloadAdapter adapter;
    ArrayList<Movie> movies;
    ContentLoadingProgressBar movies_looking_up;
    int download_index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        movies_looking_up = findViewById(R.id.movies_looking_up);
        recyclerView = findViewById(R.id.recyclerView);
        // No lookup runs here, so the progress bar is hidden and the list shown at once.
        movies_looking_up.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        movies = new ArrayList<>();
        ArrayList<MovieDetails> movieDetails = new ArrayList<>();
        // Order follows Global.GDownloads; an empty list gives a wrapper with no details.
        for (Download download : Global.GDownloads) {
            movieDetails.add(download.getMovieDetails());
        }

        Movie movie = new Movie();
        movie.setName("KAT");
        movie.setDetails(movieDetails);
        movies.add(movie);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Activity_Notification.this));
        // The adapter is given Global.GDownloads itself rather than the movies list built above.
        adapter = new MoviesDownloadAdapter(Activity_Notification.this, Global.GDownloads);
        recyclerView.setAdapter(adapter);

        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ListenerTorrentSession.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt(ListenerTorrentSession.RESULT);
                // Each RESULT_OK broadcast redraws the list from Global.GDownloads.
                if (resultCode == RESULT_OK) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
