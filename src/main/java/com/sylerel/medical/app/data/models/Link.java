package com.sylerel.medical.app.data.models;

/**
 * One entry of links.json.
 */
public class Link {
    public String name;
    public String url;
}
