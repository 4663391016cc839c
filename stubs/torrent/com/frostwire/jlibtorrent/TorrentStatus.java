// Stand-in for the jlibtorrent library's TorrentStatus (see README, stubs/): the session states
// that the stand-in torrent session reports.
package com.frostwire.jlibtorrent;

public final class TorrentStatus {
    public enum State {
        DOWNLOADING_METADATA,
        DOWNLOADING,
        FINISHED
    }
}
