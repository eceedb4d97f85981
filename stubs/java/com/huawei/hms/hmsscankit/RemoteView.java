// Stand-in for HMS Scan Kit (com.huawei.hms.hmsscankit.RemoteView): the camera scanning view. There
// is no camera: RemoteView.deliverScans(codes) stands for a camera frame in which codes were found;
// it hands them to the OnResultCallback of the newest view while it is started (onStart..onStop)
// and scanning is not paused, and it keeps them for ScanUtil.decode.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.lang.ref.WeakReference;

public class RemoteView extends FrameLayout {
    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    private static WeakReference<RemoteView> sCurrent = new WeakReference<>(null);
    private final Rect boundingBox;
    private final boolean returnBitmap;
    private final int format;
    private OnResultCallback callback;
    private boolean previewing;
    private boolean paused;
    private boolean destroyed;
    private boolean lightOn;

    private RemoteView(Context context, Rect boundingBox, boolean returnBitmap, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.returnBitmap = returnBitmap;
        this.format = format;
        sCurrent = new WeakReference<>(this);
    }

    /** Camera stand-in: codes found in one frame. Returns whether a callback took them. */
    public static boolean deliverScans(HmsScan... scans) {
        ScanUtil.sLastScans = scans == null ? new HmsScan[0] : scans.clone();
        RemoteView view = sCurrent.get();
        if (view == null || view.destroyed || !view.previewing || view.paused || view.callback == null) return false;
        view.callback.onResult(scans);
        return true;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
        previewing = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        previewing = false;
        lightOn = false;
    }

    public void onDestroy() {
        destroyed = true;
        callback = null;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private boolean returnBitmap;
        private int format;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder enableReturnBitmap() {
            returnBitmap = true;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, returnBitmap, format);
        }
    }
}
