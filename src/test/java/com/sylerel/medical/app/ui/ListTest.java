/*
 * Drives the main list screen on a 360 by 300 dp screen: the item list and its side index, search,
 * favourites and history chosen from the drawer, the drawer's other rows, the privacy and rate
 * dialogs, and settings. names() binds each adapter position into a fresh view holder, so it
 * reports all items and not only the rows on screen. recreate() rebuilds the activity, as on
 * rotation, to check that the list, title and query survive. StaticData is held in static fields,
 * so tests that need a given state set it before start().
 */
package com.sylerel.medical.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylerel.medical.app.Host;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView;
import com.sylerel.medical.app.ui.opensource.AboutLibraries;
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity;
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h300dp")
public class ListTest {

    private Context app;
    /**
     * Keeping the controller lets recreate, newIntent, pause and resume act on the same activity.
     */
    private ActivityController<ItemsListActivity> controller;
    private ItemsListActivity list;

    @Before
    public void setUp() throws Exception {
        app = TestData.freshApp();
    }

    private void start() {
        // setup() runs create, start, resume and makes the activity visible before anything is
        // read.
        controller = Robolectric.buildActivity(ItemsListActivity.class).setup();
        list = controller.get();
        Host.idle(0);
    }

    /** As on a rotation: the screen is made again, its loader kept. */
    private void recreate() {
        controller.recreate();
        list = controller.get();
        Host.idle(0);
    }

    private List<String> names() {
        RecyclerView view = list.findViewById(R.id.item_list);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every row uses view type 0 here; fresh holders are bound per position instead of
            // reading the RecyclerView's children, so rows off screen are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private List<String> namesOnceLoaded(List<String> expected) {
        // Polls until the loaded list equals the expected one, then reads the names again for the
        // caller's assertion.
        Host.waitFor(() -> names().equals(expected));
        return names();
    }

    private String title() {
        return ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, in child order;
     * returns null when no view matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the drawer's row with that name, as a finger would. */
    private void clickDrawer(String name) {
        // Climbs from the label to the row whose parent is the drawer's RecyclerView, so the click
        // is made on the whole row; if no row has that label, view is null and the loop throws.
        View view = find(list.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view), name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.idle(0);
    }

    private static AlertDialog privacyDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog is picked by its "Privacy policy" text, since the rate dialog can be
            // shown at the same time.
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), "Privacy policy") != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private MenuItem menuItem(int id) {
        return shadowOf(list).getOptionsMenu().findItem(id);
    }

    private void touchSideIndex(String letter) {
        SideIndexView index = list.findViewById(R.id.side_index);
        // These letters must match the index the screen draws for this data: "#" followed by the
        // first letters of the six names.
        String[] letters = List.of("#", "A", "B", "F", "H", "I").toArray(new String[0]);
        // Aims at the middle of the letter's band: if the index is 600 px tall, "I" at position 5
        // gives 600 × 5.5 / 6 = 550.
        float y = index.getHeight() * (List.of(letters).indexOf(letter) + 0.5f) / letters.length;
        // Only an ACTION_UP is sent, at x 5, so the index must act on the lifting of the finger
        // alone.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        Host.idle(0);
    }

    @Test
    public void listShowsTheLanguagesItemsAndTheSideIndexScrolls() {
        start();
        assertEquals(List.of("Anemia", "Aspirin", "Bronchitis", "Fever", "Hypertension", "Influenza"), names());
        assertEquals("Medical Dictionary", title());
        RecyclerView items = list.findViewById(R.id.item_list);
        LinearLayoutManager layout = (LinearLayoutManager) items.getLayoutManager();
        assertEquals(0, layout.findFirstVisibleItemPosition());
        touchSideIndex("I");
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // "#" does not scroll; it expands the search action view.
        touchSideIndex("#");
        assertTrue(menuItem(R.id.action_search).isActionViewExpanded());
    }

    @Test
    public void searchNeedsEveryWordAndTakesSearchIntents() {
        start();
        SearchView search = (SearchView) menuItem(R.id.action_search).getActionView();
        // Each word of the query must occur in the name: "inf" and "enza" both occur in
        // "Influenza", and the side index is hidden while a query is set.
        search.setQuery("inf enza", false);
        assertEquals(List.of("Influenza"), namesOnceLoaded(List.of("Influenza")));
        assertEquals(View.GONE, list.findViewById(R.id.side_index).getVisibility());
        // The query and its result must survive the rebuild.
        recreate();
        search = (SearchView) menuItem(R.id.action_search).getActionView();
        assertEquals("inf enza", search.getQuery().toString());
        assertEquals(List.of("Influenza"), namesOnceLoaded(List.of("Influenza")));
        assertEquals(View.GONE, list.findViewById(R.id.side_index).getVisibility());
        search.setQuery("xyz", false);
        assertEquals(List.of(), namesOnceLoaded(List.of()));
        // A search intent delivered to the running screen replaces the typed query with its QUERY
        // extra.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fever"));
        assertEquals(List.of("Fever"), namesOnceLoaded(List.of("Fever")));
    }

    @Test
    public void starMarksFavouritesThatTheDrawerLists() {
        start();
        RecyclerView items = list.findViewById(R.id.item_list);
        // Position 1 is Aspirin in the alphabetical list.
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite).performClick();
        clickDrawer("Favourites");
        assertEquals(List.of("Aspirin"), namesOnceLoaded(List.of("Aspirin")));
        assertEquals("Favourites", title());
        recreate();
        assertEquals(List.of("Aspirin"), namesOnceLoaded(List.of("Aspirin")));
        assertEquals("Favourites", title());
        // After the rebuild the rows are laid out later, so the holder is waited for before its
        // star is tapped again.
        Host.waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        // Choosing Favourites again reloads the list, which is now empty because Aspirin was
        // unstarred.
        clickDrawer("Favourites");
        assertEquals(List.of(), namesOnceLoaded(List.of()));
    }

    @Test
    public void historyListsNewestFirstAndClearAsksFirst() {
        for (int id : new int[]{2, 5}) {
            // Each insert with an id and null values records a visit; 2 (Aspirin) then 5
            // (Hypertension), so newest first puts Hypertension on top.
            app.getContentResolver().insert(ContentUris.withAppendedId(ContentContract.HistoryUris.ITEM_URI, id), null);
        }
        start();
        clickDrawer("History");
        assertEquals(List.of("Hypertension", "Aspirin"), namesOnceLoaded(List.of("Hypertension", "Aspirin")));
        assertEquals("History", title());
        assertTrue(menuItem(R.id.clear_history).isVisible());
        // Clearing asks first; only the dialog's positive button empties the history, and the
        // provider is checked for zero rows afterwards.
        shadowOf(list).clickMenuItem(R.id.clear_history);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(), namesOnceLoaded(List.of()));
        recreate();
        assertEquals(List.of(), namesOnceLoaded(List.of()));
        try (Cursor c = app.getContentResolver().query(ContentContract.HistoryUris.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void drawerSendsSupportMailAndOpensAboutAndLicences() throws Exception {
        start();
        clickDrawer("Write to us");
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, and the address is the scheme-specific part of
        // its data URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@sylerel.example", mail.getData().getSchemeSpecificPart());
        clickDrawer("About");
        Intent about = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Host.follow(about);
        screen.findViewById(R.id.licenses_button).performClick();
        AboutLibraries licences = Host.follow(shadowOf(screen).getNextStartedActivity());
        // The licences screen shows a fragment in frame_container.
        assertTrue(licences.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
    }

    @Test
    public void privacyPolicyUntilAcceptedAndRateDialogAfterStarts() {
        // These statics must be set before start(): no consent yet, rating on, three starts, and a
        // first start just now; the rate dialog then shows and firstStartCount is reset to 0.
        StaticData.isConsentPrivacyPolicy = false;
        StaticData.onRate = true;
        StaticData.firstStartCount = 3;
        StaticData.dateFirstStart = System.currentTimeMillis();
        start();
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("dlgRate") != null);
        assertEquals(0, StaticData.firstStartCount);
        privacyDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // The flag is cleared before loading, so a true value can only come from what accepting
        // saved.
        StaticData.isConsentPrivacyPolicy = false;
        StaticData.load(app);
        assertTrue(StaticData.isConsentPrivacyPolicy);

        StaticData.isConsentPrivacyPolicy = false;
        start();
        // Declining the policy on a later start finishes the list.
        privacyDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertTrue(list.isFinishing());
    }

    @Test
    public void settingsAreSavedAndTheListRestartsThroughTheSplash() throws Exception {
        start();
        clickDrawer("Settings");
        Intent open = shadowOf(list).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        // The list is paused while settings is in front, as the system would do; resuming it lets
        // it react to the changed settings.
        controller.pause();
        PreferenceActivity screen = settings.get();
        change(screen.findPreference("fontSize"), 20);
        change(screen.findPreference("theme"), "1");
        change(screen.findPreference("lang"), "de");
        Preference offline = screen.findPreference("images_offline");
        // Offline images need a purchase, so the row opens the purchase screen and images_offline
        // stays false.
        offline.getOnPreferenceClickListener().onPreferenceClick(offline);
        assertEquals(PremiumBayActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        settings.pause().stop();
        controller.resume();

        StaticData.load(app);
        // The theme is chosen as the string "1" but loaded back as the integer 1.
        assertEquals(List.of(20, 1, "de", false), List.of(StaticData.fontSize, StaticData.theme, StaticData.lang, StaticData.images_offline));
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        // The list schedules a restart through an alarm whose PendingIntent targets the splash,
        // and then finishes.
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(FirstPrepare.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    private static void change(Preference preference, Object value) {
        // Calls the change listener directly, as the preference UI would after a choice.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }
}
