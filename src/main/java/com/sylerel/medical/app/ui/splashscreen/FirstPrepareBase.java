/*
 * Runs the splash screen. A four-stage logo animation plays while the current language split is
 * installed, along with the per-language image module when offline images are on, through Play
 * Feature Delivery, and then a service unzips the database. Install progress arrives through a
 * split-install state listener registered between onResume and onPause. Unzip progress arrives
 * through a broadcast receiver registered between onStart and onStop. The volatile flags
 * animationDone and unpackDone gate the launch: whichever of the last animation end or the unzip
 * OK broadcast comes second starts ItemsListActivity and finishes this activity. onLanguageLoaded
 * is the shared join point after an install, a cancel or no install at all.
 */
package com.sylerel.medical.app.ui.splashscreen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService;
import com.sylerel.medical.app.ui.common.LocaleHelper;
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Splash screen: plays the logo animation while language resources and the database are prepared
public class FirstPrepareBase extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * Stage numbers run from startStage to startStage+3, and each stage is started by
     * runAnimationStep.
     */
    private final int startStage = 1;
    Animation smallArrowAnimation, bigArrowAnimation, roundAnimation, leftTextAnimation, leftText24Animation, hideAnimation;
    ImageView smallArrowImage, bigArrowImage, roundImage, logo24Image, hoursImage;
    int animationStage = startStage;
    /**
     * Set on the UI thread when the last logo animation ends; startMainIfReady needs it together
     * with unpackDone.
     */
    volatile boolean animationDone = false;
    private CircleProgress progressBar;
    private TextView messageView;
    /**
     * Set only when the unzip service broadcasts PROCESS_STATUS_OK.
     */
    private volatile boolean unpackDone = false;

    private SplitInstallManager splitInstallManager;

    /**
     * If resultLangId differs from StaticData.lang, the activity is recreated and onCreate repeats
     * the checks. Otherwise every other installed language and every module except the wanted one
     * are queued for deferred uninstall, module_assest records whether the wanted module is
     * present, and the database unzip starts.
     */
    private void onLanguageLoaded(String resultLangId) {

        Log.d("FirstPrepareBase", "onSuccessfulLanguageLoad lang=" + resultLangId + ", StaticData.lang=" + StaticData.lang);

        // Recreate only when the loaded language differs from the current one
        if (!StaticData.lang.equals(resultLangId)) {
            recreate();
        }
        else {
            List<Locale> langsToRemove = new ArrayList<>();
            for (String lang : splitInstallManager.getInstalledLanguages()) {
                if (!lang.equals(resultLangId)) {
                    Locale locale = LocaleHelper.toLocale(lang);
                    langsToRemove.add(locale);
                }
            }
            if (!langsToRemove.isEmpty()) {
                splitInstallManager
                        .deferredLanguageUninstall(langsToRemove)
                        .addOnSuccessListener(result -> onLanguagesUninstalled(result))
                        .addOnFailureListener(exception -> logLangUninstallFailure(exception));
            }

            // With offline images off, the id "empty" is used, so module_assest is true only for a
            // module of that name and every other installed module is queued for removal.
            String featureId = StaticData.images_offline? getString(R.string.features_name_template, resultLangId):"empty";
            StaticData.module_assest = splitInstallManager.getInstalledModules().contains(featureId);

            List<String> modulesToRemove = new ArrayList<>();
            for (String modul : splitInstallManager.getInstalledModules()) {
                if (!modul.equals(featureId)) {
                    modulesToRemove.add(modul);
                }
            }
            if (!modulesToRemove.isEmpty()) {
                // Results are only logged or ignored; the splash flow continues without waiting
                // for the uninstall.
                splitInstallManager
                        .deferredUninstall(modulesToRemove)
                        .addOnSuccessListener(result -> onModulesUninstalled(result))
                        .addOnFailureListener(exception -> logModuleUninstallFailure(exception));
            }


            // Start unpacking the database while the animation is running
            UnzipAndCopyDatabaseService.startUnzip(getBaseContext());
        }
    }

    private static void logLangUninstallFailure(Exception e) {
        Log.e("FirstPrepareBase", "uninstall langs failed", e);
    }

    /**
     * Success callbacks need a target but have nothing to do; deferred uninstalls complete later.
     */
    private static void onLanguagesUninstalled(Object result) {
    }

    private static void onModulesUninstalled(Object result) {
    }

    private static void logModuleUninstallFailure(Exception e) {
        Log.e("FirstPrepareBase", "uninstall modules failed", e);
    }

    /**
     * The toast uses LENGTH_LONG and finish is delayed 4000 ms so the message stays visible. The
     * Handler binds to the calling thread's looper, so this must run on the main thread.
     */
    private void showMessageAndFinish(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        new Handler().postDelayed(this::finish, 4000);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale from StaticData.lang is applied before super so every resource lookup uses
        // it. SplitCompat.installActivity then makes resources from newly installed splits
        // reachable from this activity.
        super.attachBaseContext(LocaleHelper.applyLocale(base, StaticData.lang));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the default theme.
        StaticData.changeToTheme(this, false);
        super.onCreate(savedInstanceState);

        // Created before any status check and before onResume registers stateListener on it.
        splitInstallManager = SplitInstallManagerFactory.create(this);

        setContentView(R.layout.splashscreen_activity);
        // load the animation
        smallArrowAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logosmallarrow);
        bigArrowAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logobigarrow);
        roundAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logoroundleft);
        leftTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logolefttext);
        leftText24Animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logolefttext24);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.logohide);

        // set animation listener
        smallArrowAnimation.setAnimationListener(this);
        leftTextAnimation.setAnimationListener(this);
        roundAnimation.setAnimationListener(this);
        leftText24Animation.setAnimationListener(this);

        // find the views
        smallArrowImage = findViewById(R.id.imageView_logo_smallarrow);
        bigArrowImage = findViewById(R.id.imageView_logo_bigarrow);
        roundImage = findViewById(R.id.imageView_logo_round);
        logo24Image = findViewById(R.id.imageView_logo24);
        hoursImage = findViewById(R.id.imageView_logo_hours);

        progressBar = findViewById(R.id.progressContainer);
        messageView = findViewById(R.id.message);
        // The animation starts before the asset checks so both run concurrently.
        runAnimationStep();

        // Start assets check while animation is running
        // Step 1. Ensure/sync languages
        String langId = StaticData.lang;

        // Step 1.1 Ensure we have downloaded required modules
        String imgFeatureId = getString(R.string.features_name_template, langId);
        // The module id comes from a per-language string template, so changing the language
        // changes which image module is required.
        boolean haveOffimg = splitInstallManager.getInstalledModules().contains(imgFeatureId);
        boolean imgNeedDownload = StaticData.images_offline && !haveOffimg;

        // The database is only unpacked once the current language split is installed.
        boolean dbLoaded = splitInstallManager.getInstalledLanguages().contains(langId);

        // if no modules need to be installed, continue right away
        if (dbLoaded && !imgNeedDownload) {
            // Nothing is missing, so the flow skips the install and goes straight to cleanup and
            // unzip.
            onLanguageLoaded(langId);
        }
        else {
            // prepare installRequest
            boolean needInstall = false;
            SplitInstallRequest.Builder installRequest = SplitInstallRequest.newBuilder();
            // The installed languages are queried again instead of reusing dbLoaded.
            if (!splitInstallManager.getInstalledLanguages().contains(langId)) {
                Locale locale = LocaleHelper.toLocale(langId);
                installRequest.addLanguage(locale);
                needInstall = true;
            }
            if (!haveOffimg && StaticData.images_offline) {
                installRequest.addModule(imgFeatureId);
                needInstall = true;
            }
            // This branch is reached only when the language is missing or the image module is
            // needed, so this fallback runs only if the installed sets changed between the two
            // queries.
            if (!needInstall) {
                onLanguageLoaded(langId);
            }
            else {
                SplitInstallRequest reqModules = installRequest.build();
                // The returned task is not observed; all progress, confirmation and result
                // handling goes through stateListener.
                splitInstallManager.startInstall(reqModules);
                // Shows 0 % until the first DOWNLOADING update arrives.
                updateProgress(0, getString(R.string.init_lang_resources));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the request code passed to startConfirmationDialogForResult in stateListener.
        // Only a cancelled confirmation is acted on here; other results with code 1 are left to
        // stateListener.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                if (splitInstallManager.getInstalledLanguages().contains(StaticData.lang)) {
                    // Offline images are turned off and saved, so onLanguageLoaded looks for the
                    // "empty" module id and does not ask for the image module on later starts.
                    StaticData.images_offline = false;
                    StaticData.save(getBaseContext());
                    onLanguageLoaded(StaticData.lang);
                }
                else {
                    showMessageAndFinish("The user cancelled module installation");
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps split-install session states onto the progress UI, the confirmation dialog, failure
     * messages, or continuing into onLanguageLoaded.
     */
    private SplitInstallStateUpdatedListener stateListener = new SplitInstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(SplitInstallSessionState state) {

            // A module-only session has no languages, so the current language is used as the
            // fallback.
            String progLang = StaticData.lang;
            if (!state.languages().isEmpty()) {
                progLang = state.languages().get(0);
            }

            Log.d("SplashscreenActivity", "onStateUpdate lang=" + progLang + ", status=" + state.status());

            switch (state.status()) {
                case 6: // failed
                    // -6: network error
                    if (state.errorCode() != -6)
                        showMessageAndFinish(String.format("Error:%s for instaling lang", state.errorCode()));
                    else
                        showMessageAndFinish("To download resources you need to enable Internet.");
                    break;
                case 2: { // downloading
                    long totalBytes = state.totalBytesToDownload();
                    long progress = state.bytesDownloaded();
                    // The total can be 0 before the size is known. The guard avoids a zero
                    // division; for example, 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25.
                    if (totalBytes > 0) {
                        updateProgress((int) ((double) progress / (double) totalBytes * 100.0), getString(R.string.load_lang_resources));
                    }
                    break;
                }
                case 4: { // installing
                    long totalBytes = state.totalBytesToDownload();
                    long progLong = state.bytesDownloaded();
                    // This uses the same byte ratio as downloading, shown with the installing
                    // message.
                    int progress = (int) ((double) progLong / (double) totalBytes * 100.0);
                    updateProgress(progress, getString(R.string.installing_lang_resources));
                    break;
                }
                case 8: // requires user confirmation
                    // Request user confirmation
                    try {
                        // The user's answer returns through onActivityResult with request code 1.
                        splitInstallManager.startConfirmationDialogForResult(state, FirstPrepareBase.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        Crashlytics.logException(e);
                        Log.d("SplashscreenActivity", "toastAndLog e=" + e.getLocalizedMessage());
                        showMessageAndFinish(e.getLocalizedMessage());
                    }
                    break;
                case 5: // installed
                    // If the session's language differs from StaticData.lang, onLanguageLoaded
                    // recreates the activity instead of unzipping.
                    onLanguageLoaded(progLang);
                    break;
                case 7: // canceled
                    // A cancelled session still continues if the needed language is already
                    // installed, because only the image module was lost.
                    if (splitInstallManager.getInstalledLanguages().contains(StaticData.lang))
                        onLanguageLoaded(StaticData.lang);
                    else
                        showMessageAndFinish("To run the program you need to download resources. Reopen the program to download resources.");
                    break;
            }
        }

    };

    public void onResume() {
        // The listener is registered before super.onResume and removed in onPause, so session
        // updates reach this activity only while it is resumed.
        splitInstallManager.registerListener(stateListener);
        super.onResume();
    }

    public void onPause() {
        splitInstallManager.unregisterListener(stateListener);

        super.onPause();
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // The service sends its status and a percentage as the "process_status" and "progress"
            // extras.
            int processStatus = intent.getExtras().getInt("process_status");
            int progress = intent.getExtras().getInt("progress");
            switch (processStatus) {
                case UnzipAndCopyDatabaseService.PROCESS_STATUS_PROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(FirstPrepareBase.this.getString(R.string.unpack_db));
                    break;
                case UnzipAndCopyDatabaseService.PROCESS_STATUS_OK:
                    unpackDone = true;
                    startMainIfReady();
                    break;
                case UnzipAndCopyDatabaseService.PROCESS_STATUS_ERROR:
                    // not enough free space to unpack the database
                    AlertDialog.Builder builder = new AlertDialog.Builder(FirstPrepareBase.this);
                    // The dialog cannot be cancelled, so its only way out is the close button,
                    // which finishes the activity.
                    builder.setTitle(FirstPrepareBase.this.getString(R.string.not_have_free_space)).setMessage(String.format(FirstPrepareBase.this.getString(R.string.message_100mb), FirstPrepareBase.this.getString(R.string.message_size_base))).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).setNegativeButton(FirstPrepareBase.this.getString(R.string.close_app), (dialog, which) -> FirstPrepareBase.this.closeDialogAndFinish(dialog, which));

                    builder.create().show();
            }
        }
    };

    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // This action must match the one the unzip service broadcasts, or no status reaches this
        // receiver.
        filter.addAction("com.sylerel.medical.app.data.unzip.action.STATUS");
        this.registerReceiver(this.statusReceiver, filter);
    }

    public void onStop() {
        this.unregisterReceiver(this.statusReceiver);
        super.onStop();
    }

    /**
     * Listeners are detached so a late animation end cannot run runAnimationStep or
     * startMainIfReady on a destroyed activity.
     */
    public void onDestroy() {
        super.onDestroy();
        this.statusReceiver = null;
        if (smallArrowAnimation != null) {
            smallArrowAnimation.setAnimationListener(null);
            smallArrowAnimation = null;
        }

        if (bigArrowAnimation != null) {
            bigArrowAnimation.setAnimationListener(null);
        }

        if (roundAnimation != null) {
            roundAnimation.setAnimationListener(null);
        }

        if (leftTextAnimation != null) {
            leftTextAnimation.setAnimationListener(null);
        }

        if (leftText24Animation != null) {
            leftText24Animation.setAnimationListener(null);
        }

        if (hideAnimation != null) {
            hideAnimation.setAnimationListener(null);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    private void updateProgress(int progress, String message) {

        Log.d("SplashscreenActivity", "updateProgresUpdate progress=" + progress + ", text=" + message);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);

    }

    private void closeDialogAndFinish(DialogInterface dialog, int which) {
        // The dialog is dismissed before finishing so it does not outlive the activity.
        dialog.cancel();
        finish();
    }

    /**
     * Called from both the animation end and the unzip OK broadcast, and it proceeds only after
     * both have happened. When onRate is set, it saves firstStartCount + 1 as the rate start count
     * before finishing the splash.
     */
    protected final void startMainIfReady() {
        if (animationDone && unpackDone) {
            Intent intent = new Intent(this, ItemsListActivity.class);

            this.startActivity(intent);
            if (StaticData.onRate) {
                StaticData.saveRateStartCount(this.getApplicationContext(), StaticData.firstStartCount + 1);
            }

            this.finish();
        }

    }

    /**
     * Stage 1 starts the arrow animations and hides the 24 and hours images. Stage 2 slides the
     * arrows and round image 100 dp left. Stages 3 and 4 slide the 24 and hours images in. Each
     * later stage is started from onAnimationEnd.
     */
    private void runAnimationStep() {
        int animationDuration;
        if (animationStage == startStage) {
            smallArrowAnimation = FirstPrepareBase.shortenAnimation(smallArrowAnimation);
            bigArrowAnimation = FirstPrepareBase.shortenAnimation(bigArrowAnimation);
            smallArrowImage.startAnimation(smallArrowAnimation);
            bigArrowImage.startAnimation(bigArrowAnimation);
            // A single hideAnimation instance drives both views.
            logo24Image.startAnimation(hideAnimation);
            hoursImage.startAnimation(hideAnimation);
        }

        if (animationStage == startStage+1) {
            // The negative dp value makes the translation move left. At density 2, -100 dp becomes
            // -200 px.
            float moveXPx = dpToPx(-100);
            Animation animation = new TranslateAnimation(0, moveXPx, 0, 0);
            animationDuration = 300;
            animation.setDuration(animationDuration);
            animation = FirstPrepareBase.shortenAnimation(animation);
            // Fill-after keeps the views at their end position instead of snapping back.
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            // The new animation is stored in the field so the identity check in onAnimationEnd
            // recognises it; the same instance runs on three views.
            roundAnimation = animation;
            smallArrowImage.startAnimation(roundAnimation);
            bigArrowImage.startAnimation(roundAnimation);
            roundImage.startAnimation(roundAnimation);
        }

        if (animationStage == startStage+2) {
            float moveXPx = dpToPx(-15);
            // The animation starts 2000 px to the right and ends at -moveXPx, which is +15 dp. At
            // density 2, that ends at +30 px.
            Animation animation = new TranslateAnimation(2000, -moveXPx, 0, 0);
            animationDuration = 300;
            animation.setDuration(animationDuration);
            animation = FirstPrepareBase.shortenAnimation(animation);
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            leftText24Animation = animation;
            // The image is made fully opaque right before it slides in.
            logo24Image.setAlpha(1.0F);
            logo24Image.startAnimation(leftText24Animation);
        }
        if (animationStage == startStage+3) {
            float moveXPx = dpToPx(-15);
            Animation animation = new TranslateAnimation(2000, -moveXPx, 0, 0);
            animationDuration = 300;
            animation.setDuration(animationDuration);
            animation = FirstPrepareBase.shortenAnimation(animation);
            animation.setFillAfter(true);
            animation.setAnimationListener(this);
            leftTextAnimation = animation;
            hoursImage.setAlpha(1.0F);
            hoursImage.startAnimation(leftTextAnimation);
        }
        // onAnimationEnd sets animationStage explicitly before each call, so this increment only
        // matters for the first call from onCreate.
        ++animationStage;
    }

    /**
     * On any start after the first (firstStartCount > 0), the duration is forced to 100 ms, so a
     * 300 ms stage becomes 100 ms; on the first start the duration is unchanged.
     */
    private static Animation shortenAnimation(Animation animation) {
        if (StaticData.firstStartCount > 0) {
            animation.setDuration(100);
        }
        return animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of the small-arrow animation leads to stage 2, the round animation to stage 3,
        // the 24 animation to stage 4, and the hours animation finishes the sequence.
        if (animation == smallArrowAnimation) {
            animationStage = startStage+1;
            runAnimationStep();
        }
        if (animation == roundAnimation) {
            animationStage = startStage+2;
            runAnimationStep();
        }
        if (animation == leftText24Animation) {
            animationStage = startStage+3;
            runAnimationStep();
        }
        if (animation == leftTextAnimation) {
            // Marks the logo sequence finished so the unzip OK broadcast can also trigger the
            // launch.
            animationDone = true;
            startMainIfReady();
        }
    }

    private float dpToPx(int dp) {
        // Uses the device display metrics, so -15 dp at density 3 gives -45 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

}
