/*
 * A HotUpdateEngine subtype holding one download info string that stays null until set;
 * HotUpdateTest expects the resource base plus apk name, then #, then the new version.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.update.manager.engine.HotUpdateEngine;

/**
 * 整包/热更下载引擎，保存下载信息（地址#版本）
 */
public class Updater extends HotUpdateEngine {
    private String downloadInfo;

    public Updater() {
    }

    public void setDownloadInfo(String downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public String getDownloadInfo() {
        return downloadInfo;
    }
}
