package com.sylerel.medical.app.data.unzip;

/**
 * Receives the percentage (0-100) of a long copy.
 */
public interface ProgressListener {
    void reportProgress(int progress);
}
