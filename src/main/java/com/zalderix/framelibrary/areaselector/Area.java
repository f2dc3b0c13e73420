/*
 * Data model for a flat list of regions, each carrying an id, a name and its parent's id. Regions
 * are linked only through parent_id: the children of a region are the entries whose parent_id
 * equals its id.
 */
package com.zalderix.framelibrary.areaselector;

import java.util.List;

/**
 * 类描述：area_json.txt 的数据模型；省份的 parent_id 为 0
 */
public class Area {

    /**
     * There are no setters, so the fields are only filled from outside the class.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private int parent_id;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getParent_id() {
            return parent_id;
        }
    }
}
