// Stand-in for the torrent session library (see README, stubs/). No BitTorrent engine: start()
// reads the magnet's hash (xt), name (dn) and length (xl), writes xl bytes in pieces to
// <download folder>/<dn>/<dn>.mp4 on its own thread and reports to the listener as it goes, each
// status computed from what it has written. stop() ends it.
package com.masterwok.simpletorrentandroid;

import android.content.Context;
import android.net.Uri;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.TorrentStatus;
import com.masterwok.simpletorrentandroid.contracts.TorrentSessionListener;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import java.io.File;
import java.io.FileOutputStream;

public class TorrentSession {
    private static final int PIECE_SIZE = 256 * 1024;
    private static final long PIECE_MILLIS = 100;
    private final TorrentSessionOptions options;
    private final TorrentHandle handle = new TorrentHandle();
    private TorrentSessionListener listener;
    private volatile boolean stopped;

    public TorrentSession(TorrentSessionOptions options) {
        this.options = options;
    }

    public void setListener(TorrentSessionListener listener) {
        this.listener = listener;
    }

    public void start(Context context, final Uri magnetUri) {
        String name = "", length = "0";
        String magnet = magnetUri.toString();
        for (String pair : magnet.substring(magnet.indexOf('?') + 1).split("&")) {
            if (pair.startsWith("dn=")) name = Uri.decode(pair.substring(3));
            if (pair.startsWith("xl=")) length = pair.substring(3);
        }
        final File folder = new File(options.downloadLocation, name);
        final File video = new File(folder, name + ".mp4");
        final long wanted = Long.parseLong(length);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long started = System.currentTimeMillis(), done = 0;
                listener.onAddTorrent(handle, status(magnetUri, TorrentStatus.State.DOWNLOADING_METADATA, wanted, 0, started, video));
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(video)) {
                    listener.onMetadataReceived(handle, status(magnetUri, TorrentStatus.State.DOWNLOADING, wanted, 0, started, video));
                    // The piece buffer is never filled, so the video file holds only zero bytes,
                    // written one piece every 100 ms; the library's session instead fetches the
                    // torrent's real data from peers at whatever rate they give.
                    byte[] piece = new byte[PIECE_SIZE];
                    while (done < wanted) {
                        Thread.sleep(PIECE_MILLIS);
                        if (stopped) return;
                        int size = (int) Math.min(PIECE_SIZE, wanted - done);
                        out.write(piece, 0, size);
                        out.flush();
                        done += size;
                        listener.onPieceFinished(handle, status(magnetUri, TorrentStatus.State.DOWNLOADING, wanted, done, started, video));
                    }
                    listener.onTorrentFinished(handle, status(magnetUri, TorrentStatus.State.FINISHED, wanted, done, started, video));
                } catch (Exception ex) {
                    if (!stopped) listener.onTorrentError(handle, status(magnetUri, TorrentStatus.State.DOWNLOADING, wanted, done, started, video));
                }
            }
        }).start();
    }

    public void stop() {
        stopped = true;
    }

    private static TorrentSessionStatus status(Uri magnetUri, TorrentStatus.State state, long wanted, long done, long started, File video) {
        long millis = Math.max(1, System.currentTimeMillis() - started);
        // The stand-in itself is the one source that every byte comes from.
        return new TorrentSessionStatus(magnetUri, state, wanted == 0 ? 1f : (float) done / wanted, 1,
                (int) (done * 1000 / millis), wanted, done, Uri.fromFile(video));
    }
}
