/*
 * Holds two maps with the same key type, one of cached values and one of pending requests. Callers
 * change both through the getters, because this class never fills them itself.
 */
package com.calrozo.myutillibrary.valuesChache;

import java.util.HashMap;

public class ValuesCache<Key, Value, Request> {

    HashMap<Key, Value> mCache = new HashMap<>();
    HashMap<Key, Request> mAsyncRequests = new HashMap<>();

    public HashMap<Key, Value> getCache() {
        return mCache;
    }

    public HashMap<Key, Request> getRequests() {
        return mAsyncRequests;
    }

    public boolean hasRunningRequest(Key key) {
        // A key mapped to null counts as having no running request.
        return mAsyncRequests.get(key) != null;
    }

}
