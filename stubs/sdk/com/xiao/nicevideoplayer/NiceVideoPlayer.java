// Stand-in for NiceVideoPlayer's NiceVideoPlayer (a video player view): a FrameLayout keeping the video's URL,
// title, cover URL and length (seconds); a tap makes it the manager's current player, release() gives that up.
// Nothing is decoded or played.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NiceVideoPlayer extends FrameLayout {

    private String mUrl;
    private String mTitle;
    private String mImageUrl;
    private long mLength;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    public void setUp(String url, String title, String imageUrl, long length) {
        mUrl = url;
        mTitle = title;
        mImageUrl = imageUrl;
        mLength = length;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public long getLength() {
        return mLength;
    }

    public void start() {
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
    }

    public void release() {
        NiceVideoPlayerManager manager = NiceVideoPlayerManager.instance();
        if (manager.getCurrentNiceVideoPlayer() == this) {
            manager.setCurrentNiceVideoPlayer(null);
        }
    }
}
