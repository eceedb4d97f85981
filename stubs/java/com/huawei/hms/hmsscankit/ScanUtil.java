// Stand-in for HMS Scan Kit (com.huawei.hms.hmsscankit.ScanUtil). There is no decoder here: decode
// returns the codes last given to the stand-in camera (RemoteView.deliverScans), in multi mode all
// of them, otherwise the first; none if nothing was given.
package com.huawei.hms.hmsscankit;

import android.content.Context;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.huawei.hms.ml.scan.HmsScanResult;

import java.util.Arrays;

public class ScanUtil {
    static volatile HmsScan[] sLastScans = new HmsScan[0];

    public static HmsScanResult decode(Context context, HmsScanFrame frame, HmsScanFrameOptions options) {
        HmsScan[] scans = sLastScans;
        if (scans.length > 1 && (options == null || !options.isMultiMode())) {
            scans = Arrays.copyOf(scans, 1);
        }
        return new HmsScanResult(scans.clone());
    }
}
