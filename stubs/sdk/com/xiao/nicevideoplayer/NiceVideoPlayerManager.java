// Stand-in for NiceVideoPlayer's NiceVideoPlayerManager (a video player's single current player): keeps the player
// last started; no player ever goes full screen, so back is never consumed.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mVideoPlayer;

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    /**
     * Releases the earlier current player when another one takes its place.
     */
    public void setCurrentNiceVideoPlayer(NiceVideoPlayer videoPlayer) {
        if (mVideoPlayer != videoPlayer) {
            NiceVideoPlayer previous = mVideoPlayer;
            mVideoPlayer = videoPlayer;
            if (previous != null) {
                previous.release();
            }
        }
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mVideoPlayer;
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
    }

    public boolean onBackPressd() {
        return false;
    }
}
