/*
 * Wraps HttpURLConnection for two jobs: fetching a GET response as text and streaming a download
 * into a file, plus a static MD5 hex helper. Each instance carries per-request state: an interrupt
 * flag that the read loops check between reads, the last error message set by riseError, and byte
 * counters that getProgress turns into a fraction. Because the counters are volatile, another
 * thread can poll getProgress while downloadFile runs.
 */
package com.calrozo.myutillibrary.System;

import com.calrozo.myutillibrary.Files.FileUtils;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkUtils {

    private boolean mIsInterrupted = false;
    private String mLastErrorString = null;
    private boolean mIsError = true;

    //downloadFile() related fields and constants
    private static final int BUFFER_SIZE = 4096;
    private volatile long mBytesReceived = 0;
    private volatile long mContentLength = 0;

    public String sendHttpGet(String httpUrl)
    {
        String response = null;
        // Both flags are reset at the start of each request, so an interrupt issued before the
        // call has no effect on it.
        mIsError = false;
        mIsInterrupted = false;

        BufferedReader in = null;
        try
        {
            URL url=new URL(httpUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");

            int serverCode = c.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, records an error
            // and returns null; the finally block still runs, with no reader to close.
            if (serverCode != HttpURLConnection.HTTP_OK) {
                riseError("Server response code is : " + serverCode);
                return null;
            }


            in = new BufferedReader(
                    new InputStreamReader(
                            c.getInputStream()));
            String inputLine;
            StringBuffer responseStringBuffer = new StringBuffer();

            // readLine strips line endings, so each line gets "\n" back, and the last line gains
            // one even if the body had none; an interrupt ends the loop and the text read so far
            // is returned.
            while ((inputLine = in.readLine()) != null && mIsInterrupted == false) {
                responseStringBuffer.append(inputLine + "\n");
            }
            response = responseStringBuffer.toString();

        }
        catch (Exception e) {
            // After an exception the response stays null; the reason can be read from
            // getLastErrorString.
            riseError("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    riseError("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

    private void riseError(String str) {
        MiscUtils.log(str, true);
        mLastErrorString = str;
        mIsError = true;
    }

    /**
     * The flag is checked only between lines or buffers, so a read that is blocked on the network
     * is not cut short.
     */
    public void interrupt() {
        mIsInterrupted = true;
    }

    public String getLastErrorString(){
        return mLastErrorString;
    }


    public void downloadFile(String httpUrl, String downloadDirectoryPath) {
        mIsInterrupted = false;
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(httpUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            int responseCode = httpConn.getResponseCode();

            // always check HTTP response code first
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String fileName = "";
                String disposition = httpConn.getHeaderField("Content-Disposition");
                httpConn.getContentType();
                // getContentLength returns -1 when the server sends no length, and getProgress
                // reports 0 in that case.
                mContentLength = httpConn.getContentLength();
                mBytesReceived = 0;

                if (disposition != null) {
                    // extracts file name from header field
                    int index = disposition.indexOf("filename=");
                    // For example, 'attachment; filename="a.zip"; size=3' gives "a.zip": the 9
                    // characters of "filename=" are skipped, and the rest is cut at the first
                    // semicolon, trimmed and stripped of quotes. A header that lacks "filename="
                    // or starts with it (index 0) leaves the name empty.
                    if (index > 0) {
                        // the value runs to the next parameter, with or without quotes
                        fileName = disposition.substring(index + 9).split(";")[0].trim().replace("\"", "");
                    }
                } else {
                    // extracts file name from URL
                    fileName = httpUrl.substring(httpUrl.lastIndexOf("/") + 1,
                            httpUrl.length());
                }

                String saveFilePath = downloadDirectoryPath + File.separator + fileName;

                // An empty name makes saveFilePath resolve to the directory itself, which fails
                // this check, as does any name whose canonical path leaves the directory through
                // "..".
                if (!isInsideDirectory(new File(downloadDirectoryPath + File.separator),
                        new File(saveFilePath))) {
                    httpConn.disconnect();
                    riseError("Failed to download file " + httpUrl + ". Invalid file name: " +
                            fileName);
                    return;
                }

                // opens input stream from the HTTP connection
                inputStream = httpConn.getInputStream();

                // opens an output stream to save into file
                outputStream = new FileOutputStream(saveFilePath);

                int bytesRead = -1;
                byte[] buffer = new byte[BUFFER_SIZE];
                // An interrupt leaves the file holding only the bytes written so far, and no error
                // is recorded.
                while ((bytesRead = inputStream.read(buffer)) != -1 &&
                        mIsInterrupted == false) {
                    outputStream.write(buffer, 0, bytesRead);
                    mBytesReceived += bytesRead;
                }

                outputStream.close();
                inputStream.close();
                httpConn.disconnect();

            } else {
                riseError("Failed to download file " + httpUrl + ". Server replied HTTP code: " +
                        responseCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            riseError("Failed to download file " + httpUrl + ". Exception: " + e.toString());
        } finally {
            // Runs on every path, including the early return for a bad name, so the streams and
            // the connection are released after errors too.
            FileUtils.tryCloseStreams(outputStream, inputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/dl2/x" from matching the base
        // "/data/dl".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public float getProgress() {
        if (mContentLength <= 0) {
            return 0;
        } else {
            // For example, 1024 of 4096 bytes gives 0.25; both longs are cast to float before
            // dividing, so the result is not truncated by integer division.
            return (float) mBytesReceived / (float) mContentLength;
        }
    }


    public static String getMd5EncryptedString(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        byte[] hash = null;
        try {
            hash = md.digest(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // A 16-byte MD5 digest becomes 32 lowercase hex characters; b & 0xFF turns a signed byte
        // such as -1 into 255 ("ff"), and values below 0x10 get a leading zero, so 0x0a prints as
        // "0a".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

}
