/*
 * Wraps a data list of record types, each with an int id, a name and a unit string. There are only
 * getters, so deserialization fills the fields.
 */
package com.bj.wenwen.model;

import java.util.List;

public class RecordType {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        private String unit;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }
    }
}
