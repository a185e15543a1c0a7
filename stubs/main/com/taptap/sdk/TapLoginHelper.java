// Stand-in for the TapTap sign-in SDK, which cannot be had here: it signs in one local profile
// with no TapTap app or server, so the SDK's TapTap login path can run. Not the real SDK. Like
// the real one, it answers later, on the main thread.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.net.Api;

public class TapLoginHelper {
    private static String clientId;
    private static TapLoginResultCallback callback;
    private static AccessToken accessToken;
    private static Profile profile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    /** Signs the local player in and reports it to the registered callback. */
    public static void startTapLogin(Activity activity, String... permissions) {
        later(() -> {
            if (clientId == null) {
                if (callback != null) {
                    callback.onLoginError(new AccountGlobalError("TapLoginHelper not initialised"));
                }
                return;
            }
            profile = new Profile("TapTap玩家", "tap_" + Integer.toHexString(clientId.hashCode()));
            accessToken = new AccessToken(java.util.UUID.randomUUID().toString());
            if (callback != null) {
                callback.onLoginSuccess(accessToken);
            }
        });
    }

    public static AccessToken getCurrentAccessToken() {
        return accessToken;
    }

    public static Profile getCurrentProfile() {
        return profile;
    }

    public static void fetchProfileForCurrentAccessToken(Api.ApiCallback<Profile> callback) {
        later(() -> {
            if (accessToken == null) {
                callback.onError(new AccountGlobalError("not signed in"));
            } else {
                callback.onSuccess(profile);
            }
        });
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void logout() {
        accessToken = null;
        profile = null;
    }
}
