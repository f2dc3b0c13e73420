// Stand-in for the JPush SDK's JPushInterface (a push service): keeps the alias it is given and answers the
// alias callback inline with 0; no push ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String sAlias;

    /**
     * Replaces earlier state: no alias is set.
     */
    public static void init(Context context) {
        sAlias = null;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        sAlias = alias;
        callback.gotResult(0, alias, null);
    }

    public static String getAlias() {
        return sAlias;
    }
}
