package com.sylerel.medical.app.events;

/**
 * The shown item's name and keywords, for the ads.
 */
public class TitleEvent {
    public final String title;

    public TitleEvent(String title) {
        this.title = title;
    }
}
