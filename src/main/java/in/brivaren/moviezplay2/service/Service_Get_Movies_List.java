/*
 * Runs one search request on the IntentService worker thread and reports back by broadcast. The
 * query from the intent is URL-encoded and appended to the site address, and the JSON array in the
 * response is read fully. Each row becomes a MovieDetails, and the rows are wrapped in one Movie
 * named after the query. Listeners get RESULT and, only on success, DATA holding a one-element
 * list.
 */
package in.brivaren.moviezplay2.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import in.brivaren.moviezplay2.Activity_Movie_List;
import in.brivaren.moviezplay2.R;
import in.brivaren.moviezplay2.modal.Movie;
import in.brivaren.moviezplay2.modal.MovieDetails;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the search site for one query and broadcasts its results as a single Movie whose details
 * are the results, in the site's order.
 */
public class Service_Get_Movies_List extends IntentService {
    public static final String NOTIFICATION = "package in.brivaren.moviezplay2.service.Service_Get_Movies_List";
    public static final String RESULT = "result";
    public static final String DATA = "data";

    public Service_Get_Movies_List() {
        super("Service_Get_Movies_List");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The result starts as cancelled and becomes RESULT_OK only after every row has parsed.
        // Any exception therefore sends RESULT_CANCELED with no DATA extra.
        Intent result = new Intent(NOTIFICATION);
        result.putExtra(RESULT, Activity.RESULT_CANCELED);
        try {
            // A missing extras bundle throws NullPointerException here, which the catch turns into
            // a cancelled result.
            String query = intent.getExtras().getString(Activity_Movie_List.KEY_Query);
            // URLEncoder turns spaces into '+', so "buck BUNNY" is sent as "buck+BUNNY".
            HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.search_site) + URLEncoder.encode(query, "UTF-8")).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the whole body in 8 KB chunks until read() returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            JSONArray rows = new JSONArray(body.toString("UTF-8"));
            ArrayList<MovieDetails> details = new ArrayList<>();
            // Every row must have name, age, size and link. If getString fails on any one of them,
            // the whole search is reported as cancelled.
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                MovieDetails movieDetails = new MovieDetails();
                movieDetails.setName(row.getString("name"));
                movieDetails.setAge(row.getString("age"));
                movieDetails.setSize(row.getString("size"));
                // The site's full link is stored as the magnet, including its "url=magnet:?..."
                // query.
                movieDetails.setMagnet(row.getString("link"));
                details.add(movieDetails);
            }
            Movie movie = new Movie();
            // The Movie keeps the query as typed, so the results are grouped under what the user
            // searched for.
            movie.setName(query);
            movie.setDetails(details);
            ArrayList<Movie> movies = new ArrayList<>();
            movies.add(movie);
            result.putExtra(RESULT, Activity.RESULT_OK);
            result.putExtra(DATA, movies);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sent on both success and failure, so a waiting screen always receives an answer.
        sendBroadcast(result);
    }
}
