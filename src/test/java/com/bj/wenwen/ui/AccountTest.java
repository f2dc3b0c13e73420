/*
 * Robolectric tests that drive the account screens (splash routing, login, the three registration
 * steps and password reset) by typing into views and clicking. After each action they check the
 * toast, the next started activity, the stored preferences and the test server's JSON answers.
 * Each test first makes its own account through newMobile with register or signUp, and the server
 * state of that account decides which screen a login routes to. Results that arrive asynchronously
 * are awaited with waitFor or waitForToast before they are asserted, while validation toasts shown
 * straight after a click are read at once.
 */
package com.bj.wenwen.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.ui.activity.SplashActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.activity.user.ModifyPwdActivity_1;
import com.bj.wenwen.ui.activity.user.Register_Step1_Activity;
import com.bj.wenwen.ui.activity.user.Register_Step2_Activity;
import com.bj.wenwen.ui.activity.user.Register_Step3_Activity;
import com.google.gson.JsonObject;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestCase {

    /**
     * Tests write the login flag and token here to set up a screen's starting state, and read it
     * back to see what a screen stored.
     */
    private final PreferencesUtil prefs = PreferencesUtil.getInstance();

    @Test
    public void splashOpensLoginOnFirstLaunchAndMainWhenLoggedIn() {
        // Nothing is started at once: only after the main looper has run for a second does the
        // splash open login while ISLOGIN is unset, finishing itself.
        SplashActivity splash = start(SplashActivity.class);
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class, nextStarted());
        assertTrue(splash.isFinishing());

        // With the login flag set, a second splash run routes to MainActivity instead.
        prefs.saveParam(PreferencesConfig.ISLOGIN, true);
        start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void loginRoutesByAccountState() {
        // One account moves through three states (no profile, profile without disease, complete),
        // and each correct login is checked to route to the matching screen.
        String mobile = newMobile();
        String token = register(mobile, "pw1");
        LoginActivity login = start(LoginActivity.class);
        // An empty mobile and then an empty password are refused with toasts that are already
        // shown when click returns, so they are read without waiting.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, mobile);
        click(login, R.id.btn_login);
        assertEquals("输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // A wrong password gets a toast from the server's answer and starts no screen.
        waitForToast("密码错误");
        assertNull(nextStarted());

        // The right password on an account with no profile opens step 2, stores the token and
        // leaves the login screen open.
        type(login, R.id.et_password, "pw1");
        click(login, R.id.btn_login);
        waitForToast("用户信息未完善");
        assertEquals(Register_Step2_Activity.class, nextStarted());
        assertEquals(token, prefs.getParam(PreferencesConfig.USERTOKEN, ""));
        assertFalse(login.isFinishing());

        // Giving the account a nickname makes the next login route to step 3; clearing the stored
        // token first means the later equality proves this login stored it again.
        call("user/info/update", token, "{\"nickname\":\"小明\"}");
        prefs.saveParam(PreferencesConfig.USERTOKEN, "");
        click(login, R.id.btn_login);
        // Unlike the step-2 route, this one finishes the login screen.
        waitFor(login::isFinishing);
        assertEquals(Register_Step3_Activity.class, nextStarted());
        assertEquals(token, prefs.getParam(PreferencesConfig.USERTOKEN, ""));

        // With a disease subscribed the account is complete: a new login screen is prefilled with
        // the last mobile, and a successful login opens MainActivity.
        call("disease/subscribe", token, "{\"disease_id\":2}");
        prefs.saveParam(PreferencesConfig.USERTOKEN, "");
        LoginActivity again = start(LoginActivity.class);
        assertEquals(mobile, text(again, R.id.et_username));
        type(again, R.id.et_password, "pw1");
        click(again, R.id.btn_login);
        waitForToast("登录成功");
        assertEquals(MainActivity.class, nextStarted());
        assertEquals(token, prefs.getParam(PreferencesConfig.USERTOKEN, ""));
    }

    @Test
    public void registerWithSmsCode() {
        // The ten-digit 1380013800 is refused locally, and the already registered number is
        // refused by the server, leaving the code button's starting text in place.
        String taken = newMobile();
        register(taken, "pw1");
        Register_Step1_Activity step1 = start(Register_Step1_Activity.class);
        type(step1, R.id.et_username, "1380013800");
        click(step1, R.id.tv_code);
        assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.et_username, taken);
        click(step1, R.id.tv_code);
        waitForToast("该手机号已注册");
        assertEquals("获取验证码", text(step1, R.id.tv_code));

        String mobile = newMobile();
        type(step1, R.id.et_username, mobile);
        // A valid new number starts a 60-second countdown on the code button and makes it
        // unclickable.
        click(step1, R.id.tv_code);
        View codeButton = step1.findViewById(R.id.tv_code);
        assertEquals("60秒", text(step1, R.id.tv_code));
        assertFalse(codeButton.isClickable());
        // Waiting until the server has recorded the code ensures the request is done; idling the
        // looper 60 s then runs the countdown out, restoring the text and clickability.
        waitFor(() -> server.sentCode(mobile) != null);
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertEquals("重新获取", text(step1, R.id.tv_code));
        assertTrue(codeButton.isClickable());

        // With the server's code but no password, next is refused; once a password is typed, step
        // 2 opens, the mobile is stored, and user/info accepts the stored token with code 0.
        type(step1, R.id.et_code, server.sentCode(mobile));
        click(step1, R.id.btn_next);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.et_password, "pw1");
        click(step1, R.id.btn_next);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Register_Step2_Activity.class, nextStarted());
        assertEquals(mobile, prefs.getParam(PreferencesConfig.USERMOBILE, ""));
        assertEquals(0, call("user/info", (String) prefs.getParam(PreferencesConfig.USERTOKEN, ""), null).get("code").getAsInt());
    }

    @Test
    public void step2CompletesTheProfile() {
        // A fresh account's token is stored so step 2 edits that account.
        String token = register(newMobile(), "pw1");
        prefs.saveParam(PreferencesConfig.USERTOKEN, token);
        Register_Step2_Activity step2 = start(Register_Step2_Activity.class);
        type(step2, R.id.et_nickname, "小红");
        // Dialog picks: the second sex entry and the first identity entry; the birth year picker
        // moves back 30 and each city picker moves one entry.
        click(step2, R.id.ll_sex);
        clickInDialog(R.id.tv_2);
        click(step2, R.id.ll_id);
        clickInDialog(R.id.tv_1);
        click(step2, R.id.ll_birth);
        spin(R.id.year_pv, -30);
        clickInDialog(R.id.tv_select);
        click(step2, R.id.ll_city);
        spin(R.id.province_pv, 1);
        spin(R.id.city_pv, 1);
        clickInDialog(R.id.tv_select);
        click(step2, R.id.btn_next);
        // Next is refused until a sick time is chosen, which is then set one year back.
        assertEquals("请选择患病时间！", ShadowToast.getTextOfLatestToast());
        click(step2, R.id.ll_date);
        spin(R.id.year_pv, -1);
        clickInDialog(R.id.tv_select);
        // The labels show text, while the server below stores sex 2 and identity 1 as codes.
        assertEquals("女 患者 河东", text(step2, R.id.tv_sex) + " " + text(step2, R.id.tv_id) + " " + text(step2, R.id.tv_city));

        click(step2, R.id.btn_next);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Register_Step3_Activity.class, nextStarted());
        // Birthday is stored as an ISO date string, but sick time as epoch seconds at the start of
        // that day in the device zone.
        long sick = LocalDate.now().minusYears(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JsonObject info = call("user/info", token, null).getAsJsonObject("data").getAsJsonObject("user_info");
        assertEquals("小红|2|1|" + LocalDate.now().minusYears(30) + "|120200|河东|" + sick,
                info.get("nickname").getAsString() + "|" + info.get("sex") + "|" + info.get("identity") + "|"
                        + info.get("birthday").getAsString() + "|" + info.get("region_id") + "|"
                        + info.get("region_name").getAsString() + "|" + info.get("sick_time"));
        // Step 2 also keeps those seconds, as a string, and the nickname in preferences under
        // plain keys.
        assertEquals("" + sick, prefs.getParam("sick_time", ""));
        assertEquals("小红", prefs.getParam("user_name", ""));
    }

    @Test
    public void step3ChoosesTheDisease() {
        // A nickname without a disease is the account state that step 3 completes.
        String token = register(newMobile(), "pw1");
        call("user/info/update", token, "{\"nickname\":\"小明\"}");
        prefs.saveParam(PreferencesConfig.USERTOKEN, token);
        Register_Step3_Activity step3 = start(Register_Step3_Activity.class);
        RecyclerView list = step3.findViewById(R.id.recyclerview);
        // The list is filled asynchronously, and its item count must match the server's disease
        // list.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(call("disease/list", token, null).getAsJsonObject("data").getAsJsonArray("lists").size(),
                list.getAdapter().getItemCount());
        click(step3, R.id.btn_go_main);
        // Going on without a pick is refused.
        assertEquals("请选择一种患病类型", ShadowToast.getTextOfLatestToast());

        // Picking the third row (index 2) saves disease_id 3 with that row's name, finishes step 3
        // and opens MainActivity.
        View row = row(list, 2);
        String name = text(row, R.id.tv_name);
        row.performClick();
        click(step3, R.id.btn_go_main);
        waitFor(step3::isFinishing);
        assertEquals(MainActivity.class, nextStarted());
        JsonObject info = call("user/info", token, null).getAsJsonObject("data").getAsJsonObject("user_info");
        assertEquals(3, info.get("disease_id").getAsInt());
        assertEquals(name, info.get("disease_name").getAsString());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        // signUp makes a complete account; the logins with secret1 below show its password before
        // and after the reset.
        String mobile = newMobile();
        signUp(mobile, "小明");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_f_pwd);
        Activity step1 = startNext();
        assertEquals(ModifyPwdActivity_1.class, step1.getClass());
        // The ten-digit 2380013800 is refused locally; for the real mobile a code is sent, and the
        // test waits until the latest dialog has closed.
        type(step1, R.id.et_username, "2380013800");
        click(step1, R.id.tv_code);
        assertEquals("无效手机号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.et_username, mobile);
        click(step1, R.id.tv_code);
        waitFor(() -> !latestDialog().isShowing());
        // A wrong code passes this screen: next opens the new-password screen, and the code button
        // keeps its starting text.
        type(step1, R.id.et_code, "x");
        click(step1, R.id.btn_next);
        assertEquals("获取验证码", text(step1, R.id.tv_code));
        Activity wrong = startNext();
        type(wrong, R.id.et_pwd1, "newpw1");
        type(wrong, R.id.et_pwd2, "newpw2");
        // Mismatched passwords are refused locally; the second entry with surrounding spaces
        // passes that check, and the server then rejects the wrong code with no screen started.
        click(wrong, R.id.btn_ok);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(wrong, R.id.et_pwd2, " newpw1 ");
        click(wrong, R.id.btn_ok);
        waitForToast("验证码错误");
        assertNull(nextStarted());
        // The failed reset left the old password working, so login still answers code 0.
        assertEquals(0, call("user/login", null, "{\"mobile_phone\":\"" + mobile + "\",\"password\":\"secret1\"}")
                .get("code").getAsInt());

        // Back on the first screen, the code the server sent leads to a second new-password screen
        // whose reset succeeds.
        type(step1, R.id.et_code, server.sentCode(mobile));
        click(step1, R.id.btn_next);
        Activity step2 = startNext();
        type(step2, R.id.et_pwd1, "newpw1");
        type(step2, R.id.et_pwd2, "newpw1");
        click(step2, R.id.btn_ok);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // After the reset the old password gets code 1005, and the login screen that opens is
        // prefilled with the mobile and accepts the new password.
        assertEquals(1005, call("user/login", null, "{\"mobile_phone\":\"" + mobile + "\",\"password\":\"secret1\"}")
                .get("code").getAsInt());

        LoginActivity again = (LoginActivity) startNext();
        assertEquals(mobile, text(again, R.id.et_username));
        type(again, R.id.et_password, "newpw1");
        click(again, R.id.btn_login);
        waitForToast("登录成功");
        assertEquals(MainActivity.class, nextStarted());
    }
}
