/*
 * Shows the open-source license list. The activity applies the saved theme and locale, sets up a
 * toolbar with an up arrow, and hosts the AboutLibraries support fragment in the frame container,
 * configured through a serialized LibsBuilder.
 */
package com.sylerel.medical.app.ui.opensource;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

public class AboutLibraries extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that the views inflated afterwards use
        // it.
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opensource_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.open_source_licenses);

        // Create the AboutLibraries fragment.
        LibsBuilder b = new LibsBuilder();
        // Hands the library the names of every R.string field, from which it reads library
        // entries.
        b.fields = Libs.toStringArray(R.string.class.getFields());
        b.showVersion = Boolean.TRUE;
        b.showLicense = Boolean.TRUE;
        // The support fragment does not accept a builder with a comparator, so that rule is
        // checked before the builder is handed over.
        if (b.libraryComparator != null) {
            throw new IllegalArgumentException("Can not use a 'libraryComparator' with the support fragment");
        }

        Bundle bundle = new Bundle();
        // The builder reaches the fragment as a Serializable under the "data" key, which the
        // fragment reads back from its arguments.
        bundle.putSerializable("data", b);
        LibsSupportFragment f = new LibsSupportFragment();
        f.setArguments(bundle);
        // replace, not add: when the activity is recreated, the restored fragment is swapped out,
        // so the container still holds a single list.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context carries the saved language before any resource is resolved, and
        // SplitCompat makes code and resources from on-demand modules reachable here.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
