// Stand-in for the app store's split-install service (not served): the result of a request,
// delivered on the main looper to the listeners added before it completes.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class Task<T> {

    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    /** Runs the work on the main looper, after the caller has added its listeners. */
    public Task(Callable<T> work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                T result = work.call();
                for (OnSuccessListener<? super T> listener : successListeners) {
                    listener.onSuccess(result);
                }
            } catch (Exception e) {
                for (OnFailureListener listener : failureListeners) {
                    listener.onFailure(e);
                }
            }
        });
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }
}
