import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melmerel.gcm_push.GcmBroadcastReceiver;
import com.melmerel.gcm_push.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private PushServer server;
    private File saved;

    @Before
    public void startGame() throws Exception {
        Engine.start();
        app = RuntimeEnvironment.getApplication();
        server = new PushServer();
        saved = app.getFileStreamPath("pushSaveOpt.opt");
        GcmBroadcastReceiver.notificationBarOffCheck(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void push(String text) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("msg", URLEncoder.encode(text, "ksc5601"));
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void registrationIdReachesTheServerAndIsSavedOnItsAnswer() throws Exception {
        Engine.call(Engine.create("google_gcm"), "StartGooglePush", server.url(), 42, "01012345678");
        assertTrue(Engine.idleUntil(saved::exists));
        Map<String, String> fields = server.received.get(0);
        JSONObject param = new JSONObject(fields.remove("param"));
        String regid = (String) param.remove("regid");
        assertEquals("{enc=0}", fields.toString());
        assertEquals("{\"nt\":\"82\",\"tel\":\"1\",\"gid\":\"101\",\"gver\":\"3\",\"uidx\":\"42\",\"ddiv\":\"01012345678\"}", param.toString());
        Engine.idleUntil(() -> saved.length() == regid.length() + 1);
        assertEquals("\u0001" + regid, new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void nothingIsSavedWhenTheServerRefuses() throws Exception {
        server.answer = "0";
        Engine.call(Engine.create("google_gcm"), "StartGooglePush", server.url(), 42, "01012345678");
        assertTrue(Engine.idleUntil(() -> !server.received.isEmpty()));
        Thread.sleep(300);
        assertFalse(saved.exists());
    }

    @Test
    public void aRegistrationErrorPostsNothing() throws Exception {
        GcmBroadcastReceiver.sendRegistrationIdToBackend(server.url(), 42, "01012345678");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("error", "SERVICE_NOT_AVAILABLE").putExtra("registration_id", "APA91x"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void pushedMessagesShowOneNotificationOpeningTheGame() throws Exception {
        push("선물이 도착했습니다");
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Zentelio", shadowOf(shown).getContentTitle().toString());
        assertEquals("선물이 도착했습니다", shadowOf(shown).getContentText().toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("com.zentelio.MainActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        push("second");
        assertEquals(1, notifications().size());
        assertEquals("second", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void unregisteringTurnsNotificationsOff() throws Exception {
        Engine.call(Engine.create("google_gcm"), "StartGooglePush", null, -1, null);
        push("dropped");
        assertTrue(notifications().isEmpty());
    }
}
