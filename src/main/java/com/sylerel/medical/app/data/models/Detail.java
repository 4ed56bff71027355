/*
 * Loads one entry's name, definition HTML and keywords through the content resolver, looked up by
 * numeric id or by URL, and renders it for display. The constructors query a detail row and pass
 * the cursor to init, which calls getFromBlock to slice text out of gzipped blocks. A CacheBlock
 * is handed from one read to the next so two slices of the same block gunzip it once. When
 * StaticData.module_assest is set, init also extracts the images named in the definition into the
 * static imgsDir, which getHTML and getImageUrl then prefer over the online base.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.utils.ErrorMessages;
import com.sylerel.medical.app.utils.FileUtils;
import com.sylerel.medical.app.utils.GzipUtils;
import com.sylerel.medical.app.data.provider.ContentContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Detail {

    private static final String TAG = "Detail";
    public int id = 0;
    public String name = "";
    public String definition = "";
    public String keywords = "";
    public String error = "";
    private String imageUrl;

    private static File imgsDir;

    /**
     * Holds the last decompressed block text with its block id; empty data counts as no cache and
     * makes getFromBlock query again.
     */
    static class CacheBlock {
        long blockid;
        String data;

        CacheBlock(long blockid, String data) {
            this.blockid = blockid;
            this.data = data;
        }

        public CacheBlock() {
            this.blockid = 0L;
            this.data = "";
        }
    }

    /**
     * An IOException from init puts its message into definition, and the cursor is closed either
     * way.
     */
    public Detail(Context con, int itemId, boolean isFetchContent) {
        Uri detailUri = ContentUris.withAppendedId(ContentContract.ItemUris.DETAIL_URI, itemId);
        Cursor cursor = con.getContentResolver().query(detailUri, null, null, null, null);
        try {
            init(con, cursor, isFetchContent);
        } catch (IOException e) {
            e.printStackTrace();
            definition = e.getLocalizedMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Prefers item_id over url and copies id, name, definition and keywords from a Detail built
     * with content. Any exception is logged, and its message plus stack trace go into error. With
     * neither key present, every field keeps its default.
     */
    public Detail(Context con, Bundle arguments) {
        if (arguments.containsKey("item_id")) {
            try {
                int itemId = arguments.getInt("item_id");
                Detail detail = new Detail(con, itemId, true);
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
                return;
            } catch (Exception e) {
                Log.e("Database", "DetailFragment.onCreate", e);
                this.error = e.getLocalizedMessage() + " [" + ErrorMessages.stackTraceOf(e) + "]";
                return;
            }
        }
        if (arguments.containsKey("url")) {
            try {
                String url = arguments.getString("url");
                Detail detail = new Detail(con, url, true);
                this.id = detail.id;
                this.name = detail.name;
                this.definition = detail.definition;
                this.keywords = detail.keywords;
                return;
            } catch (Exception e) {
                Log.e("Database", "DetailFragment.onCreate", e);
                this.error = e.getLocalizedMessage() + " [" + ErrorMessages.stackTraceOf(e) + "]";
                return;
            }
        }
    }

    public Detail(Context con, String url, boolean isFetchContent) {
        Uri detailUri = ContentContract.ItemUris.DETAIL_BY_URL_URI.buildUpon().appendPath(url).build();
        Cursor cursor = con.getContentResolver().query(detailUri, null, null, null, null);
        try {
            init(con, cursor, isFetchContent);
        } catch (IOException e) {
            e.printStackTrace();
            definition = e.getLocalizedMessage();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Only the first row is used; a null or empty cursor leaves the defaults. Without
     * isFetchContent only id and name are set.
     */
    private void init(Context con, Cursor cursor, boolean isFetchContent) throws IOException {
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("_id"));
            name = cursor.getString(cursor.getColumnIndex("Name"));
            if (isFetchContent) {
                long contentRef = cursor.getLong(cursor.getColumnIndex("Ref"));
                long keywordsRef = cursor.getLong(cursor.getColumnIndex("KwRef"));
                // The keywords read gets the cache returned by the definition read, so when both
                // refs point into one block it is queried and gunzipped only once.
                Pair<String, CacheBlock> p = getFromBlock(con, contentRef, new CacheBlock());
                this.definition = p.first;
                p = getFromBlock(con, keywordsRef, p.second);
                this.keywords = p.first;

                // Handling dynamic content with module_assest
                if (StaticData.module_assest) {
                    final Pattern pattern = Pattern.compile("(img_\\d+\\..{3,4})\"");
                    Matcher matcher = pattern.matcher(definition);

                    // imgsDir is static, set only while still null, and shared with getHTML and
                    // getImageUrl; it stays null without an external cache directory, which skips
                    // extraction.
                    if (imgsDir == null && con.getExternalCacheDir() != null) {
                        imgsDir = new File(con.getExternalCacheDir() + "/imgs/");
                    }

                    if (imgsDir != null) {
                        imgsDir.mkdirs();
                        FileUtils.deleteRecursively(imgsDir);
                        File langDir = new File(imgsDir.toString() + "/" + StaticData.lang);
                        langDir.mkdirs();

                        while (matcher.find()) {
                            String img = matcher.group().replaceAll("\"", "");
                            // Each quoted name such as img_7.jpg with lang en is copied from asset
                            // m/en/img_7.jpg.bin to imgs/en/img_7.jpg via FileUtils.xorCopy, keyed
                            // with the package name bytes. A missing asset throws IOException,
                            // ending the loop in the constructor's catch.
                            FileUtils.xorCopy(
                                    con.getAssets().open("m/" + StaticData.lang + "/" + img + ".bin"),
                                    new FileOutputStream(langDir + "/" + img),
                                    con.getPackageName().getBytes(Charset.defaultCharset())
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the slice plus the cache for the next call: the passed cache on a hit, a filled one
     * after a successful query, or one with empty data when the row is missing or unreadable.
     */
    private Pair<String, CacheBlock> getFromBlock(Context con, long ref, CacheBlock cache) {
        // ref packs the block id above bit 48, the start in bits 24 to 47 and the length in the
        // low 24 bits. For ref = (2 << 48) | (16 << 24) | 32, blockid is 2, start 16 and length
        // 32.
        long blockid = ref >> 0x30;
        long start = (ref & 0xffffff000000L) >> 0x18;
        long length = ref & 0xffffffL;

        String str = "";
        if (cache.data.isEmpty() || cache.blockid != blockid) {
            Uri blockUri = ContentUris.withAppendedId(ContentContract.BlockUris.BLOCK_URI, blockid);
            Cursor blockCursor = con.getContentResolver().query(blockUri, null, null, null, null);
            try {
                if (blockCursor != null && blockCursor.moveToFirst()) {
                    final String data = GzipUtils.gunzip(blockCursor.getBlob(blockCursor.getColumnIndex("Content")));
                    // substring takes an end index, so the slice is data[start, start + length).
                    str = data.substring((int) start, (int) (start + length));
                    return new Pair<>(str, new CacheBlock(blockid, data));
                }
            } catch (IOException e) {
                // A failed keywords read leaves an already loaded definition as it is.
                if (definition.isEmpty()) {
                    definition = e.getLocalizedMessage();
                }
                Crashlytics.log(e.getLocalizedMessage());
                Crashlytics.logException(e);
            } finally {
                if (blockCursor != null) blockCursor.close();
            }
            // Reached when no block row exists or gunzip failed, giving an empty slice.
            return new Pair<>(str, new CacheBlock(blockid, ""));
        } else {
            str = cache.data.substring((int) start, (int) (start + length));
        }
        return new Pair<>(str, cache);
    }

    /**
     * Fills definition_html_view with, in order, the stylesheet link, definition and background
     * color; theme 0 picks the light variants, any other value the dark ones. definition is
     * rewritten in place, so later calls find no asset paths left to replace.
     */
    public String getHTML(Context con) {
        Resources r = con.getResources();
        final String css = StaticData.theme == 0
                ? "<link rel=\"stylesheet\" href=\"style/style_light.css\">"
                : "<link rel=\"stylesheet\" href=\"style/style_black.css\">";

        // Adjust image source path
        if (StaticData.module_assest && imgsDir != null) {
            definition = definition.replaceAll("file:///android_asset/m",
                    "file://" + imgsDir.toString());
        } else {
            // Use online URL
            definition = definition.replaceAll("file:///android_asset/m",
                    "https://media-cdn.example");
        }

        // Masks off the alpha byte so the color becomes a bare six-digit RGB hex string, leading
        // zeros kept.
        final String bgcolor = String.format("%06x", ContextCompat.getColor(con, (StaticData.theme == 0)
                ? R.color.background_color_light
                : R.color.background_color_dark)
                & 0x00ffffff);
        // For an opaque color 0xFF0A0B0C, bgcolor is 0a0b0c.
        return String.format(r.getString(R.string.definition_html_view),
                css, definition, bgcolor);
    }

    /**
     * Looks up the image row at id plus AppConfig.idOffset and returns its urlSmall rewritten for
     * the image source; null when there is no row or the column is null.
     */
    public String getImageUrl(Context con) {
        String sImageUrl = null;
        Uri imgUri = ContentUris.withAppendedId(ContentContract.ImageUris.IMAGE_URI, id + AppConfig.idOffset);
        Cursor imgCursor = con.getContentResolver().query(imgUri, null, null, null, null);
        try {
            if (imgCursor != null && imgCursor.moveToFirst()) {
                int sImageUrlColumnIndex = imgCursor.getColumnIndex("urlSmall");
                sImageUrl = imgCursor.getString(sImageUrlColumnIndex);
            }
        } finally {
            if (imgCursor != null) imgCursor.close();
        }
        if (sImageUrl != null) {
            // Paths under img/ are moved to the m/ prefix so the rewrite below also covers them.
            sImageUrl = sImageUrl.replace("file:///android_asset/img/", "file:///android_asset/m/");

            // Handle image source based on module_assest
            if (!StaticData.module_assest) {
                // Use online image
                sImageUrl = sImageUrl.replaceAll("file:///android_asset/m",
                        "https://media-cdn.example");
            } else if (imgsDir != null) {
                // Use local cached image
                sImageUrl = sImageUrl.replaceAll("file:///android_asset/m",
                        "file://" + imgsDir.toString());
            } else {
                // Fall back to online if imgsDir is null but module_assest is true
                sImageUrl = sImageUrl.replaceAll("file:///android_asset/m",
                        "https://media-cdn.example");
            }

            try {
                // Decoding comes after the rewrite, so e.g. img%20a.jpg ends as img a.jpg.
                sImageUrl = URLDecoder.decode(sImageUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sImageUrl;
    }
}
