/*
 * Calls DFFacebook through Engine as the game engine would, then checks the single string that
 * each call leaves in NativeFacebookCallbacks. Each test starts a fresh game activity, empties
 * that list and resets StandInGraph to one user with one friend whose picture URL names no file,
 * so downloads for that friend fail. Most operations are tried first without a session and then
 * after a login, to check both answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.NativeFacebookCallbacks;
import com.zentelio.DFFacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DFFacebookTest {
    private LoaderActivity activity;
    private Object facebook;

    @Before
    public void startGame() throws Exception {
        activity = Engine.start();
        facebook = Engine.create("com.zentelio.DFFacebook");
        // Cleared so the size check in run counts only this test's callbacks.
        NativeFacebookCallbacks.received.clear();
        StandInGraph.reset("100001", "Min Park");
        StandInGraph.addFriend("2001", "Ji Kim", "file:///no/such/picture.png");
    }

    /** Calls DFFacebook as the engine does, delivers the intent it starts, and returns the one callback. */
    private String run(String method, Object... args) throws Exception {
        Engine.call(facebook, method, args);
        // Robolectric does not launch the activity DFFacebook started. getNextStartedActivity pops
        // that intent, and setup runs onCreate, which starts the operation.
        Robolectric.buildActivity(DFFacebookActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Engine.idleUntil(() -> !NativeFacebookCallbacks.received.isEmpty());
        // Exactly one callback is allowed, so an operation that reported twice fails here.
        assertEquals(1, NativeFacebookCallbacks.received.size());
        return NativeFacebookCallbacks.received.remove(0);
    }

    @Test
    public void activationIsReportedForTheAppId() throws Exception {
        Engine.call(facebook, "FacebookActivateAppCheck");
        // Activation is checked only through the first AppEventsLogger log entry, which must carry
        // the app id.
        assertEquals("activateApp 100000000000001", ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
    }

    @Test
    public void loginAsksExtraPermissionsOnlyWhenTold() throws Exception {
        assertEquals("FacebookLoginCallback 100001", run("FacebookLogin", true, false));
        // The first session is kept so the test can check that a forced relogin closes it instead
        // of reusing it.
        Session first = Session.getActiveSession();
        assertFalse(first.getPermissions().contains("publish_actions"));
        // A second forced login with extraPermissions true must gain publish_actions and still
        // report the same user id.
        assertEquals("FacebookLoginCallback 100001", run("FacebookLogin", true, true));
        assertFalse(first.isOpened());
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
    }

    @Test
    public void logoutClosesTheSessionAndAnswersZeroWithoutOne() throws Exception {
        assertEquals("FacebookLogoutCallback 0", run("FacebookLogout"));
        run("FacebookLogin", false, false);
        assertEquals("FacebookLogoutCallback 1", run("FacebookLogout"));
        assertFalse(Session.getActiveSession().isOpened());
    }

    @Test
    public void friendListIsJsonAfterLoginAndEmptyBefore() throws Exception {
        assertEquals("GetFacebookFriendListCallback ", run("GetFacebookFriendList"));
        run("FacebookLogin", false, false);
        assertEquals("GetFacebookFriendListCallback [{\"id\":\"2001\",\"name\":\"Ji Kim\"}]", run("GetFacebookFriendList"));
    }

    @Test
    public void friendPictureIsSavedToThePathGiven() throws Exception {
        File picture = File.createTempFile("friend", ".png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        StandInGraph.addFriend("2003", "Hana Choi", picture.toURI().toString());
        run("FacebookLogin", false, false);
        File saved = new File(picture.getPath() + ".saved");
        assertEquals("GetFacebookFriendPictureCallback 2003", run("GetFacebookFriendPicture", "2003", saved.getPath()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        // Friend 2001's picture URL names no file, so the copy fails and the answer is empty; 9999
        // is not a friend at all.
        assertEquals("GetFacebookFriendPictureCallback ", run("GetFacebookFriendPicture", "2001", saved.getPath()));
        assertEquals("GetFacebookFriendPictureCallback ", run("GetFacebookFriendPicture", "9999", saved.getPath()));
    }

    @Test
    public void inviteIsSentOnlyWithASession() throws Exception {
        // Without a login the invite dialog returns no request id, so the answer is 0.
        assertEquals("FacebookInviteCallback 0", run("RequestInviteFriend", "2001", "Come play"));
        run("FacebookLogin", false, false);
        assertEquals("FacebookInviteCallback 1", run("RequestInviteFriend", "2001", "Come play"));
    }

    @Test
    public void postCarriesEveryFieldAndFailsWithoutLogin() throws Exception {
        Object[] post = {"http://cdn.example.com/a.png", "Hi!", "http://g.example.com", "Record", "Caption", "Play", "http://g.example.com/p"};
        assertEquals("RequestPostPictureCallback ", run("RequestPostPicture", post));
        run("FacebookLogin", false, false);
        // The callback text is "RequestPostPictureCallback " (26 letters plus a space, 27
        // characters) followed by the post id. substring(27) keeps only the id, which keys the
        // posted parameters in StandInGraph.posts.
        Bundle posted = StandInGraph.posts.get(run("RequestPostPicture", post).substring(27));
        // The slashes in the action link appear as \/ because org.json escapes them when it writes
        // the array.
        assertEquals("http://cdn.example.com/a.png|Hi!|http://g.example.com|Record|Caption|[{\"name\":\"Play\",\"link\":\"http:\\/\\/g.example.com\\/p\"}]",
                String.join("|", posted.getString("picture"), posted.getString("message"), posted.getString("link"),
                        posted.getString("description"), posted.getString("caption"), posted.getString("actions")));
    }
}
