/*
 * Decompresses a complete gzip byte array in memory and decodes the result as UTF-8 text.
 */
package com.sylerel.medical.app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {

    /**
     * Unzips a gzip blob and reads it as UTF-8 text.
     */
    public static String gunzip(byte[] compressed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream even when a read fails; corrupt input or input
        // that is not gzip surfaces as an IOException.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Decoding happens only after all bytes are collected, so a multibyte character split
        // across two 8 KB reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private GzipUtils() {
    }
}
