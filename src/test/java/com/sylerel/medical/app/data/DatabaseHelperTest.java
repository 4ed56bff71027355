/*
 * Checks copyDatabase in two cases. When an intact database is already there, the copy reports
 * only 100 and a favourite written beforehand survives. When the file has been deleted, it unpacks
 * again, reports several progress steps ending at 100, and the new file passes checkIntegrity.
 */
package com.sylerel.medical.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.provider.ContentContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void copyUnpacksWithProgressAndKeepsAnExistingDatabase() throws Exception {
        Context context = TestData.freshApp();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        assertTrue(helper.checkIntegrity());
        // A favourite on item 5 marks the existing file, so the test can tell whether the next
        // copy replaced it.
        context.getContentResolver().insert(ContentUris.withAppendedId(ContentContract.Favorites.CONTENT_URI, 5), null);

        List<Integer> progress = new ArrayList<>();
        helper.copyDatabase(progress::add);
        // A single 100 with no steps before it means the copy was skipped.
        assertEquals(List.of(100), progress);
        try (Cursor c = context.getContentResolver().query(ContentContract.ItemsUriTable.FAVORITES_URI.buildUpon()
                .appendQueryParameter("favorites", "true").build(), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // an outdated or broken file is replaced, step by step
        helper.close();
        context.getDatabasePath("dictionary.db").delete();
        helper.copyDatabase(progress::add);
        // progress still holds the earlier 100, so a size above 3 means at least three new
        // reports.
        assertTrue(progress.size() > 3);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(helper.checkIntegrity());
    }
}
