/*
 * Holds the group list reply. code and message give its status, and data holds one entry per group
 * with an id, a name, the Rong Cloud group id, a joined flag and a member count.
 */
package com.bj.wenwen.model;

import java.util.List;

/**
 * Reply of group/groups: the public chat groups.
 */
public class GroupInfo {

    private int code;
    private String message;
    /**
     * Stays null if the reply has no data array.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String name;
        //融云群组id
        private String rong_id;
        //0未加入
        private int is_joined;
        private int users_count;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRong_id() {
            return rong_id;
        }

        public int getIs_joined() {
            return is_joined;
        }

        public int getUsers_count() {
            return users_count;
        }
    }
}
