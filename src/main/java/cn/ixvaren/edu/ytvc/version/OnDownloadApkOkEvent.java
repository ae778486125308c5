/*
 * An EventBus event that carries the downloaded APK file from LatestVersionHelper to
 * LatestVersionActivity after a forced update download succeeds.
 */
package cn.ixvaren.edu.ytvc.version;

import java.io.File;

/**
 * 下载Apk成功的事件
 */
public class OnDownloadApkOkEvent {

    public OnDownloadApkOkEvent(File apkFile) {
        this.apkFile = apkFile;
    }

    private File apkFile;

    public File getApkFile() {
        return apkFile;
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }
}
