// Stand-in for the app store's split-install service (not served): one state of an install:
// 2 downloading, 4 installing, 5 installed.
package com.google.android.play.core.splitinstall;

import java.util.List;

public final class SplitInstallSessionState {

    private final int status;
    private final long bytesDownloaded;
    private final long totalBytes;
    private final List<String> languages;

    SplitInstallSessionState(int status, long bytesDownloaded, long totalBytes, List<String> languages) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
        this.languages = languages;
    }

    public int status() {
        return status;
    }

    /** The error code; installs here don't fail. */
    public int errorCode() {
        return 0;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytes;
    }

    public List<String> languages() {
        return languages;
    }
}
