package com.sylerel.medical.app.data.models;

/**
 * One image of an item: the picture to show, its source and its caption.
 */
public class ImageInfo {
    public String url;
    public String source;
    public String description;
}
