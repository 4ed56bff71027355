/*
 * Runs a cold start from the launcher intent. The splash FirstPrepare starts a service that
 * unpacks the dictionary database and reports progress and a notification, then opens the item
 * list. The language and offline-images values in StaticData choose the content: English gives six
 * items, while German with offline images takes the image module and gives five. Two broken
 * setups, a folder where the database belongs and a database that fails the integrity check, must
 * both end on the same error dialog with no list opened.
 */
package com.sylerel.medical.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.sylerel.medical.app.Host;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.TestData;
import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

/**
 * The start, as Android does it: the application, then the manifest's launcher activity, with the
 * host's part done by {@link Host}. startShowsTheItemList is the README's start command: it prints
 * what the list shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestData.freshStatics();
    }

    /** Launches the splash and runs the unpack service it starts. */
    private FirstPrepare launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FirstPrepare splash = Robolectric.buildActivity(FirstPrepare.class, launch).setup().get();
        // The splash must have started a service; running it here does the unpacking before the
        // splash is inspected.
        assertNotNull(Host.runStartedService(splash));
        Host.idle(0);
        return splash;
    }

    @Test
    public void startShowsTheItemList() throws Exception {
        FirstPrepare splash = launch();
        // A start in English leaves "en" as the only installed language.
        assertEquals(Set.of("en"), SplitInstallManagerFactory.create(app).getInstalledLanguages());
        assertEquals(100, ((CircleProgress) splash.findViewById(R.id.progressContainer)).getProgress());
        assertEquals("Unpacking the dictionary", ((TextView) splash.findViewById(R.id.message)).getText().toString());
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Unpacking complete", shadowOf(done).getContentText());

        // Once unpacking ends, the splash starts the list and finishes.
        Intent list = Host.nextStartedActivity(splash);
        assertEquals(ItemsListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity screen = Host.follow(list);
        RecyclerView items = screen.findViewById(R.id.item_list);
        StringBuilder shown = new StringBuilder("The list shows:");
        // getChildCount counts only the rows laid out on screen, so the printout lists the visible
        // names, while the adapter count checks that all six exist.
        for (int i = 0; i < items.getChildCount(); i++) {
            shown.append("\n  ").append(((TextView) items.getChildAt(i).findViewById(R.id.name)).getText());
        }
        System.out.println(shown);
        assertEquals(6, items.getAdapter().getItemCount());

        // Fifty rounds of 20 ms sleep and idling give background work about a second to post its
        // results before the screen is drawn.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Host.idle(20);
        }
        View root = screen.getWindow().getDecorView();
        // At xhdpi, the 360 by 640 dp screen is 720 by 1280 pixels, and the bitmap takes the decor
        // view's size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getPath());
    }

    @Test
    public void germanWithOfflineImagesInstallsTheImageModule() throws Exception {
        // The splash reads these statics, so they are set before launch.
        StaticData.lang = "de";
        StaticData.images_offline = true;
        FirstPrepare splash = launch();
        // module_assest must be true after a German start with offline images.
        assertTrue(StaticData.module_assest);
        assertEquals("Wörterbuch wird entpackt", ((TextView) splash.findViewById(R.id.message)).getText().toString());
        Activity screen = Host.follow(Host.nextStartedActivity(splash));
        RecyclerView items = screen.findViewById(R.id.item_list);
        // The German content has five items.
        assertEquals(5, items.getAdapter().getItemCount());
    }

    @Test
    public void unpackErrorShowsTheDialog() throws Exception {
        File database = app.getDatabasePath("dictionary.db");
        database.getParentFile().mkdirs();
        // a folder where the database belongs: it can neither be replaced nor opened
        new File(database, "blocked").mkdirs();
        // Both broken setups must end in the same dialog.
        closesOnTheErrorDialogWithoutTheList();
    }

    @Test
    public void databaseFailingTheIntegrityCheckShowsTheDialog() throws Exception {
        // a database of the shipped version is kept, so only the integrity check can find the fault
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        helper.copyDatabase(progress -> { });
        helper.open();
        // ignore_check_constraints lets the row -1 be stored despite CHECK (value > 0), leaving a
        // row that breaks the table's constraint for the integrity check to find.
        helper.db.execSQL("PRAGMA ignore_check_constraints = ON");
        helper.db.execSQL("CREATE TABLE damaged (value INTEGER CHECK (value > 0))");
        helper.db.execSQL("INSERT INTO damaged VALUES (-1)");
        helper.close();
        closesOnTheErrorDialogWithoutTheList();
    }

    /** The logo moves with the clock, so the unpack fails while it still moves. */
    private void closesOnTheErrorDialogWithoutTheList() {
        // With the choreographer paused, no frame callbacks run, so the logo stays mid-move
        // throughout the launch.
        ShadowChoreographer.setPaused(true);
        FirstPrepare splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message begins with the free-space text, whatever the cause of the failure.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("The dictionary needs 10 MB of free space."));
        // No list was started.
        assertNull(Host.nextStartedActivity(splash));
        // The dialog's negative button closes the splash.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertTrue(splash.isFinishing());
    }
}
