/*
 * Checks that the app's Glide setup turns a base64 PNG data URI into a bitmap shown by an
 * ImageView, and that the data URI loader accepts a data string but rejects an https address. The
 * first test builds a solid blue 6 by 4 PNG, encodes it into a URI, loads it through the app's
 * request manager, and then pumps the main looper until the drawable arrives.
 */
package com.sylerel.medical.app.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideTest {

    @Test
    public void dataUriReachesTheImageViewAsABitmap() throws Exception {
        Bitmap blue = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless even at quality 100, so the pixel read at the end can be compared with
        // an exact colour.
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so no line breaks end up inside the URI.
        String uri = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // Glide sizes a request from the target view, so laying the view out at the bitmap's own 6
        // by 4 lets the loaded bitmap keep those dimensions, as asserted below.
        view.layout(0, 0, 6, 4);
        ((GalleryRequestManager) Glide.with(activity)).asBitmap().loadStringTyped(uri).into(view);
        // Glide decodes off the main thread, so each round sleeps 10 ms and runs the main looper's
        // queue, for up to 500 rounds (about 5 seconds), stopping once a BitmapDrawable is set; if
        // time runs out, the cast or getBitmap call below fails.
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(6, shown.getWidth());
        assertEquals(4, shown.getHeight());
        // Pixel (3, 2) lies inside the 6 by 4 image; with a solid fill, any pixel must read as
        // blue.
        assertEquals(Color.BLUE, shown.getPixel(3, 2));
    }

    @Test
    public void onlyDataStringsGoToTheDataUriLoader() {
        DataUriModelLoader loader = new DataUriModelLoader();
        assertTrue(loader.handles("data:image/png;base64,AAAA"));
        assertFalse(loader.handles("https://media-cdn.example/a.png"));
    }
}
