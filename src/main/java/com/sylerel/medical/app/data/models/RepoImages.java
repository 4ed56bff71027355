/*
 * Collects every image row stored for one entry, with URLs adjusted to where images come from.
 * Without module_assest, asset URLs point at the online base; with it, each asset image is read
 * and inlined as a base64 JPEG data URI.
 */
package com.sylerel.medical.app.data.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.utils.FileUtils;
import com.sylerel.medical.app.data.provider.ContentContract;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RepoImages {

    /**
     * Builds one ImageInfo per row at itemId plus AppConfig.idOffset, in cursor order; only url is
     * rewritten. An IOException stops the loop and returns the list gathered so far.
     */
    public static List<ImageInfo> getImagesInfo4Item(Context con, int itemId) {
        List<ImageInfo> imagesInfo = new ArrayList<>();
        Uri imgsUri = ContentUris.withAppendedId(ContentContract.ImageUris.IMAGES_URI, itemId + AppConfig.idOffset);
        Cursor cursor = con.getContentResolver().query(imgsUri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    ImageInfo info = new ImageInfo();
                    info.url = cursor.getString(cursor.getColumnIndex("urlSmall"));
                    info.source = cursor.getString(cursor.getColumnIndex("urlFull"));
                    info.description = cursor.getString(cursor.getColumnIndex("urlDescription"));
                    if (!StaticData.module_assest) {
                        info.url = info.url.replaceAll("file:///android_asset/m",
                                "https://media-cdn.example");
                    } else if (info.url.startsWith("file:///android_asset/m")) {
                        String fname = info.url.replaceAll("file:///android_asset/m/" + StaticData.lang + "/", "");
                        byte[] buffer = FileUtils.xorRead(
                                con.getAssets().open("m/" + StaticData.lang + "/" + fname + ".bin"),
                                con.getPackageName().getBytes(Charset.defaultCharset())
                        );
                        info.url = "data:image/jpeg;base64," + Base64.encodeToString(buffer, Base64.DEFAULT);
                    }
                    imagesInfo.add(info);
                } while (cursor.moveToNext());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return imagesInfo;
    }
}
