/*
 * Answers content queries and edits by matching each URI to a code in a static UriMatcher and then
 * building raw SQL against the singleton DatabaseHelper's db. query, insert and delete each call
 * database.open() before touching db, then dispatch on the matched code. Most item codes read the
 * row id by parsing the URI's last path segment as an int. List queries filter dictionary rows by
 * the language index of StaticData.lang. insert and delete turn the same is_favorites column to 1
 * or 0, and insert can also add a history entry.
 */
package com.sylerel.medical.app.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.utils.LangUtils;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;

import java.util.Locale;

public class RefContentProvider extends ContentProvider {

    // Used for the UriMatcher

    private static final int TITLES = 1;
    /**
     * The codes only need to be distinct; query, getType, insert and delete all switch on them.
     */
    private static final int TITLES_SEARCH = 3;
    private static final int DETAIL = 2;
    private static final int DETAIL_BY_URL = 6;
    private static final int TITLE = 10;
    private static final int FAVORITES = 4;
    private static final int FAVORITE = 5;
    private static final int HISTORY = 7;
    private static final int BASE_IMAGE4ITEM = 11;
    private static final int LIST_IMAGE4ITEM = 12;
    private static final int HISTORY_ITEM = 8;
    private static final int BLOCK_CONTENT = 9;

    /**
     * A "*" matches exactly one path segment, and most item codes parse that segment with
     * Integer.parseInt. A non-numeric segment therefore throws NumberFormatException: query
     * catches it and returns null, while insert and delete let it propagate.
     */
    private static final UriMatcher uriMatcher;
    // Prepare the UriMatcher
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "titles", TITLES);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "detail/*", DETAIL);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "title/*", TITLE);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "detail_by_url/*", DETAIL_BY_URL);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "search", TITLES_SEARCH);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "favorites",
                FAVORITES);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "favorite/*", FAVORITE);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "history", HISTORY);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "history_iem/*", HISTORY_ITEM);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base",
                "block_content/*", BLOCK_CONTENT);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "base_image4item/*",BASE_IMAGE4ITEM);
        uriMatcher.addURI("com.soft24hours.dictionaries.dictionary3.base", "list_images4item/*",LIST_IMAGE4ITEM);
    }

    DatabaseHelper database;

    @Override
    public boolean onCreate() {
        // The same singleton instance is closed by UnzipAndCopyDatabaseService after it copies the
        // database, so every entry point below reopens it before use.
        database =  DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Codes that can return many rows map to the dir MIME type and single-row codes map to the
        // item type; an unmatched URI throws.
        switch (uriMatcher.match(uri)){
            case TITLES:
            case TITLES_SEARCH:
            case FAVORITES:
            case HISTORY:
            case LIST_IMAGE4ITEM:
                return "vnd.android.cursor.dir/titles";
            case DETAIL:
            case DETAIL_BY_URL:
            case TITLE:
            case FAVORITE:
            case HISTORY_ITEM:
            case BLOCK_CONTENT:
            case BASE_IMAGE4ITEM:
                return "vnd.android.cursor.item/detail";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            database.open();

            switch (uriMatcher.match(uri)) {
                case TITLE:
                    int itemId = Integer.parseInt(uri.getLastPathSegment());
                    // The LEFT JOIN keeps the item even when no urlimage row matches, leaving
                    // urlSmall null. The image row's _id must equal the item id minus the text of
                    // AppConfig.BASE_IMAGE, which is placed into the SQL unchanged. The empty
                    // string fills the %s before WHERE, so no extra clause is added.
                    String queryStr = String.format("SELECT  %s.%s, %s, %s, %s FROM %s " +
                                    " LEFT JOIN %s ON %s.%s=(%s.%s-%s) %s WHERE %s.%s=%s",
                            "dictionary", "_id", "Name", "is_favorites", "urlSmall", "dictionary",
                            "urlimage", "dictionary", "_id", "urlimage", "_id", AppConfig.BASE_IMAGE.toString(),
                            "",
                            "dictionary", "_id", String.valueOf(itemId));
                    return database.db.rawQuery(queryStr, null);
                case HISTORY:
                    // Locale.US keeps the %d limit in ASCII digits. Rows come out with the highest
                    // history _id first, are capped at AppConfig.HISTORY_LIMIT, and are restricted
                    // to the current language.
                    queryStr = String.format(Locale.US, "SELECT %s.%s FROM %s INNER JOIN %s ON %s.%s=%s WHERE Lang = %s ORDER BY %s.%s DESC  LIMIT %d",
                            "dictionary", "_id",
                            "history", "dictionary", "dictionary", "_id", "itemId", Integer.toString(LangUtils.localeIndex(StaticData.lang)),
                            "history", "_id",
                            AppConfig.HISTORY_LIMIT);
                    // If db is null, the switch breaks and query falls through to return null.
                    if (database.db != null) {
                        return database.db.rawQuery(queryStr, null);
                    }
                    break;
                case BLOCK_CONTENT:
                    int blockId = Integer.parseInt(uri.getLastPathSegment());
                    queryStr = "SELECT  Content FROM blocks WHERE _id=" + String.valueOf(blockId);
                    return database.db.rawQuery(queryStr, null);
                case LIST_IMAGE4ITEM:
                case BASE_IMAGE4ITEM:
                    int parentId = Integer.parseInt(uri.getLastPathSegment());
                    queryStr = String.format("SELECT  %s, %s, %s, %s FROM %s WHERE %s=%s",
                            "_id", "urlFull", "urlSmall", "urlDescription", "urlimage",
                            "_id", String.valueOf(parentId));
                    // Both image codes share one query on urlimage, with _id equal to the parsed
                    // id. BASE_IMAGE4ITEM appends LIMIT 1, so it yields at most one row, while
                    // LIST_IMAGE4ITEM returns every match.
                    if(uriMatcher.match(uri) == BASE_IMAGE4ITEM){
                        queryStr = queryStr + " LIMIT 1";
                    }
                    return database.db.rawQuery(queryStr, null);
                case DETAIL:
                    itemId = Integer.parseInt(uri.getLastPathSegment());
                    queryStr = String.format("SELECT  %s, %s, %s, %s, %s, %s FROM %s WHERE %s=%s", "_id", "Name", "Ref", "is_favorites", "Url", "KwRef", "dictionary", "_id", String.valueOf(itemId));
                    return database.db.rawQuery(queryStr, null);
                case DETAIL_BY_URL:
                    // Uri.getLastPathSegment returns the decoded segment. sqlEscapeString then
                    // wraps it in single quotes and doubles inner quotes, so a'b becomes 'a''b'.
                    String itemUrl = uri.getLastPathSegment();
                    queryStr = String.format("SELECT  %s, %s, %s, %s, %s, %s FROM %s WHERE Lang = %s AND %s=%s", "_id", "Name", "Ref", "is_favorites", "Url", "KwRef",
                            "dictionary" ,Integer.toString(LangUtils.localeIndex(StaticData.lang)), "Url", DatabaseUtils.sqlEscapeString(String.valueOf(itemUrl)));
                    return database.db.rawQuery(queryStr, null);
                case TITLES:
                case TITLES_SEARCH:
                case FAVORITES:
                    // These three codes build the same query; the favorites and filter query
                    // parameters decide the result, not which code matched. When favorites=true,
                    // the filter is ignored.
                    String filterString = uri.getQueryParameter("filter");
                    Boolean isFavs = "true".equals(uri.getQueryParameter("favorites"));
                    queryStr = String.format("SELECT %s FROM %s WHERE Lang = %s ", "_id", "dictionary",
                            Integer.toString(LangUtils.localeIndex(StaticData.lang)));
                    if (!isFavs && filterString != null && !filterString.isEmpty()) {
                        // every word of the filter has to occur in the search name
                        for (String word : filterString.trim().split(" ")) {
                            queryStr = queryStr + String.format(" AND %s  like %s", "Name4Search",
                                    DatabaseUtils.sqlEscapeString("%" + word.toLowerCase(Locale.getDefault()) + "%"));
                        }
                    }
                    if (isFavs) {
                        queryStr = queryStr + String.format(" AND %s>0", "is_favorites");
                    }
                    if (database.db != null) {
                        return database.db.rawQuery(queryStr, null);
                    }
                    break;
                case FAVORITE:
                    itemId = Integer.parseInt(uri.getLastPathSegment());
                    // The projection is passed through only on this path; the raw queries above
                    // ignore projection, selection and sortOrder.
                    return database.queryFavorite(itemId, projection);
            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database.open();

        // The supplied values are ignored. FAVORITE sets the flag to 1 and returns the Favorites
        // content URI with the id appended, HISTORY_ITEM returns whatever insertHistory returns,
        // and other codes return null.
        switch (uriMatcher.match(uri)) {
            case FAVORITE:
                int itemId = Integer.parseInt(uri.getLastPathSegment());
                ContentValues favoriteValues = new ContentValues();
                favoriteValues.put("is_favorites", 1);
                database.db.update("dictionary", favoriteValues, "_id=" + String.valueOf(itemId), null);
                return ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, itemId);
            case HISTORY_ITEM:
                itemId = Integer.parseInt(uri.getLastPathSegment());
                return database.insertHistory(itemId);
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No update path exists, so every call reports zero rows changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database.open();

        switch (uriMatcher.match(uri)) {
            case FAVORITE:
                int itemId = Integer.parseInt(uri.getLastPathSegment());
                ContentValues favoriteValues = new ContentValues();
                favoriteValues.put("is_favorites", 0);
                // Removing a favorite clears the flag rather than deleting the row, and returns
                // the number of updated rows, which is 0 when no row has that id.
                return database.db.update("dictionary", favoriteValues, "_id=" + String.valueOf(itemId), null);
        }
        return 0;
    }
}
