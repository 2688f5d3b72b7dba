// Stand-in for the Batch push SDK's Config (not served): holds the API key.
package com.batch.android;

public final class Config {
    private final String mApiKey;

    public Config(String apiKey) {
        mApiKey = apiKey;
    }
}
