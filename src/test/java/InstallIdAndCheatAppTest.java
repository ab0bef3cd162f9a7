/*
 * Checks that the install id stays the same across AmbUUID instances, and that the cheat checks
 * answer 1 only when a trimmed, lowercased fragment matches an installed package name. Each test
 * first installs one package whose name contains the fragment used below.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InstallIdAndCheatAppTest {
    @Before
    public void startGame() {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.gamecheater";
        Shadows.shadowOf(Engine.start().getPackageManager()).installPackage(cheat);
    }

    @Test
    public void installIdIsMadeOnceAndKept() throws Exception {
        Object first = Engine.call(Engine.create("AmbUUID"), "ambGetPlainCID");
        assertNotNull(first);
        assertEquals(first, Engine.call(Engine.create("AmbUUID"), "ambGetPlainCID"));
    }

    @Test
    public void cheatChecksFindAnInstalledPackageByATrimmedLowerCasedFragment() throws Exception {
        Object cheatApp = Engine.create("CheatApp");
        assertEquals(1, Engine.call(cheatApp, "CheckCheatApplication", "  GameCheater "));
        assertEquals(0, Engine.call(cheatApp, "CheckCheatApplication", "speedhack"));
        // The cast makes null a single argument instead of a null varargs array.
        assertEquals(0, Engine.call(cheatApp, "CheckCheatApplication", (Object) null));
        // The String[] counts as one argument and 2 is its length; the second entry matches once
        // it is trimmed and lowercased.
        assertEquals(1, Engine.call(cheatApp, "CheckCheatApplicationEx", new String[] {"speedhack", " GAMECHEATER"}, 2));
        assertEquals(0, Engine.call(cheatApp, "CheckCheatApplicationEx", new String[] {"speedhack"}, 1));
    }
}
