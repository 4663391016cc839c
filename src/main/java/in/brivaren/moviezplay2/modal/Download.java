/*
 * Ties one movie's details to its torrent session, that session's latest status and the magnet Uri
 * used to find it in Global.GDownloads, with a plain getter and setter for each.
 */
package in.brivaren.moviezplay2.modal;

import android.net.Uri;

import com.masterwok.simpletorrentandroid.TorrentSession;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

public class Download {
    MovieDetails movieDetails;
    public MovieDetails getMovieDetails() {
        return movieDetails;
    }

    public void setMovieDetails(MovieDetails movieDetails) {
        this.movieDetails = movieDetails;
    }

    TorrentSession GTorrentSession;

    public TorrentSession getGTorrentSession() {
        return GTorrentSession;
    }

    public void setGTorrentSession(TorrentSession GTorrentSession) {
        this.GTorrentSession = GTorrentSession;
    }

    /**
     * Null until the listener's first callback for this download; MoviesDownloadAdapter shows
     * progress "0" while it is null.
     */
    TorrentSessionStatus GTorrentSessionStatus;

    public TorrentSessionStatus getGTorrentSessionStatus() {
        return GTorrentSessionStatus;
    }

    public void setGTorrentSessionStatus(TorrentSessionStatus GTorrentSessionStatus) {
        this.GTorrentSessionStatus = GTorrentSessionStatus;
    }

    /**
     * Matched by Uri equality when a session starts and by info hash when its events arrive.
     */
    Uri MagnetUri;

    public Uri getMagnetUri() {
        return MagnetUri;
    }

    public void setMagnetUri(Uri magnetUri) {
        MagnetUri = magnetUri;
    }
}
