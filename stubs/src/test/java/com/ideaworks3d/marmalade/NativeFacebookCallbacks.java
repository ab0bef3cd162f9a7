// Stand-in for the engine's native side of DFFacebook: a Robolectric shadow that records each
// callback it receives.
package com.ideaworks3d.marmalade;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "com.zentelio.DFFacebook", isInAndroidSdk = false)
public class NativeFacebookCallbacks {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void FacebookLoginCallback(String result) {
        received.add("FacebookLoginCallback " + result);
    }

    @Implementation
    protected static void FacebookLogoutCallback(int result) {
        received.add("FacebookLogoutCallback " + result);
    }

    @Implementation
    protected static void GetFacebookFriendListCallback(String result) {
        received.add("GetFacebookFriendListCallback " + result);
    }

    @Implementation
    protected static void GetFacebookFriendPictureCallback(String result) {
        received.add("GetFacebookFriendPictureCallback " + result);
    }

    @Implementation
    protected static void FacebookInviteCallback(int result) {
        received.add("FacebookInviteCallback " + result);
    }

    @Implementation
    protected static void RequestPostPictureCallback(String result) {
        received.add("RequestPostPictureCallback " + result);
    }
}
