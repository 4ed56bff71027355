package com.sylerel.medical.app.ui.galleryscreen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.ImageInfo;
import com.sylerel.medical.app.data.models.RepoImages;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;

/**
 * The images of the item given by the "item_id" extra, each with its description.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        LinearLayout container = findViewById(R.id.gallery_container);
        for (ImageInfo info : RepoImages.getImagesInfo4Item(this, getIntent().getIntExtra("item_id", 0))) {
            View row = getLayoutInflater().inflate(R.layout.gallery_item, container, false);
            Glide.with(this).load(info.url).into((ImageView) row.findViewById(R.id.gallery_image));
            ((TextView) row.findViewById(R.id.gallery_description)).setText(info.description);
            container.addView(row);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, StaticData.lang));
    }
}
