// Stand-in for the app store's split-install service (not served): a task's success listener.
package com.google.android.play.core.tasks;

public interface a_2<T> {
    void a(T result);
}
