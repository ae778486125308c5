/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.http.model;

import java.io.File;

/** What to download, where to, and how far it has got. */
public class DownloadRequestForm {

    private final String url;
    private final File targetFile;
    private long currentDownloadSize;
    private long totalSize;

    public DownloadRequestForm(String url, File targetFile) {
        this.url = url;
        this.targetFile = targetFile;
    }

    public String getUrl() {
        return url;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public long getCurrentDownloadSize() {
        return currentDownloadSize;
    }

    public void setCurrentDownloadSize(long currentDownloadSize) {
        this.currentDownloadSize = currentDownloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
