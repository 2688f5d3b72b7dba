/*
 * Performs a blocking HTTP GET and returns the body as text, recording failures on the instance.
 * sendHttpGet resets the interrupt and error flags and returns null on a non-200 status or any
 * exception. Otherwise it returns the lines read, each ending in "\n". interrupt sets a flag
 * checked between lines, so another thread can stop the read early and get a partial body.
 * mLastErrorString is never cleared at the start of a request, so getLastErrorString may report an
 * earlier failure.
 */
package com.calrozo.myutillibrary.systemUtils;

import com.calrozo.myutillibrary.otherUtils.MiscUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    private boolean mIsInterrupted = false;

    private String mLastErrorString = null;
    private boolean mIsError = true;

    public String sendHttpGet(String url) {
        mIsError = false;
        mIsInterrupted = false;
        String rootResult = null;

        BufferedReader in = null;

        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();

            // Any status other than 200, e.g. 204 or 404, is recorded as an error and returns
            // null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                riseError("Server response code is : " + responseCode);
                return null;
            }

            in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine runs before the flag is tested, so a line read after interrupt() is dropped
            // rather than appended.
            while ((inputLine = in.readLine()) != null && !mIsInterrupted) {
                // readLine strips line endings, so a body "a\r\nb" comes back as "a\nb\n".
                response.append(inputLine + "\n");
            }

            rootResult = response.toString();
        } catch (Exception e) {
            riseError("Exception: " + e.getMessage());
            e.printStackTrace();

            return null;
        } finally {
            // A failure to close is recorded as an error, but the body already read is still
            // returned.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    riseError("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return rootResult;
    }

    /**
     * Logs the message and stores it for getLastErrorString.
     */
    private void riseError(String errorString) {
        MiscUtils.log(errorString, true);

        mLastErrorString = errorString;
        mIsError = true;
    }

    public void interrupt() {
        mIsInterrupted = true;
    }

    public String getLastErrorString() {
        return mLastErrorString;
    }
}
