/*
 * Carries an ordered list of files, each with a name and a URL, as one Serializable object. The
 * list is null until setFileItems is called.
 */
package com.weldeto.namkwong.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The files PDFDownloadService downloads, in order.
 */
public class DownloadFilesBean implements Serializable {

    private ArrayList<FileItem> fileItems;

    public ArrayList<FileItem> getFileItems() {
        return fileItems;
    }

    public void setFileItems(ArrayList<FileItem> fileItems) {
        this.fileItems = fileItems;
    }

    /**
     * Items are also Serializable, so the whole list serializes with the outer object.
     */
    public static class FileItem implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
