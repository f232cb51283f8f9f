/*
 * Serves WebView requests whose URL starts with assetUrlPrefix from the activity's assets, and
 * hands every other request and callback unchanged to the wrapped CordovaWebViewClient. For an
 * asset URL, shouldInterceptRequest drops the prefix and any query string, picks a MIME type from
 * the last extension, and opens the path through streamFactory. The response encoding comes from
 * decodeString, which reads the static keyBytes table; the static initializer fills it when the
 * class loads, before any instance exists. Authentication tokens, page events, key handling,
 * equality and toString all come from the delegate, so its state answers those calls.
 */
package renverex.util;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;

import org.apache.cordova.AuthenticationToken;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * A wrapper for a Cordova web view client, using a given string and an
 * asset stream factory to provide web resources.
 */
public class EncryptedCordovaWebViewClient extends CordovaWebViewClient
{
    /**
     * Read only by decodeString, which uses entries 4 through 7, so the table needs at least 8
     * entries.
     */
    private static byte[] keyBytes;

    static
    {
        keyBytes = new byte[] { 4, -113, 74, -121, -40, 62, 127, -77 };
        keyBytes = new byte[] { 32, 16, 124, 73, 88, -45, -103, 28 };
    }


    /**
     * Used only to reach the activity's AssetManager on each intercepted request.
     */
    private CordovaInterface          cordova;
    /**
     * Matched with startsWith, so the match is exact and case-sensitive; a null prefix makes every
     * request throw.
     */
    private String                    assetUrlPrefix;
    /**
     * Receives every call this class does not answer itself, including shouldInterceptRequest for
     * non-asset URLs.
     */
    private CordovaWebViewClient      delegate;
    private AssetInputStreamFactory streamFactory;


    /**
     * Creates a new EncryptedCordovaWebViewClient with the given parameters.
     * @param delegate      the delegate Cordova web view client.
     * @param cordova       the Cordova object implementation.
     * @param assetUrlPrefix the URL prefix for asset paths.
     * @param streamFactory  the factory for creating asset input streams.
     */
    public EncryptedCordovaWebViewClient(CordovaWebViewClient delegate,
                                         CordovaInterface     cordova,
                                         String               assetUrlPrefix,
                                         AssetInputStreamFactory streamFactory)
    {
        // The superclass is built as its constructor requires, but the overridden methods forward
        // to delegate, so the superclass's own state does not answer them.
        super(cordova);
        this.delegate        = delegate;
        this.cordova      = cordova;
        this.assetUrlPrefix  = assetUrlPrefix;
        this.streamFactory   = streamFactory;
    }


    /**
     * Same four fields as the other constructor; the only difference is that appView also reaches
     * the deprecated superclass constructor.
     */
    @SuppressWarnings("deprecation")
    public EncryptedCordovaWebViewClient(CordovaWebViewClient delegate,
                                         CordovaInterface     cordova,
                                         CordovaWebView       appView,
                                         String               assetUrlPrefix,
                                         AssetInputStreamFactory streamFactory)
    {
        super(cordova, appView);
        this.delegate        = delegate;
        this.cordova      = cordova;
        this.assetUrlPrefix  = assetUrlPrefix;
        this.streamFactory   = streamFactory;
    }


    // Implementations for WebViewClient.

    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String  url)
    {
        // Is it a normal webpage at all?
        if (!url.startsWith(assetUrlPrefix))
        {
            // The delegate's result is returned as is; a null result lets the WebView load the URL
            // in its usual way.
            return delegate.shouldInterceptRequest(view, url);
        }

        // Get the MIME type of the stripped file name.
        MimeTypeMap mimeTypeMap   = MimeTypeMap.getSingleton();
        // For a URL made of the prefix followed by "www/app.js?v=2", fileName is "www/app.js?v=2"
        // and strippedName is "www/app.js", so the query string reaches neither the MIME lookup
        // nor the stream factory.
        String      fileName      = url.substring(assetUrlPrefix.length());
        String      strippedName  = fileName.indexOf('?') >= 0 ?
                                        fileName.substring(0, fileName.indexOf('?')) :
                                        fileName;
        String      mimeType      = null;

        // lastIndexOf takes the final extension, so "lib.min.js" gives "js". A dot only in a
        // folder, as in "a.b/file", gives "b/file", which is no known extension. A name with no
        // dot leaves mimeType null.
        int    dotIndex     = strippedName.lastIndexOf('.');
        String fileExtension =
            dotIndex >= 0 ?
                strippedName.substring(dotIndex + 1) :
                null;

        if (fileExtension != null)
        {
            // Unknown extensions return null, and the response is then built with a null MIME
            // type.
            mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        }

        // Provide the contents of the stripped file name from the stream factory.
        WebResourceResponse response = null;

        // An IOException from opening the asset, such as a missing file, is swallowed, so null is
        // returned and the WebView falls back to its default loading.
        try
        {
            // The encoding string is rebuilt on every request and interned, so each request shares
            // one instance. The stream is opened with strippedName, not fileName.
            response =
                new WebResourceResponse(mimeType,
                                        decodeString().intern(),
                                        streamFactory.createInputStream(cordova.getActivity().getAssets(),
                                                                        strippedName));
        }
        catch (IOException e) {}

        return response;
    }


    // Implementations for CordovaWebViewClient.

    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        // The token store is the delegate's, so tokens set through this wrapper are visible to the
        // delegate and the reverse.
        return delegate.getAuthenticationToken(host, realm);
    }

    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        return delegate.removeAuthenticationToken(host, realm);
    }

    public void clearAuthenticationTokens() {
        delegate.clearAuthenticationTokens();
    }

    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
        delegate.setAuthenticationToken(authenticationToken, host, realm);
    }

    public void setWebView(CordovaWebView appView) {
        // Only the delegate is given the view; the superclass keeps whatever its constructor
        // received.
        delegate.setWebView(appView);
    }


    // Implementations for WebViewClient.

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        // Each WebViewClient callback below forwards unchanged, so page, error, auth, SSL and key
        // behaviour stay exactly the delegate's.
        delegate.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        delegate.onFormResubmission(view, dontResend, resend);
    }

    public void onLoadResource(WebView view, String url)
    {
        delegate.onLoadResource(view, url);
    }

    public void onPageFinished(WebView view, String url)
    {
        delegate.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        delegate.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
    {
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        delegate.onReceivedSslError(view, handler, error);
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale)
    {
        delegate.onScaleChanged(view, oldScale, newScale);
    }

    public void onTooManyRedirects(WebView view, Message cancelMessage, Message continueMessage)
    {
        delegate.onTooManyRedirects(view, cancelMessage, continueMessage);
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        delegate.onUnhandledKeyEvent(view, event);
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        return delegate.shouldOverrideKeyEvent(view, event);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        return delegate.shouldOverrideUrlLoading(view, url);
    }


    // Implementations for Object.

    public boolean equals(Object obj)
    {
        // True for this wrapper itself and for anything the delegate considers equal; hashCode
        // below returns the delegate's hash to match.
        return this == obj || delegate.equals(obj);
    }


    public int hashCode()
    {
        return delegate.hashCode();
    }


    public String toString()
    {
        return delegate.toString();
    }


    // Small utility methods.

    /**
     * Decodes and returns an encrypted string.
     */
    private static String decodeString()
    {
        // Builds 5 bytes: the first is 85, and each later one adds keyBytes[position] - 7 to the
        // previous one, for positions 4 to 7. As an example, an entry of 10 raises the next byte
        // by 3.
        byte[] inputBytes  = keyBytes;
        byte[] outputBytes = new byte[5];

        int value    = 85;
        int position = 3;

        for (int index = 0; ; index++)
        {
            position++;
            // The cast keeps the low 8 bits, so a running value past 127 wraps to a negative byte.
            outputBytes[index] = (byte)value;
            if (index == 4)
            {
                // The deprecated String(byte[], hibyte) constructor with hibyte 0 maps each byte b
                // to the char (b & 0xFF), so no charset is involved.
                return new String(outputBytes, 0);
            }
            // Skipped after the fifth byte, which is why only four table entries are read.
            value += inputBytes[position] - 7;
        }
    }
}
