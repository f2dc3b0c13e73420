// Stand-in for the Rong IM SDK's RongIMClient (a chat cloud service's connection): there is no chat server here,
// so connect keeps the token and takes one from the app's server as valid (CONNECTED, onSuccess) and an empty
// one as incorrect (DISCONNECTED, onTokenIncorrect); callbacks run inline.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

public class RongIMClient {

    private static RongIMClient sInstance = new RongIMClient();

    private String mToken;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    /**
     * Replaces the earlier client: disconnected, no token.
     */
    public static void init(Context context) {
        sInstance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void connect(String token, ConnectCallback callback) {
        sInstance.mToken = token;
        if (TextUtils.isEmpty(token)) {
            sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        sInstance.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (callback != null) {
            // No server maps the token to a user, so no user id comes back.
            callback.onSuccess(null);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public String getToken() {
        return mToken;
    }

    public void disconnect() {
        mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }
}
