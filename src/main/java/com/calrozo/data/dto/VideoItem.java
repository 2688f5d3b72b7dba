package com.calrozo.data.dto;

public class VideoItem {
    public enum Type {
        YOUTUBE_VIDEO,
        YOUTUBE_HEADER,
        INSTAGRAM_HEADER;
    }
    /**
     * Parsed videos keep the default. Header rows pass their type to the constructor.
     */
    public Type type = Type.YOUTUBE_VIDEO;

    public String id;
    //in case of YOUTUBE_VIDEO - this is a video name
    public String name;
    public String image;
    public String description;

    public String videoId;

    public VideoItem() {
    }

    public VideoItem(Type type) {
        this.type = type;
    }
}
