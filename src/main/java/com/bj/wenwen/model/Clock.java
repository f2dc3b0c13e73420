/*
 * Holds one medication reminder: a time string, the drugs due at that time and a notice flag,
 * behind plain getters and setters with no checks.
 */
package com.bj.wenwen.model;

import java.util.List;

//提醒设置
public class Clock {
    //时间
    private String       medication_time ;
    //闹铃的药物
    private List<Drug>   mlist;
    //1是开启闹铃
    private int          is_notice;

    public int getIs_notice() {
        return is_notice;
    }

    public void setIs_notice(int is_notice) {
        this.is_notice = is_notice;
    }


    public List<Drug> getMlist() {
        return mlist;
    }

    /**
     * Stores the caller's list itself, so later changes to it show up here.
     */
    public void setMlist(List<Drug> mlist) {
        this.mlist = mlist;
    }

    public String getMedication_time() {
        return medication_time;
    }

    public void setMedication_time(String medication_time) {
        this.medication_time = medication_time;
    }
}
