package com.bj.wenwen.config;

public class UrlConfig {

    private static String BASEURL=System.getProperty("wenwen.BASEURL", "https://api.health-app.example/api/v1.1.0");



     /**
      * A relative folder path, like CHECKREPORT below; neither is joined to a host here.
      */
     public static String AVATATIMGDICTORY="upload/useravatar/";

     public static String CHECKREPORT="upload/report/";

     public static         String ROOT=System.getProperty("wenwen.ROOT", "https://api.health-app.example/");
     /**
      * ENDPOINT and FileServer read their own properties, so they can name hosts other than
      * ROOT's, while BUCKET is fixed in code.
      */
     public static         String ENDPOINT = System.getProperty("wenwen.ENDPOINT", "https://oss-cn-beijing.aliyuncs.com");
     public static         String BUCKET = "wenwen-assets";

    public static       String FileServer = System.getProperty("wenwen.FileServer", "https://assets.health-app.example");
     /**
      * Built from BASEURL, not ROOT: the same host as the others, under its versioned path.
      */
     public static          String FEEDBACK                       = BASEURL+"/user/feedback";


     /**
      * The entries down to GETTOTAL share the prefix ROOT + "daily_record/" and differ only in
      * their last path parts.
      */
     public static          String QUARYHOMEDATAS                 = ROOT+"daily_record/home";
     public static          String QUARYTODAYRECORDS              = ROOT+"daily_record/today";
     public static          String DELETERECORD                   = ROOT+"daily_record/delete";
     public static          String ADDRECORD                      = ROOT+"daily_record/create" ;
     public static          String QUARYRECORDS                   = ROOT + "daily_record/records";
     public static          String GETTOTAL                       = ROOT + "daily_record/input_output/total";


     public static          String GETEVENTS                      = ROOT + "event/events";
     public static          String CREATEEVENT                    = ROOT + "event/create";
     public static          String DELETEEVENT                    = ROOT + "event/delete";

     public static          String GETREPORTS                     = ROOT + "health_report/reports";
     public static          String DELETEREPORT                   = ROOT + "health_report/delete";
     public static          String CREATEREPORT                   = ROOT + "health_report/create";

     public static          String DRUGSLISTTODAY                 = ROOT + "medication/today";
     public static          String CHANGENOTICE                   = ROOT + "medication/notice/update";
     public static          String DRUGSLIST                      = ROOT + "medication/medications";
     public static          String ADDDRUGS                       = ROOT + "medication/create";
     public static          String DRUGS                          = ROOT + "medication/drugs";
     //获取验证码
     public static          String SMSCODE                        =  ROOT + "messageCode/send";
     //修改密码
    public static          String MODIFYPWD                       =  ROOT + "user/info/update_password";
    //完善资料
     public static          String COMPLETEUSERINFO                =  ROOT + "user/info/update";
     public static          String ALLDISEASE                      =  ROOT + "disease/list";

    //选择疾病
    public static         String SELECTDISEASETYPE                              =  ROOT + "disease/subscribe";

    //视频 播放和收藏
    public static         String GETVIDEOS= ROOT +"vedio/vedios";

    //检测app是否需要升级
    public static         String UPDAYEVERSION= ROOT +"version/check";

    //查询药物记录
    public static         String QUARYMEDICATIONS=ROOT+"medication/medications_daily";

    //查询开支收入
    public static         String QUARYCHARGES=ROOT+"charge/charges";

    //添加支出收入记录
    public static         String ADDCHARGES=ROOT+"charge/create";

    //删除支出收入记录
    public static         String DELETECHARGES=ROOT+"charge/delete";

    //删除药物记录
    public static         String DELETEDRUG=ROOT+"medication/delete";

    //注册
    public static         String USERREGISTER=ROOT+"user/register";

    //登录
    public static           String USERLOGIN=ROOT+"user/login";

    /**
     * Same name as PreferencesConfig.USERINFO, and RONGTOKEN below repeats
     * PreferencesConfig.RONGTOKEN, but these hold URLs while those hold key strings, so code
     * importing both classes must qualify the name.
     */
    public static           String USERINFO=ROOT+"user/info";

    public static           String STS=ROOT+"aliyun/oss/sts";

    public static        String DISEASEUSERS=ROOT+"disease/users";

    //通过做uid 获取用户信息 ROOT+"/user/${id}"
    public static        String GETUSERSINFOBYUSERID = ROOT+"user/";

    //通过userId 关注好友
    public static           String SUBSCRIBE=ROOT+"user/subscribe";
    public static           String UNSUBSCRIBE=ROOT+"user/unsubscribe";
   //获取自己的关注好友的列表
    public static         String SUBSCRIBES=ROOT+"user/subscribes";
    //获取自己关注粉丝的列表
    public static           String FOLLOWERS=ROOT+"user/followers";


    //融云
    public static           String RONGTOKEN=ROOT+"rong_cloud/token";
    //查询日常记录
    public static           String QUARYDAILYRECORD=ROOT+"daily_record/query";


    //group
    public static String GROUPS=ROOT+"group/groups?type=public";

    //joingroups
    public static String JOINGROUPS=ROOT+"group/join";
    //quitgroups
    public static String QUITGROUPS=ROOT+"group/quit";





}
