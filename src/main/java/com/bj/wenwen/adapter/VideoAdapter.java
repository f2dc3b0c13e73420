/*
 * Binds a list of videos to RecyclerView rows. Each row is inflated from item_video and handed to
 * VideoViewHolder, which sets up its player from the Video.
 */
package com.bj.wenwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bj.wenwen.R;
import com.bj.wenwen.model.Video;

import java.util.List;

/**
 * 视频列表，每行一个播放器。Keeps the caller's list, which grows page by page.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private Context mContext;
    private List<Video> mVideos;

    public VideoAdapter(Context context, List<Video> videos) {
        mContext = context;
        mVideos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.bindData(mVideos.get(position));
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the caller's list, so after appending a page the caller must
        // notify the adapter before the new rows appear.
        return mVideos.size();
    }
}
