/*
 * Carries one user's public profile for list display: id, nickname, avatar, birthday, sex,
 * identity and a community-admin value.
 */
package com.bj.wenwen.model;

//粉丝/关注列表中的用户
public class UserModel {

    private int user_id;
    private String nickname;
    private String avatar;
    private String birthday;
    /**
     * sex and identity are plain int codes, and this class does not check their range.
     */
    private int sex;
    private int identity;
    /**
     * Held as an int rather than a boolean and exposed through a getter only. Its values are not
     * checked here.
     */
    private int is_community_admin;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public int getIs_community_admin() {
        return is_community_admin;
    }
}
