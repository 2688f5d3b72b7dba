/*
 * Sends HTTP POST requests and returns the response body as text, either as a url-encoded form or
 * as a multipart/form-data upload of fields and files. Both post variants follow the same path:
 * open an HttpURLConnection, write the body, wait for the status code, reject anything but 200,
 * read the body line by line, then disconnect. They share a cancel flag and a busy flag guarded by
 * one lock, so cancel() may be called from another thread; a cancelled call returns an empty
 * string instead of a body or an error. The multipart helpers are used in a fixed order: fields,
 * then files, then finishWrite last.
 */
package com.calrozo.subscriptions.subscriptions;

import com.calrozo.myutillibrary.System.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Method cancel() can be used to stop any instance of the ServerRequest
 */

public class ServerRequest {
    /**
     * Set by cancel() and never cleared, so once it is true every later post on this instance
     * still sends its request but returns an empty string.
     */
    private boolean mIsCancelled = false;

    private boolean mIsBusy = false;

    /**
     * Lock for both flags; cancel() and the checks inside post synchronize on it, so a flag change
     * is seen between the steps of a running request.
     */
    private final Object mutex = new Object();

    /**
     * Sends url-encoded parameters to the given url with POST and returns the response body
     * @param url
     * @param urlParameters
     * @return response body, or an empty string if the request was cancelled
     */
    public String post(String url, Map<String, String> urlParameters) throws Error {
        synchronized (mutex) {
            mIsBusy = true;
        }

        // Encoded once before connecting; formatParams turns, for example, {email=a b} into
        // "&email=a+b".
        String urlParams = formatParams(urlParameters);

        BufferedReader reader = null;
        String retVal = "";
        Error error = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)(new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // URLEncoder output is plain ASCII, so writing it with the platform's default charset
            // does not change the bytes.
            OutputStreamWriter serverOutputWriter = new OutputStreamWriter(connection.getOutputStream());
            serverOutputWriter.write(urlParams);
            serverOutputWriter.flush();
            serverOutputWriter.close();
            // Blocks until the server answers; this is the first cancel check after the upload, so
            // a cancel during the upload still lets the whole body go out.
            int responseCode = connection.getResponseCode();

            synchronized (mutex) {
                // A cancelled request returns "" before the status is examined, so even a failing
                // status gives an empty string; the finally block still disconnects.
                if (mIsCancelled){
                    return "";
                }

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    MyLog.e("Server response code is : " + responseCode);
                    mIsBusy = false;
                    // The status code alone becomes the message, e.g. a 404 reply gives an Error
                    // whose message is "404".
                    throw new Error("" + responseCode);
                }
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            try {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // The flag is checked in the loop condition and again under the lock, so a cancel
                // mid-body stops further lines from being appended, and the final block then
                // returns "". Each line gets "\n", so "a\r\nb" becomes "a\nb\n".
                while ((line = reader.readLine()) != null && !mIsCancelled) {
                    synchronized (mutex) {
                        if (!mIsCancelled) {
                            stringBuilder.append(line);
                            stringBuilder.append("\n");
                        }
                    }
                }
                retVal = stringBuilder.toString();
            } catch (Exception e) {
                synchronized (mutex) {
                    MyLog.e("Exception while sending post request to server. Exception: " + e.getMessage());
                    error = new Error(e);
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                        synchronized (mutex) {
                            if (!mIsCancelled) {
                                MyLog.e("Exception while sending post request to server. Exception: " + ioe.getMessage());
                                // Keeps the first failure: a close error is only recorded when
                                // reading succeeded.
                                if (error == null) {
                                    error = new Error(ioe);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures opening the connection, writing the body or reading the status land here
            // and are held in error until the final block.
            synchronized (mutex) {
                MyLog.e("Exception while sending post request to server. Exception: " + e.getMessage());
                error = new Error(e);
            }
        } finally {
            // Runs on every exit, including the early return for a cancelled request.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Decides the outcome in one locked step: cancellation wins over any stored error, then a
        // stored error is thrown, otherwise the body is returned.
        synchronized (mutex) {
            mIsBusy = false;

            if (mIsCancelled) {
                return "";
            } else {
                if (error != null) {
                    throw error;
                }

                return retVal;
            }
        }
    }

    // set true to dump multipart requests to DEBUG_REQUEST_FILE_PATH
    private static boolean DEBUG_POST_DATA = false;
    /**
     * FileOutputStream opens this path without append, so each multipart request overwrites the
     * previous dump.
     */
    private static final String DEBUG_REQUEST_FILE_PATH = "/storage/emulated/0/DP24 DEBUG/urlConnectionDump.txt";

    /**
     * Multipart headers and delimiters end with CRLF rather than the platform line separator,
     * which is why the helpers append this constant instead of calling println.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Sends a multipart/form-data POST request with form fields and files
     * @param url
     * @param postBodyParameters
     * @param files file paths you want to send
     * @return response body, or an empty string if the request was cancelled
     */
    public String post(String url, Map<String, String> postBodyParameters, Map<String, String> files) throws Error {
        if (DEBUG_POST_DATA) {
            // Creates the dump file and its parent folders up front; a failure here is only
            // logged, and if the later FileOutputStream cannot open the file, that becomes the
            // request's error.
            File debugFileDirectory = new File(DEBUG_REQUEST_FILE_PATH);
            debugFileDirectory.getParentFile().mkdirs();
            try {
                debugFileDirectory.createNewFile();
            } catch (IOException e) {
                MyLog.e("Failed to create temp file  " + debugFileDirectory.getAbsolutePath() + ": " + e.toString());
            }
        }

        // The boundary must not occur inside any field value or file content, because the receiver
        // splits the body at each occurrence.
        String boundary = "DrumPads24_http_multipart_data_boundary***********"
                        + "hashLKJFuNf2398gnfJ3fe"
                        + "************";

        BufferedReader reader = null;
        String retVal = "";
        Error error = null;

        OutputStream debugFileOutputStream = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)(new URL(url).openConnection());
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Chunked streaming with the default chunk size sends the body as it is written, so
            // files are not buffered whole in memory and no Content-Length is needed up front.
            connection.setChunkedStreamingMode(0);

            OutputStream uploadStream = connection.getOutputStream();
            // Auto-flush only fires on println, printf and format, and the helpers use append, so
            // they flush explicitly; this text writer and the raw uploadStream feed the same
            // connection stream and must be flushed before switching from one to the other.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(uploadStream), true);
            PrintWriter debugRequestWriter = null;
            if (DEBUG_POST_DATA) {
                debugFileOutputStream = new FileOutputStream(DEBUG_REQUEST_FILE_PATH);
                debugRequestWriter = new PrintWriter(debugFileOutputStream);
            }

            // add simple form fields
            for (String key : postBodyParameters.keySet()) {
                String value = postBodyParameters.get(key);
                // Fields go out before files, in the map's key iteration order.
                addFormField(key, value, boundary, writer, debugRequestWriter);
            }

            // add files
            for (String fileIdentifier : files.keySet()) {
                String filePath = files.get(fileIdentifier);
                // Only the last path segment is sent as the filename, e.g. a path ending in
                // /cache/a.jpg sends a.jpg.
                String fileName = new File(filePath).getName();
                addFilePart(fileIdentifier, new File(filePath), fileName, writer, uploadStream, debugRequestWriter, debugFileOutputStream, boundary);
            }

            // Writes the closing delimiter and closes the writer, which also closes uploadStream;
            // the body must be complete before getResponseCode below.
            finishWrite(writer, debugRequestWriter, boundary);

            int responseCode = connection.getResponseCode();
            synchronized (mutex) {
                if (mIsCancelled) {
                    return "";
                }

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    MyLog.e("Server response code is : " + responseCode);
                    mIsBusy = false;
                    throw new Error("" + responseCode);
                }
            }

            // read response from server
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            // Unlike the url-encoded variant, lines are appended without checking the cancel flag;
            // a cancel during reading still yields "" from the final block.
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            retVal = sb.toString();
        } catch (Exception e) {
            synchronized (mutex) {
                MyLog.e("Exception while sending post request to server. Exception: " + e.getMessage());
                error = new Error(e);
            }
        } finally {
            // a failure closing the reader skips closing the debug stream
            try {
                if (reader != null) {
                    reader.close();
                }
                if (debugFileOutputStream != null) {
                    debugFileOutputStream.close();
                }
            } catch (IOException ioe) {
                synchronized (mutex) {
                    if (!mIsCancelled) {
                        MyLog.e("Exception while sending post request to server. Exception: " + ioe.getMessage());
                        if (error == null) {
                            error = new Error(ioe);
                        }
                    }
                }
            }
            // Disconnect runs after the close attempts, whether or not they failed.
            if (connection != null) {
                connection.disconnect();
            }
        }

        synchronized (mutex) {
            mIsBusy = false;

            if (mIsCancelled) {
                return "";
            } else {
                if (error != null) {
                    throw error;
                }

                return retVal;
            }
        }
    }

    /**
     * Adds a form field to the request
     *
     * @param fieldName field name
     * @param fieldValue field value
     */
    private void addFormField(String fieldName, String fieldValue, String boundary, PrintWriter writer, PrintWriter debugWriter) {
        // Index 1 is the debug writer and is visited only when DEBUG_POST_DATA is true; when it is
        // false, count is 0 and the loop touches only the upload writer, so a null debugWriter is
        // never used.
        PrintWriter[] writers = {writer, debugWriter};
        int i = 0;
        int count = 1;
        if (!DEBUG_POST_DATA) {
            count = 0;
        }
        while(i <= count) {
            writers[i].append("--").append(boundary).append(LINE_FEED);
            writers[i].append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"").append(LINE_FEED);
            writers[i].append("Content-Type: text/plain").append(LINE_FEED);
            writers[i].append(LINE_FEED);
            // The value is written as given, without escaping; for name=email and value=x the part
            // is the delimiter line, the disposition line, "Content-Type: text/plain", a blank
            // line, then "x", each ended by CRLF.
            writers[i].append(fieldValue).append(LINE_FEED);
            writers[i].flush();
            i++;
        }
    }

    /**
     * Adds a upload file section to the request
     */
    private void addFilePart(String fieldName, File uploadFile, String fileName, PrintWriter writer, OutputStream uploadStream, PrintWriter debugWriter, OutputStream debugStream, String boundary)
            throws IOException {
        PrintWriter[] writers = {writer, debugWriter};
        OutputStream[] streams = {uploadStream, debugStream};
        int i = 0;
        int count = 1;
        if (!DEBUG_POST_DATA) {
            count = 0;
        }
        while(i <= count) {
            writers[i].append("--").append(boundary).append(LINE_FEED);
            writers[i].append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
            writers[i].append("Content-Type: application/octet-stream").append(LINE_FEED);
            writers[i].append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            writers[i].append(LINE_FEED);
            // Flushes the header text before the raw bytes go to streams[i]; otherwise file bytes
            // could reach the connection ahead of buffered header text.
            writers[i].flush();

            // The file is opened once per destination, so with debugging on it is read twice; a
            // missing file throws here and aborts the request through post's catch.
            FileInputStream inputStream = new FileInputStream(uploadFile);
            try {
                byte[] buffer = new byte[4096];
                uploadFile.length();
                int bytesRead = -1;
                // Copies in 4096-byte chunks: a 10000-byte file takes reads of 4096, 4096 and 1808
                // bytes before read returns -1.
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    streams[i].write(buffer, 0, bytesRead);
                }
                streams[i].flush();
            } finally {
                inputStream.close();
            }
            // CRLF ends the file content so that the next delimiter starts on its own line.
            writers[i].append(LINE_FEED);
            writers[i].flush();
            i++;
        }
    }

    /**
     * Writes the closing boundary and closes the writers.
     */
    private void finishWrite(PrintWriter writer, PrintWriter debugWriter, String boundary) {
        PrintWriter[] writers = {writer, debugWriter};
        int i = 0;
        int count = 1;
        if (!DEBUG_POST_DATA) {
            count = 0;
        }
        while(i <= count) {
            // An extra CRLF, then the final delimiter, "--" + boundary + "--", which marks that no
            // parts follow.
            writers[i].append(LINE_FEED).flush();
            writers[i].append("--").append(boundary).append("--").append(LINE_FEED);
            // Closing each PrintWriter closes its underlying stream: the connection's upload
            // stream and, when debugging, the dump file.
            writers[i].close();
            i++;
        }
    }

    /**
     * Builds key=value pairs, each prefixed by "&", with values UTF-8 percent-encoded and keys
     * left as they are; {email=a@b c} gives "&email=a%40b+c", and an empty map gives "".
     */
    private String formatParams(Map<String, String> params) {
        StringBuilder retVal = new StringBuilder("");
        for (String key: params.keySet()) {
            retVal.append("&");
            retVal.append(key);
            retVal.append("=");
            try {
                retVal.append(URLEncoder.encode(params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                synchronized (mutex) {
                    if (mIsCancelled) {
                        return "";
                    } else {
                        MyLog.e("Exception while sending post request to server. Exception: " + e.getMessage());
                        e.printStackTrace();
                        mIsBusy = false;
                    }
                }
            }
        }

        return retVal.toString();
    }
    /**
     * Only raises the flag; a running post notices it at its next check and returns "" without
     * aborting the connection.
     */
    public void cancel() {
        synchronized (mutex) {
            mIsCancelled = true;
        }
    }
}
