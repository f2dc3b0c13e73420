package com.zalderix.baselibrary.http.downlAndupload;

/**
 * Listener used to get current download/upload progress,
 * from a RequestBody or responseBody
 */

public interface ProgressListener {
    /**
     * Reports bytes moved so far against contentLength; done marks the last report.
     */
    void onProgress(long currentBytes, long contentLength, boolean done);
}
