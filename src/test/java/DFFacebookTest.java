import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.StandInGraph;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.NativeFacebookCallbacks;
import com.zentelio.DFFacebookActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DFFacebookTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LoaderActivity activity;
    private Object facebook;

    @Before
    public void startGame() throws Exception {
        activity = Engine.start();
        facebook = Engine.create("com.zentelio.DFFacebook");
        NativeFacebookCallbacks.received.clear();
        StandInGraph.reset("100001", "Min Park");
        StandInGraph.addFriend("2001", "Ji Kim", "file:///no/such/picture.png");
    }

    /** Calls DFFacebook as the engine does and delivers the intent it starts to DFFacebookActivity. */
    private String run(String method, Object... args) throws Exception {
        Engine.call(facebook, method, args);
        Robolectric.buildActivity(DFFacebookActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Engine.idleUntil(() -> !NativeFacebookCallbacks.received.isEmpty());
        assertEquals(1, NativeFacebookCallbacks.received.size());
        return NativeFacebookCallbacks.received.remove(0);
    }

    @Test
    public void activationIsReportedForTheAppId() throws Exception {
        Engine.call(facebook, "FacebookActivateAppCheck");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals("activateApp 100000000000001", logs.get(0).msg);
    }

    @Test
    public void loginAsksExtraPermissionsOnlyWhenTold() throws Exception {
        assertEquals("FacebookLoginCallback 100001", run("FacebookLogin", true, false));
        assertEquals(false, Session.getActiveSession().getPermissions().contains("publish_actions"));
        Session first = Session.getActiveSession();
        assertEquals("FacebookLoginCallback 100001", run("FacebookLogin", true, true));
        assertEquals(false, first.isOpened());
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
    }

    @Test
    public void logoutClosesTheSessionAndAnswersZeroWithoutOne() throws Exception {
        assertEquals("FacebookLogoutCallback 0", run("FacebookLogout"));
        run("FacebookLogin", false, false);
        assertEquals("FacebookLogoutCallback 1", run("FacebookLogout"));
        assertEquals(false, Session.getActiveSession().isOpened());
    }

    @Test
    public void friendListIsJsonAfterLoginAndEmptyBefore() throws Exception {
        assertEquals("GetFacebookFriendListCallback ", run("GetFacebookFriendList"));
        StandInGraph.addFriend("2002", "Yuna Lee", "file:///no/such/picture.png");
        run("FacebookLogin", false, false);
        assertEquals("GetFacebookFriendListCallback [{\"id\":\"2001\",\"name\":\"Ji Kim\"},{\"id\":\"2002\",\"name\":\"Yuna Lee\"}]",
                run("GetFacebookFriendList"));
    }

    @Test
    public void friendPictureIsSavedToThePathGiven() throws Exception {
        File picture = folder.newFile("2003.png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 7});
        StandInGraph.addFriend("2003", "Hana Choi", picture.toURI().toString());
        run("FacebookLogin", false, false);
        File saved = new File(folder.getRoot(), "saved.png");
        assertEquals("GetFacebookFriendPictureCallback 2003", run("GetFacebookFriendPicture", "2003", saved.getPath()));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("GetFacebookFriendPictureCallback ", run("GetFacebookFriendPicture", "2001", saved.getPath()));
        assertEquals("GetFacebookFriendPictureCallback ", run("GetFacebookFriendPicture", "9999", saved.getPath()));
    }

    @Test
    public void inviteIsSentOnlyWithASession() throws Exception {
        assertEquals("FacebookInviteCallback 0", run("RequestInviteFriend", "2001", "Come play"));
        run("FacebookLogin", false, false);
        assertEquals("FacebookInviteCallback 1", run("RequestInviteFriend", "2001", "Come play"));
    }

    @Test
    public void postCarriesEveryFieldAndFailsWithoutLogin() throws Exception {
        Object[] post = {"http://cdn.example.com/shot.png", "High score!", "http://game.example.com", "A new record",
            "Zentelio", "Play now", "http://game.example.com/play"};
        assertEquals("RequestPostPictureCallback ", run("RequestPostPicture", post));
        run("FacebookLogin", false, false);
        String postId = run("RequestPostPicture", post).substring("RequestPostPictureCallback ".length());
        Bundle posted = StandInGraph.posts.get(postId);
        assertEquals("http://cdn.example.com/shot.png|High score!|http://game.example.com|A new record|Zentelio",
                posted.getString("picture") + "|" + posted.getString("message") + "|" + posted.getString("link") + "|"
                + posted.getString("description") + "|" + posted.getString("caption"));
        assertEquals("[{\"name\":\"Play now\",\"link\":\"http:\\/\\/game.example.com\\/play\"}]", posted.getString("actions"));
    }
}
