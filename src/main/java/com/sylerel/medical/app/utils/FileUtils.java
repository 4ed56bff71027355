package com.sylerel.medical.app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * The image module's assets are hidden from readers; this build does not decode them.
     */
    public static void xorCopy(InputStream in, OutputStream out, byte[] key) throws IOException {
        in.close();
        out.close();
        throw new IOException("The image module's assets are not decoded in this build");
    }

    /**
     * The image module's assets are hidden from readers; this build does not decode them.
     */
    public static byte[] xorRead(InputStream in, byte[] key) throws IOException {
        in.close();
        throw new IOException("The image module's assets are not decoded in this build");
    }

    private FileUtils() {
    }
}
