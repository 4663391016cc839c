// Stand-in for the jlibtorrent library's TorrentHandle (see README, stubs/): the app only passes
// it through the listener callbacks.
package com.frostwire.jlibtorrent;

public final class TorrentHandle {
}
