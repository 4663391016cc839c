package in.brivaren.moviezplay2;

import static in.brivaren.moviezplay2.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, not a test (surefire's default run skips it): runs the launcher screen under
 * Robolectric with the search-site stand-in, types -Dquery into the search view, and prints the
 * rows that the results screen then shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StartApp {

    @Test
    public void search() throws Exception {
        Process site = startSearchSite();
        try {
            // The user tapped Allow when the app asked for storage earlier.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity_Search_Movies search = Robolectric.buildActivity(Activity_Search_Movies.class).setup().get();
            ((SearchView) search.findViewById(R.id.search_view)).setQuery(System.getProperty("query", ""), true);
            Activity_Movie_List results = Robolectric.buildActivity(Activity_Movie_List.class, shadowOf(search).getNextStartedActivity()).setup().get();
            runNextService();
            RecyclerView rows = results.findViewById(R.id.recyclerView);
            shadowOf(Looper.getMainLooper()).idle();
            for (String row : rows(rows, R.id.textView, R.id.txtAge, R.id.txtSize)) System.out.println(row);
        } finally {
            site.destroy();
        }
    }
}
