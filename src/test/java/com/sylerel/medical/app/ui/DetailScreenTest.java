/*
 * Tests the definition screen. Opened with an item_id extra, it loads HTML into a WebView inside
 * the detail container, sets the toolbar title and header image, and records the item in history.
 * It also turns taps on links into new detail intents, opens the gallery from the header, and
 * shows or hides an ad frame depending on the purchase state. open polls until the WebView has
 * been given HTML, because that load does not finish during creation. In the test data, item 2 is
 * Aspirin with two gallery images, and item 99 does not exist.
 */
package com.sylerel.medical.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.Store;
import com.sylerel.medical.app.Host;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestData.freshApp();
    }

    private static WebView webView(DetailActivity detail) {
        // The WebView must be the container's first child; any other view there makes the cast
        // throw.
        return (WebView) ((FrameLayout) detail.findViewById(R.id.item_detail_container)).getChildAt(0);
    }

    private static String html(DetailActivity detail) {
        // This stays null until loadDataWithBaseURL has been called, and open() polls for that.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(detail)).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    private DetailActivity open(Intent intent) throws Exception {
        DetailActivity detail = Host.follow(intent);
        Host.waitFor(() -> html(detail) != null);
        return detail;
    }

    private DetailActivity open(int itemId) throws Exception {
        // The screen picks its term from the integer item_id extra; the link intent from a tapped
        // link carries a url string instead.
        return open(new Intent(app, DetailActivity.class).putExtra("item_id", itemId));
    }

    private static String title(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void detailShowsTheDefinitionTitleAndImageAndFollowsLinks() throws Exception {
        DetailActivity aspirin = open(2);
        assertTrue(html(aspirin).contains("style/style_light.css"));
        assertTrue(html(aspirin).contains("<p>Acetylsalicylic acid, a medicine"));
        assertEquals("file:///android_asset/", shadowOf(webView(aspirin)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(16, webView(aspirin).getSettings().getDefaultFontSize());
        assertEquals("Aspirin", title(aspirin));
        ImageView header = aspirin.findViewById(R.id.imageCollapsingTollbar);
        // The header's image and background arrive separately and later than the HTML, so both are
        // waited for.
        Host.waitFor(() -> header.getDrawable() instanceof BitmapDrawable && header.getBackground() != null);
        // The bitmap's width equals the view's width, so the image is scaled to the header.
        assertEquals(header.getWidth(), ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
        assertTrue(header.getBackground() != null);
        // Opening the item added a history row whose first column is its id, 2.
        try (Cursor history = app.getContentResolver().query(ContentContract.HistoryUris.CONTENT_URI, null, null, null, null)) {
            assertTrue(history.moveToFirst());
            assertEquals(2, history.getInt(0));
        }

        WebView page = webView(aspirin);
        // Calling the WebView client directly acts as a tap on a link; the part after the asset
        // base, "fever", becomes the url extra of the next intent.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/fever");
        // Idling lets work posted by the link handler run before the started activity is read.
        Host.idle(0);
        Intent link = shadowOf(aspirin).getNextStartedActivity();
        assertEquals("fever", link.getStringExtra("url"));
        // This screen is opened by the term name in url, not by item_id; Fever has no image, so
        // its header is hidden.
        DetailActivity fever = open(link);
        assertEquals("Fever", title(fever));
        assertEquals(View.GONE, fever.findViewById(R.id.imageCollapsingTollbar).getVisibility());
        // the link was not sticky: the new screen opens nothing more
        assertEquals(null, shadowOf(fever).getNextStartedActivity());
    }

    @Test
    public void missingItemSaysSo() throws Exception {
        DetailActivity missing = open(99);
        // An unknown id gives a page with a message rather than an empty page, and no header.
        assertTrue(html(missing).contains("This term is not in the dictionary."));
        assertEquals(View.GONE, missing.findViewById(R.id.imageCollapsingTollbar).getVisibility());
    }

    @Test
    public void headerImageOpensTheGallery() throws Exception {
        DetailActivity aspirin = open(2);
        // Tapping the header starts the gallery, which holds one child per image; the second child
        // carries the second image's caption.
        aspirin.findViewById(R.id.imageCollapsingTollbar).performClick();
        GalleryActivity gallery = Host.follow(shadowOf(aspirin).getNextStartedActivity());
        LinearLayout images = gallery.findViewById(R.id.gallery_container);
        assertEquals(2, images.getChildCount());
        assertEquals("Tablet, top view",
                ((TextView) images.getChildAt(1).findViewById(R.id.gallery_description)).getText().toString());
    }

    @Test
    public void adsShowTheItemsKeywordsUntilDisabled() throws Exception {
        DetailActivity aspirin = open(2);
        FrameLayout ad = aspirin.findViewById(R.id.adFrame);
        // The ad text is "Ad: " followed by the item's keywords joined with commas.
        assertEquals("Ad: aspirin, acetylsalicylic acid, analgesic, painkiller",
                ((TextView) ad.getChildAt(0)).getText().toString());
        // Closing the ad does not just hide it but starts the purchase screen, tagged from_ads.
        aspirin.findViewById(R.id.adclose_button).performClick();
        Intent purchase = shadowOf(aspirin).getNextStartedActivity();
        assertEquals(PremiumBayActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("from_ads", purchase.getStringExtra("from_id"));

        // With payments accepted, purchasing com.ads.disable succeeds; the callback is ignored and
        // idling lets the result take effect. Only a screen opened afterwards is checked, and it
        // has a hidden close button and an empty ad frame.
        TestData.setPaymentsAccepted(true);
        Store.purchase("com.ads.disable", (product, paid) -> { });
        Host.idle(0);
        DetailActivity noAds = open(2);
        assertEquals(View.GONE, noAds.findViewById(R.id.adclose_container).getVisibility());
        assertEquals(0, ((FrameLayout) noAds.findViewById(R.id.adFrame)).getChildCount());
    }
}
