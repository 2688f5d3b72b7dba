package com.calrozo.data;

import android.content.Context;

import com.calrozo.data.dto.VideoItem;
import com.calrozo.util.Util;
import com.yelp.android.webimageview.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProvider {

    private static List<VideoItem> videoItems = null;

    public static List<VideoItem> getVideos() {
        return videoItems;
    }

    /**
     * Parses once unless force is true. Any missing required key throws JSONException, and then
     * the cache keeps its previous value.
     */
    public static List<VideoItem> parseVideosFile(Context context, String jsonName, boolean force)
            throws IOException, JSONException {
        if (videoItems == null || force) {
            List<VideoItem> items = new ArrayList<>();
            String data = Util.streamToString(
                    new FileInputStream(new File(context.getFilesDir(), jsonName)));

            JSONObject mainJsonObject = new JSONObject(data);
            JSONArray itemsArray = mainJsonObject.getJSONArray("items");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                VideoItem videoItem = new VideoItem();
                videoItem.id = item.getString("id");
                // Only items with a snippet and a resourceId.videoId are kept. Everything else is
                // dropped.
                if (item.has("snippet")) {
                    JSONObject snippet = item.getJSONObject("snippet");
                    videoItem.name = snippet.getString("title");
                    videoItem.description = snippet.getString("description");
                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                    // Picks the largest thumbnail present: maxres, then standard, high, medium. If
                    // none is present, image stays null.
                    if (thumbnails.has("maxres")) {
                        videoItem.image = thumbnails.getJSONObject("maxres").getString("url");
                    } else if (thumbnails.has("standard")) {
                        videoItem.image = thumbnails.getJSONObject("standard").getString("url");
                    } else if (thumbnails.has("high")) {
                        videoItem.image = thumbnails.getJSONObject("high").getString("url");
                    } else if (thumbnails.has("medium")) {
                        videoItem.image = thumbnails.getJSONObject("medium").getString("url");
                    }
                    if (snippet.has("resourceId")
                            && snippet.getJSONObject("resourceId").has("videoId")) {
                        videoItem.videoId = snippet.getJSONObject("resourceId").getString("videoId");
                        items.add(videoItem);
                    }
                }
            }
            // The list is published only after the whole array has parsed.
            videoItems = items;
            for (VideoItem item : videoItems) {
                ImageLoader.preload(item.image);
            }
        }
        return videoItems;
    }

}
