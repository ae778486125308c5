/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.http.model;

public interface IDownloadCallback {

    void onPreDownload(DownloadRequestForm form);

    void onProgress(DownloadRequestForm form);

    void onDownloadSuccess(DownloadRequestForm form);

    void onDownloadFailure(DownloadRequestForm form);
}
