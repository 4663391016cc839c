/*
 * Serializable value holder for one video file: its name, path, size, two pending counts and a
 * torrent session status, with a getter and setter for each field.
 */
package in.brivaren.moviezplay2.modal;

import com.masterwok.simpletorrentandroid.models.TorrentSessionStatus;

import java.io.Serializable;

public class VideoFile implements Serializable {
    private String name;
    private String path;
    private long file_size;
    private long pending_download;
    private long pending_pending;

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPending_download() {
        return pending_download;
    }

    public void setPending_download(long pending_download) {
        this.pending_download = pending_download;
    }

    public long getPending_pending() {
        return pending_pending;
    }

    public void setPending_pending(long pending_pending) {
        this.pending_pending = pending_pending;
    }

    public TorrentSessionStatus getTorrentSessionStatus() {
        return torrentSessionStatus;
    }

    public void setTorrentSessionStatus(TorrentSessionStatus torrentSessionStatus) {
        this.torrentSessionStatus = torrentSessionStatus;
    }

    /**
     * Declared after its accessors but set by the constructor like the others; whether it survives
     * serialization depends on TorrentSessionStatus itself.
     */
    private TorrentSessionStatus torrentSessionStatus;

    /**
     * Assigns each argument to its field in order with no checks, so nulls and negative sizes or
     * counts are kept as given; the setters above behave the same.
     */
    public VideoFile(String name, String path, long file_size, long pending_download, long pending_pending, TorrentSessionStatus torrentSessionStatus) {
        this.name = name;
        this.path = path;
        this.file_size = file_size;
        this.pending_download = pending_download;
        this.pending_pending = pending_pending;
        this.torrentSessionStatus = torrentSessionStatus;
    }
}
