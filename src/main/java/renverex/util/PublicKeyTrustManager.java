/*
 * Pins server certificates by comparing a 16-byte value computed from each chain certificate's
 * public key against pinned values. Each pinned value is stored as a two-long LongBuffer. The
 * constructors fill pinnedKeys from hex strings, from long pairs, or from groups of four ints.
 * checkServerTrusted checks that each certificate was signed by the next one, then derives bytes
 * from its public key through a class and methods it loads by reflection, with names produced by
 * decodeString. It returns at the first match and throws CertificateException otherwise. Client
 * certificates are always refused. Every decodeString call reads the static encodedData table.
 */
package renverex.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * An implementation of a X509TrustManager that checks certificate public
 * keys against pinned values.
 */

public class PublicKeyTrustManager implements X509TrustManager
{
    /**
     * Source for every decodeString call, and also of several of the byte arguments passed to it.
     */
    private static byte[] encodedData;

    /**
     * Read only in the hex-string constructor, masked with 0x78.
     */
    private static int seed;

    static
    {
        encodedData = new byte[]
        {
            2, -52, 60, 90, 9, -21, 21, 51, -69, 14, 2, -18, 3, 9, -11, -5,
            75, -31, -24, -14, 0, 18, -6, 2, 33, -37, 2, 2, -14, -1, -33, 79,
            -67, -9, 3, 4, -9, -6, 84, -84, 2, -3, 2, -1, 84, -67, -5, 3,
            2, -8, 75, -73, -4, -3, 4, 7, -8, 8, -9, -6, 19, -19, 11, -6,
            1, 9, 15, 2, -15, 43, -37, -5, -1, 19, -13, 11, -2, -5, 2, 2,
            -14, -1
        };
        seed = 201;
        encodedData = new byte[]
        {
            112, 124, -8, 85, -9, 21, -21, -51, 69, -14, -2, 18, -3, -9, 11, 5,
            -75, 31, 24, 14, 0, -18, 6, -2, -33, 37, -2, -2, 14, 1, 33, -79,
            67, 9, -3, -4, 9, 6, -84, 84, -2, 3, -2, 1, -84, 67, 5, -3,
            -2, 8, -75, 73, 4, 3, -4, -7, 8, -8, 9, 6, -19, 19, -11, 6,
            -1, -9, -15, -2, 15, -43, 37, 5, 1, -19, 13, -11, 2, 5, -2, -2,
            14, 1
        };
        seed = 182;
    }


    private final LongBuffer[] pinnedKeys;


    /**
     * Each string is lowercased, stripped of every match of a decoded regular expression, and
     * split after 16 characters. The first 16 hex digits become the first long, and the rest the
     * second. A remaining string of exactly 16 characters leaves an empty second half and throws
     * NumberFormatException; a shorter one throws StringIndexOutOfBoundsException.
     */
    public PublicKeyTrustManager(String[] base64PublicKeyHashes)
    {
        pinnedKeys = new LongBuffer[base64PublicKeyHashes.length];

        for (int index = 0; index < pinnedKeys.length; index++)
        {
            // Decode the key hashes.
            String base64PublicKeyHash =
                base64PublicKeyHashes[index]
                    .toLowerCase()
                    .replaceAll(decodeString((byte)(seed & 0x78), encodedData[20+0], encodedData[64]), "");

            // longValue keeps the low 64 bits, so 16 digits starting with 8 to f give a negative
            // long, which still compares correctly.
            long hashLSB =
                new BigInteger(base64PublicKeyHash.substring(0,  16), 16).longValue();

            long hashMSB =
                new BigInteger(base64PublicKeyHash.substring(16), 16).longValue();

            // Store the key hashes in a buffer.
            pinnedKeys[index] =
                LongBuffer
                    .allocate(2)
                    .put(hashLSB)
                    .put(hashMSB);
        }
    }


    /**
     * Two longs form each pin, so length / 2 pins are stored and an odd trailing element is
     * ignored.
     */
    public PublicKeyTrustManager(long[] hexPublicKeyHashes)
    {
        pinnedKeys = new LongBuffer[hexPublicKeyHashes.length / 2];

        for (int intIndex = 0, index = 0; index < pinnedKeys.length; index++)
        {
            // Store the key hashes in a buffer.
            pinnedKeys[index] =
                LongBuffer
                    .allocate(2)
                    .put(hexPublicKeyHashes[intIndex++])
                    .put(hexPublicKeyHashes[intIndex++]);
        }
    }

    /**
     * Four ints form each pin, each pair joined as high and low halves. Here & binds tighter than
     * |, so the mask applies to the low int. With ints 0x00000001 and 0xFFFFFFFF the long is
     * 0x00000001FFFFFFFF; without the mask, the -1 would sign-extend and set every bit.
     */
    public PublicKeyTrustManager(int[] hexPublicKeyHashes)
    {
        pinnedKeys = new LongBuffer[hexPublicKeyHashes.length / 4];

        for (int intIndex = 0, index = 0; index < pinnedKeys.length; index++)
        {
            // Store the key hashes in a buffer, combining each pair of ints
            // into a long.
            pinnedKeys[index] =
                LongBuffer
                    .allocate(2)
                    .put((((long)hexPublicKeyHashes[intIndex++]) << 32) | ((long)hexPublicKeyHashes[intIndex++]) & 0xFFFFFFFFL)
                    .put((((long)hexPublicKeyHashes[intIndex++]) << 32) | ((long)hexPublicKeyHashes[intIndex++]) & 0xFFFFFFFFL);
        }
    }

    // Implementations for X509TrustManager.

    public void checkClientTrusted(X509Certificate[] chain,
                                   String            authType)
    throws CertificateException
    {
        // Client authentication is refused for every chain.
        throw new CertificateException(decodeString((short)28, 35, (byte)(encodedData[0+18] + 0x01)));
    }


    /**
     * An empty chain skips the loop and throws CertificateException. A null chain throws inside
     * the try, which the catch turns into the same CertificateException.
     */
    public void checkServerTrusted(X509Certificate[] chain,
                                   String            authType)
    throws CertificateException
    {
        try
        {
            try
            {
                X509Certificate issuedCertificate = null;

                for (X509Certificate certificate : chain)
                {
                    // Each certificate must have signed the one before it.
                    if (issuedCertificate != null)
                    {
                        // The previous certificate must verify under this one's key. A failure
                        // throws, skips all pin checks, and ends in CertificateException.
                        issuedCertificate.verify(certificate.getPublicKey());
                    }
                    issuedCertificate = certificate;

                    String reflectionArgument = decodeString((short)29, encodedData[0+76], (byte)60);

                    // Obtain an object through a reflected static method.
                    Object reflectedObject;
                    try
                    {
                        reflectedObject = Class.forName(decodeString(encodedData[0+20], (byte)(encodedData[0+20] | 0x1A), encodedData[0+64])).getMethod(decodeString(encodedData[0+41], (byte)(encodedData[0+14] - 1), (byte)((encodedData[0+14] - 1) | 0x34)), new Class[] { String.class }).invoke(null, new Object[] { reflectionArgument });
                    }
                    catch (Throwable t)
                    {
                        // Unwraps the reflective failure, so an Exception cause lands in the catch
                        // below and an Error cause reaches the outer handler.
                        throw t.getCause();
                    }

                    byte[] encodedPublicKey = certificate.getPublicKey().getEncoded();

                    // Let the reflected object derive the bytes to compare
                    // from the certificate's public key.
                    byte[] computedBytes;
                    try
                    {
                        computedBytes = (byte[])Class.forName(decodeString(encodedData[0+20], (byte)(encodedData[0+20] | 0x1A), encodedData[0+64])).getMethod(decodeString(encodedData[0+22], encodedData[0+15], (byte)(encodedData[0+51] - 1)), new Class[] { byte[].class }).invoke(reflectedObject, new Object[] { encodedPublicKey });
                    }
                    catch (Throwable t)
                    {
                        throw t.getCause();
                    }

                    // ByteBuffer is big-endian by default, so the first 8 bytes form the first
                    // long, matching the hex-string order. asLongBuffer drops any bytes past a
                    // multiple of 8.
                    LongBuffer computedBuffer =
                        ByteBuffer
                            .wrap(computedBytes)
                            .asLongBuffer();

                    // Compare with each pinned key.
                    for (LongBuffer pinnedKey : pinnedKeys)
                    {
                        // LongBuffer.equals compares the remaining elements, so a match needs
                        // exactly 2 longs, meaning 16 to 23 computed bytes. Both buffers are
                        // rewound before each comparison because put left each pinned buffer's
                        // position at its end.
                        if (pinnedKey.rewind().equals(computedBuffer.rewind()))
                        {
                            // Accepts at the first pinned certificate. Links past it in the chain
                            // are not verified.
                            return;
                        }
                    }
                }
            }
            catch (Exception e) {}

            // Reached after any verification failure, any reflective Exception, or no match for
            // any certificate.
            throw new CertificateException();
        }
        catch (Throwable undeclared)
        {
            // Rethrows the CertificateException above, or an Error, unchanged and unwrapped.
            throw rethrow(undeclared);
        }
    }


    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }


    // Rethrows any throwable without having to declare it.

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable caughtThrowable) throws T
    {
        // T is erased, so the cast does nothing at runtime and the original throwable propagates.
        // The RuntimeException return type only lets callers write throw.
        throw (T)caughtThrowable;
    }


    // Small utility methods.

    /**
     * Decodes and returns an encrypted string.
     *
     * @param key       the value from which the first character is derived.
     * @param lastIndex the index of the last character.
     * @param start     the start position in the encoded data.
     */
    private static String decodeString(short key, int lastIndex, byte start)
    {
        // Builds lastIndex + 1 bytes, starting at 0x6A - key, then adds encodedData at positions
        // start + 5 through start + 4 + lastIndex. Every one of those positions must lie inside
        // the table.
        byte[] encoded = encodedData;
        byte[] chars   = new byte[lastIndex+1];

        int value    = 0x6A - key;
        int position = start + 4;

        for (int index = 0; ; index++)
        {
            // The cast keeps the low 8 bits of the running sum.
            chars[index] = (byte)value;
            position++;
            if (index == lastIndex)
            {
                // Interning makes repeated decodes of the same arguments share one string; hibyte
                // 0 maps each byte b to char (b & 0xFF).
                return new String(chars, 0).intern();
            }
            value += encoded[position];
        }
    }
}
