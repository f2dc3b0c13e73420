/*
 * Bundles a record name, an int resId and a list of Record items so they can travel together.
 */
package com.bj.wenwen.model;

import java.util.List;

public class RecordsList {

    private  String recordname;

    private int resId;

    private List<Record> datas;

    public String getRecordname() {
        return recordname;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setRecordname(String recordname) {
        this.recordname = recordname;
    }

    public List<Record> getDatas() {
        return datas;
    }

    public void setDatas(List<Record> datas) {
        this.datas = datas;
    }

    /**
     * Declaring this constructor removes the implicit no-argument one, so each instance is created
     * with all three values, which the setters can replace later.
     */
    public RecordsList(String recordname, int resId, List<Record> datas) {
        this.recordname = recordname;
        this.resId = resId;
        this.datas = datas;
    }
}
