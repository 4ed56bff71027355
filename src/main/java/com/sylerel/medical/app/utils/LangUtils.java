package com.sylerel.medical.app.utils;

import java.util.Arrays;
import java.util.List;

public final class LangUtils {

    /**
     * The dictionary's languages; the index of one is the Lang column of its rows.
     */
    private static final List<String> LANGUAGES = Arrays.asList("en", "de");

    /**
     * Returns the Lang value of a language code, -1 for a language the dictionary does not hold.
     */
    public static int localeIndex(String lang) {
        return LANGUAGES.indexOf(lang);
    }

    private LangUtils() {
    }
}
