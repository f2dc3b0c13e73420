/*
 * Holds a major event as an id, a name and a time. SingleAdapter shows the time as yyyy-MM-dd and
 * matches its selection against id.
 */
package com.bj.wenwen.model;

//大事件，时间为秒
public class EventRecord {

    private int id;
    private String name;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
