// Stand-in for the app store's split-install service (not served): a task's failure listener.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
