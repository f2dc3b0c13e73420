/*
 * Declares public string constants for other code to use as keys, with no methods or state of its
 * own; the existing comments split them into static keys and app keys.
 */
package com.bj.wenwen.config;

public class PreferencesConfig {
    //静态的key ID
    public static final  String USERINFO                      = "user_info";
    public static final  String RECORDTYPE                    = "record_type";
    public static String CHARGETYPE="charge_type";
    //设置myapp的key ID
    public static final String USERNAME                   = "user_name";
    /**
     * Fields without final, like this one, can be reassigned from anywhere, so the key in use is
     * whatever value was last written.
     */
    public static String USERPASSWORD               = "user_password";
    public static String USERMOBILE               = "user_mobile";
    public static String USERTOKEN                  = "user_token";
    public static final  String USERAVATAR                    = "user_avatar";
    public static String ISLOGIN="islogin";
    public static final String SICKTIME="sick_time";

    public static String ISFIRSTREQUEST="is_first_request";
    public static String REQUESTTIME="request_time";


    public static String RECORDEVENT="record_event";
    public static String EVENTID="event_id";
    public static String LASTQUARYRECORD="last_quary_record";
    public static String GROUP="group";
    public static String EXITGROUP="exitGroup";
    public static String RONGTOKEN="rongtoken";



}
