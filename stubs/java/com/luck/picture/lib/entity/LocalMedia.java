// Stand-in for PictureSelector (com.luck.picture.lib.entity.LocalMedia): one chosen item; path is
// the content Uri string the system picker returned.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "LocalMedia{path='" + path + "'}";
    }
}
