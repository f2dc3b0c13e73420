package com.bj.wenwen.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.http.OkHttpEngine;
import com.zalderix.framelibrary.db.DaoSupportFactory;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;

public class XiaoBaiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs in every process of the app (GuardService has its own); only the main one sets up
        if (!getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            return;
        }
        PreferencesUtil.getInstance().init(this);
        HttpUtils.init(new OkHttpEngine());
        DaoSupportFactory.getFactory().init(this);
        RongIM.init(this);
        JPushInterface.init(this);
        // no Umeng app key is given, so it collects and sends nothing
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Name of the process this code runs in, or null when the system does not list it.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
