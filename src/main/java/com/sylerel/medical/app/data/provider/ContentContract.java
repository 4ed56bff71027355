package com.sylerel.medical.app.data.provider;

import android.net.Uri;

/**
 * The URIs of RefContentProvider; each path is one route of its UriMatcher.
 */
public final class ContentContract {

    public static final String AUTHORITY = "com.soft24hours.dictionaries.dictionary3.base";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final class ItemUris {
        public static final Uri DETAIL_URI = Uri.withAppendedPath(BASE_URI, "detail");
        public static final Uri DETAIL_BY_URL_URI = Uri.withAppendedPath(BASE_URI, "detail_by_url");
        public static final Uri TITLE_URI = Uri.withAppendedPath(BASE_URI, "title");
    }

    public static final class BlockUris {
        public static final Uri BLOCK_URI = Uri.withAppendedPath(BASE_URI, "block_content");
    }

    public static final class ImageUris {
        public static final Uri IMAGE_URI = Uri.withAppendedPath(BASE_URI, "base_image4item");
        public static final Uri IMAGES_URI = Uri.withAppendedPath(BASE_URI, "list_images4item");
    }

    public static final class ItemsUriTable {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "titles");
        public static final Uri FILTER_URI = Uri.withAppendedPath(BASE_URI, "search");
        public static final Uri FAVORITES_URI = Uri.withAppendedPath(BASE_URI, "favorites");
    }

    /**
     * History: the list, and the route that records one item (spelled as the provider matches it).
     */
    public static final class HistoryUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "history");
        public static final Uri ITEM_URI = Uri.withAppendedPath(BASE_URI, "history_iem");
    }

    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, "favorite");
    }

    private ContentContract() {
    }
}
