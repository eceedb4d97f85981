// Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2.RxPermissions): asks for permissions
// through a headless support Fragment and emits one combined Permission.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Permissions already granted count as granted at once; the others are asked for. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emit(emitter, new Permission(TextUtils.join(", ", permissions), true, false));
                return;
            }
            getFragment().request(missing.toArray(new String[0]), (granted, rationale) ->
                    emit(emitter, new Permission(TextUtils.join(", ", permissions), granted, rationale)));
        });
    }

    private static void emit(ObservableEmitter<Permission> emitter, Permission permission) {
        emitter.onNext(permission);
        emitter.onComplete();
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    interface ResultListener {
        void onResult(boolean granted, boolean rationale);
    }

    /** Headless fragment that receives onRequestPermissionsResult. */
    public static class RxPermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        /**
         * Lost when the activity is rebuilt, since this fragment is not retained as RxPermissions'
         * own is; a later answer then finds no listener.
         */
        private ResultListener pending;

        void request(String[] permissions, ResultListener listener) {
            // A second request replaces the waiting listener, so the first Observable never emits;
            // RxPermissions keeps a subject per permission instead.
            pending = listener;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) return;
            boolean granted = permissions.length > 0;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    rationale |= shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            ResultListener listener = pending;
            pending = null;
            listener.onResult(granted, rationale);
        }
    }
}
