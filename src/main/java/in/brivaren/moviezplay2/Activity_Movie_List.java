/*
 * Runs a movie search and shows the results. onCreate reads the query extra and shows a progress
 * bar over an empty list. Once both storage permissions are held, it registers a one-shot receiver
 * and starts Service_Get_Movies_List with the query. The receiver unregisters itself on the first
 * broadcast. On RESULT_OK with a non-null movie list it swaps in a new adapter and hides the
 * progress bar. When permissions are missing, the request result recreates the activity so
 * onCreate tries again.
 */
package in.brivaren.moviezplay2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.adapter.MoviesAdapter;
import in.brivaren.moviezplay2.modal.Movie;
import in.brivaren.moviezplay2.service.Service_Get_Movies_List;

import java.util.ArrayList;

public class Activity_Movie_List extends AppCompatActivity {

    /**
     * Extra key for the search text, used both for this screen's Intent and for the bundle sent to
     * the service.
     */
    public static String KEY_Query = "query";
    private static final String TAG = "MOVIEZPLAY2";
    ArrayList<Movie> movies;
    MoviesAdapter adapter;
    RecyclerView recyclerView;
    ContentLoadingProgressBar movies_looking_up;
    /**
     * Activity_Movie reads its MovieDetails extra under this key.
     */
    public static String KEY_Movie = "MOVIEZPLAY2_DETAILS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_list);

        movies_looking_up = findViewById(R.id.movies_looking_up);
        recyclerView = findViewById(R.id.recyclerView);
        movies_looking_up.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Null when started without the extra; it is forwarded unchanged.
        String query = getIntent().getStringExtra(Activity_Movie_List.KEY_Query);

        movies = new ArrayList<>();
        adapter = new MoviesAdapter(Activity_Movie_List.this, movies);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(Activity_Movie_List.this));
        recyclerView.setAdapter(adapter);

        // The search starts only when both storage permissions are held. Granting them from the
        // dialog runs onCreate again.
        if (isStoragePermissionGranted()) {
            Bundle bundle = new Bundle();
            bundle.putString(Activity_Movie_List.KEY_Query, query);

            // Registering before starting the service means the reply cannot arrive while no
            // receiver is listening.
            ContextCompat.registerReceiver(this, receiver_movies_list, new IntentFilter(Service_Get_Movies_List.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
            startService(new Intent(Activity_Movie_List.this, Service_Get_Movies_List.class).putExtras(bundle));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Still registered when the screen closes before the search result arrives.
            unregisterReceiver(receiver_movies_list);
        } catch (IllegalArgumentException ex) {
            // Already removed by the receiver itself, or never registered.
        }
    }

    /**
     * Returns true at once when both permissions are held or the platform is below API 23.
     * Otherwise it asks for both with request code 1 and returns false, leaving the search to the
     * recreate in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These checks only log grants; a denial leaves the screen on its progress bar.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
        if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission: " + permissions[1] + "was " + grantResults[1]);
            // recreate runs only when both results are granted, re-entering onCreate where the
            // permission check now passes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) recreate();
        }
    }

    private BroadcastReceiver receiver_movies_list = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first so only the first broadcast is handled.
            unregisterReceiver(receiver_movies_list);
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int resultCode = bundle.getInt(Service_Get_Movies_List.RESULT);
                if (resultCode == RESULT_OK) {
                    // Unchecked cast of the serialized list; a null list or a result other than
                    // RESULT_OK leaves the progress bar showing.
                    ArrayList<Movie> movies = (ArrayList<Movie>) bundle.getSerializable(Service_Get_Movies_List.DATA);
                    if (movies != null) {
                        // A new adapter replaces the one built on the empty list instead of
                        // filling that list.
                        adapter = new MoviesAdapter(Activity_Movie_List.this, movies);
                        recyclerView.setAdapter(adapter);
                        movies_looking_up.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

}
