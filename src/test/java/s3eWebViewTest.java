/*
 * Tests s3eWebView through the handle-based calls the engine makes. Handles count up from 1,
 * findWebView maps a handle back to its WebView, and released or unknown handles make every call
 * answer 1 instead of 0. View events reach the engine as strings in NativeWebViewCallbacks, which
 * each test clears first. Calls that wait on the UI thread run on another thread while the test
 * pumps the looper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.NativeWebViewCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class s3eWebViewTest {
    private LoaderActivity activity;
    /**
     * A new s3eWebView for each test, so handles in every test start at 1.
     */
    private s3eWebView webViews = new s3eWebView();

    @Before
    public void startGame() {
        activity = Engine.start();
        NativeWebViewCallbacks.received.clear();
    }

    private int create() throws Exception {
        return (Integer) Engine.call(webViews, "s3eWebViewCreate", false);
    }

    private WebView view(int handle) throws Exception {
        return (WebView) Engine.call(webViews, "findWebView", handle);
    }

    @Test
    public void createNumbersHandlesAndAppliesTheEngineSettings() throws Exception {
        assertEquals(1, create());
        // With no property set there is no chrome client, and built-in zoom controls are on.
        assertNull(shadowOf(view(1)).getWebChromeClient());
        assertTrue(view(1).getSettings().getBuiltInZoomControls());
        // These properties turn on geolocation, DOM storage, databases and s3eWebChromeClient, and
        // turn zoom controls off. Clearing them in finally keeps them out of other tests.
        System.setProperty("AndroidWebViewAPIEnable", "1");
        System.setProperty("AndroidWebViewZoomControlsEnable", "0");
        try {
            assertEquals(2, create());
        } finally {
            System.clearProperty("AndroidWebViewAPIEnable");
            System.clearProperty("AndroidWebViewZoomControlsEnable");
        }
        RoboWebSettings settings = (RoboWebSettings) view(2).getSettings();
        assertTrue(settings.getGeolocationEnabled() && settings.getDomStorageEnabled() && settings.getDatabaseEnabled());
        assertTrue(shadowOf(view(2)).getWebChromeClient() instanceof s3eWebChromeClient);
        assertFalse(settings.getBuiltInZoomControls());
    }

    @Test
    public void navigateMapsRomAndRamUrls() throws Exception {
        int handle = create();
        assertEquals(0, webViews.s3eWebViewNavigate(handle, "rom://pages/index.html"));
        assertEquals("file:///android_asset/pages/index.html", shadowOf(view(handle)).getLastLoadedUrl());
        webViews.s3eWebViewNavigate(handle, "ram://save.html");
        assertEquals("file:///data/data/com.zentelio/files/save.html", shadowOf(view(handle)).getLastLoadedUrl());
        webViews.s3eWebViewNavigate(handle, "http://example.com/");
        assertEquals("http://example.com/", shadowOf(view(handle)).getLastLoadedUrl());
    }

    @Test
    public void showResizeAndHide() throws Exception {
        int full = create();
        int boxed = create();
        // A 0 by 0 size shows the view full screen; a later resize still sets its width, to 30
        // here.
        assertEquals(0, webViews.s3eWebViewShow(full, 0, 0, 0, 0));
        assertEquals(0, webViews.s3eWebViewShow(boxed, 10, 20, 300, 200));
        assertTrue(webViews.s3eWebViewIsVisible(full) && webViews.s3eWebViewIsVisible(boxed));
        assertEquals(0, webViews.s3eWebViewResize(boxed, 5, 6, 70, 80));
        assertEquals(0, webViews.s3eWebViewResize(full, 1, 2, 30, 40));
        assertEquals(30, view(full).getLayoutParams().width);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view(boxed).getLayoutParams();
        // Resize turns x and y into left and top margins and keeps width and height as given.
        assertEquals(Arrays.asList(5, 6, 70, 80), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(0, webViews.s3eWebViewHide(boxed));
        assertFalse(webViews.s3eWebViewIsVisible(boxed));
        // Once a view is hidden, resize answers 1.
        assertEquals(1, webViews.s3eWebViewResize(boxed, 0, 0, 1, 1));
    }

    @Test
    public void javaScriptPropertiesAndCache() throws Exception {
        int handle = create();
        // Sent from another thread because the call waits until the UI thread has loaded the URL,
        // and nothing loads until the test pumps the looper.
        CompletableFuture<Integer> sent = CompletableFuture.supplyAsync(() -> webViews.s3eWebViewSendJavaScript(handle, "go(1)"));
        Thread.sleep(100);
        assertNull(shadowOf(view(handle)).getLastLoadedUrl()); // waits for the UI thread
        assertTrue(Engine.idleUntil(sent::isDone));
        assertEquals(0, (int) sent.get());
        assertEquals("javascript:go(1)", shadowOf(view(handle)).getLastLoadedUrl());
        // Setting a property is expected to return that property's id, and getting it returns the
        // value set. A property never set answers -1.
        assertEquals(s3eWebView.S3E_WEBVIEW_ZOOMING, webViews.s3eWebViewSetHandleProperty(handle, s3eWebView.S3E_WEBVIEW_ZOOMING, 0));
        assertEquals(0, webViews.s3eWebViewGetHandleProperty(handle, s3eWebView.S3E_WEBVIEW_ZOOMING));
        assertEquals(-1, webViews.s3eWebViewGetHandleProperty(handle, s3eWebView.S3E_WEBVIEW_SCROLLING));
        assertEquals(0, webViews.s3eWebViewClearCache(handle));
        assertTrue(shadowOf(view(handle)).wasClearCacheCalled());
    }

    @Test
    public void releasedAndUnknownHandlesAreInvalid() throws Exception {
        int handle = create();
        webViews.s3eWebViewShow(handle, 0, 0, 0, 0);
        assertEquals(0, webViews.s3eWebViewRelease(handle));
        // After release, every call on that handle answers 1, including a second release; handle 7
        // was never created.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1), Arrays.asList(webViews.s3eWebViewNavigate(handle, "http://example.com/"),
                webViews.s3eWebViewShow(handle, 0, 0, 0, 0), webViews.s3eWebViewClearCache(handle),
                webViews.s3eWebViewRelease(handle), webViews.s3eWebViewSendJavaScript(7, "x()")));
        assertFalse(webViews.s3eWebViewIsVisible(7));
    }

    @Test
    public void pageEventsReachTheEngineAndOutsideLinksOpenOutside() throws Exception {
        WebView view = view(create());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.com/a"));
        assertTrue(client.shouldOverrideUrlLoading(view, "app://buy") && client.shouldOverrideUrlLoading(view, "s3e://close"));
        client.onPageFinished(view, "http://example.com/a");
        client.onReceivedError(view, -2, "host lookup", "http://example.com/b");
        ((s3eWebView.WMJavaScriptInterface) shadowOf(view).getJavascriptInterface("s3e")).exec("score=3");
        // market links and links with more=true open an outside VIEW activity and are not reported
        // to the engine.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example"));
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/list?more=true"));
        assertEquals("android.intent.action.VIEW", shadowOf(activity).getNextStartedActivity().getAction());
        // checkActivities(true) makes starting an activity that cannot be resolved fail, yet the
        // market link still counts as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example"));
        // Only these six events reach the engine, in this order, each tagged with handle 1.
        assertEquals(Arrays.asList("Loading 1 http://example.com/a", "Loading 1 app://buy", "Loading 1 s3e://close",
                "Loaded 1 http://example.com/a", "Failed 1 http://example.com/b", "Exec 1 score=3"),
                NativeWebViewCallbacks.received);
    }

    @Test
    public void modalWebViewBlocksTheEngineUntilBackAndRefusesASecond() throws Exception {
        // The modal call blocks until Back is pressed, so it runs off the test thread.
        CompletableFuture<Integer> modal = CompletableFuture.supplyAsync(() -> webViews.s3eWebViewCreateModal("rom://help.html"));
        // The modal view registers a key listener on LoaderActivity, so a non-empty m_KeyListeners
        // shows the modal is on screen.
        java.lang.reflect.Field listeners = LoaderActivity.class.getDeclaredField("m_KeyListeners");
        listeners.setAccessible(true);
        Collection<?> pushed = (Collection<?>) listeners.get(activity);
        Engine.idleUntil(() -> !pushed.isEmpty());
        assertTrue(webViews.s3eWebViewIsVisible(1));
        // While a modal is open, a second request answers 2 at once.
        assertEquals(2, webViews.s3eWebViewCreateModal("rom://other.html"));
        assertFalse(modal.isDone());
        // The modal consumes Back, then returns 0 and releases handle 1.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, (int) modal.get());
        assertNull(view(1));
    }
}
