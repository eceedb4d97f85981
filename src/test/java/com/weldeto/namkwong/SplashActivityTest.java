package com.weldeto.namkwong;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.weldeto.namkwong.ui.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheConsentDialog() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = TestSupport.waitFor(() -> {
            PrivacyDialog fragment = (PrivacyDialog) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
            return fragment == null ? null : fragment.getDialog();
        });

        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tv_confirm).isShown());
    }
}
