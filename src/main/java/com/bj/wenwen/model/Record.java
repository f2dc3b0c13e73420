/*
 * Holds one daily record. RecyclerAdapter shows record_time as HH:mm and reports id on taps, and
 * which value fields it reads depends on the section.
 */
package com.bj.wenwen.model;

//一条日常记录，时间为秒
public class Record {

    private int id;
    private String value;
    private String unit;
    private long record_time;
    /**
     * Blood pressure rows show max/min and then the unit, so 120 and 80 with mmHg give 120/80mmHg.
     */
    private String max;
    private String min;
    /**
     * Intake and output rows show record_name, a full-width space, then value and unit.
     */
    private String record_name;
    /**
     * date_num has a setter but no getter here.
     */
    private String date_num;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getRecord_time() {
        return record_time;
    }

    public void setRecord_time(long record_time) {
        this.record_time = record_time;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getRecord_name() {
        return record_name;
    }

    public void setRecord_name(String record_name) {
        this.record_name = record_name;
    }

    public void setDate_num(String date_num) {
        this.date_num = date_num;
    }
}
