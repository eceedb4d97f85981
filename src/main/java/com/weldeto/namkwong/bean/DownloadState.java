/*
 * Holds one download's progress: a state code, bytes downloaded and total, a message and the
 * finished package path. clean returns it to starting values so the instance can be reused.
 */
package com.weldeto.namkwong.bean;

public class DownloadState {
    /**
     * -1 marks that no state has been set yet; clean restores it.
     */
    private int state = -1;
    private long fileSizeDownloaded;//已下载大小
    private long totalFileSize;//总共大小
    private String message;//提示消息
    private String finishPath;//安装包路径

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getFileSizeDownloaded() {
        return fileSizeDownloaded;
    }

    public void setFileSizeDownloaded(long fileSizeDownloaded) {
        this.fileSizeDownloaded = fileSizeDownloaded;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public String getFinishPath() {
        return finishPath;
    }

    public void setFinishPath(String finishPath) {
        this.finishPath = finishPath;
    }

    /**
     * Unlike a new instance, clean leaves message and finishPath as empty strings rather than
     * null. totalFileSize drops to 0, so any progress ratio must check for zero.
     */
    public void clean() {
        state = -1;
        fileSizeDownloaded = 0;
        totalFileSize = 0;
        message = "";
        finishPath = "";
    }

}
