// Stand-in for the app store's split-install service (not served): the install manager.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface a_2 {

    /** Installed languages. */
    Set<String> a();

    /** Installed modules. */
    Set<String> b();

    Task<Void> a(List<String> moduleNames);

    Task<Void> b(List<Locale> languages);

    /** Starts an install; its states go to the registered listeners. */
    Task<Integer> a(b_2 request);

    /** Asks the user to confirm a large download; never needed here. */
    boolean a(c state, Activity activity) throws IntentSender.SendIntentException;

    void a(d listener);

    void b(d listener);
}
