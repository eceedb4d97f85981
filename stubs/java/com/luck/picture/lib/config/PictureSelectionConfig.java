// Stand-in for PictureSelector (com.luck.picture.lib.config.PictureSelectionConfig): holds the
// listener the picker activity answers through.
package com.luck.picture.lib.config;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PictureSelectionConfig {
    public static OnResultCallbackListener<LocalMedia> onResultCallListener;
}
