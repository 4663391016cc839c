// Stand-in for the torrent session library's options (see README, stubs/). Only the download
// folder matters here; the flags and limits tune a real BitTorrent engine and are not kept.
package com.masterwok.simpletorrentandroid;

import java.io.File;

public class TorrentSessionOptions {
    final File downloadLocation;

    public TorrentSessionOptions(File downloadLocation, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
                                 int limit1, int limit2, int limit3, int limit4, int limit5, int limit6) {
        this.downloadLocation = downloadLocation;
    }
}
