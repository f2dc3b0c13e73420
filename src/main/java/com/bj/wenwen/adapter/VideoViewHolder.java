/*
 * Holds the video player view of one row, found once when the holder is created. bindData passes a
 * video's URL, title, image URL and length to the player's setUp.
 */
package com.bj.wenwen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.R;
import com.bj.wenwen.model.Video;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public NiceVideoPlayer mVideoPlayer;

    public VideoViewHolder(View itemView) {
        super(itemView);
        mVideoPlayer = itemView.findViewById(R.id.video_player);
    }

    public void bindData(Video video) {
        mVideoPlayer.setUp(video.getVideoUrl(), video.getTitle(), video.getImageUrl(), video.getLength());
    }
}
