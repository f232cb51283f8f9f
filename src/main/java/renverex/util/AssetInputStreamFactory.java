package renverex.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the stream that EncryptedWebViewClient serves for an asset file name.
 */
public interface AssetInputStreamFactory
{
    InputStream createInputStream(AssetManager assets, String fileName) throws IOException;
}
