// Stand-in for PictureSelector (com.luck.picture.lib.basic.PictureSelectorSupporterActivity): opens
// the system picker (ACTION_GET_CONTENT, image/*), hands the chosen Uri(s) to
// PictureSelectionConfig.onResultCallListener (onCancel when nothing was chosen) and finishes.
// Needs a manifest entry.
package com.luck.picture.lib.basic;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

/**
 * Unlike PictureSelector, whose activity shows its own album grid with its options, this stub
 * opens only the system picker.
 */
public class PictureSelectorSupporterActivity extends AppCompatActivity {
    private static final int REQUEST_PICK = 1001;
    /** Whether the caller may read all of the phone's pictures; the system picker needs no such
     *  permission, so it is only kept. */
    static boolean sHasAll;

    public static void init(AppCompatActivity activity, boolean hasAll) {
        sHasAll = hasAll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            answer(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // Each item holds only the content Uri string, while PictureSelector fills
                    // LocalMedia with mime type, size and real path too.
                    result.add(new LocalMedia(clip.getItemAt(i).getUri().toString()));
                }
            } else if (data.getData() != null) {
                result.add(new LocalMedia(data.getData().toString()));
            }
        }
        answer(result.isEmpty() ? null : result);
    }

    private void answer(ArrayList<LocalMedia> result) {
        OnResultCallbackListener<LocalMedia> listener = PictureSelectionConfig.onResultCallListener;
        PictureSelectionConfig.onResultCallListener = null;
        if (listener != null) {
            if (result == null) listener.onCancel(); else listener.onResult(result);
        }
        finish();
    }
}
