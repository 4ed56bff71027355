package com.sylerel.medical.app;

/**
 * Build-wide constants of the dictionary.
 */
public final class AppConfig {

    /**
     * Image rows are keyed by the item id plus this offset; BASE_IMAGE is the same value under the
     * name the provider's join uses.
     */
    public static final int idOffset = 1000;
    public static final Integer BASE_IMAGE = idOffset;

    /**
     * Number of history rows the history list shows, newest first.
     */
    public static final int HISTORY_LIMIT = 50;

    private AppConfig() {
    }
}
