/*
 * Queries the content provider over the unpacked test database. The tests cover titles of the
 * current language only, word search, marking and unmarking favourites, history order and limit,
 * and null results for unknown routes. names() reads each row through Title, so each check
 * compares display names in cursor order.
 */
package com.sylerel.medical.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sylerel.medical.app.AppConfig;
import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.models.Title;
import com.sylerel.medical.app.data.provider.ContentContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = TestData.freshApp();
        resolver = context.getContentResolver();
    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row, and
     * try-with-resources closes it.
     */
    private List<String> names(Uri uri) {
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(new Title(context, c).name);
            }
        }
        return names;
    }

    private Uri search(String filter) {
        return ContentContract.ItemsUriTable.FILTER_URI.buildUpon().appendQueryParameter("filter", filter).build();
    }

    @Test
    public void titlesOfTheCurrentLanguageOnly() {
        // English titles come back in alphabetical order; German-only rows are left out.
        assertEquals(List.of("Anemia", "Aspirin", "Bronchitis", "Fever", "Hypertension", "Influenza"),
                names(ContentContract.ItemsUriTable.CONTENT_URI));
        StaticData.lang = "de";
        assertEquals(List.of("Anämie", "Aspirin", "Bluthochdruck", "Fieber", "Grippe"),
                names(ContentContract.ItemsUriTable.CONTENT_URI));
    }

    @Test
    public void searchMatchesEveryWord() {
        // The match ignores case and can fall anywhere in the name: "ER" is found in Fever and
        // Hypertension.
        assertEquals(List.of("Fever", "Hypertension"), names(search("ER")));
        // Both words have to match the same name, and both are found in Influenza.
        assertEquals(List.of("Influenza"), names(search("INF enza")));
        // No name holds both "inf" and "asp", so the result is empty.
        assertEquals(List.of(), names(search("inf asp")));
    }

    @Test
    public void favouriteMarkAndUnmark() {
        Uri aspirin = ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, 2);
        resolver.insert(aspirin, null);
        resolver.insert(ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, 4), null);
        Uri favorites = ContentContract.ItemsUriTable.FAVORITES_URI.buildUpon()
                .appendQueryParameter("favorites", "true").appendQueryParameter("filter", "fever").build();
        // Aspirin is kept although the filter is "fever", so with favorites=true the filter does
        // not narrow this list.
        assertEquals(List.of("Aspirin", "Fever"), names(favorites));
        try (Cursor c = resolver.query(aspirin, new String[]{"is_favorites"}, null, null, null)) {
            c.moveToFirst();
            // For a marked item, the single-item favourite URI with the is_favorites projection
            // gives 1.
            assertEquals(1, c.getInt(0));
        }
        // delete returns the number of rows removed: 1 for the marked item, and 0 for id 99, which
        // was never marked.
        assertEquals(1, resolver.delete(aspirin, null, null));
        assertEquals(List.of("Fever"), names(favorites));
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, 99), null, null));
    }

    @Test
    public void historyNewestFirstWithoutRepeats() {
        // Ids are inserted in the order 3, 5, 3, 7. The repeated 3 shows up once and counts as the
        // newest, so Bronchitis (3) comes before Hypertension (5).
        for (int id : new int[]{3, 5, 3, 7}) {
            resolver.insert(ContentUris.withAppendedId(ContentContract.HistoryUris.ITEM_URI, id), null);
        }
        // item 7 is German: the English history leaves it out
        assertEquals(List.of("Bronchitis", "Hypertension"), names(ContentContract.HistoryUris.CONTENT_URI));
    }

    @Test
    public void historyIsCutAtTheLimit() {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        helper.open();
        for (int i = 0; i < AppConfig.HISTORY_LIMIT + 5; i++) {
            // Rows go straight into the history table, skipping the provider's insert, with ids
            // cycling through 1..6.
            helper.db.execSQL("INSERT INTO history (itemId) VALUES (?)", new Object[]{1 + i % 6});
        }
        try (Cursor c = resolver.query(ContentContract.HistoryUris.CONTENT_URI, null, null, null, null)) {
            assertEquals(AppConfig.HISTORY_LIMIT, c.getCount());
            c.moveToFirst();
            // The newest row is the last insert, i = LIMIT + 4. Example: with a limit of 20, i is
            // 24 and the id is 1 + 24 % 6 = 1. Column 0 holds that id.
            assertEquals(1 + (AppConfig.HISTORY_LIMIT + 4) % 6, c.getInt(0));
        }
    }

    @Test
    public void badRoutesGiveNothing() {
        // A detail route with the non-numeric "x" gives a null cursor, and an insert on an unknown
        // path returns null.
        assertNull(resolver.query(Uri.withAppendedPath(ContentContract.ItemUris.DETAIL_URI, "x"), null, null, null, null));
        assertNull(resolver.insert(Uri.withAppendedPath(ContentContract.BASE_URI, "history_item/1"), null));
    }
}
