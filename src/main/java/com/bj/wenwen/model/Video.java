/*
 * Plain holder for one video entry: id, title, image and video URLs, and a length kept as a long.
 */
package com.bj.wenwen.model;

public class Video {

    private int id;
    private String title;
    private String imageUrl;
    private String videoUrl;
    /**
     * No unit is stated for length in this class, so setters and readers must agree on one.
     */
    private long length;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
