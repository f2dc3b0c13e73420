/*
 * Round-trips values through the shared preferences helper. A String, int, boolean and long each
 * come back from getParam, with the default's type deciding how the value is read and standing in
 * for unset keys. A UserInfo object saved whole is read back by getObject until its key is
 * overwritten with an empty string.
 */
package com.zalderix.framelibrary.utils;

import com.bj.wenwen.model.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilTest {

    /**
     * Both tests use the single instance from getInstance.
     */
    private final PreferencesUtil prefs = PreferencesUtil.getInstance();

    @Test
    public void eachTypeRoundTripsAndTheDefaultsTypeDecides() {
        prefs.saveParam("user_token", "abc");
        prefs.saveParam("event_id", 3);
        prefs.saveParam("islogin", true);
        prefs.saveParam("request_time", 1526832000000L);
        assertEquals("abc", prefs.getParam("user_token", ""));
        // An int default brings the value back as the int 3.
        assertEquals(3, prefs.getParam("event_id", -1));
        assertEquals(true, prefs.getParam("islogin", false));
        assertEquals(1526832000000L, prefs.getParam("request_time", 0L));

        // Unset keys return each default unchanged, whatever its type.
        assertEquals("", prefs.getParam("unset", ""));
        assertEquals(-1, prefs.getParam("unset", -1));
        assertEquals(false, prefs.getParam("unset", false));
        assertEquals(0L, prefs.getParam("unset", 0L));
    }

    @Test
    public void aUserInfoComesBackWholeUntilBlankedOut() {
        // Gson fills the nested data and user_info objects from the JSON.
        UserInfo saved = new Gson().fromJson("{\"code\":0,\"data\":{\"user_info\":{\"user_id\":7,\"nickname\":\"小明\","
                + "\"avatar\":\"http://h/a.jpg\",\"sick_time\":1514736000,\"disease_id\":2}}}", UserInfo.class);
        prefs.saveParam("user_info", saved);
        UserInfo.DataBean.UserInfoBean read = ((UserInfo) prefs.getObject("user_info")).getData().getUser_info();
        assertEquals("7 小明 http://h/a.jpg 1514736000 2", read.getUser_id() + " " + read.getNickname() + " "
                + read.getAvatar() + " " + read.getSick_time() + " " + read.getDisease_id());

        // Overwriting the key with an empty string makes getObject return null.
        prefs.saveParam("user_info", "");
        assertNull(prefs.getObject("user_info"));
        // A key that was never saved also gives null.
        assertNull(prefs.getObject("never_saved"));
    }
}
