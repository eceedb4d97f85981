/*
 * Supplies the target Uri for a download on demand, or null if none.
 */
package com.weldeto.namkwong.repository;

import android.net.Uri;
import android.support.annotation.Nullable;

public interface DownloadUriCallback {
    @Nullable
    Uri createPathUri();
}
