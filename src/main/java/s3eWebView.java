/*
 * Manages WebViews driven from native code, each identified by an integer handle stored in
 * m_Handles. Incoming calls look up the view and post view work to the OS thread through
 * runOnOSThread. AccessWebClient and WMJavaScriptInterface report page loads, failures and
 * JavaScript exec calls back through the native s3eWebView methods. A handle comes from
 * s3eWebViewCreate and stays usable until s3eWebViewRelease maps it to null. s3eWebViewCreateModal
 * shows one full-screen view and blocks until the back key releases it.
 */
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class s3eWebView implements View.OnKeyListener, View.OnTouchListener
{
    /**
     * Created on the first sized Show and added once to the activity as a full-screen layer; sized
     * WebViews are placed inside it by margins.
     */
    private RelativeLayout m_Container;
    /**
     * Maps each handle to its WebView. A released handle stays in the map with a null value, which
     * findWebView treats as invalid. Iteration synchronizes on this map, as a synchronized map
     * requires.
     */
    private Map<Integer, WebView> m_Handles = Collections.synchronizedMap(new HashMap<Integer, WebView>());
    /**
     * Handles start at 1 and only increase, so a released handle is never reused and -1 is free to
     * mean none.
     */
    private int m_LastHandle = 1;
    /**
     * Holds -1 when no modal WebView is open; the loop in s3eWebViewCreateModal waits for onKey to
     * set it back to -1.
     */
    private int m_ModalHandle = -1;
    private String m_UAString;

    static final int S3E_WEBVIEW_WIDTH = 1;
    static final int S3E_WEBVIEW_HEIGHT = 2;
    static final int S3E_WEBVIEW_LEFT = 3;
    static final int S3E_WEBVIEW_TOP = 4;
    static final int S3E_WEBVIEW_SCROLLING = 11;
    static final int S3E_WEBVIEW_ZOOMING = 12;

    private class AccessWebClient extends WebViewClient {
    	
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {

    		Log.i("s3eWebView","shouldOverrideUrlLoading : "+url);
    		LoaderAPI.trace("onPageLoad: " + url);
			
			boolean ret = false;

			// A market request must be sent as an intent
			if (url.startsWith("market://")) {
				Log.i("s3eWebView","shouldOverrideUrlLoading url.startsWith(market://) ");
				LoaderAPI.trace("Android market request: " + url);
				Context panelCtx = view.getContext();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				try {
					// Having no market app is caught and traced, but the link is still reported as
					// handled.
					panelCtx.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LoaderAPI.trace("No app for market request: " + url);
				}
				ret = true;
			}
			else if(url.contains("more=true"))
			{
				Log.i("s3eWebView","shouldOverrideUrlLoading url.contains(more=true) ");
				Uri uri = Uri.parse(url);
				Context panelCtx = view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				panelCtx.startActivity(intent);
				ret = true;
			}
			else {
				int handle = findHandle(view);
				// A view no longer in m_Handles, such as one already released, loads the URL
				// normally without notifying native code.
				if (handle == -1)
					return false;

				s3eWebViewLoading(handle, url);
				if (url.startsWith("app://") || url.startsWith("s3e://"))
					ret = true;
				}

			return ret;
        }
        
        public void onPageFinished(WebView view, String url)
        {
        	LoaderAPI.trace("onPageFinished: " + url);
        	int handle = findHandle(view);
        	if (handle == -1)
        		return;
        	
        	s3eWebViewLoaded(handle, url);
        }
        
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	LoaderAPI.trace("onReceivedError: " + failingUrl);
        	int handle = findHandle(view);
        	if (handle == -1)
        		return;
        	
        	s3eWebViewFailed(handle, failingUrl);
        }
    }

    /**
     * Exposed to page JavaScript under the name s3e. Each instance remembers its view's handle, so
     * exec calls reach native code tagged with it.
     */
    public class WMJavaScriptInterface
    {
        private int m_Handle;

        public WMJavaScriptInterface(int handle)
        {
            m_Handle = handle;
        }

        public void exec(String script)
        {
			s3eWebViewExec(m_Handle, script);
        }
    }
    /**
     * Builds the WebView on the OS thread and only then registers it under the handle, so
     * findWebView returns null for this handle until this has run.
     */
    private void s3eWebViewCreate_real(final int handle, boolean transparent) {
        LoaderAPI.trace("CreateWebView");
        WebView webView = new WebView(LoaderAPI.getActivity());
        WebView.enablePlatformNotifications();
        // Zoom controls default to on, and the extra web APIs (geolocation, DOM storage,
        // databases) default to off, unless the config values say otherwise.
        boolean zc = LoaderAPI.s3eConfigGet("AndroidWebViewZoomControlsEnable", 1) != 0;
        webView.getSettings().setBuiltInZoomControls(zc);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        AccessWebClient client = new AccessWebClient();
        webView.setWebViewClient(client);
        boolean exposeAPI = LoaderAPI.s3eConfigGet("AndroidWebViewAPIEnable", 0) != 0;
        if (exposeAPI)
        {
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            String databasePath = LoaderAPI.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
            
            // The default quota is 2*1024*1024 = 2097152 bytes; any database that outgrows its
            // quota is raised straight to this value.
            final int dbQuota = LoaderAPI.s3eConfigGet("WebViewSQLDatabaseQuota", 2*1024*1024);
            
            s3eWebChromeClient chromeClient = new s3eWebChromeClient()
            {
            	@Override
            	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
            	{
            		// Grants every origin geolocation access without remembering the choice.
            		callback.invoke(origin, true, false);
            	}
            	
            	@Override
            	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
            			long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
            	{
            		quotaUpdater.updateQuota(dbQuota);
            	}
            };
            webView.setWebChromeClient(chromeClient);
        }

        if (transparent)
        {
        	webView.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
        	webView.setBackgroundColor(Color.WHITE);
        }
        webView.setOnTouchListener(this);
        synchronized(m_Handles)
        {
        	m_Handles.put(handle, webView);
        }
        
        WMJavaScriptInterface wmjsi =  new WMJavaScriptInterface(handle);
        // A new InputHack replaces the previous one on every create, so all WebViews share the
        // most recently built one.
        m_InputHack = new InputHack();

        webView.addJavascriptInterface(wmjsi, "s3e");
    }

    private int s3eWebViewCreate(final boolean transparent)
    {
        // The handle is taken and returned at once, before the posted creation runs on the OS
        // thread.
        final int handle = m_LastHandle++;
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){ s3eWebViewCreate_real(handle, transparent); }
        });
        LoaderAPI.trace("WebView creation complete");
        return handle;
    }

    /**
     * Returns 1 for an unknown or hidden view and 0 after moving it. x and y become the left and
     * top margins, and w and h the size.
     */
    public int s3eWebViewResize_real(final int handle, int x, int y, int w, int h) {
        WebView webView = findWebView(handle);
        if (webView == null || !webView.isShown())
            return 1;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)webView.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        lp.width = w;
        lp.height = h;
        webView.setLayoutParams(lp);

        return 0;
    }

    public int s3eWebViewResize(final int handle, final int x, final int y, final int w, final int h) {
    	// The one-element array lets the posted runnable hand its result back to this method.
    	final int[] returnValue=new int[1];
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){ returnValue[0] = s3eWebViewResize_real(handle, x, y, w, h); }
        });
        return returnValue[0];
    }

    /**
     * Returns 1 for an unknown handle, otherwise 0. A view already on screen goes through
     * s3eWebViewHide first, so it is detached before being added again.
     */
    public int s3eWebViewShow_real(final int handle, int x, int y, int w, int h) {
        WebView webView = findWebView(handle);
        if (webView == null)
            return 1;

        // Ensure not already on screen
        if (webView.isShown())
            s3eWebViewHide(handle);

        // A nonzero size places the view in m_Container: 10, 20, 300, 400 gives a 300x400 view at
        // left 10, top 20. A zero width or height, as in the modal call with 0, 0, 0, 0, adds it
        // full screen to the activity instead.
        if (w != 0 && h != 0)
        {
            if (m_Container == null)
            {
                m_Container = new RelativeLayout(LoaderAPI.getActivity());
                LoaderAPI.getActivity().addContentView(m_Container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                               ViewGroup.LayoutParams.MATCH_PARENT));
            }
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
	    	lp.leftMargin = x;
            lp.topMargin = y;
            m_Container.addView(webView, lp);
        }
        else
        {
            LoaderAPI.getActivity().addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return 0;
    }

    public int s3eWebViewShow(final int handle, final int x, final int y, final int w, final int h) {
    	final int[] returnValue=new int[1];
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){ returnValue[0] = s3eWebViewShow_real(handle, x, y, w, h); }
        });
        return returnValue[0];
    }

    /**
     * The lookup runs on the calling thread and the removal is posted to the OS thread, so 0 means
     * the removal was queued. A view with no parent is left as it is.
     */
    public int s3eWebViewHide(final int handle) {
        final WebView webView = findWebView(handle);
        if (webView == null)
            return 1;
        
        Runnable action = new Runnable()
        {
        	public void run()
        	{
		        LoaderAPI.trace("removing WebView");
		        ViewGroup parent = (ViewGroup)webView.getParent();
		        if (parent != null)
		        	parent.removeView(webView);
        	}
        };
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(action);
        return 0;
    }

    /**
     * Runs the script by loading a javascript: URL, so "foo()" becomes "javascript:foo()".
     * InputHack clears the input method manager around the call.
     */
    public int s3eWebViewSendJavaScript(final int handle, final String script) {
        LoaderAPI.trace("s3eWebViewSendJavaScript: "+script);
        final WebView webView = findWebView(handle);
        if (webView == null)
            return 1;
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){
		        m_InputHack.DisableInputHandler();
		        webView.loadUrl("javascript:" + script);
		        m_InputHack.EnableInputHandler();
        	}
        });
        return 0;
    }

    public int s3eWebViewGetHandleProperty(final int handle, int property) {
        // Any property not listed, including S3E_WEBVIEW_SCROLLING, returns -1.
        int returnValue = -1;
        WebView webView = findWebView(handle);
        switch (property) {
            case S3E_WEBVIEW_WIDTH: returnValue = webView.getWidth(); break;
            case S3E_WEBVIEW_HEIGHT: returnValue = webView.getHeight(); break;
            case S3E_WEBVIEW_LEFT: returnValue = webView.getLeft(); break;
            case S3E_WEBVIEW_TOP: returnValue = webView.getTop(); break;
            case S3E_WEBVIEW_ZOOMING: returnValue = (webView.getSettings().getBuiltInZoomControls() ? 1 : 0); break;
            default:
                break;
        }
        return returnValue;
    }

    public int s3eWebViewSetHandleProperty(final int handle, int property, int data) {
        // Only zooming can be set: any nonzero data turns zoom controls on, and success returns
        // S3E_WEBVIEW_ZOOMING (12). Other properties return -1.
        int returnValue = -1;
        WebView webView = findWebView(handle);
        switch (property) {
            case S3E_WEBVIEW_ZOOMING:
            {
                if( data==0 ) {
                    webView.getSettings().setBuiltInZoomControls(false);
                } else {
                    webView.getSettings().setBuiltInZoomControls(true);
                }
                returnValue = S3E_WEBVIEW_ZOOMING;
            }
            break;

        }
        return returnValue;
    }

    public int s3eWebViewClearCache(final int handle) {
    	final int[] returnValue=new int[1];
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){
		    	WebView webView = findWebView(handle);
		        if (webView == null)
                    returnValue[0] = 1;
		        else {
		        	webView.clearCache(true);
		            returnValue[0] = 0;
		        }        	            
        	}
        });
        return returnValue[0];
    }

    
    /**
     * Hides the view and clears its map entry so later lookups fail, then destroys it on the OS
     * thread. Returns 1 if the handle was already invalid.
     */
    public int s3eWebViewRelease(int handle) {
        final WebView webView = findWebView(handle);
        if (webView == null)
            return 1;

        s3eWebViewHide(handle);
        synchronized(m_Handles)
        {
        	m_Handles.put(handle, null);
        }
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){ webView.destroy(); }
        });
        return 0;
    }

    /**
     * Returns 2 if a modal view is already open, 1 if the new handle has no registered view at
     * this point, and 0 once the user has closed the view with back.
     */
    public int s3eWebViewCreateModal(String url) {
        if (m_ModalHandle != -1)
            return 2;       // Already have a modal WebView

        // It will always be modal because we immediately take over with a
        // loop below after this call.
        m_ModalHandle = s3eWebViewCreate(true);
        s3eWebViewNavigate(m_ModalHandle, url);
        s3eWebViewShow(m_ModalHandle, 0, 0, 0, 0);

        if (findWebView(m_ModalHandle) == null)
            return 1;

        // Pushing this object as key listener routes the back key to onKey, which resets
        // m_ModalHandle and releases the view, ending the loop. s3eDeviceYield(20) runs between
        // checks.
        LoaderAPI.pushKeyListener(this);
        while (m_ModalHandle != -1)
        {
            LoaderAPI.s3eDeviceYield(20);
        }
        LoaderAPI.popKeyListener();

        return 0;
    }

    public int s3eWebViewNavigate(final int handle, String url) {
    	final WebView webView = findWebView(handle);
        if (webView == null) {
        	return 1;
        }
        if (url.startsWith("rom://"))
        {
        	url = "file:///android_asset/" + url.substring(6);
        }
        else if (url.startsWith("ram://"))
        {
        	url = "file:///data/data/"+LoaderAPI.getActivity().getPackageName()+"/files/" + url.substring(6);
        }
        LoaderAPI.trace("Navigating to: " + url);
        // The user agent string is applied before every navigation whenever one is set.
        if (m_UAString != null)
        {
        	LoaderAPI.trace("UserAgent:" + m_UAString);
        	webView.getSettings().setUserAgentString(m_UAString);
        }
        final String targetUrl = url;
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() {
        	public void run(){ 
        		webView.loadUrl(targetUrl); 
        		LoaderAPI.trace("Navigated to: " + targetUrl);
        	}
        });
        
        return 0;
    }

    public boolean s3eWebViewIsVisible(int handle) {
        WebView webView = findWebView(handle);
        if (webView == null)
            return false;

        return webView.isShown();
    }

    // OnKeyListener
    //
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed only while a modal view is open. m_ModalHandle is cleared before
            // release so the modal loop exits, and every other key returns false.
            if (m_ModalHandle != -1)
            {
                LoaderAPI.trace("Quitting modal WebView");
                int wvHandle = m_ModalHandle;
                m_ModalHandle = -1;
                s3eWebViewRelease(wvHandle);
                result = true;
            }
            break;
        }
        return result;
    }

    // OnTouchListener
    //
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Handle focus for onscreen WebView
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP: {
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
            }
        }

        return false;
    }

    private WebView findWebView(int handle)
    {
    	synchronized(m_Handles)
    	{
	        WebView view = m_Handles.get(handle);
	        if (view == null)
	        {
	            LoaderAPI.trace("Invalid handle: " + handle);
	            return null;
	        }
	        return view;
    	}
    }

    private int findHandle(WebView view)
    {
    	synchronized(m_Handles)
    	{
	        // A linear scan that compares by identity under the map lock. Returns -1 when the view
	        // is not registered, including after release, since its entry is then null.
	        for ( int key : m_Handles.keySet() )
	        {
	        	WebView value = m_Handles.get(key);
	        	if ( value == view )
	        	{
	        		return key;
	        	}
	        }
        	return -1;
    	}
    }

    /**
     * Calls into native code that report a page load starting, finishing or failing, and a
     * JavaScript exec call, for a handle.
     */
    private native boolean s3eWebViewLoading(int handle, String url);
    private native boolean s3eWebViewLoaded(int handle, String url);
    private native void s3eWebViewFailed(int handle, String url);
    private native void s3eWebViewExec(int handle, String params);
    
    private InputHack m_InputHack;
    
    // Temporarily clears the InputMethodManager singleton while JavaScript is sent
    private class InputHack
    {
    	private Field m_Field = null;
    	private InputMethodManager m_InputMethodManager = null;
    	/**
    	 * Read once per InputHack; when the value is 0, the default, both methods do nothing.
    	 */
    	boolean m_Enabled = LoaderAPI.s3eConfigGet("AndroidWebViewKeyboardProtect", 0) != 0;

		public void DisableInputHandler()
    	{
    		if (!m_Enabled)
    			return;
    		
        	m_Field = null;
        	m_InputMethodManager = null;
        	
	    	try
	    	{
	    		// Reads the static InputMethodManager instance field by reflection, saves it, and
	    		// sets it to null. Any failure is traced and leaves the saved value null.
	    		m_Field = InputMethodManager.class.getDeclaredField("mInstance");
	    		if (m_Field != null)
	        		m_Field.setAccessible(true);
            	m_InputMethodManager = (InputMethodManager)m_Field.get(null);
            	m_Field.set(null, null);
            } catch (Exception e)
            {
                LoaderAPI.trace("Could not disable InputMethodManager: " + e.getMessage());
            }
    	}
    	
    	public void EnableInputHandler()
    	{
    		if (!m_Enabled)
    			return;

            // Restores only what Disable saved; when Disable failed, nothing is written back.
            if (m_Field == null || m_InputMethodManager == null)
            	LoaderAPI.trace("m_Field or m_InputMethodManager was null");
            else
	            try
		    	{
	            	m_Field.set(null, m_InputMethodManager);
	            } catch (Exception e)
	            {
	                LoaderAPI.trace("Could not restore InputMethodManager: " + e.getMessage());
	            }
    	}
    }
}
