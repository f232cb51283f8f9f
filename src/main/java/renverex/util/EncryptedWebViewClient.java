/*
 * Intercepts WebView requests whose URL starts with assetUrlPrefix and answers them with an asset
 * stream from streamFactory and the given AssetManager. The MIME type comes from the text after
 * the last dot. Every other request and every other callback goes unchanged to the wrapped plain
 * WebViewClient. Unlike the query-stripping path elsewhere, the whole remainder after the prefix,
 * query string included, is used both for the extension and for the stream path. The response
 * encoding comes from decodeString(-1), which reads the static keyBytes table filled at class
 * load.
 */
package renverex.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper for a web view client, using a given string and an asset stream
 * factory to provide web resources.
 */
public class EncryptedWebViewClient extends WebViewClient
{
    /**
     * decodeString reads entries offset + 5 through offset + 8; with the offset of -1 used here,
     * those are entries 4 to 7.
     */
    private static byte[] keyBytes;

    static
    {
        keyBytes = new byte[] { 68, -17, 54, -126, -53, 86, 101, -23 };
        keyBytes = new byte[] { 84, -111, 1, 106, 91, -20, -17, 77 };
    }


    private WebViewClient          delegate;
    /**
     * Supplied by the caller and passed to the factory on every intercepted request.
     */
    private AssetManager           assets;
    private String                 assetUrlPrefix;
    private AssetInputStreamFactory streamFactory;


    /**
     * Creates a new EncryptedWebViewClient with the given parameters.
     * @param delegate        the delegate web view client.
     * @param assets          the asset manager.
     * @param assetUrlPrefix  the URL prefix for asset paths.
     * @param streamFactory   the factory for creating asset input streams.
     */
    public EncryptedWebViewClient(WebViewClient           delegate,
                                  AssetManager            assets,
                                  String                  assetUrlPrefix,
                                  AssetInputStreamFactory streamFactory)
    {
        // Overridden callbacks go to delegate, so the superclass's default behaviour is only
        // reached for methods not overridden here.
        super();
        this.delegate       = delegate;
        this.assets         = assets;
        this.assetUrlPrefix = assetUrlPrefix;
        this.streamFactory  = streamFactory;
    }


    // Implementations for WebViewClient.

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        // Each forwarding method keeps the delegate's behaviour for page events, errors, auth,
        // SSL, scaling and keys.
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

    public void onReceivedError(WebView  view,        int     errorCode,
                                String   description, String  failingUrl)
    {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String  host, String          realm)
    {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedLoginRequest(WebView view,    String realm,
                                       String  account, String args)
    {
        delegate.onReceivedLoginRequest(view, realm, account, args);
    }

    public void onReceivedSslError(WebView  view, SslErrorHandler handler,
                                   SslError error)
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

    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String  url)
    {
        // Stays null unless the asset stream opens, and null tells the WebView to load the URL
        // itself.
        WebResourceResponse response = null;

        // Is it a normal webpage at all?
        if (!url.startsWith(assetUrlPrefix))
        {
            // Non-asset URLs get exactly the delegate's answer.
            return delegate.shouldInterceptRequest(view, url);
        }

        try
        {
            // Get the MIME type of the stripped file name.
            MimeTypeMap mimeTypeMap  = MimeTypeMap.getSingleton();
            // strippedName is the same string as fileName, so nothing is removed. For a remainder
            // of "www/app.js?v=2" the extension is "js?v=2", which is no known extension, so
            // mimeType stays null and the factory is asked for "www/app.js?v=2".
            String      fileName     = url.substring(assetUrlPrefix.length());
            String      strippedName = fileName;
            String      mimeType     = null;

            // dotIndex comes from strippedName but indexes fileName, which works only because the
            // two strings are identical here.
            int    dotIndex      = strippedName.lastIndexOf('.');
            String fileExtension =
                dotIndex < 0 ? null : fileName.substring(dotIndex + 1);

            if (fileExtension != null)
            {
                mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
            }

            // Provide the contents of the stripped file name from the stream factory.
            InputStream inputStream =
                streamFactory.createInputStream(assets, fileName);

            // The encoding string is recomputed on each request and interned to share one
            // instance.
            response = new WebResourceResponse(mimeType,
                                               decodeString(-1).intern(),
                                               inputStream);
        }
        catch (IOException e) {}

        return response;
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

    public String toString()
    {
        // equals and hashCode are not overridden in this class, so they stay identity-based, while
        // toString reports the delegate.
        return delegate.toString();
    }


    // Small utility methods.

    /**
     * Decodes and returns an encrypted string.
     *
     * @param offset the offset in the encoded data.
     */
    private static String decodeString(int offset)
    {
        // With offset o, the reads cover keyBytes[o + 5] to keyBytes[o + 8]. An 8-entry table
        // therefore allows o from -5 to -1; any other offset indexes out of bounds.
        byte[] inputBytes  = keyBytes;
        byte[] outputBytes = new byte[5];

        int value    = 85;
        int position = offset + 4;

        for (int index = 0; ; index++)
        {
            position++;
            // Five bytes are built: the first is 85, and each later one is the previous plus the
            // table entry minus 7, truncated to 8 bits.
            outputBytes[index] = (byte)value;
            if (index == 4)
            {
                // The hibyte 0 constructor turns each byte into the char (b & 0xFF).
                return new String(outputBytes, 0);
            }
            value += inputBytes[position] - 7;
        }
    }
}
