// Stand-in for the torrent session library's listener contract (see README, stubs/).
package com.masterwok.simpletorrentandroid.contracts;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

public interface TorrentSessionListener {
    void onAddTorrent(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onBlockUploaded(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onMetadataFailed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onMetadataReceived(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onPieceFinished(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentDeleteFailed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentDeleted(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentError(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentFinished(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentPaused(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentRemoved(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);

    void onTorrentResumed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus);
}
