/*
 * Checks the analytics and tracking extensions through what they write to the log. GAv4 hits
 * appear only when GAdispatch runs, while PartyTrack writes each line as the call is made. logged
 * reads one tag and then clears the whole log, so every check sees only what came after the
 * previous one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private static final String START = "v=1&cd=com.zentelio.MainActivity&t=screenview";
    private GoogleAnalyticsEDK analytics;

    @Before
    public void startGame() {
        Engine.start();
        analytics = new GoogleAnalyticsEDK();
    }

    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        // Because the log is cleared here, a second dispatched() returns only hits queued since
        // the first.
        ShadowLog.clear();
        return lines;
    }

    private List<String> dispatched() {
        analytics.GAdispatch();
        return logged("GAv4");
    }

    @Test
    public void initRecordsTheActivityStartOnceAndScreensCarryThePropertyId() {
        analytics.GAinitWithPropertyId("UA-100-1");
        // A second init neither records START again nor changes the id; the screen hit still
        // carries UA-100-1.
        analytics.GAinitWithPropertyId("UA-200-2");
        analytics.GAsendScreen("Lobby");
        assertEquals(Arrays.asList(START, "v=1&tid=UA-100-1&cd=Lobby&t=screenview"), dispatched());
    }

    @Test
    public void eventsTransactionsAndItemsAreDispatchedWithTheirValues() {
        analytics.GAinitWithPropertyId("UA-100-1");
        analytics.GAsendEvent("battle", "win", "boss", 3);
        analytics.GAsendECommerceTransaction("T-7", "store", "KRW", "4.5", "0.25");
        analytics.GAsendECommerceItem("T-7", "Gems", "gem_10", "currency", "KRW", "4.5", 2);
        // Hits keep the order they were sent in. The transaction line carries ts=0.0 although no
        // shipping was given, and the item quantity 2 appears as iq=2.
        assertEquals(Arrays.asList(START,
                "v=1&tid=UA-100-1&t=event&ec=battle&ea=win&el=boss&ev=3",
                "v=1&tid=UA-100-1&t=transaction&ti=T-7&ta=store&tr=4.5&tt=0.25&ts=0.0&cu=KRW",
                "v=1&tid=UA-100-1&t=item&ti=T-7&in=Gems&ic=gem_10&iv=currency&ip=4.5&iq=2&cu=KRW"), dispatched());
        // The first dispatch emptied the queue, so a second dispatch logs nothing.
        assertEquals(0, dispatched().size());
    }

    @Test
    public void callsBeforeInitAndNullKeysSendNothing() {
        // Calls made before init are dropped, not held until init.
        analytics.GAsendScreen("Lobby");
        analytics.GAsendEvent("battle", "win", null, 1);
        analytics.GAdispatch();
        analytics.GAinitWithPropertyId("UA-100-1");
        // After init, a null screen name, event category or action, transaction id or item name
        // also drops the hit, leaving only START.
        analytics.GAsendScreen(null);
        analytics.GAsendEvent(null, "win", null, 1);
        analytics.GAsendEvent("battle", null, null, 1);
        analytics.GAsendECommerceTransaction(null, "store", "KRW", "1", "0");
        analytics.GAsendECommerceItem("T-7", null, "gem_10", "currency", "KRW", "1", 1);
        assertEquals(Arrays.asList(START), dispatched());
    }

    @Test
    public void partyTrackSendsEventsAndPaymentsOnceStarted() {
        s3ePartyTrackSDK partyTrack = new s3ePartyTrackSDK();
        // An event sent before PartyTrackStart logs nothing.
        partyTrack.sendPartyTrackEventWithId(1);
        partyTrack.PartyTrackStart(4321, "key-abc");
        partyTrack.openPartyTrackDebugInfo();
        // Settings made after start travel with every later event and payment, so all three lines
        // end with the params, debug and no-ad-optimize markers.
        partyTrack.setPartyTrackConfigure("user_id", "u-9");
        partyTrack.disablePartyTrackAdvertisementOptimize();
        partyTrack.sendPartyTrackEventWithId(12);
        partyTrack.sendPartyTrackEventWithName("tutorial_end");
        // A payment logs its arguments in a different order from the call: item, price, currency,
        // then quantity.
        partyTrack.sendPartyTrackPaymentData("Gems", 3, "JPY", "120.5");
        assertEquals(Arrays.asList("start app_id=4321 app_key=key-abc",
                "event id=12 params={user_id=u-9} debug no-ad-optimize",
                "event name=tutorial_end params={user_id=u-9} debug no-ad-optimize",
                "payment item=Gems price=120.5 currency=JPY quantity=3 params={user_id=u-9} debug no-ad-optimize"),
                logged("PartyTrack"));
    }
}
