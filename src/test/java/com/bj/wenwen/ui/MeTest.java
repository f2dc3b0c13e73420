/*
 * Covers the "me" tab of MainActivity and the profile screens it opens: logout, the cached header,
 * field edits, nickname, signature, disease and avatar changes, feedback and the about page. Each
 * edit is checked three ways: on screen, on the server through profile(), and in the USERINFO
 * object cached in PreferencesUtil through cached(). Child screens opened for a result are started
 * by open(), and their result is handed back by back(); the two pair up through the request field,
 * so each back() must follow the open() for that child. pickAvatar() answers the picker's request
 * directly with a JPEG written by jpeg().
 */
package com.bj.wenwen.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.model.UserInfo;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.ui.activity.user.LoginActivity;
import com.bj.wenwen.ui.activity.user.ModifyUserInfoActivity;
import com.google.gson.JsonObject;
import com.zalderix.framelibrary.pictureselector.model.ImageItem;
import com.zalderix.framelibrary.pictureselector.ui.ImageGridActivity;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends AppTestCase {

    private final PreferencesUtil prefs = PreferencesUtil.getInstance();
    /**
     * Intent of the last screen open() started; back() replies to it, so opening a second child
     * before calling back() for the first replaces it.
     */
    private Intent request;

    @Test
    public void logOutClearsTheSessionAndKeepsTokenGroupsAndRongToken() {
        String token = logIn();
        // The group list is stored under GROUP before logout so the test can see that logout
        // leaves it unchanged.
        String groups = call("group/groups?type=public", token, null).toString();
        prefs.saveParam(PreferencesConfig.GROUP, groups);
        prefs.saveParam(PreferencesConfig.RECORDEVENT, "手术&1514736000");
        prefs.saveParam(PreferencesConfig.EVENTID, 3);
        MainActivity main = meTab();
        // Waiting for the Rong connection ensures that the DISCONNECTED state checked later is
        // caused by the logout.
        waitFor(() -> "小明".equals(prefs.getParam("user_name", ""))
                && RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        // Read before logout, to compare with what remains afterwards.
        String rongToken = (String) prefs.getParam(PreferencesConfig.RONGTOKEN, "");

        click(main, R.id.btn_loginout);
        assertEquals(LoginActivity.class, nextStarted());
        assertNull(prefs.getObject(PreferencesConfig.USERINFO));
        // The "?" default tells a key reset to "" apart from a removed key, so these keys must be
        // kept and set empty.
        for (String key : new String[]{"user_avatar", "user_name", "sick_time", PreferencesConfig.RECORDEVENT}) {
            assertEquals(key, "", prefs.getParam(key, "?"));
        }
        // The default of 0 likewise shows that EVENTID is set to -1, not removed.
        assertEquals(-1, prefs.getParam(PreferencesConfig.EVENTID, 0));
        assertEquals(false, prefs.getParam(PreferencesConfig.ISLOGIN, true));
        // Logout keeps the API token, the groups and the Rong token; only the session state
        // checked above is reset.
        assertEquals(token, prefs.getParam(PreferencesConfig.USERTOKEN, ""));
        assertEquals(groups, prefs.getParam(PreferencesConfig.GROUP, ""));
        assertTrue(rongToken.length() > 0);
        assertEquals(rongToken, prefs.getParam(PreferencesConfig.RONGTOKEN, ""));
        assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void meHeaderShowsTheProfileMainActivityCached() throws Exception {
        String token = logIn();
        String url = host() + "/upload/useravatar/me.jpg";
        // The image bytes are uploaded to the asset store first, so the avatar URL saved to the
        // profile points at a real picture the header can load.
        HttpURLConnection put = (HttpURLConnection) new URL(host() + "/wenwen-assets/upload/useravatar/me.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(Files.readAllBytes(jpeg("me.jpg").toPath()));
        }
        assertEquals(200, put.getResponseCode());
        call("user/info/update", token, "{\"nickname\":\"小红\",\"avatar\":\"" + url + "\"}");

        MainActivity main = start(MainActivity.class);
        // Clicking the tab only after the avatar URL is cached makes the header show this profile.
        waitFor(() -> url.equals(prefs.getParam(PreferencesConfig.USERAVATAR, "")));
        click(main, R.id.me_rb);
        assertEquals("小红", text(main, R.id.tv_username));
        ImageView icon = main.findViewById(R.id.user_icon);
        // The icon starts as default_avator; when it changes, the remote picture has loaded.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.default_avator);
    }

    @Test
    public void editProfileFieldsOneByOne() {
        String token = logIn();
        click(meTab(), R.id.ll_info);
        Activity info = startNext();
        // The sick date shown is the account's sick time converted to a local date in the system
        // zone.
        assertEquals("小明 男 患者 东城 1990-05-01 " + Instant.ofEpochSecond(1514736000).atZone(ZoneId.systemDefault()).toLocalDate(),
                text(info, R.id.tv_nickname) + " " + text(info, R.id.tv_sex)
                + " " + text(info, R.id.tv_id) + " " + text(info, R.id.tv_city) + " " + text(info, R.id.tv_birth)
                + " " + text(info, R.id.tv_sickdate));

        // Sex and identity take the dialog's second option, tv_2, with no wheel to turn.
        edit(info, R.id.ll_sex, 0, 0, R.id.tv_2);
        edit(info, R.id.ll_id, 0, 0, R.id.tv_2);
        // Spinning the year wheel 20 steps back gives the date 20 years before today, as the
        // expected birthday shows, so the date dialog opens at today rather than at the stored
        // birthday.
        edit(info, R.id.ll_birth, R.id.year_pv, -20, R.id.tv_select);
        // One step on the city wheel from 东城 gives 西城, which the server stores with region_id
        // 110200.
        edit(info, R.id.ll_city, R.id.city_pv, 1, R.id.tv_select);
        edit(info, R.id.ll_sicktime, R.id.year_pv, -2, R.id.tv_select);
        long sick = LocalDate.now().minusYears(2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // sex, identity and sick_time are joined through JsonElement.toString(), which would keep
        // quotes on a string, so the server must store these as JSON numbers.
        String expected = "2|2|" + LocalDate.now().minusYears(20) + "|西城|" + sick;
        JsonObject stored = profile(token);
        assertEquals(expected, stored.get("sex") + "|" + stored.get("identity") + "|" + stored.get("birthday").getAsString()
                + "|" + stored.get("region_name").getAsString() + "|" + stored.get("sick_time"));
        assertEquals(110200, stored.get("region_id").getAsInt());
        UserInfo.DataBean.UserInfoBean cached = cached();
        assertEquals(expected, cached.getSex() + "|" + cached.getIdentity() + "|" + cached.getBirthday() + "|"
                + cached.getRegion_name() + "|" + cached.getSick_time());
        // SICKTIME holds the epoch seconds as a string and must agree with the cached object.
        assertEquals("" + sick, prefs.getParam(PreferencesConfig.SICKTIME, ""));
    }

    @Test
    public void editNickname() {
        String token = logIn();
        ModifyUserInfoActivity info = start(ModifyUserInfoActivity.class);
        Activity nick = open(info, R.id.ll_nickname);
        assertEquals("小明", text(nick, R.id.et_name));
        // A single space is refused with the same toast as an empty name.
        type(nick, R.id.et_name, " ");
        click(nick, R.id.btn_ok);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_name, "小红");
        click(nick, R.id.btn_ok);
        // isFinishing marks the end of the save; the success toast is checked after it.
        waitFor(nick::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // The new name reaches the profile screen only through the result delivered here.
        back(info, nick);
        assertEquals("小红", text(info, R.id.tv_nickname));
        assertEquals("小红", profile(token).get("nickname").getAsString());
        assertEquals("小红", cached().getNickname());
    }

    @Test
    public void editSignatureAndLeaveItByTheBackArrow() {
        String token = logIn();
        ModifyUserInfoActivity info = start(ModifyUserInfoActivity.class);
        Activity sign = open(info, R.id.ll_sign);
        // The field starts empty, so OK is refused at once.
        click(sign, R.id.btn_ok);
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        type(sign, R.id.et_name, "每天进步");
        click(sign, R.id.btn_ok);
        waitFor(sign::isFinishing);
        back(info, sign);
        assertEquals("每天进步", text(info, R.id.tv_sign));
        assertEquals("每天进步", profile(token).get("signature").getAsString());
        assertEquals("每天进步", cached().getSignature());

        Activity again = open(info, R.id.ll_sign);
        assertEquals("每天进步", text(again, R.id.et_name));
        type(again, R.id.et_name, "不保存");
        // The back arrow drops the typed text: the result is RESULT_CANCELED, and neither the
        // profile screen nor the cache changes.
        click(again, R.id.back);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        back(info, again);
        assertEquals("每天进步", text(info, R.id.tv_sign));
        assertEquals("每天进步", cached().getSignature());
    }

    @Test
    public void changeDiseaseShowsItsName() {
        String token = logIn();
        ModifyUserInfoActivity info = start(ModifyUserInfoActivity.class);
        Activity select = open(info, R.id.ll_sicktype);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        // The adapter is set once the disease list has loaded; row 0 is checked as the account's
        // current disease.
        waitFor(() -> list.getAdapter() != null);
        assertTrue(((CompoundButton) row(list, 0).findViewById(R.id.rb_check)).isChecked());
        // In this server's list, row 2 is disease id 3; the server's disease_name is what the
        // profile screen and the cache must show.
        row(list, 2).performClick();
        waitForToast("修改成功");
        assertTrue(select.isFinishing());
        back(info, select);
        JsonObject stored = profile(token);
        assertEquals(3, stored.get("disease_id").getAsInt());
        assertEquals(stored.get("disease_name").getAsString(), text(info, R.id.tv_sicktype));
        assertEquals(3, cached().getDisease_id());
        assertEquals(stored.get("disease_name").getAsString(), cached().getDisease_name());
    }

    @Test
    public void changeAvatarUploadsTheCompressedPicture() throws Exception {
        String token = logIn();
        ModifyUserInfoActivity info = start(ModifyUserInfoActivity.class);
        waitFor(() -> ReflectionHelpers.getField(info, "oss") != null); // the upload credentials have arrived
        pickAvatar(info, "IMG_7.jpg");
        waitForToast("修改成功！");

        // The expected URL ends in the picked file's name, so each avatar test uses a name of its
        // own.
        String url = host() + "/upload/useravatar/IMG_7.jpg";
        assertEquals(url, profile(token).get("avatar").getAsString());
        assertEquals(url, prefs.getParam(PreferencesConfig.USERAVATAR, ""));
        assertEquals(url, cached().getAvatar());
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // The served bytes must equal the app's copy in the cache directory, not the original in
        // the files directory, so the upload sends the compressed file.
        assertArrayEquals(Files.readAllBytes(new File(app.getCacheDir(), "IMG_7.jpg").toPath()), served);
        Bitmap shown = BitmapFactory.decodeByteArray(served, 0, served.length);
        // Only the pixel count is compared, 800 × 800 = 640000, so the picture keeps the crop's
        // size in either orientation.
        assertEquals(800 * 800, shown.getWidth() * shown.getHeight());
    }

    @Test
    public void avatarWithoutUploadCredentialsSaysTheUploadFailed() throws Exception {
        String token = logIn();
        // The credentials request fails, so there is no upload client when the picture comes back.
        offline("aliyun/oss/sts");
        ModifyUserInfoActivity info = start(ModifyUserInfoActivity.class);
        pickAvatar(info, "IMG_8.jpg");
        waitForToast("上传云端失败");
        assertFalse(info.isFinishing());
        assertEquals("", profile(token).get("avatar").getAsString());
        assertEquals("", cached().getAvatar());
    }

    @Test
    public void sendFeedback() {
        logIn();
        click(meTab(), R.id.ll_remark);
        Activity remark = startNext();
        // Whitespace-only feedback is refused like empty feedback.
        type(remark, R.id.et_content, "  ");
        click(remark, R.id.btn_ok);
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        type(remark, R.id.et_content, "希望增加夜间模式");
        click(remark, R.id.btn_ok);
        waitForToast("提交成功");
        assertTrue(remark.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        logIn();
        click(meTab(), R.id.ll_about);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // A non-empty version keeps the next check from passing on the bare prefix.
        assertTrue(version.length() > 0);
        assertEquals("当前版本-" + version, text(startNext(), R.id.tv_version));
    }

    /** Chooses 相册 and has the picker hand back its 800 x 800 crop. */
    private void pickAvatar(Activity info, String name) throws Exception {
        click(info, R.id.ll_icon);
        // tv_1 is the album entry of the dialog the icon row opens; ImageGridActivity must then be
        // started for a result.
        clickInDialog(R.id.tv_1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = jpeg(name).getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Request code 1004 and the extra_result_items key must match what ModifyUserInfoActivity
        // expects; the list holds one item whose path points to a freshly written JPEG.
        shadowOf(info).receiveResult(pick.intent, 1004, new Intent().putExtra("extra_result_items", items));
    }

    private MainActivity meTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.me_rb);
        return main;
    }

    private static JsonObject profile(String token) {
        // Reads the profile as the server now stores it, under data.user_info.
        return call("user/info", token, null).getAsJsonObject("data").getAsJsonObject("user_info");
    }

    private UserInfo.DataBean.UserInfoBean cached() {
        // Reads the copy the app cached; if USERINFO is missing this throws, so call it only after
        // a profile load.
        return ((UserInfo) prefs.getObject(PreferencesConfig.USERINFO)).getData().getUser_info();
    }

    /** Opens a row of the profile screen, picks in its dialog (turning a wheel first if given), waits for the server's yes. */
    private static void edit(Activity info, int row, int wheel, int rows, int choice) {
        // Every edit shows the same success text, so toasts are cleared first to make waitForToast
        // wait for this edit's own toast.
        ShadowToast.reset();
        click(info, row);
        // A wheel of 0 means the dialog has no wheel to turn; rows is the signed number of steps.
        if (wheel != 0) {
            spin(wheel, rows);
        }
        clickInDialog(choice);
        waitForToast("修改成功！");
    }

    /** Clicks a row that opens a screen for a result, and starts that screen. */
    private Activity open(Activity parent, int row) {
        click(parent, row);
        request = shadowOf(parent).getNextStartedActivityForResult().intent;
        try {
            // The class is taken from the intent, so the child is started with the exact intent
            // the parent sent, extras included; an unknown class fails the test as an
            // AssertionError.
            return start(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the parent what the finished child set as its result. */
    private void back(Activity parent, Activity child) {
        // Passes on whatever the child set, e.g. RESULT_CANCELED with no intent after the back
        // arrow.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private File jpeg(String name) throws Exception {
        // Writes into the files directory, replacing any file of the same name; the content is a
        // blank 800 x 800 bitmap compressed as JPEG at quality 95.
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
