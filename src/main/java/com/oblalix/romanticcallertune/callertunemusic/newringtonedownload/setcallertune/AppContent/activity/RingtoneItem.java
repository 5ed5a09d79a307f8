/*
 * A mutable holder for one row: the path has only a getter, while playing and loading are changed
 * through setters and read through the package-private fields, since they have no getters.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

/**
 * One row of a track list: the track's path or URL, and whether it is playing or downloading.
 */
public class RingtoneItem {
    String path;
    boolean playing;
    boolean loading;

    public RingtoneItem(String path, boolean playing, boolean loading) {
        this.path = path;
        this.playing = playing;
        this.loading = loading;
    }

    public String getPath() {
        return path;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
