// Stand-in for the engine's native side of s3eWebView: a Robolectric shadow that records each
// callback it receives.
package com.ideaworks3d.marmalade;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "s3eWebView", isInAndroidSdk = false)
public class NativeWebViewCallbacks {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    @Implementation
    protected boolean s3eWebViewLoading(int handle, String url) {
        received.add("Loading " + handle + " " + url);
        return true;
    }

    @Implementation
    protected boolean s3eWebViewLoaded(int handle, String url) {
        received.add("Loaded " + handle + " " + url);
        return true;
    }

    @Implementation
    protected void s3eWebViewFailed(int handle, String url) {
        received.add("Failed " + handle + " " + url);
    }

    @Implementation
    protected void s3eWebViewExec(int handle, String params) {
        received.add("Exec " + handle + " " + params);
    }
}
