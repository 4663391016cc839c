/*
 * Covers the search flow: submitting a query on the launcher screen, then the results screen,
 * which checks storage permissions before it starts Service_Get_Movies_List. One test runs the
 * real service against a local search-site process and checks the rows and the MovieDetails passed
 * on a tap. The others check the permission request and the cancelled broadcast when no site is
 * listening.
 */
package in.brivaren.moviezplay2;

import static in.brivaren.moviezplay2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.modal.MovieDetails;
import in.brivaren.moviezplay2.service.Service_Get_Movies_List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Submitting with true fires the search, which starts the results screen with the query as an
     * extra. That same intent is then used to build the results screen.
     */
    private Activity_Movie_List submit(String query) {
        Activity_Search_Movies search = Robolectric.buildActivity(Activity_Search_Movies.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(query, true);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(query, next.getStringExtra(Activity_Movie_List.KEY_Query));
        return Robolectric.buildActivity(Activity_Movie_List.class, next).setup().get();
    }

    @Test
    public void queryShowsTheSiteResultsAndARowOpensItsMovie() throws Exception {
        // Granting both permissions before the screen is created lets it start the search without
        // asking.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Process site = startSearchSite();
        try {
            Activity_Movie_List list = submit("buck BUNNY");
            // The query reaches the service exactly as typed, including its case. The service runs
            // here on the test thread.
            assertEquals("buck BUNNY", runNextService().getStringExtra(Activity_Movie_List.KEY_Query));
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            await(() -> rows.getChildCount() == 2);
            // Rows appear in the site's order, with age and size shown as the strings the site
            // returns.
            assertEquals(Arrays.asList("Big.Buck.Bunny.2008.720p | 3 years | 3.0 MB", "Big.Buck.Bunny.2008.1080p | 2 years | 4.0 MB"),
                    rows(rows, R.id.textView, R.id.txtAge, R.id.txtSize));
            // The looking-up indicator is hidden once the results arrive.
            assertEquals(View.GONE, list.findViewById(R.id.movies_looking_up).getVisibility());

            rows.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
            Intent movie = shadowOf(list).getNextStartedActivity();
            assertEquals(Activity_Movie.class.getName(), movie.getComponent().getClassName());
            MovieDetails details = (MovieDetails) movie.getSerializableExtra(Activity_Movie_List.KEY_Movie);
            assertEquals("Big.Buck.Bunny.2008.1080p", details.getName());
            // The details keep the site's full link, with the magnet inside its url query, not the
            // bare magnet.
            assertEquals("http://localhost:8089/?url=magnet:?xt=urn:btih:CD9593CEA14E9440B5F5B1D718CFC352ACAD98D3&dn=Big.Buck.Bunny.2008.1080p&xl=4194304",
                    details.getMagnet());
        } finally {
            // Stopped in finally so the site process does not outlive a failing test.
            site.destroy();
        }
    }

    @Test
    public void withoutStoragePermissionsBothAreRequestedAndTheSearchStartsOnceGranted() {
        Activity_Movie_List list = submit("sintel");
        // Without the permissions, no search service is started.
        assertNull(shadowOf(app()).getNextStartedService());
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        shadowOf(app()).grantPermissions(asked);
        // Reports both permissions as granted back to the screen, as Android would after the user
        // allows them.
        list.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work the screen posted to the main thread, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sintel", shadowOf(app()).getNextStartedService().getStringExtra(Activity_Movie_List.KEY_Query));
    }

    @Test
    public void siteDownBroadcastsCanceledAndTheProgressBarStays() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity_Movie_List list = submit("sintel");
        // No site process is running, so the connection fails. The service catches the error and
        // still broadcasts.
        runNextService();
        // Delivers the pending broadcast to the screen's receiver before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The last broadcast sent is the service's result.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(Service_Get_Movies_List.NOTIFICATION, result.getAction());
        assertEquals(Activity.RESULT_CANCELED, result.getIntExtra("result", 0));
        assertFalse(result.hasExtra("data"));
        // A cancelled result leaves the progress indicator showing and the list hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.movies_looking_up).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
    }
}
