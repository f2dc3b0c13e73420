// Stand-in for the Rong IM SDK's RongIM (a chat cloud service and UI kit): keeps the current user, the user and
// group caches with their providers and the unread-count listener, connects through RongIMClient, and opens a
// conversation as an ACTION_VIEW on rong://<package>/conversation/<type>?targetId=..&title=.. for the app's ChatActivity.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongIM {

    private static RongIM sInstance;
    private static UserInfoProvider sUserInfoProvider;
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sCacheUserInfo, sCacheGroupInfo;

    private UserInfo mCurrentUserInfo;
    private boolean mMessageAttachedUserInfo, mNewComingMessageIcon, mUnreadMessageIcon;
    private final Map<String, UserInfo> mUserCache = new HashMap<>();
    private final Map<String, Group> mGroupCache = new HashMap<>();
    private OnReceiveUnreadCountChangedListener mUnreadCountListener;
    private Conversation.ConversationType[] mUnreadCountTypes;

    /**
     * Replaces all earlier state, so each new Application starts from a fresh client.
     */
    public static void init(Context context) {
        sInstance = new RongIM();
        sUserInfoProvider = null;
        sGroupInfoProvider = null;
        RongIMClient.init(context);
    }

    /**
     * Null before init.
     */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        mUserCache.put(userInfo.getUserId(), userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        mGroupCache.put(group.getId(), group);
    }

    /**
     * The cached user, else the provider's answer (cached when the provider was set with caching on).
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = mUserCache.get(userId);
        if (info == null && sUserInfoProvider != null) {
            info = sUserInfoProvider.getUserInfo(userId);
            if (info != null && sCacheUserInfo) {
                mUserCache.put(userId, info);
            }
        }
        return info;
    }

    /**
     * The cached group, else the provider's answer (cached when the provider was set with caching on).
     */
    public Group getGroupInfo(String groupId) {
        Group group = mGroupCache.get(groupId);
        if (group == null && sGroupInfoProvider != null) {
            group = sGroupInfoProvider.getGroupInfo(groupId);
            if (group != null && sCacheGroupInfo) {
                mGroupCache.put(groupId, group);
            }
        }
        return group;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        mCurrentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public void setMessageAttachedUserInfo(boolean state) {
        mMessageAttachedUserInfo = state;
    }

    public void enableNewComingMessageIcon(boolean state) {
        mNewComingMessageIcon = state;
    }

    public void enableUnreadMessageIcon(boolean state) {
        mUnreadMessageIcon = state;
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                      Conversation.ConversationType... conversationTypes) {
        mUnreadCountListener = listener;
        mUnreadCountTypes = conversationTypes;
        // No message ever arrives without a chat server, so the unread count is 0.
        listener.onMessageIncreased(0);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
