/*
 * Gson fills this from the disease_type_json.txt asset in DiseaseTypeData: a data list of id and
 * name pairs, read through getters only.
 */
package com.bj.wenwen.model;

import java.util.List;

public class DiseaseType {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
