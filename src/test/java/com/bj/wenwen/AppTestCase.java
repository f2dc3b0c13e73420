package com.bj.wenwen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalderix.baselibrary.http.EngineCallBack;
import com.zalderix.baselibrary.http.HttpUtils;
import com.zalderix.baselibrary.http.OkHttpEngine;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.WenwenServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the replacement server, started once per test JVM on a free loopback port
 * and pointed at by the wenwen.* settings before the app first touches UrlConfig.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static WenwenServer server;
    private static final AtomicInteger MOBILES = new AtomicInteger();

    protected Application app;

    @Before
    public void startServer() {
        if (server == null) {
            server = WenwenServer.start(0);
            String host = "http://127.0.0.1:" + server.port();
            System.setProperty("wenwen.ROOT", host + "/");
            System.setProperty("wenwen.BASEURL", host + "/api/v1.1.0");
            System.setProperty("wenwen.FileServer", host);
            System.setProperty("wenwen.ENDPOINT", host);
        }
        app = RuntimeEnvironment.getApplication();
    }

    protected static String host() {
        return "http://127.0.0.1:" + server.port();
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return String.format("139%08d", MOBILES.incrementAndGet());
    }

    /** Calls the server as the app would, outside the app: for a test's own setup and checks. */
    protected static JsonObject call(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(host() + "/" + path).openConnection();
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** Registers a mobile with the code the server sent it, leaving the profile empty; returns its token. */
    protected static String register(String mobile, String password) {
        call("messageCode/send", null, "{\"mobile_phone\":\"" + mobile + "\",\"type\":\"0\"}");
        return call("user/register", null, "{\"mobile_phone\":\"" + mobile + "\",\"message_code\":\""
                + server.sentCode(mobile) + "\",\"password\":\"" + password + "\"}").getAsJsonObject("data").get("token").getAsString();
    }

    /** Registers a user with a completed profile (born 1990-05-01, ill since the stamp 1514736000) and disease 1; returns its token. */
    protected static String signUp(String mobile, String nickname) {
        String token = register(mobile, "secret1");
        call("user/info/update", token, "{\"avatar\":\"\",\"nickname\":\"" + nickname + "\",\"birthday\":\"1990-05-01\",\"sex\":1,"
                + "\"identity\":1,\"region_id\":110100,\"signature\":\"\",\"sick_time\":1514736000}");
        call("disease/subscribe", token, "{\"disease_id\":1}");
        return token;
    }

    /** Signs a new user up and leaves the app logged in as it, with the profile cached as MainActivity caches it. */
    protected String logIn() {
        String token = signUp(newMobile(), "小明");
        PreferencesUtil prefs = PreferencesUtil.getInstance();
        prefs.saveParam(PreferencesConfig.USERTOKEN, token);
        prefs.saveParam(PreferencesConfig.ISLOGIN, true);
        prefs.saveParam(PreferencesConfig.USERINFO, new Gson().fromJson(call("user/info", token, null).toString(), UserInfo.class));
        return token;
    }

    /** From now on the app's requests to an address holding the part fail as a lost connection does; online() ends it. */
    protected static void offline(String part) {
        HttpUtils.init(new OkHttpEngine() {
            @Override
            public void get(boolean isShowDilog, Context context, Map<String, Object> headers, String url, Map<String, Object> params, EngineCallBack callBack) {
                if (!lost(url, part, callBack)) {
                    super.get(isShowDilog, context, headers, url, params, callBack);
                }
            }

            @Override
            public void post(boolean isShowDilog, Context context, Map<String, Object> headers, String url, String most, EngineCallBack callBack) {
                if (!lost(url, part, callBack)) {
                    super.post(isShowDilog, context, headers, url, most, callBack);
                }
            }
        });
    }

    private static boolean lost(String url, String part, EngineCallBack callBack) {
        if (url == null || !url.contains(part)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(() -> callBack.onError(new IOException("connection lost: " + url)));
        return true;
    }

    protected static void online() {
        HttpUtils.init(new OkHttpEngine());
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity the app started last, with the intent it gave. */
    protected Activity startNext() {
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected Class<?> nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds, letting network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread for a short while, so that answers already on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Lays a list out on a phone-sized screen and gives the row shown at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a wheel (a PickerView, or a view holding one) by whole rows as a finger does (positive: on to later values). */
    protected static void spin(View wheel, int rows) {
        View picker = wheel instanceof ViewGroup ? ((ViewGroup) wheel).getChildAt(0) : wheel;
        float row = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, picker.getResources().getDisplayMetrics()) * 2.2f;
        float to = 500 - (rows + Math.signum(rows) / 4) * row;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
    }

    /** Spins a wheel of the dialog shown last. */
    protected static void spin(int wheelId, int rows) {
        spin(latestDialog().findViewById(wheelId), rows);
    }

    /** Clicks a view of the dialog shown last. */
    protected static void clickInDialog(int id) {
        latestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
