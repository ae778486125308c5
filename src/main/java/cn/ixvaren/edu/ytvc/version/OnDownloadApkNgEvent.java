package cn.ixvaren.edu.ytvc.version;

/**
 * 下载Apk失败的事件
 */
public class OnDownloadApkNgEvent {

}
