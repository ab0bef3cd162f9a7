/*
 * Runs every extension once in a single test and prints each result or log line instead of
 * asserting. The order sets up the state later steps need. A package is installed before the cheat
 * checks, the web view is navigated before its page-finished event is fired, push registration
 * waits for the saved file before a message is broadcast, and the Facebook calls log in before
 * they use the session.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.StandInGraph;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.NativeFacebookCallbacks;
import com.ideaworks3d.marmalade.NativeWebViewCallbacks;
import com.melmerel.gcm_push.PushServer;
import com.zentelio.DFFacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The engine's part, run by `mvn -q test -Dtest=HostExample`: calls each extension by name and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * ShadowLog keeps entries for the whole test, so each tag is printed once, after its extension
     * has run.
     */
    private static void log(String tag) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            System.out.println(tag + ": " + item.msg);
    }

    @Test
    public void run() throws Exception {
        LoaderActivity activity = Engine.start();
        // Installing this package name makes the " GameCheater" check find a match, since the
        // check trims and lowercases its fragment.
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.gamecheater";
        shadowOf(activity.getPackageManager()).installPackage(cheat);

        // Two separate AmbUUID instances are expected to print the same id, showing that the id
        // outlives one instance.
        System.out.println("install ID: " + Engine.call(Engine.create("AmbUUID"), "ambGetPlainCID") + ", again: "
                + Engine.call(Engine.create("AmbUUID"), "ambGetPlainCID"));
        Object cheatApp = Engine.create("CheatApp");
        System.out.println("cheat check ' GameCheater': " + Engine.call(cheatApp, "CheckCheatApplication", " GameCheater")
                + ", [speedhack]: " + Engine.call(cheatApp, "CheckCheatApplicationEx", new String[] {"speedhack"}, 1));

        Object webViews = Engine.create("s3eWebView");
        Object handle = Engine.call(webViews, "s3eWebViewCreate", false);
        WebView view = (WebView) Engine.call(webViews, "findWebView", handle);
        System.out.println("web view " + handle + ": navigate " + Engine.call(webViews, "s3eWebViewNavigate", handle, "rom://index.html")
                + " to " + shadowOf(view).getLastLoadedUrl() + ", show " + Engine.call(webViews, "s3eWebViewShow", handle, 0, 0, 320, 240)
                + ", visible " + Engine.call(webViews, "s3eWebViewIsVisible", handle));
        // The page-finished event is fired by hand because the test web view loads nothing; it
        // reaches the engine as a Loaded entry.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        System.out.println("send JavaScript " + Engine.call(webViews, "s3eWebViewSendJavaScript", handle, "start()") + " as "
                + shadowOf(view).getLastLoadedUrl() + ", release " + Engine.call(webViews, "s3eWebViewRelease", handle));
        System.out.println("engine received: " + NativeWebViewCallbacks.received);

        GoogleAnalyticsEDK analytics = new GoogleAnalyticsEDK();
        analytics.GAinitWithPropertyId("UA-100-1");
        analytics.GAsendScreen("Lobby");
        analytics.GAsendEvent("battle", "win", "boss", 3);
        analytics.GAsendECommerceTransaction("T-7", "store", "KRW", "4.5", "0.5");
        analytics.GAsendECommerceItem("T-7", "Gems", "gem_10", "currency", "KRW", "4.5", 1);
        analytics.GAdispatch();
        log("GAv4");

        s3ePartyTrackSDK partyTrack = new s3ePartyTrackSDK();
        partyTrack.PartyTrackStart(4321, "key-abc");
        partyTrack.openPartyTrackDebugInfo();
        partyTrack.setPartyTrackConfigure("user_id", "u-9");
        partyTrack.disablePartyTrackAdvertisementOptimize();
        partyTrack.sendPartyTrackEventWithId(12);
        partyTrack.sendPartyTrackEventWithName("tutorial_end");
        partyTrack.sendPartyTrackPaymentData("Gems", 3, "JPY", "120.5");
        log("PartyTrack");

        PushServer server = new PushServer();
        // The save file appears only after the server accepts the registration, so the next line
        // waits for it.
        Engine.call(Engine.create("google_gcm"), "StartGooglePush", server.url(), 42, "01012345678");
        File saved = activity.getFileStreamPath("pushSaveOpt.opt");
        Engine.idleUntil(saved::exists);
        System.out.println("push server received: " + server.received + ", saved: " + saved.exists());
        server.stop();
        // The text is URL-encoded in ksc5601 because the receiver decodes it that way back into
        // the notification text.
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.zentelio")
                .putExtra("msg", URLEncoder.encode("선물이 도착했습니다", "ksc5601")));
        // Runs the receiver so its notification exists before the list is printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification shown : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText());

        // Resets the Graph state so login reports a known user and the friend's picture URL points
        // at the temp file written next.
        StandInGraph.reset("100001", "Min Park");
        File picture = File.createTempFile("friend", ".png");
        Files.write(picture.toPath(), "PNG".getBytes());
        StandInGraph.addFriend("2001", "Ji Kim", picture.toURI().toString());
        Object facebook = Engine.create("com.zentelio.DFFacebook");
        Engine.call(facebook, "FacebookActivateAppCheck");
        log("AppEventsLogger");
        // Login comes first and asks for extra permissions, which gives the later calls a session
        // and publish rights; logout comes last and closes it.
        Object[][] calls = {{"FacebookLogin", true, true}, {"GetFacebookFriendList"},
            {"GetFacebookFriendPicture", "2001", picture.getPath() + ".saved"}, {"RequestInviteFriend", "2001", "Come play"},
            {"RequestPostPicture", "http://cdn.example.com/a.png", "Hi!", "http://g.example.com", "Record", "Caption", "Play",
                "http://g.example.com/p"}, {"FacebookLogout"}};
        for (Object[] call : calls) {
            // copyOfRange drops the method name, and the remaining elements are passed as the
            // varargs array itself.
            Engine.call(facebook, (String) call[0], java.util.Arrays.copyOfRange(call, 1, call.length));
            // Robolectric does not start the activity, so it is built from the intent DFFacebook
            // started.
            Robolectric.buildActivity(DFFacebookActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            // Friend list, picture and post answer from asynchronous callbacks, so this waits up
            // to ten seconds for one.
            Engine.idleUntil(() -> !NativeFacebookCallbacks.received.isEmpty());
            System.out.println(call[0] + " -> " + NativeFacebookCallbacks.received.remove(0));
        }
    }
}
