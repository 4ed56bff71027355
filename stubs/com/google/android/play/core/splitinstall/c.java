// Stand-in for the app store's split-install service (not served): one state of an install:
// 2 downloading, 4 installing, 5 installed.
package com.google.android.play.core.splitinstall;

import java.util.List;

public final class c {

    private final int status;
    private final long bytesDownloaded;
    private final long totalBytes;
    private final List<String> languages;

    c(int status, long bytesDownloaded, long totalBytes, List<String> languages) {
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
        this.languages = languages;
    }

    public int b() {
        return status;
    }

    /** The error code; installs here don't fail. */
    public int c() {
        return 0;
    }

    public long d() {
        return bytesDownloaded;
    }

    public long e() {
        return totalBytes;
    }

    public List<String> h() {
        return languages;
    }
}
