/*
 * Covers the social screens: the main activity's video feed, its patient list by disease, group
 * joining and the message tab, plus the profile, follower and chat screens. Extra users are signed
 * up through the user helper, which returns their tokens; direct calls then set follows and
 * groups. Each screen is compared row by row with the same server lists. Shared helpers check
 * failed loads and recovery on any refreshable list, verify the conversation intent before
 * starting ChatActivity, and find fragments and shown rows.
 */
package com.bj.wenwen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bj.wenwen.AppTestCase;
import com.bj.wenwen.R;
import com.bj.wenwen.config.PreferencesConfig;
import com.bj.wenwen.ui.activity.MainActivity;
import com.bj.wenwen.ui.activity.friend.ChatActivity;
import com.bj.wenwen.ui.activity.friend.FollowersActivity;
import com.bj.wenwen.ui.activity.friend.FriendDesActivity;
import com.bj.wenwen.ui.activity.friend.SubscribesActivity;
import com.bj.wenwen.ui.fragment.FriendFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.zalderix.framelibrary.utils.PreferencesUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialTest extends AppTestCase {

    @Test
    public void videoFeedShowsTheServersVideosAndLoadsMoreUntilTheLastPage() {
        String token = logIn();
        // The expected feed is the server's first two pages joined, so a row's adapter position
        // indexes straight into videos.
        JsonArray videos = lists(call("vedio/vedios", token, null));
        videos.addAll(lists(call("vedio/vedios?page=2", token, null)));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.video_rb);
        RecyclerView list = main.findViewById(R.id.recycler_video);
        waitFor(() -> list.getAdapter() != null);
        // Before any load-more the feed holds the first page of ten.
        assertEquals(10, list.getAdapter().getItemCount());
        assertPlayers(list, videos);

        SmartRefreshLayout refresh = main.findViewById(R.id.refreshlayout);
        refresh.autoLoadmore();
        waitFor(() -> list.getAdapter().getItemCount() == videos.size());
        // Scrolling to the end makes the final rows the shown ones, so assertPlayers must return
        // videos.size() - 1.
        list.scrollToPosition(videos.size() - 1);
        assertEquals(videos.size() - 1, assertPlayers(list, videos));
        // The second page is expected to be the last, so another load-more finds nothing.
        refresh.autoLoadmore();
        waitForToast("没有更多数据啦");
    }

    @Test
    public void failedLoadsOnTheVideoFriendAndGroupListsEndTheirSpinnersAndEmptyTheLists() {
        String token = logIn();
        // Eleven more disease-1 users give the patient list enough rows to page through.
        for (int i = 0; i < 11; i++) {
            user("病友" + i, null, 1);
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.video_rb);
        assertFailedLoadsRecover(main.findViewById(R.id.recycler_video), main.findViewById(R.id.refreshlayout), "vedio/vedios");

        click(main, R.id.friend_rb);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        SmartRefreshLayout refresh = main.findViewById(R.id.smartrefreshlayout);
        assertFailedLoadsRecover(list, refresh, "disease/users");
        // Loads pages until the list holds the server's total for disease 1, waiting for each load
        // to end before starting the next.
        int total = call("disease/users?disease_id=1", token, null).getAsJsonObject("data").get("total").getAsInt();
        while (list.getAdapter().getItemCount() < total) {
            refresh.autoLoadmore();
            waitFor(() -> !refresh.isLoading());
        }
        // Once the total is reached, one more load-more gives the no-more-data toast.
        refresh.autoLoadmore();
        waitForToast("没有更多数据啦");

        // ll_right switches to the group list; clicking it again after going offline reloads that
        // list.
        click(main, R.id.ll_right);
        RecyclerView groups = main.findViewById(R.id.recyclerview_group);
        waitFor(() -> groups.getChildCount() > 0);
        offline("group/groups");
        ShadowToast.reset();
        click(main, R.id.ll_right);
        waitForToast("网络异常，请稍后重试");
        // A failed group load empties the list instead of keeping the old rows.
        waitFor(() -> groups.getChildCount() == 0);
    }

    @Test
    public void friendTabListsPatientsOfTheOwnDiseaseAndTheFilterSwitchesDisease() {
        String token = logIn();
        // Two users get disease 6 and one gets disease 1; only the first sets a signature and a
        // 1985 birthday.
        user("小红", "{\"signature\":\"每天都要开心\",\"birthday\":\"1985-03-02\"}", 6);
        user("小刚", null, 6);
        user("小强", null, 1);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.friend_rb);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null);
        // The filter label starts on the logged-in user's disease, and the list is first checked
        // against the disease-1 users.
        assertEquals("白血病", text(main, R.id.left_text));
        assertFriends(list, lists(call("disease/users?disease_id=1", token, null)));

        click(main, R.id.left_text);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup's first row is the disease queried below as id 6.
        View first = rows(popup.findViewById(R.id.pv_type)).get(0);
        assertEquals("其他血液病", text(first, R.id.tv_name));
        first.performClick();
        JsonArray sixes = lists(call("disease/users?disease_id=6", token, null));
        String firstName = sixes.get(0).getAsJsonObject().getAsJsonObject("user_info").get("nickname").getAsString();
        // Waiting for both the count and the first name keeps the check from passing on the old
        // rows when the two lists have the same length.
        waitFor(() -> list.getAdapter().getItemCount() == sixes.size() && firstName.equals(text(rows(list).get(0), R.id.tv_name)));
        assertEquals("其他血液病", text(main, R.id.left_text));
        List<String> signs = assertFriends(list, sixes);
        // One disease-6 user set a signature and one did not, so both that text and the
        // no-signature placeholder must appear.
        assertTrue(signs.contains("每天都要开心") && signs.contains("还没有设置签名"));

        rows(list).get(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendDesActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a row opens FriendDesActivity with that user's id in the userId extra.
        assertEquals(sixes.get(0).getAsJsonObject().getAsJsonObject("user_info").get("user_id").getAsInt(),
                next.getIntExtra("userId", -1));
    }

    @Test
    public void profileShowsAnotherUsersInfoAndCounts() {
        logIn();
        // The other user gets two followers and follows one of them, so the profile shows 2 and 1.
        String other = user("小红", "{\"signature\":\"每天都要开心\"}", 1);
        String fan = user("小刚", null, 1);
        call("user/subscribe", fan, "{\"user_id\":" + id(other) + "}");
        call("user/subscribe", user("小丽", null, 2), "{\"user_id\":" + id(other) + "}");
        call("user/subscribe", other, "{\"user_id\":" + id(fan) + "}");
        FriendDesActivity des = profile(id(other));
        assertEquals("小红", text(des, R.id.tv_nickname));
        assertEquals("签名:　每天都要开心", text(des, R.id.tv_sign));
        assertEquals("东城", text(des, R.id.tv_city));
        // The viewer does not follow this user yet, so the button shows the follow label.
        assertEquals("关注", text(des, R.id.tv_guanzhu));
        assertEquals("2", text(des, R.id.tv_fensicount));
        assertEquals("1", text(des, R.id.tv_guanzhucount));
    }

    @Test
    public void followAndUnfollowSwitchTheLabelTheCountAndTheServersFollowers() {
        String token = logIn();
        // The other user starts with two followers; a follow makes three and an unfollow returns
        // to two, both on screen and on the server.
        int other = id(user("小红", null, 1));
        for (String fan : new String[]{"小刚", "小丽"}) {
            call("user/subscribe", user(fan, null, 1), "{\"user_id\":" + other + "}");
        }
        FriendDesActivity des = profile(other);
        click(des, R.id.ll_guanzhu);
        waitFor(() -> "已关注".equals(text(des, R.id.tv_guanzhu)));
        assertEquals("3", text(des, R.id.tv_fensicount));
        JsonArray fans = lists(call("user/" + other + "/followers", token, null));
        assertEquals(3, fans.size());
        // the viewer's cached counts: one followed more, own followers as they were
        assertEquals("1 0", cachedCounts());

        click(des, R.id.ll_guanzhu);
        waitFor(() -> "关注".equals(text(des, R.id.tv_guanzhu)));
        assertEquals("2", text(des, R.id.tv_fensicount));
        assertEquals(2, lists(call("user/" + other + "/followers", token, null)).size());
        assertEquals("0 0", cachedCounts());
    }

    private static String cachedCounts() {
        // Reads the viewer's profile cached under USERINFO, turns it into a JSON tree with Gson
        // and returns subscribers_count and followers_count joined by a space.
        JsonObject data = new Gson().toJsonTree(PreferencesUtil.getInstance().getObject(PreferencesConfig.USERINFO)).getAsJsonObject()
                .getAsJsonObject("data");
        return data.get("subscribers_count").getAsInt() + " " + data.get("followers_count").getAsInt();
    }

    @Test
    public void followersAndFollowingListsShowTheirUsers() {
        String token = logIn();
        String other = user("小红", null, 1);
        // This user has identity 2 and a 1970 birthday, which the rows show as an age and a family
        // tag.
        String fan = user("小刚", "{\"identity\":2,\"birthday\":\"1970-01-01\"}", 2);
        call("user/subscribe", token, "{\"user_id\":" + id(other) + "}");
        call("user/subscribe", fan, "{\"user_id\":" + id(other) + "}");
        // The other user is followed by the viewer first and by the family member second, and
        // follows only the family member.
        call("user/subscribe", other, "{\"user_id\":" + id(fan) + "}");
        FriendDesActivity des = profile(id(other));
        click(des, R.id.ll_fensi);
        Activity fans = startNext();
        assertEquals(FollowersActivity.class, fans.getClass());
        List<View> rows = rows(fans.findViewById(R.id.recyclerview));
        assertEquals(2, rows.size());
        // The viewer, who followed first, is row 0 and the family member is row 1.
        assertEquals("小明", text(rows.get(0), R.id.tv_name));
        assertEquals("小刚", text(rows.get(1), R.id.tv_name));
        // Age is year arithmetic only: the current year minus 1970, whatever the day.
        assertEquals((Year.now().getValue() - 1970) + "岁", text(rows.get(1), R.id.tv_age));
        assertEquals("患者家属", text(rows.get(1), R.id.tv_tag1));

        click(des, R.id.ll_gz);
        Activity follows = startNext();
        assertEquals(SubscribesActivity.class, follows.getClass());
        rows = rows(follows.findViewById(R.id.recyclerview));
        assertEquals(1, rows.size());
        assertEquals("小刚", text(rows.get(0), R.id.tv_name));
        assertEquals("患者家属", text(rows.get(0), R.id.tv_tag1));

        // A user with no followers: tapping the follower count starts no activity.
        FriendDesActivity nobody = profile(id(user("小丽", null, 1)));
        click(nobody, R.id.ll_fensi);
        assertNull(nextStarted());
    }

    @Test
    public void joiningAGroupOpensItsChatAndCachesItsPicture() {
        String token = logIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.friend_rb);
        click(main, R.id.ll_right);
        RecyclerView list = main.findViewById(R.id.recyclerview_group);
        JsonArray groups = call("group/groups?type=public", token, null).getAsJsonArray("data");
        // Waits until the list holds as many rows as the server returns for public groups.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == groups.size());
        List<View> rows = rows(list);
        for (View row : rows) {
            // Rows are matched to server groups by adapter position, so only the shown rows are
            // compared.
            JsonObject g = groups.get(list.getChildAdapterPosition(row)).getAsJsonObject();
            assertEquals(g.get("name").getAsString(), text(row, R.id.tv_name));
            assertEquals("成员数(" + g.get("users_count").getAsInt() + ")", text(row, R.id.tv_count));
            // tv_status stays visible on every group the viewer has not joined.
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_status).getVisibility());
        }

        // Row 2 is the group joined below; its confirm dialog names it.
        rows.get(2).performClick();
        assertEquals("是否确定加入多发性骨髓瘤交流群?", text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        clickInDialog(R.id.tv_left);
        waitForToast("可以聊天了！");
        JsonObject joined = call("group/groups?type=public", token, null).getAsJsonArray("data").get(2).getAsJsonObject();
        assertEquals(1, joined.get("is_joined").getAsInt());
        // Joining adds exactly one member on the server.
        assertEquals(groups.get(2).getAsJsonObject().get("users_count").getAsInt() + 1, joined.get("users_count").getAsInt());
        // After the join that row's tv_status turns INVISIBLE.
        waitFor(() -> rows(list).get(2).findViewById(R.id.tv_status).getVisibility() == View.INVISIBLE);
        // The join opens that group's chat with target id wenwenGroup3 and the group name as its
        // title.
        assertEquals("多发性骨髓瘤交流群", text(openChat("group", "wenwenGroup3", "多发性骨髓瘤交流群"), R.id.title));

        // The group picture is a full address on host(), and both the RongIM cache and the
        // fragment's group lookup must return it.
        String picture = host() + "/assets/statics/groupimgs/img_m0.png";
        assertEquals(picture, RongIM.getInstance().getGroupInfo("wenwenGroup3").getPortraitUri().toString());
        assertEquals(picture, fragment(main, FriendFragment.class).getGroupInfo("wenwenGroup3").getPortraitUri().toString());
    }

    @Test
    public void privateChatOpensWithTheUsersName() {
        String token = logIn();
        String other = user("小红", null, 1);
        FriendDesActivity des = profile(id(other));
        click(des, R.id.ll_sendmsg);
        // The rename happens after the chat intent was built, so the intent still carries the old
        // name while the chat title and the cached user info must catch up to the new one.
        call("user/info/update", other, "{\"nickname\":\"红红\"}");
        Activity chat = openChat("private", "" + id(other), "小红");
        waitFor(() -> "红红".equals(text(chat, R.id.title)));
        assertEquals("红红", RongIM.getInstance().getUserInfo("" + id(other)).getName());
        // A private chat hides right_text, which a group chat uses to quit.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.right_text).getVisibility());
    }

    @Test
    public void quittingAGroupLeavesItOnTheServer() {
        String token = logIn();
        signUp(newMobile(), "小红");
        // The viewer joins group 2 on the server before the screen opens.
        call("group/join", token, "{\"group_id\":2}");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.friend_rb);
        click(main, R.id.left_text);
        rows(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pv_type)).get(5).performClick();
        main.findViewById(R.id.ll_right).performClick(); // 群聊 is tapped before the 白血病 users (小红) arrive
        RecyclerView list = main.findViewById(R.id.recyclerview_group);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Row 1 is group 2, already joined, so the tap opens its chat directly.
        rows(list).get(1).performClick();
        Activity chat = openChat("group", "wenwenGroup2", "淋巴瘤交流群");

        click(chat, R.id.right_text);
        assertEquals("是否确定退出淋巴瘤交流群?", text(latestDialog().getWindow().getDecorView(), R.id.tv_message));
        clickInDialog(R.id.tv_left);
        waitForToast("已退出群聊！");
        // Confirming the quit shows the toast and finishes the chat screen.
        assertTrue(chat.isFinishing());
        // The EXITGROUP flag is stored as true.
        assertEquals(true, PreferencesUtil.getInstance().getParam(PreferencesConfig.EXITGROUP, false));
        // Group index 1 is no longer marked joined on the server.
        assertEquals(0, call("group/groups?type=public", token, null).getAsJsonArray("data").get(1).getAsJsonObject()
                .get("is_joined").getAsInt());
    }

    @Test
    public void messageTabShowsTheConversationListAndTheBadgeHidesForNoUnread() {
        logIn();
        MainActivity main = start(MainActivity.class);
        View badge = main.findViewById(R.id.tv_tabBadge);
        badge.setVisibility(View.VISIBLE); // as left by an earlier count
        // The badge is still visible after 400 ms and gone by 500 ms, so the update that hides it
        // for zero unread runs on a delay within that window.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, badge.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, badge.getVisibility());

        click(main, R.id.msg_rb);
        settle();
        ConversationListFragment list = fragment(main, ConversationListFragment.class);
        assertTrue(list.isVisible());
        // The list fragment is built with all four conversation types set to false in its URI.
        assertEquals("rong://com.bj.wenwen/conversationlist?private=false&group=false&system=false&discussion=false",
                list.getUri().toString());
    }

    /** A user of the disease with a completed profile, changed by the given update; returns its token. */
    private static String user(String nickname, String update, int disease) {
        String token = signUp(newMobile(), nickname);
        // A null update skips the profile change; the disease subscription is made either way.
        if (update != null) {
            call("user/info/update", token, update);
        }
        call("disease/subscribe", token, "{\"disease_id\":" + disease + "}");
        return token;
    }

    private static int id(String token) {
        // The user's id, read from that user's own user/info reply.
        return call("user/info", token, null).getAsJsonObject("data").getAsJsonObject("user_info").get("user_id").getAsInt();
    }

    private static JsonArray lists(JsonObject reply) {
        // Paged endpoints answer with their rows under data.lists.
        return reply.getAsJsonObject("data").getAsJsonArray("lists");
    }

    private FriendDesActivity profile(int userId) {
        // Starts the profile for userId and waits until the follower count text is filled, the
        // sign that the profile reply has been shown.
        FriendDesActivity des = start(FriendDesActivity.class, new Intent(app, FriendDesActivity.class).putExtra("userId", userId));
        waitFor(() -> !text(des, R.id.tv_fensicount).isEmpty());
        return des;
    }

    /** Checks the conversation intent the app started last and opens the activity it resolves to. */
    private Activity openChat(String type, String targetId, String title) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // The intent's URI without its query must name the conversation type; targetId and title
        // come from the query.
        assertEquals("rong://com.bj.wenwen/conversation/" + type, next.getData().buildUpon().clearQuery().build().toString());
        assertEquals(targetId, next.getData().getQueryParameter("targetId"));
        assertEquals(title, next.getData().getQueryParameter("title"));
        // The intent must resolve through the package manager to ChatActivity before that activity
        // is started with it.
        assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return start(ChatActivity.class, next);
    }

    private static <T> T fragment(MainActivity main, Class<T> type) {
        // Returns the first fragment of the type held by the main activity's support manager; if
        // there is none, the test fails with the type as the message.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /** The rows a list shows, once it shows any. */
    private static List<View> rows(RecyclerView list) {
        // Waits for at least one laid-out child, then copies only the laid-out children, not every
        // adapter item.
        waitFor(() -> list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** A failed load-more and refresh end their spinners with a message and leave the list empty; a refresh once online fills it again. */
    private static void assertFailedLoadsRecover(RecyclerView list, SmartRefreshLayout refresh, String part) {
        waitFor(() -> list.getChildCount() > 0);
        offline(part);
        // Clearing toasts makes the wait below need a new network message.
        ShadowToast.reset();
        refresh.autoLoadmore();
        waitForToast("网络异常，请稍后重试");
        // A failed load-more must stop the loading spinner.
        assertFalse(refresh.isLoading());
        refresh.autoRefresh();
        // A failed refresh must stop its spinner and leave no rows.
        waitFor(() -> !refresh.isRefreshing() && list.getChildCount() == 0);
        online();
        refresh.autoRefresh();
        // Once online, a refresh brings rows back.
        waitFor(() -> !refresh.isRefreshing() && list.getChildCount() > 0);
    }

    /** Each shown row's player holds its title and length, and its video and cover at full file-server addresses; returns the last shown position. */
    private static int assertPlayers(RecyclerView list, JsonArray videos) {
        int last = -1;
        for (View row : rows(list)) {
            // The row's adapter position indexes the server list, so the loop checks whatever
            // window is on screen; last ends as the final shown position.
            last = list.getChildAdapterPosition(row);
            JsonObject v = videos.get(last).getAsJsonObject();
            NiceVideoPlayer player = row.findViewById(R.id.video_player);
            assertEquals(v.get("vedio_title").getAsString(), player.getTitle());
            // Video and cover addresses are built from the video id: id 7 gives
            // host()/assets/videos/7.mp4 and host()/assets/videos/7.jpg.
            assertEquals(host() + "/assets/videos/" + v.get("id").getAsInt() + ".mp4", player.getUrl());
            assertEquals(host() + "/assets/videos/" + v.get("id").getAsInt() + ".jpg", player.getImageUrl());
            assertEquals(v.get("vedio_len").getAsLong(), player.getLength());
        }
        // At least one row must have been checked.
        assertTrue(last >= 0);
        return last;
    }

    /** The list holds the server's users, each shown row with its name, age, city and signature; returns the signatures. */
    private static List<String> assertFriends(RecyclerView list, JsonArray users) {
        assertEquals(users.size(), list.getAdapter().getItemCount());
        List<String> signs = new ArrayList<>();
        for (View row : rows(list)) {
            JsonObject u = users.get(list.getChildAdapterPosition(row)).getAsJsonObject().getAsJsonObject("user_info");
            assertEquals(u.get("nickname").getAsString(), text(row, R.id.tv_name));
            // Age counts years only: the current year minus the first four characters of birthday,
            // so a 1985-born user shows the current year minus 1985 whatever the month.
            int age = Year.now().getValue() - Integer.parseInt(u.get("birthday").getAsString().substring(0, 4));
            assertEquals(age + "岁", text(row, R.id.tv_age));
            assertEquals(u.get("region_name").getAsString(), text(row, R.id.tv_city));
            String sign = u.get("signature").getAsString();
            // An empty signature shows as the placeholder, and signs collects the shown text,
            // placeholder included.
            assertEquals(sign.isEmpty() ? "还没有设置签名" : sign, text(row, R.id.tv_sign));
            signs.add(text(row, R.id.tv_sign));
        }
        return signs;
    }
}
