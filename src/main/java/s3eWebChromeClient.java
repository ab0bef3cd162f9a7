/*
 * Subclasses WebChromeClient with no changes; s3eWebView attaches it when the web view API
 * property is set.
 */
import android.webkit.WebChromeClient;

class s3eWebChromeClient extends WebChromeClient
{
}
