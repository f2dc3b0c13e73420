/*
 * Holds one medication entry: a drug name, a dose as value and unit text, its schedule, a remark,
 * an int type, and start and end longs. RecyclerClockAdapter writes the name, a full-width space,
 * then value and unit with no gap between them. For example, value 2 and unit 片 show as 2片.
 */
package com.bj.wenwen.model;

//用药，medication_time 为 JSON 数组文本
public class Drug {

    private int id;
    private String drug_name;
    private String unit;
    /**
     * The dose is text, so a value such as 0.5 is kept exactly as set and never parsed here.
     */
    private String value;
    private String medication_time;
    private String remark;
    private int type;
    private long startTime;
    private long endTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMedication_time() {
        return medication_time;
    }

    public void setMedication_time(String medication_time) {
        this.medication_time = medication_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
