package com.batch.android.time;

import com.batch.android.json.JSONObject;

final class ResponseParser {

    /* -------------------------------------------------
     * Json
     * ----------------------------------------------- */

    /**
     * Extracts a JSONObject from the response body
     *
     * @return A JSONObject or null in case of error
     */
    protected static JSONObject parseJson(byte[] rawBody ) {
        // A null body is treated as a caller error and thrown, unlike decode and parse failures.
        if ( null == rawBody ) {
            throw new NullPointerException( "Null content" );
        }
        try
        {
            String jsonResult = decodeString( rawBody );
            // If decodeString returned null, this constructor is expected to throw, so the failure
            // ends in the catch below.
            JSONObject scriptResponseJson = new JSONObject( jsonResult );
            return scriptResponseJson;
        }
        catch ( Exception e ) {
            // Every decode or parse failure is only logged; callers must handle a null result.
            Logger.error( "Error while casting response to json", e );
            return null;
        }
    }

    /* -------------------------------------------------
     * String
     * ----------------------------------------------- */

    /**
     * Get a string from the response body
     *
     * @return A String or null in case of error
     */
    protected static String decodeString(byte[] rawBody ) {
        if ( null == rawBody ) {
            throw new NullPointerException( "Null content" );
        }
        try
        {
            return TextDecoder.decode( rawBody );
        }
        catch ( Exception e ) {
            Logger.error( "Error while casting response to string", e );
            return null;
        }
    }
}
