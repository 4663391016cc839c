// Stand-in for the torrent session library's status snapshot (see README, stubs/): the values the
// stand-in session computed from what it had written when it reported.
package com.masterwok.simpletorrentandroid.models;

import android.net.Uri;

import com.frostwire.jlibtorrent.TorrentStatus;

public class TorrentSessionStatus {
    private final Uri magnetUri;
    private final TorrentStatus.State state;
    private final float progress;
    private final int seederCount;
    private final int downloadRate;
    private final long bytesWanted;
    private final long bytesDownloaded;
    private final Uri videoFileUri;

    public TorrentSessionStatus(Uri magnetUri, TorrentStatus.State state, float progress, int seederCount,
                                int downloadRate, long bytesWanted, long bytesDownloaded, Uri videoFileUri) {
        this.magnetUri = magnetUri;
        this.state = state;
        this.progress = progress;
        this.seederCount = seederCount;
        this.downloadRate = downloadRate;
        this.bytesWanted = bytesWanted;
        this.bytesDownloaded = bytesDownloaded;
        this.videoFileUri = videoFileUri;
    }

    public Uri getMagnetUri() {
        return magnetUri;
    }

    public TorrentStatus.State getState() {
        return state;
    }

    /** 0..1 */
    public float getProgress() {
        return progress;
    }

    public int getSeederCount() {
        return seederCount;
    }

    /** Bytes per second. */
    public int getDownloadRate() {
        return downloadRate;
    }

    public long getBytesWanted() {
        return bytesWanted;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public Uri getVideoFileUri() {
        return videoFileUri;
    }
}
