/*
 * Builds one list item from a cursor row: the row supplies only the id, and a second query on the
 * title URI fetches the name, favourite flag and preview image URL. The preview URL becomes the
 * online address without module_assest, otherwise an inlined base64 data URI.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.sylerel.medical.app.utils.FileUtils;
import com.sylerel.medical.app.data.provider.ContentContract;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class Title {

    public int id;
    public String name = "";
    public int isFavorite = 0;
    public String previewUrl = "";

    private static File imgsDir;

    /**
     * c is only read at its current position and is left open; the title cursor opened here is
     * closed in all cases. With no title row, name and previewUrl stay empty and isFavorite 0.
     */
    public Title(Context con, Cursor c) {
        int nameColumnIndex, favoriteColumnIndex, urlSmallIndex;
        this.id = c.getInt(c.getColumnIndex("_id"));

        Uri detailUri = ContentUris.withAppendedId(ContentContract.ItemUris.TITLE_URI, id);
        Cursor detailCursor = con.getContentResolver().query(detailUri, null, null, null, null);
        try {
            if (detailCursor != null && detailCursor.moveToFirst()) {
                nameColumnIndex = detailCursor.getColumnIndex("Name");
                name = detailCursor.getString(nameColumnIndex);

                favoriteColumnIndex = detailCursor.getColumnIndex("is_favorites");
                isFavorite = detailCursor.getInt(favoriteColumnIndex);

                urlSmallIndex = detailCursor.getColumnIndex("urlSmall");
                previewUrl = detailCursor.getString(urlSmallIndex);

                // A null urlSmall becomes empty so the prefix checks below cannot throw; both
                // branches leave an empty URL empty.
                if (previewUrl == null) previewUrl = "";

                // Image source depends on module_assest
                if (!StaticData.module_assest) {
                    // Use online image URL
                    previewUrl = previewUrl.replaceAll("file:///android_asset/m",
                            "https://media-cdn.example");
                } else if (previewUrl.startsWith("file:///android_asset/m")) {
                    // Inline the decoded asset image as a data URI
                    String fname = previewUrl.replaceAll("file:///android_asset/m/" + StaticData.lang + "/", "");
                    // If the asset cannot be read, the IOException is caught below and previewUrl
                    // keeps the unconverted asset URL.
                    byte[] buffer = FileUtils.xorRead(
                            con.getAssets().open("m/" + StaticData.lang + "/" + fname + ".bin"),
                            con.getPackageName().getBytes(Charset.defaultCharset())
                    );
                    previewUrl = "data:image/jpeg;base64," + Base64.encodeToString(buffer, Base64.DEFAULT);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (detailCursor != null) detailCursor.close();
        }
    }
}
