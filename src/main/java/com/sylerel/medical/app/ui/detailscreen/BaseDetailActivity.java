/*
 * Shows one detail item under a collapsing toolbar whose colours come from the header image.
 * onCreate asks DetailViewModel to load a Detail from the intent extras, and hands the same extras
 * to a DetailFragment for the content area. When the Detail arrives, showDetail loads the header
 * image with Glide. It then extracts a Palette to tint the image background, the title and the
 * toolbar scrim, and makes the image open a gallery. From resume to pause the activity listens on
 * the event bus. Sticky SelectionEvents retitle the toolbar, and MessageEvents open another
 * DetailActivity for a url. DetailActivity extends this class and overrides showDetail.
 */
package com.sylerel.medical.app.ui.detailscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.Detail;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.events.MessageEvent;
import com.sylerel.medical.app.events.SelectionEvent;
import com.sylerel.medical.app.glide.GalleryRequestManager;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.galleryscreen.GalleryActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDetailActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView collapsingImage;
    private TextView toolbarTitle;
    private CollapsingToolbarLayout collapsingToolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated
        // below pick it up.
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailscreen_activity_v2);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingImage = findViewById(R.id.imageCollapsingTollbar);

        // ViewModelProviders keeps one view model across configuration changes, and loadDetail
        // ignores repeat calls. After a rotation, observe simply redelivers the Detail that was
        // already loaded instead of querying again.
        final DetailViewModel viewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
        viewModel.loadDetail(getIntent().getExtras());
        viewModel.detail.observe(this, this::showDetail);

        setSupportActionBar(toolbar);

        final DetailFragment fragment = DetailFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commitAllowingStateLoss();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The window transition API needs API 21, so older devices open and close without these
        // animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Fade enterTransition =
                (Fade)TransitionInflater.from(this)
                    .inflateTransition(R.transition.activity_fade);
            getWindow().setEnterTransition(enterTransition);
            final Slide returnTransition =
                (Slide)TransitionInflater.from(this)
                    .inflateTransition(R.transition.activity_slide);
            getWindow().setReturnTransition(returnTransition);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is wrapped before it reaches super.attachBaseContext, so every resource
        // lookup in this activity uses the language in StaticData.lang. SplitCompat then makes
        // code and resources from installed feature splits reachable.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing only between onResume and onPause means events arrive only while the screen
        // is in the foreground. Sticky events posted earlier are delivered at the moment of
        // registration.
        EventBusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        EventBusProvider.getBus().unregister(this);

        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The click listener is a lambda that holds the Detail, so it is cleared here to drop that
        // reference.
        if(this.collapsingImage !=null)
        {
            this.collapsingImage.setOnClickListener(null);
            this.collapsingImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // supportFinishAfterTransition runs the Slide return transition set in onCreate
                // before closing.
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDetail(final Detail detail) {

        // A Detail with a non-empty error string leaves the header as inflated, with no image,
        // colours or gallery click.
        if (!detail.error.isEmpty()) {
            return;
        }

        final String imageUrl = detail.getImageUrl(getBaseContext());
        if (TextUtils.isEmpty(imageUrl)) {
            // hide empty collapsing image
            collapsingImage.setVisibility(View.GONE);
        } else {
            ((GalleryRequestManager) Glide.with(this))
                    .asBitmap()
                    .loadStringTyped(imageUrl)
                    .centerCrop()
                    .disallowHardwareConfig()
                    .placeholder(R.drawable.appbar_image)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide still place the bitmap into
                            // collapsingImage after the palette work is started.
                            return extractPalette(resource);
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // hide collapsing image with invalid image
                            collapsingImage.setVisibility(View.GONE);
                            // Returning false keeps Glide's normal failure handling for the
                            // target, after the header has been hidden.
                            return false;
                        }

                        private boolean extractPalette(final Bitmap resource) {
                            try {
                                // generate works out the palette in the background and later calls
                                // applyPalette. This try only catches errors raised while the work
                                // is being started.
                                Palette.from(resource).generate(this::applyPalette);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            return false;
                        }

                        private void applyPalette(final Palette palette) {
                            try {
                                // The vibrant swatch is preferred, then the first swatch found,
                                // then null. For an image with no vibrant swatch but three other
                                // swatches, swatch 0 is used. With no swatches at all, the colours
                                // stay as they are.
                                final Palette.Swatch vibrantSwatch
                                    = palette.getVibrantSwatch() != null
                                        ? palette.getVibrantSwatch()
                                        : palette.getSwatches().size() > 0
                                            ? palette.getSwatches().get(0)
                                            : null;
                                if (vibrantSwatch != null) {
                                    collapsingImage.setBackgroundColor(vibrantSwatch.getRgb());
                                    toolbarTitle.setTextColor(vibrantSwatch.getTitleTextColor());
                                    collapsingToolbar.setContentScrimColor(vibrantSwatch.getRgb());
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }
                    })
                    .into(collapsingImage);

            // The gallery click is only attached when there is an image to show.
            collapsingImage.setOnClickListener(v -> openGallery(detail, v));
        }
    }

    /**
     * The method is static, so the listener captures only the Detail. Only its id reaches
     * GalleryActivity, as "item_id".
     */
    private static void openGallery(final Detail detail, final View v) {
        final Context c = v.getContext();
        final Intent i = new Intent(c, GalleryActivity.class);
        i.putExtra("item_id", detail.id);
        c.startActivity(i);
    }

    /**
     * The title is "Favorites" when event.active is set, otherwise the selection text when it is
     * non-empty, otherwise the app name. Html.fromHtml means markup in the selection is rendered,
     * not shown as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeToolboxTitle(final SelectionEvent event) {

        String toolbarText = getResources().getString(R.string.app_name);
        if (event.active) {
            toolbarText = getResources().getString(R.string.Favorites);
        } else if (!TextUtils.isEmpty(event.selection)) {
            toolbarText = event.selection;
        }

        toolbarTitle.setText(Html.fromHtml(toolbarText));
        // The options menu is rebuilt so it can follow the new selection state.
        this.invalidateOptionsMenu();
    }

    /**
     * Because this subscriber is sticky, the last MessageEvent still held by the bus is delivered
     * again on every registration in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onClickUrl(final MessageEvent o) {
        Intent i = new Intent(this, DetailActivity.class);
        i.putExtra("url", o.message);
        startActivity(i);
    }
}
