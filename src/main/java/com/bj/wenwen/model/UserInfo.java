/*
 * Models the user/info reply as a code and a message around a data block, which nests the profile
 * bean beside follower and subscriber counts. All three classes implement Serializable because
 * serializing the outer object writes the whole object graph, and every nested type must support
 * it. Most profile fields have setters, so a loaded object can be changed in memory.
 */
package com.bj.wenwen.model;

import java.io.Serializable;

/**
 * Reply of user/info. The whole object is kept in preferences under "user_info".
 */
public class UserInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing
     * or changing members makes an instance serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * This nested class computes its own serialVersionUID from its shape, just as the outer class
     * does.
     */
    public static class DataBean implements Serializable {

        private UserInfoBean user_info;
        private int followers_count;
        private int subscribers_count;

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public int getSubscribers_count() {
            return subscribers_count;
        }

        /**
         * Only changes this in-memory object.
         */
        public void setSubscribers_count(int subscribers_count) {
            this.subscribers_count = subscribers_count;
        }

        public static class UserInfoBean implements Serializable {

            /**
             * user_id has a getter but no setter, unlike the profile fields below it.
             */
            private int user_id;
            private String nickname;
            private String avatar;
            //发病时间，秒
            private int sick_time;
            /**
             * disease_id and disease_name are set separately, and nothing here keeps them in step.
             */
            private int disease_id;
            private String disease_name;
            //1男 2女
            private int sex;
            //1患者 2家属
            private int identity;
            private int region_id;
            private String region_name;
            private String birthday;
            private String signature;

            public int getUser_id() {
                return user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getSick_time() {
                return sick_time;
            }

            public void setSick_time(int sick_time) {
                this.sick_time = sick_time;
            }

            public int getDisease_id() {
                return disease_id;
            }

            public void setDisease_id(int disease_id) {
                this.disease_id = disease_id;
            }

            public String getDisease_name() {
                return disease_name;
            }

            public void setDisease_name(String disease_name) {
                this.disease_name = disease_name;
            }

            public int getSex() {
                return sex;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public int getIdentity() {
                return identity;
            }

            public void setIdentity(int identity) {
                this.identity = identity;
            }

            /**
             * region_id and region_name are set independently, and nothing here keeps them in
             * step.
             */
            public void setRegion_id(int region_id) {
                this.region_id = region_id;
            }

            public String getRegion_name() {
                return region_name;
            }

            public void setRegion_name(String region_name) {
                this.region_name = region_name;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }
        }
    }
}
