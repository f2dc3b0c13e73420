/*
 * Mirrors the paged reply as nested classes. data carries the previous and next page URLs and a
 * list of entries, each wrapping a user_info block of profile fields. There are no setters, so
 * only whatever deserializes the reply fills the fields. Any key the reply lacks leaves a null
 * string or a zero int.
 */
package com.bj.wenwen.model;

import java.util.List;

/**
 * Reply of disease/users: one page of users with the same disease.
 */
public class Friend {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String prev_page_url;
        private String next_page_url;
        private List<ListsBean> lists;

        /**
         * Unlike getNext_page_url, this returns the field unchanged, so an absent or null URL
         * comes back as a Java null.
         */
        public String getPrev_page_url() {
            return prev_page_url;
        }

        /**
         * A JSON null (last page) comes back as the text "null", which is what the screen tests for.
         */
        public String getNext_page_url() {
            return String.valueOf(next_page_url);
        }

        /**
         * Is null when the reply carries no lists array, so check it before iterating.
         */
        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {

            private UserInfoBean user_info;

            public UserInfoBean getUser_info() {
                return user_info;
            }

            public static class UserInfoBean {

                /**
                 * The int fields user_id, sex, is_community_admin and identity default to 0 when
                 * their keys are missing.
                 */
                private int user_id;
                private String nickname;
                private String avatar;
                private int sex;
                /**
                 * birthday is a string, kept as the reply gives it and not parsed here.
                 */
                private String birthday;
                private String region_name;
                private String signature;
                private String label;
                private int is_community_admin;
                private int identity;
                private String disease_name;

                public int getUser_id() {
                    return user_id;
                }

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }

                public String getBirthday() {
                    return birthday;
                }

                public String getRegion_name() {
                    return region_name;
                }

                public String getSignature() {
                    return signature;
                }

                public String getLabel() {
                    return label;
                }

                public int getIs_community_admin() {
                    return is_community_admin;
                }

                public int getIdentity() {
                    return identity;
                }

                public String getDisease_name() {
                    return disease_name;
                }
            }
        }
    }
}
