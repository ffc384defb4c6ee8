/*
 * Stand-in for the system WebView's page loading, which Robolectric does not do (its WebView only
 * keeps the URL that it is given). This Robolectric shadow (registered in
 * src/test/resources/robolectric.properties) loads an http(s) URL on a background thread as a
 * browser does, and tells the WebViewClient on the main thread: a redirect is offered to
 * shouldOverrideUrlLoading and followed unless the client takes it; a loaded page ends in
 * onPageFinished, a failed load in onReceivedError; a URL of another scheme (an app's own callback)
 * gets onReceivedError, then onPageFinished. It renders nothing and runs no script.
 */
package webview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        load(url);
    }

    private void load(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            main.post(() -> {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    client.onReceivedError(view, request(url, false), error("ERR_UNKNOWN_URL_SCHEME"));
                    client.onPageFinished(view, url);
                }
            });
            return;
        }
        new Thread(() -> {
            int code;
            String location;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                code = connection.getResponseCode();
                location = connection.getHeaderField("Location");
                connection.disconnect();
            } catch (IOException e) {
                main.post(() -> {
                    WebViewClient client = getWebViewClient();
                    if (client != null) client.onReceivedError(view, request(url, false), error(e.toString()));
                });
                return;
            }
            main.post(() -> {
                WebViewClient client = getWebViewClient();
                if (code / 100 == 3 && location != null) {
                    String next = URI.create(url).resolve(location).toString();
                    if (client == null || !client.shouldOverrideUrlLoading(view, request(next, true))) view.loadUrl(next);
                } else if (client != null) {
                    client.onPageFinished(view, url);
                }
            });
        }, "WebView page load").start();
    }

    private static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return redirect; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(String description) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_UNKNOWN; }
            @Override public CharSequence getDescription() { return description; }
        };
    }
}
