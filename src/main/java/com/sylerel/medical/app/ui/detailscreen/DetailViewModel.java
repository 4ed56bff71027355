/*
 * Loads one Detail off the main thread and keeps it for the life of the view model. loadDetail
 * creates the LiveData once, and a task on BackgroundExecutor builds the Detail from the bundle
 * and posts it. Observers then receive the value on the main thread. If the build throws, the
 * error is logged and the LiveData never gets a value.
 */
package com.sylerel.medical.app.ui.detailscreen;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.crashlytics.android.Crashlytics;
import com.sylerel.medical.app.application.MyApplication;
import com.sylerel.medical.app.data.models.Detail;
import com.sylerel.medical.app.events.BackgroundExecutor;

public class DetailViewModel extends AndroidViewModel {

    /**
     * This stays null until loadDetail runs, so callers must call loadDetail before they observe
     * it.
     */
    public LiveData<Detail> detail;

    public DetailViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadDetail(final Bundle bundle) {
        // A second call is ignored even when its bundle differs. The first bundle decides the
        // detail for as long as this view model lives.
        if (detail != null) {
            // data already created, nothing to do
            return;
        }

        detail = createDetailLiveData(bundle);
    }

    private static LiveData<Detail> createDetailLiveData(final Bundle b) {
        MutableLiveData<Detail> detail = new MutableLiveData<>();
        // The LiveData is returned empty right away, and its value arrives only once the
        // background task finishes.
        BackgroundExecutor.submit(() -> loadDetailInto(b, detail));
        return detail;
    }

    /**
     * Loads detail from db in background.
     */
    private static void loadDetailInto(final Bundle b, MutableLiveData<Detail> detail) {
        try {
            Detail d = new Detail(MyApplication.getInstance(), b);
            // postValue is used because this runs on a background thread. The value is handed to
            // observers on the main thread.
            detail.postValue(d);
        } catch (Exception e) {
            Crashlytics.log("Failed to load data from db");
            Crashlytics.logException(e);
        }
    }
}
