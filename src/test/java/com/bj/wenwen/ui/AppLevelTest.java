/*
 * Robolectric tests of app-wide behaviour reached from MainActivity after logIn: the version check
 * and update download, the push alias, the chat token and user lookups, the keep-alive services
 * and the back-to-exit guard. The update tests steer the test server with publishVersion, whose
 * second argument 0 leaves the dialog's right button visible and 1 hides it. Storage permissions
 * are granted before the download is chosen. A download is run to its end or cancelled, and the
 * outcome is read from the progress dialog's text and from whether any activity was started.
 */
package com.bj.wenwen.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.ProcessConnection;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.service.GuardService;
import com.bj.wenwen.service.JobWakeUpService;
import com.bj.wenwen.service.TimerService;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.ui.fragment.MeFragment;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppLevelTest extends AppTestCase {

    /**
     * Publishing 1.0.0 after every test keeps a newer version published in one test from being
     * offered in the next; with it, the startup check reports the app as up to date.
     */
    @After
    public void holdTheAppsOwnVersion() {
        server.publishVersion("1.0.0", 0, "修复已知问题，提升稳定性");
    }

    @Test
    public void updateFromMeDownloadsAndRefusesAForeignPackage() {
        logIn();
        MainActivity main = start(MainActivity.class);
        waitForToast("已是最新版本"); // the check MainActivity makes as it starts
        click(main, R.id.me_rb);
        // MeFragment's view is found among the fragments present once the me tab is clicked.
        View me = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment).map(Fragment::getView).findFirst().get();
        // Clearing the startup toast makes the wait below see the one from this click.
        ShadowToast.reset();
        me.findViewById(R.id.ll_check).performClick();
        waitForToast("已是最新版本");

        // With 1.2.0 published as optional, the check shows a dialog with the release note and a
        // visible right button.
        server.publishVersion("1.2.0", 0, "新增用药提醒");
        me.findViewById(R.id.ll_check).performClick();
        waitFor(() -> latestDialog().findViewById(R.id.tv_message) != null);
        assertEquals("新增用药提醒", text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.tv_right).getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The left button downloads; the package then fails its check, so a toast appears, the
        // progress dialog closes at 100% and no activity is started.
        clickInDialog(R.id.tv_left);
        Dialog progress = latestDialog();
        waitForToast("安装包校验失败");
        assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.download_text));
        assertFalse(progress.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateFromMainOpensNoInstallerForAForeignPackage() {
        logIn();
        // Flag 1 makes the update forced: the right button is gone, leaving only the download.
        server.publishVersion("2.0.0", 1, "必须更新");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start(MainActivity.class);
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.tv_message) != null);
        assertEquals("必须更新", text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertEquals(View.GONE, latestDialog().findViewById(R.id.tv_right).getVisibility());
        clickInDialog(R.id.tv_left);
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
        settle();
        assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.download_text));
        // Even a forced update starts no activity for a package that fails the check.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingAnOptionalDownloadStopsIt() {
        logIn();
        server.publishVersion("1.3.0", 0, "优化体验");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start(MainActivity.class);
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.tv_message) != null);
        Dialog progress;
        // the server answers nothing while its lock is held, so the download is still running when cancelled
        synchronized (server) {
            clickInDialog(R.id.tv_left);
            progress = latestDialog();
            clickInDialog(R.id.tv_cancel);
        }
        // Cancelling closes the progress dialog at once, and the shown progress stays at 0%.
        assertFalse(progress.isShowing());
        settle();
        assertEquals("0%", text(progress.getWindow().getDecorView(), R.id.download_text));
    }

    @Test
    public void pushAliasIsTheUserId() {
        String token = logIn();
        String id = call("user/info", token, null).getAsJsonObject("data").getAsJsonObject("user_info")
                .get("user_id").getAsString();
        // The alias is unset before MainActivity starts, which then sets it to the account's
        // user_id.
        assertNull(JPushInterface.getAlias());
        start(MainActivity.class);
        waitFor(() -> id.equals(JPushInterface.getAlias()));
    }

    @Test
    public void chatTokenIsKeptAndConnects() {
        String token = logIn();
        start(MainActivity.class);
        // The chat token the server hands out is stored under RONGTOKEN and used to connect.
        String rong = call("rong_cloud/token", token, null).getAsJsonObject("data").get("token").getAsString();
        waitFor(() -> rong.equals(PreferencesUtil.getInstance().getParam(PreferencesConfig.RONGTOKEN, "")));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals(rong, RongIMClient.getInstance().getToken());
    }

    @Test
    public void chatUserInfoIsEachAskedUsersOwn() {
        logIn();
        start(MainActivity.class);
        // For two new users, each id's chat user info must carry that user's own name on every
        // poll until it arrives.
        for (String name : new String[]{"小红", "小刚"}) {
            String id = call("user/info", signUp(newMobile(), name), null).getAsJsonObject("data")
                    .getAsJsonObject("user_info").get("user_id").getAsString();
            // unknown (null) until the answer arrives, then this user's own name
            waitFor(() -> {
                UserInfo info = RongIM.getInstance().getUserInfo(id);
                assertTrue(info == null || name.equals(info.getName()));
                return info != null;
            });
        }
    }

    @Test
    public void servicesStartAndGuardEachOther() {
        logIn();
        start(MainActivity.class);
        // Starting MainActivity starts these three services in this order.
        List<String> started = shadowOf(app).getAllStartedServices().stream()
                .map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
        assertEquals(Arrays.asList(TimerService.class.getName(), GuardService.class.getName(),
                JobWakeUpService.class.getName()), started);
        // Each pair is a service and the partner it starts, binds and revives when that partner's
        // connection is lost.
        Class<?>[][] pairs = {{GuardService.class, TimerService.class}, {TimerService.class, GuardService.class}};
        for (Class<?>[] pair : pairs) {
            shadowOf(app).clearStartedServices();
            // Started, the service asks to be sticky and starts its partner; binding it returns a
            // ProcessConnection stub.
            Service service = Robolectric.buildService(pair[0].asSubclass(Service.class)).create().get();
            assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
            // Robolectric lists a bound service among the started ones
            assertEquals(pair[1].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertTrue(service.onBind(new Intent()) instanceof ProcessConnection.Stub);
            List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
            // the partner's process died: it is started and bound again
            bound.get(bound.size() - 1).onServiceDisconnected(null);
            assertEquals(pair[1].getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void backOnceWarnsAndAgainAfterTwoSecondsOnlyWarns() {
        logIn();
        MainActivity main = start(MainActivity.class);
        ShadowToast.reset();
        // The first back press is consumed and shows the exit warning instead of leaving.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.dispatchKeyEvent(back));
        long pressed = System.currentTimeMillis();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // a second press within 2 s would end the process, so only the later one is tried
        waitFor(() -> System.currentTimeMillis() - pressed > 2100);
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
    }
}
