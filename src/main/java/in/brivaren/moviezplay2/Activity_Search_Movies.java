/*
 * Entry screen with a search box: submitting a query opens Activity_Movie_List with the text under
 * KEY_Query, and tapping the box expands it for typing. While the screen exists it also registers
 * a BCR_TorrentSessionStatus receiver for ListenerTorrentSession broadcasts, limited to this app.
 */
package in.brivaren.moviezplay2;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import in.brivaren.moviezplay2.bcr.BCR_TorrentSessionStatus;
import in.brivaren.moviezplay2.listener.ListenerTorrentSession;

public class Activity_Search_Movies extends AppCompatActivity {

    SearchView search_view;
    /**
     * Created with the activity; it is registered only between onCreate and onDestroy.
     */
    BCR_TorrentSessionStatus receiver = new BCR_TorrentSessionStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_movies);

        search_view = findViewById(R.id.search_view);
        search_view.setOnQueryTextListener(search_view_QueryText);
        search_view.setOnClickListener(search_view_Click);

        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ListenerTorrentSession.NOTIFICATION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private SearchView.OnQueryTextListener search_view_QueryText = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            startActivity(new Intent(Activity_Search_Movies.this, Activity_Movie_List.class).putExtra(Activity_Movie_List.KEY_Query, query));
            // Returning false leaves the SearchView's default submit handling in place after the
            // list screen is opened.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does nothing until the query is submitted.
            return false;
        }
    };

    private View.OnClickListener search_view_Click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expands the collapsed view so a tap on it starts editing.
            search_view.setIconified(false);
        }
    };
}
