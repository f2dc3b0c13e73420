/*
 * Holds a check report with an id, a title, a long time and a list of image strings. Serializable
 * lets it be passed whole, e.g. as an Intent extra. That works only if the images list is itself
 * serializable, as ArrayList is.
 */
package com.bj.wenwen.model;

import java.io.Serializable;
import java.util.List;

//检查报告
public class Report implements Serializable {

    private int id;
    private String title;
    private long time;
    private List<String> images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show through getImages.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }
}
