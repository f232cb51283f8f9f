/*
 * Static helpers for reading text from files, readers and streams, copying a file into a stream,
 * Java-serializing objects to and from files, writing strings to files, and hashing a string with
 * SHA-256. The text readers all go through getStringFromReader, which drains its input in
 * 1024-char chunks. Each method closes the stream it opens or wraps in a finally block, so it is
 * released even when an exception is thrown.
 */
package com.dalrotia.misiglock.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IOUtil {

    public static String getFileContent(String path) throws FileNotFoundException, IOException {
        // FileReader decodes with the platform default charset, unlike getStringFromStream, which
        // uses UTF-8.
        return getStringFromReader(new FileReader(path));
    }

    public static String getFileContent(File file) throws IOException {
        return getStringFromReader(new FileReader(file));
    }

    /**
     * Reads until read returns -1, so an empty reader yields "". Closing the BufferedReader also
     * closes the reader passed in.
     */
    public static String getStringFromReader(Reader reader) throws IOException {
        Writer writer = new StringWriter();

        Reader buffReader = null;
        try {
            buffReader = new BufferedReader(reader);
            char[] bufer = new char[1024];

            while (true) {
                int length = buffReader.read(bufer);
                if (length == -1) {
                    break;
                }

                // Only the first length chars are written, because the last chunk is usually
                // shorter than the buffer.
                writer.write(bufer, 0, length);
            }
        } finally {
            if (buffReader != null) {
                buffReader.close();
            }
        }

        String result = writer.toString();
        return result;
    }

    public static String getStringFromStream(InputStream is) throws IOException {
        // A null stream gives "" instead of an exception.
        return is == null ? "" : getStringFromReader(new InputStreamReader(is, "UTF-8"));
    }

    /**
     * The caller's stream is written to but not flushed or closed; only the file stream opened
     * here is closed.
     */
    public static void copyFileToStream(String filePath, OutputStream stream) throws IOException {
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(filePath);
            byte[] bufer = new byte[1024];

            while (true) {
                int length = inStream.read(bufer);
                if (length == -1) {
                    break;
                }

                stream.write(bufer, 0, length);
            }
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadObject(File path) throws StreamCorruptedException,
            FileNotFoundException, IOException, ClassNotFoundException {
        return (T) loadObject(new FileInputStream(path));
    }

    @SuppressWarnings("unchecked")
    public static <T> T loadObject(InputStream is) throws StreamCorruptedException,
            FileNotFoundException, IOException, ClassNotFoundException {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(is);
            // Closing the object stream in finally also closes is.
            return (T) in.readObject();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static <T> void saveObject(T obj, File path) throws FileNotFoundException,
            IOException {
        ObjectOutputStream out = null;

        try {
            // An existing file at path is overwritten.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static void saveStringToFile(File file, final String data, final boolean append) throws IOException {
        OutputStreamWriter writer = null;
        try {
            // With append true the text goes at the end of the file, otherwise the file is
            // truncated; the writer encodes with the platform default charset.
            final FileOutputStream fout = new FileOutputStream(file, append);
            writer = new OutputStreamWriter(fout);
            writer.write(data);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public static void saveStringToFile(String path, final String data) throws IOException {
        saveStringToFile(new File(path), data, false);
    }

    /**
     * SHA-256 of the UTF-8 bytes of value, as 64 lower-case hex digits.
     */
    public static String getHash(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // A negative byte is printed as its unsigned value, so -1 becomes "ff" and every
                // byte takes exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
