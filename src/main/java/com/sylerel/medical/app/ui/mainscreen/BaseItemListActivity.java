/*
 * Shows one list of items, chosen by m_currentMenuItemId (0 all items, 1 favorites, 2 history)
 * plus an optional search filter, and loads it through a single cursor loader with id 0. Drawer
 * clicks, search text changes, search intents and clearing history all restart that loader;
 * onCreateLoader picks the content URI, and onLoadFinished swaps the cursor into the adapter,
 * rebuilds the side letter index and logs searches. The filter and list id are shared state,
 * restored with Icepick and read by the menu, the loader and the event handlers. Event bus
 * subscription lasts only from onResume to onPause, during which sticky SelectionEvents set the
 * toolbar title and MessageEvents open a detail fragment.
 */
package com.sylerel.medical.app.ui.mainscreen;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.events.MessageEvent;
import com.sylerel.medical.app.events.SelectionEvent;
import com.sylerel.medical.app.services.analytics.AnalyticsTracker;
import com.sylerel.medical.app.utils.SupportEmailSender;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.dialogs.RateDialog;
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.detailscreen.DetailFragment;
import com.sylerel.medical.app.ui.mainscreen.widgets.ItemListAdapter;
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView;
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import icepick.Icepick;
import icepick.State;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: a searchable list of items with a side letter index,
 * favorites and history lists and a navigation drawer.
 */
public class BaseItemListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks {

    /**
     * Filter of the current main-list query, written only by onCreateLoader: null for favorites,
     * history or an empty search. Icepick keeps it across recreation so the search view can be
     * refilled.
     */
    @State
    String m_searchFilterText;

    /**
     * Drawer identifier of the shown list (0 all items, 1 favorites, 2 history); it selects the
     * loader URI, the visible menu items, the toolbar title and the drawer selection.
     */
    @State
    int m_currentMenuItemId;
    /**
     * Built in onCreate; its selection is written into the saved bundle in onSaveInstanceState and
     * read back through withSavedInstance.
     */
    private Drawer drawer = null;


    private AppBarLayout appBar = null;
    private TabLayout tabLayout = null;
    private Toolbar toolbar;
    /**
     * Toolbar title
     */
    private TextView toolbarTitle;
    /**
     * Stays null when the adapter constructor throws in onCreate, which is why onLoadFinished and
     * onLoaderReset check it.
     */
    private ItemListAdapter itemListAdapter;
    private RecyclerView recyclerView;
    private SideIndexView sideIndexView;
    /**
     * Both menu items are set only in onCreateOptionsMenu; scrollToLetter, onNewIntent,
     * onPrepareOptionsMenu and onChangeToolboxTitle expect the menu to exist.
     */
    private MenuItem searchMenuItem;
    private MenuItem clearHistoryMenuItem;
    SearchView searchView;
    // Rate dialog
    private DialogFragment rateDialog;

    /**
     * Receives the cursor of loader 0, gives it and the current filter to the adapter, then
     * rebuilds the side index from the adapter's sections so the letters match the new rows.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (itemListAdapter != null) {
            itemListAdapter.swapCursor(cursor);
            itemListAdapter.filterText = m_searchFilterText;
            sideIndexView.setIndexList((String[]) itemListAdapter.indexer.getSections());

            //Report the search to analytics
            //If empty = bad search
            if (!TextUtils.isEmpty(m_searchFilterText) && m_currentMenuItemId == 0) {
                Context context = getBaseContext();
                String searchTerm = "/" + StaticData.lang + "/" + m_searchFilterText;
                Bundle params = new Bundle();
                params.putString("search_term", searchTerm);
                if (cursor.getCount() == 0) {
                    if (AnalyticsTracker.analytics != null) {
                        AnalyticsTracker.analytics.logEvent(context.getResources().getString(R.string.searchEmpty), params);
                    }
                } else {
                    if (AnalyticsTracker.analytics != null) {
                        AnalyticsTracker.analytics.logEvent("search", params);
                    }
                }
            }

            // Forces the index view to redraw with the new section list.
            sideIndexView.invalidate();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IDrawerItem[] drawerItems;
        //Set style
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);
        // State is restored before any view or drawer is built, because the adapter, the drawer
        // selection and the side index visibility all read the restored fields.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.mainscreen_activity);
        appBar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        //Sets up the list of items.
        View recyclerView = findViewById(R.id.item_list);
        assert recyclerView != null;
        this.recyclerView = (RecyclerView) recyclerView;
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
        // Building the adapter can throw, for example on a damaged database; the dialog that
        // follows cannot be cancelled and its only button finishes the activity, leaving
        // itemListAdapter null.
        try {
            itemListAdapter = new ItemListAdapter(this, m_searchFilterText);
            this.recyclerView.setAdapter(itemListAdapter);
        } catch (Exception ex) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.database_corrupted)).setMessage(String.format(getString(R.string.message_100mb), getString(R.string.message_size_base))).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setNegativeButton(getString(R.string.close_app), this::onCloseAppClicked);
            AlertDialog alert11 = builder.create();
            alert11.show();
        }

        sideIndexView = findViewById(R.id.side_index);

        sideIndexView.setVisibility(View.VISIBLE);
        // Fill the side index from the adapter sections and scroll on letter click
        if (itemListAdapter != null) {
            sideIndexView.setIndexList((String[]) itemListAdapter.indexer.getSections());
            sideIndexView.setOnItemClickListener((String letter) -> scrollToLetter(letter));
        }


        drawerItems = createDrawerItems();
        // The drawer restores its own selection from savedInstanceState; its clicks go to
        // onDrawerItemClick.
        drawer = new DrawerBuilder(this).withRootView(R.id.drawer_container).withToolbar(toolbar).withDisplayBelowStatusBar(false).withActionBarDrawerToggleAnimated(true).addDrawerItems(drawerItems).withOnDrawerItemClickListener((View parent, int pos, IDrawerItem drawerItem) -> this.onDrawerItemClick(parent, pos, drawerItem)).withSavedInstance(savedInstanceState).build();
        //Remove scrim color
        drawer.getDrawerLayout().setScrimColor(0);
        //Set visibility sideIndexView
        if (!TextUtils.isEmpty(m_searchFilterText) || m_currentMenuItemId != 0) {
            // onCreateLoader sets the visibility again once loader 0 starts; this early hide only
            // covers a restored search or a favorites/history list.
            sideIndexView.setVisibility(View.GONE);
        }


        // Initialize the Loader with a special ID
        getSupportLoaderManager().initLoader(0, null, this);

        // A rate prompt needs both rate flags, at least three counted starts and a non-negative
        // whole-day distance from the first start. toDays truncates, so 30 hours after the first
        // start gives 1, and 30 hours before it gives -1.
        if (!isFinishing()) {
            boolean showRateDialog = false;
            Context context = getApplicationContext();
            if (StaticData.onRate && StaticData.isDetailsStartRate) {
                Calendar calendarFirstRun = Calendar.getInstance();
                calendarFirstRun.setTimeInMillis(StaticData.dateFirstStart);
                Calendar calendarCurrent = Calendar.getInstance();
                // check the difference
                int diffDay = (int) TimeUnit.MILLISECONDS.toDays(calendarCurrent.getTimeInMillis() - calendarFirstRun.getTimeInMillis());
                // more than two starts and not before the day of the first start
                if ((StaticData.firstStartCount > 2) && diffDay >= 0) {
                    // reset counter and don't count this start anymore
                    StaticData.resetRateCounter(context);
                    // show the rate dialog
                    showRateDialog = true;
                }


            }
            // The dialog is added to the fragment manager under the tag "dlgRate".
            if (showRateDialog) {
                rateDialog = new RateDialog();
                rateDialog.show(getSupportFragmentManager(), "dlgRate");
            }
        }
    }

    /**
     * scrollToLetter
     * Scroll RecycleView to letter items block
     *
     * @param letter - find by letter
     */
    private void scrollToLetter(String letter) {
        //Special case if pressed '#' index
        //just expand appBar and open search View
        if (letter.equals("#")) {
            // The "#" entry jumps to search instead of a section: it expands the app bar and opens
            // the search action view.
            appBar.setExpanded(true);
            searchMenuItem.expandActionView();
            return;
        }
        // Scans letterPositions for the first pair whose character equals the first char of the
        // clicked letter, lowercased in the app language's locale. If none matches, pos stays 0
        // and the list goes to the top; the scroll leaves a 10 pixel offset above the section.
        int pos = 0;
        for (Pair<Character, Integer> item : itemListAdapter.indexer.letterPositions) {
            if (item.first.compareTo(letter.toLowerCase(LocaleHelper.toLocale(StaticData.lang)).charAt(0)) == 0) {
                pos = item.second;
                break;
            }
        }
        //Scroll to first items of selected letter section, offSet add a little space
        ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 10);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wrapping the base context with StaticData.lang makes every resource lookup in this
        // activity use the app language; SplitCompat then installs split APK code and resources
        // for the activity.
        super.attachBaseContext(LocaleHelper.applyLocale(context, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    /**
     * Method called when a drawerItem is clicked
     *
     * @param view        the ClickView
     * @param position    the position of the element
     * @param drawerItem  the IDrawerItem which was clicked
     * @Returns true if the Listener consumed the event, false if not
     */
    private boolean onDrawerItemClick(View view, int position, IDrawerItem drawerItem) {
        Intent intent = null;
        if (drawerItem != null) {
            int menuItemId = (int) drawerItem.getIdentifier();
            // Identifiers match those set in createDrawerItems; any that are not listed fall
            // through to the onDrawerSelected hook.
            switch (menuItemId) {
                case 0:
                case 1:
                case 2:
                    // Entries 0 to 2 switch the list. invalidateOptionsMenu makes
                    // onPrepareOptionsMenu show or hide search and clear history, and the loader
                    // restarts with null args, so any search filter is dropped.
                    m_currentMenuItemId = (int) drawerItem.getIdentifier();
                    invalidateOptionsMenu();
                    // Select the clicked item in the drawer
                    long identifier = drawerItem.getIdentifier();
                    // The false argument selects the item without firing the click listener again.
                    drawer.setSelection(identifier, false);
                    // Restart the loader for the selected list

                    getSupportLoaderManager().restartLoader(0, null, this);
                    break;
                case 6:
                    // The restart flag is cleared before opening settings, so onResume restarts
                    // the app only if settings set it again.
                    StaticData.isSettingsChangeNeedRestartApp = false;
                    intent = new Intent(this, SettingsActivity.class);
                    break;
                case 4:
                    intent = new Intent(this, AboutActivity.class);
                    break;
                case 7:
                    SupportEmailSender.sendEmail(this, getString(R.string.emailSupport), getString(R.string.app_name), "menu", getString(R.string.changeEmail));
                    break;
                default:
                    onDrawerSelected((int) drawerItem.getIdentifier());
            }
        }

        if (intent != null) {
            startActivity(intent);
        }

        // Returns false in every case, so the click is never reported as consumed.
        return false;
    }

    /**
     * @param dialogInterface
     * @param id
     */
    private void onCloseAppClicked(DialogInterface dialogInterface, int id) {
// if this button is clicked, close
        dialogInterface.cancel();
        // The only action of the corrupted-database dialog: dismiss it and close this activity.
        finish();
    }

    protected final void showPrivacyPolicyDialog() {
        // Avoid showing dialog if consent privacy policy already accepted
        if (StaticData.isConsentPrivacyPolicy || isFinishing()) {
            return;
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        TextView message = new TextView(this);
        message.setClickable(true);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(Html.fromHtml(getString(R.string.privacy_policy_dialog_text, "https://policy.example/privacy.html")));


        // The message is HTML built from a string resource with the policy address as its format
        // argument; the dialog cannot be cancelled, so the user must accept or decline.
        builder.setMessage(Html.fromHtml(getString(R.string.privacy_policy_dialog_text, "https://policy.example/privacy.html"))).setTitle(R.string.privacy_policy_dialog_title);
        builder.setPositiveButton(R.string.privacy_policy_dialog_ok, (dialog, id) -> this.onPrivacyAccepted(dialog, id));
        builder.setNegativeButton(R.string.privacy_policy_dialog_cancel, (dialog, id) -> this.onPrivacyDeclined(dialog, id));
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // The message view exists only after show(), so the link movement method that makes its
        // links tappable is set here.
        final TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onPrivacyAccepted(DialogInterface dialog, int id) {
        // Stored consent makes later calls return at once.
        StaticData.setConsentPrivacyPolicy(getBaseContext());
        dialog.dismiss();
    }

    /**
     * Declining stores nothing, so the dialog can appear again after this activity finishes.
     */
    private void onPrivacyDeclined(DialogInterface dialog, int id) {
        // Close app
        finish();
    }

    /**
     * Identifiers are 0, 1, 2, 6, 7 and 4 in display order, so About (4) comes after the email
     * entry (7). Only the three list entries take their selected flag from the restored
     * m_currentMenuItemId.
     */
    protected IDrawerItem[] createDrawerItems() {
        //Create the drawer menu
        return new IDrawerItem[]{new PrimaryDrawerItem().withName(getString(R.string.app_name)).withIcon(FontAwesome.Icon.faw_home).withIdentifier(0L).withSetSelected(m_currentMenuItemId == 0), new PrimaryDrawerItem().withName(R.string.Favorites).withIcon(FontAwesome.Icon.faw_star).withIdentifier(1L).withSetSelected(1 == m_currentMenuItemId), new PrimaryDrawerItem().withName(R.string.history).withIcon(FontAwesome.Icon.faw_history).withIdentifier(2L).withSetSelected(2 == m_currentMenuItemId), new DividerDrawerItem(), new PrimaryDrawerItem().withName(R.string.settings).withIcon(FontAwesome.Icon.faw_gears).withIdentifier(6L),
                new DividerDrawerItem(), new PrimaryDrawerItem().withName(R.string.action_item_menu_recallemail).withIcon(FontAwesome.Icon.faw_envelope).withIdentifier(7L), new PrimaryDrawerItem().withName(R.string.About).withIcon(FontAwesome.Icon.faw_info_circle).withIdentifier(4L)};
    }

    /**
     * Empty hook that receives every drawer identifier the switch in onDrawerItemClick does not
     * handle.
     */
    protected void onDrawerSelected(int selectedItemIdInt) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A search intent opens the search view, puts the query in it without submitting and
        // reloads with that filter. Any other intent reads the list id from the
        // "selected_menu_item" extra, defaulting to 0 (main list), and reloads without a filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchMenuItem.expandActionView();
            searchView.setQuery(query, false);
            // Restart the loader
            Bundle args = new Bundle();
            args.putString("filter", query);
            getSupportLoaderManager().restartLoader(0, args, this);
        } else {
            m_currentMenuItemId = (int) intent.getLongExtra("selected_menu_item", 0L);
            // Restart the loader
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        Bundle bundle = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(bundle);
        Icepick.saveInstanceState(this, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        if (itemListAdapter != null) {
            // Drops the adapter's cursor and filter before the loader's data becomes invalid.
            itemListAdapter.changeCursor(null);
            itemListAdapter.filterText = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainscreen_menu, menu);

        // Menu items and the search view are kept in fields for onPrepareOptionsMenu,
        // scrollToLetter, onNewIntent and onChangeToolboxTitle.
        clearHistoryMenuItem = menu.findItem(R.id.clear_history);
        searchMenuItem = menu.findItem(R.id.action_search);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);


        // A filter restored from saved state is put back into the search box without submitting
        // it.
        if (!TextUtils.isEmpty(m_searchFilterText)) {
            searchView.setQuery(m_searchFilterText, false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search shows only on the main list and clear history only on the history list.
        searchMenuItem.setVisible(m_currentMenuItemId == 0);
        clearHistoryMenuItem.setVisible(m_currentMenuItemId == 2);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home button acts as Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.clear_history:
                Bundle params = new Bundle();
                if (AnalyticsTracker.analytics != null) {
                    // The click is logged before the confirmation dialog opens, whether or not the
                    // user then confirms.
                    AnalyticsTracker.analytics.logEvent("clear_histsory", params);
                }
                confirmClearHistory();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overridable step between the menu click and the dialog; by default it just shows the
     * confirmation.
     */
    protected void confirmClearHistory() {
        showClearHistoryDialog();
    }

    protected final void showClearHistoryDialog() {
        // The dialog reuses the privacy policy button labels and cannot be cancelled, so one of
        // the two buttons must be pressed.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_clear_hisory_msg).setTitle(R.string.alert_clear_hisory_title);
        builder.setPositiveButton(R.string.privacy_policy_dialog_ok, (dialog, id) -> this.onClearHistoryConfirmed(dialog, id));
        builder.setNegativeButton(R.string.privacy_policy_dialog_cancel, (dialog, id) -> onClearHistoryCancelled(dialog, id));
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final TextView textView = alertDialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onClearHistoryConfirmed(DialogInterface dialog, int id) {
        try {
            // Uses the shared DatabaseHelper with the application context. On any exception the
            // message is shown as a toast and the loader is not restarted; the dialog is dismissed
            // either way.
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(MyApplication.getAppContext());
            dbHelper.open();
            // Every row of the history table is deleted. The loader reloads the now empty list and
            // closes its old cursor itself.
            String clearTable = String.format("delete from  %s", "history");
            dbHelper.db.execSQL(clearTable);
            getSupportLoaderManager().restartLoader(0, null, this);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
    }

    private static void onClearHistoryCancelled(DialogInterface dialog, int id) {
        // User cancelled the dialog
        dialog.dismiss();
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Returning false lets SearchView run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed.  Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        Bundle args = new Bundle();
        // An empty text gives an empty filter, which onCreateLoader treats as the full list with
        // the side index visible.
        args.putString("filter", newText);
        // Restart the loader to do a new query with this filter.
        getSupportLoaderManager().restartLoader(0, args, this);
        return false;
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Filter comes only from args; drawer clicks and history clearing pass null and so always
        // load an unfiltered list.
        String filter = null;
        if (args != null && args.containsKey("filter")) {
            filter = args.getString("filter");
        }
        Uri baseUri = null;
        // Branch order sets priority: history, then favorites, then a non-empty filter, then the
        // full list, so a filter is ignored on lists 1 and 2. For example, list 0 with filter
        // "asp" queries FILTER_URI with filter=asp, stores "asp" and hides the index.
        if (2 == m_currentMenuItemId) {
            baseUri = ContentContract.HistoryUris.CONTENT_URI.buildUpon().appendQueryParameter("favorites", "true").build();
            m_searchFilterText = null;
            sideIndexView.setVisibility(View.GONE);
            // Each branch except the filter one posts a new sticky SelectionEvent, which resets
            // the toolbar title through onChangeToolboxTitle.
            EventBusProvider.getBus().postSticky(new SelectionEvent());
        } else if (1 == m_currentMenuItemId) {
            baseUri = ContentContract.ItemsUriTable.FAVORITES_URI.buildUpon().appendQueryParameter("favorites", "true").build();
            m_searchFilterText = null;
            sideIndexView.setVisibility(View.GONE);
            EventBusProvider.getBus().postSticky(new SelectionEvent());
        } else if (!TextUtils.isEmpty(filter)) {
            baseUri = ContentContract.ItemsUriTable.FILTER_URI.buildUpon().appendQueryParameter("filter", filter).build();
            m_searchFilterText = filter;
            sideIndexView.setVisibility(View.GONE);
        } else {
            baseUri = ContentContract.ItemsUriTable.CONTENT_URI;
            m_searchFilterText = null;
            sideIndexView.setVisibility(View.VISIBLE);
            EventBusProvider.getBus().postSticky(new SelectionEvent());
        }
        // Projection, selection and sort order are all null, so the content provider decides them
        // from the URI.
        return new CursorLoader(this, baseUri, null, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending restart is cleared first, then restartApp schedules the splash screen and
        // finishes this activity.
        if (StaticData.isSettingsChangeNeedRestartApp) {
            StaticData.isSettingsChangeNeedRestartApp = Boolean.FALSE;
            restartApp();
        }

        // Registering delivers any stored sticky events at once; the new SelectionEvent posted
        // next refreshes the toolbar title for the current list.
        EventBusProvider.getBus().register(this);
        EventBusProvider.getBus().postSticky(new SelectionEvent());
    }

    @Override
    public void onPause() {
        // Unregistering here matches the register in onResume, so no event reaches a paused
        // activity.
        EventBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears fields and listeners so the views, search view and drawer stop holding references
        // after destroy.
        super.onDestroy();
        toolbar = null;
        itemListAdapter = null;
        //Clear listeners holding this activity
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView = null;
        }
        if (sideIndexView != null) {
            sideIndexView.setOnItemClickListener(null);
            sideIndexView = null;
        }
        //Search view
        searchMenuItem = null;
        if (searchView != null) {
            //Remove listener
            searchView.setOnQueryTextListener(null);
            searchView = null;
        }
        drawer = null;
        appBar = null;
        tabLayout = null;
        toolbarTitle = null;
        rateDialog = null;
    }

    /**
     * restartApp
     * Restart the app through the splash screen
     */
    protected final void restartApp() {
        // Schedules a one-shot RTC alarm 500 ms ahead that launches the splash screen, then
        // finishes this activity.
        Intent intent = new Intent(this, FirstPrepare.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onChangeToolboxTitle(SelectionEvent event) {
        // Title order: an active event shows Favorites, then a non-empty selection text, then the
        // list name for ids 1 and 2, and otherwise the app name.
        String toolbarText = getResources().getString(R.string.app_name);
        if (event.active) {
            toolbarText = getResources().getString(R.string.Favorites);
        } else if (!TextUtils.isEmpty(event.selection)) {
            toolbarText = event.selection;
        } else {
            if (1 == m_currentMenuItemId) {
                toolbarText = getString(R.string.Favorites);
            } else if (2 == m_currentMenuItemId) {
                toolbarText = getString(R.string.history);
            }
        }
        toolbarTitle.setText(toolbarText);
        // With a non-empty filter the search view is expanded and refilled, so the box keeps
        // showing the active query.
        if (!TextUtils.isEmpty(m_searchFilterText)) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(m_searchFilterText, false);
        }
        //Register this activity as the query listener again
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onClickUrl(MessageEvent message) {
        // Each event's message becomes the "url" argument of a new DetailFragment that replaces
        // the detail container; it goes on the back stack, so Back returns to the list.
        Bundle args = new Bundle();
        args.putString("url", message.message);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .addToBackStack("DetailFragment")
                .commit();
    }
}
