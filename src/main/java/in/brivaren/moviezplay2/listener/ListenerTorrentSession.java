/*
 * Runs a torrent download for a URL passed in the start intent and turns each session event into a
 * stored status plus a broadcast. onHandleIntent finds the Download in Global.GDownloads whose
 * magnet Uri equals the URL, makes this service the session's listener and starts the session.
 * Each of the twelve callbacks then hands its status to publishResults, which finds the Download
 * by info hash, stores the status on it and sends a NOTIFICATION broadcast. The Download and its
 * TorrentSession have to be in Global.GDownloads before the intent arrives.
 */
package in.brivaren.moviezplay2.listener;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.masterwok.simpletorrentandroid.contracts.TorrentSessionListener;
import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import in.brivaren.moviezplay2.global.Global;

import java.io.Serializable;

public class ListenerTorrentSession extends IntentService  implements Serializable, TorrentSessionListener {
    /**
     * Action string of the progress broadcast; RESULT is the extra key for its result code, and
     * Key_Url is the extra key under which the start intent must carry the URL.
     */
    public static final String NOTIFICATION = "package in.brivaren.moviezplay2.listener.ListenerTorrentSession";
    public static final String RESULT = "result";
    public static final String Key_Url = "torrentUrl";
    public static final String DATA = "data";
    String torrentUri;


    public ListenerTorrentSession() {
        // IntentService uses this name for its worker thread, on which onHandleIntent runs.
        super("ListenerTorrentSession");
    }
    /**
     * The entry used when none matches. Each search works on its own copy of it, since the
     * sessions' callbacks run on their own threads.
     */
    int download_index = 0;
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // An intent without extras throws here and, like any failure below, ends in the toast.
            torrentUri = intent.getExtras().getString(Key_Url);
            Uri uri = Uri.parse(torrentUri);
            int index = download_index;
            // Exact Uri equality, unlike the hash match in publishResults; the loop does not
            // break, so the last equal entry wins, and with none equal the index stays
            // download_index.
            for(int i=0; i<Global.GDownloads.size(); i++){
                if(Global.GDownloads.get(i).getMagnetUri().equals(uri)){
                    index = i;
                }
            }
            Global.GDownloads.get(index).getGTorrentSession().setListener(this);
            Global.GDownloads.get(index).getGTorrentSession().start(this, uri);
        }catch (Exception ex){
            Toast.makeText(this,"Service Error in start please an other.",Toast.LENGTH_SHORT).show();
        }

    }

    private void publishResults(TorrentSessionStatus status) {
        // Statuses whose magnet string is empty are dropped before any lookup or broadcast.
        if(status.getMagnetUri().toString().equals("")) return;
        // Matches downloads by the info hash part of the magnet URI
        String magnetUriHash = infoHash(status.getMagnetUri());
        int index = download_index;
        for(int i=0; i<Global.GDownloads.size(); i++){
            if(infoHash(Global.GDownloads.get(i).getMagnetUri()).equals(magnetUriHash)){
                index = i;
            }
        }
        // The status is stored before the broadcast, since the intent carries only the RESULT_OK
        // code and no status.
        Global.GDownloads.get(index).setGTorrentSessionStatus(status);
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, Activity.RESULT_OK);
        try{
            sendBroadcast(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The btih value of a magnet URI, wherever it stands among the parameters and however long it
     * is. It is upper-cased because a hash may arrive in either case.
     */
    private static String infoHash(Uri magnet) {
        String text = magnet.toString();
        int start = text.indexOf("urn:btih:") + "urn:btih:".length();
        int end = text.indexOf('&', start);
        // For "magnet:?xt=urn:btih:abc1&dn=x", start is just past the prefix and end is the '&',
        // giving "ABC1"; with no '&' the hash runs to the end of the string.
        return text.substring(start, end < 0 ? text.length() : end).toUpperCase();
    }

    /**
     * Every callback, whatever the event, forwards the same way, so the stored status is always
     * the one from the latest event of any kind.
     */
    @Override
    public void onAddTorrent(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onBlockUploaded(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onMetadataFailed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onMetadataReceived(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onPieceFinished(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentDeleteFailed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentDeleted(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentError(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentFinished(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentPaused(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentRemoved(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

    @Override
    public void onTorrentResumed(TorrentHandle torrentHandle, TorrentSessionStatus torrentSessionStatus) {
        publishResults(torrentSessionStatus);
    }

}
