/*
 * Builds Detail objects from the freshly unpacked test database, with English as the language.
 * Some are built from bundle args (item_id or url), some from an id or url plus a flag. The tests
 * check the fields cut from the stored block, the HTML wrapper for each theme, and the images of
 * an item.
 */
package com.sylerel.medical.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.models.Detail;
import com.sylerel.medical.app.data.models.ImageInfo;
import com.sylerel.medical.app.data.models.RepoImages;
import com.sylerel.medical.app.data.models.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The stored definition of item 2; it must come back exactly and also appear unchanged inside
     * the generated HTML.
     */
    private static final String ASPIRIN = "<p>Acetylsalicylic acid, a medicine that relieves pain and lowers a "
            + "<a href=\"fever\">fever</a>. In low doses it keeps platelets from clumping.</p>";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestData.freshApp();
    }

    @Test
    public void byItemIdCutsDefinitionAndKeywordsFromOneBlock() {
        Bundle args = new Bundle();
        args.putInt("item_id", 2);
        Detail aspirin = new Detail(context, args);
        assertEquals("Aspirin", aspirin.name);
        assertEquals(ASPIRIN, aspirin.definition);
        assertEquals("acetylsalicylic acid, analgesic, painkiller", aspirin.keywords);
        // the third item of the block starts further in
        assertEquals("airways, cough, lungs", new Detail(context, 3, true).keywords);
    }

    @Test
    public void byUrlInTheCurrentLanguage() {
        Bundle args = new Bundle();
        args.putString("url", "fever");
        Detail fever = new Detail(context, args);
        assertEquals(4, fever.id);
        assertTrue(fever.definition.startsWith("<p>A body temperature above"));
        // With German as the language the English url "fever" finds nothing and leaves the name
        // empty, while the German url "fieber" finds the item.
        StaticData.lang = "de";
        assertEquals("", new Detail(context, args).name);
        assertEquals("Fieber", new Detail(context, "fieber", true).name);
    }

    @Test
    public void missingItemKeepsEmptyFields() {
        // An id that is not in the database leaves id at 0 and the strings empty, rather than
        // throwing.
        Detail missing = new Detail(context, 99, true);
        assertEquals(0, missing.id);
        assertEquals("", missing.definition);
    }

    @Test
    public void htmlLinksTheThemeStylesheetAndSixDigitBackground() {
        Detail aspirin = new Detail(context, 2, true);
        String light = aspirin.getHTML(context);
        assertTrue(light.contains("<link rel=\"stylesheet\" href=\"style/style_light.css\">"));
        assertTrue(light.contains("background-color:#fffdf8"));
        assertTrue(light.contains(ASPIRIN));
        // Theme 1 switches to the black stylesheet and the dark background.
        StaticData.theme = 1;
        String dark = aspirin.getHTML(context);
        assertTrue(dark.contains("style/style_black.css"));
        // The closing quote after the colour checks that exactly six hex digits are written.
        assertTrue(dark.contains("background-color:#0a1a2a\""));
    }

    @Test
    public void imagesOfAnItemWithAndWithoutThem() {
        assertTrue(new Detail(context, 2, true).getImageUrl(context).startsWith("data:image/png;base64,iVBOR"));
        // An item with no image gets null, not an empty string.
        assertNull(new Detail(context, 4, true).getImageUrl(context));
        List<ImageInfo> images = RepoImages.getImagesInfo4Item(context, 2);
        // Item 2 has two images, and the first in list order is described as "Tablet".
        assertEquals(2, images.size());
        assertEquals("Tablet", images.get(0).description);
        assertTrue(images.get(1).url.startsWith("data:image/png;base64,"));
        assertTrue(RepoImages.getImagesInfo4Item(context, 4).isEmpty());
    }
}
