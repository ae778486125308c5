/*
 * A process-wide helper that compares a server version description with the installed version code
 * and downloads the new APK. checkVersion fetches and parses the description in the background,
 * and opens LatestVersionActivity when it finds a newer code. That activity calls downLoadApk,
 * which downloads into the cache directory, updates a progress notification and posts ProcessEvent
 * steps. On a forced update the finished file goes back to the activity as an
 * OnDownloadApkOkEvent; otherwise the APK is installed directly. Failures post
 * OnDownloadApkNgEvent in either mode. The two busy flags stop a check from starting while another
 * check or a download is running.
 */
package cn.ixvaren.edu.ytvc.version;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.biz.VersionBiz;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.edu.ytvc.version.model.VersionDescription;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.MathUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class LatestVersionHelper {

    /**
     * A fixed notification id, so every progress update replaces the same notification and one
     * cancel removes it.
     */
    private static final int NOTIFICATION_DOWNLOAD_PROGRESS = 0x88;

    private static LatestVersionHelper instance;

    private Context context;

    private NotificationManager notificationManager;

    /**
     * Set while a check task runs and cleared in onPostExecute.
     */
    private boolean isCheckingVersion;

    /**
     * 是否正在下载apk
     */
    private boolean isDownloadingApk;

    /**
     * The last posted progress step (percent / 5); -1 means none has been posted yet, so the 0 %
     * step is still sent.
     */
    private int index = -1;

    private LatestVersionHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static LatestVersionHelper getInstance(Context context) {
        if (null == instance) {
            // The first context passed in is kept in the static instance; contexts passed in later
            // calls are ignored.
            instance = new LatestVersionHelper(context);
        }
        return instance;
    }

    /**
     * 检查版本(最新版本)
     *
     * @param isSilence
     */
    public void checkVersion(final boolean isSilence) {
        if (isCheckingVersion || isDownloadingApk) { //正在检查更新或者正在下载apk安装包
            return;
        }

        // Set before the task starts, so a second call made in the meantime returns early.
        isCheckingVersion = true;
        new BizDataAsyncTask<VersionDescription>(true) {

            @Override
            protected VersionDescription doExecute() throws ZYException, BizFailure {
                final String versionDescriptionString = VersionBiz.getVersionDescription();
                System.out.print("CHECK_VERSION=" + versionDescriptionString);
                try {
                    return parseVersionDescriptionString(versionDescriptionString);
                } catch (Exception e) {
                    // Turns a parse error into the ZYException that doExecute may throw, so it is
                    // handled the same way as a failed fetch.
                    throw new ZYException (e);
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                isCheckingVersion = false;
                // A silent check shows no message on failure, and none when the app is already up
                // to date.
                if (!result && !isSilence) {
                    App.Logger.t(context, R.string.check_new_version_failure);
                }
            }

            @Override
            protected void onExecuteSucceeded(VersionDescription result) {
                // A null description does nothing, even when the check is not silent.
                if (result != null) {
                    int currentVersionCode = DeviceUtil.getVersionCode(context);
                    int latestVersionCode = result.getVersionCode();

                    // For example, installed 12 and latest 12 counts as current; only a latest
                    // code of 13 or more opens the update screen.
                    if (currentVersionCode >= latestVersionCode) {
                        if (!isSilence) {
                            App.Logger.t(context, R.string.already_new_version);
                        }
                    } else {
                        Intent intent = new Intent(context, LatestVersionActivity.class);
                        intent.putExtra("versition_description", result);
                        // Needed because context need not be an Activity, and starting an activity
                        // from a non-Activity context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }.execute();
    }

    public void downLoadApk(final String downloadUrl, final boolean isForcibleInstall) {
        isDownloadingApk = true;
        // Resetting the step lets the 0 % callback of this download post a ProcessEvent again.
        index = -1;
        // The bar starts indeterminate until the first progress callback that passes the
        // multiple-of-5 check.
        final NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_notify).setContentTitle(context.getString(R.string.nvdn_title)).setContentText(context.getString(R.string.nvdn_ing_text)).setTicker(context.getString(R.string.nvdn_ing_ticker)).setUsesChronometer(true).setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32)).setProgress(100, 0, true);

        notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());

        new BizDataAsyncTask<File>(true) {
            @Override
            protected File doExecute() throws ZYException, BizFailure {
                File apkFile = new File(StorageUtil.getAppRootCacheDir(), AppConfig.APK_NAME_FOR_SAVE);

                try {
                    DownloadRequestForm requestForm = new DownloadRequestForm(downloadUrl, apkFile);
                    // Blocks this background thread until the download ends; the callbacks below
                    // update the notification as it runs.
                    HttpUtil.downloadSync(requestForm, new IDownloadCallback() {
                        @Override
                        public void onPreDownload(DownloadRequestForm form) {

                        }

                        @Override
                        public void onProgress(DownloadRequestForm form) {
                            int progress = MathUtil.getPercent(form.getCurrentDownloadSize(), form.getTotalSize());
                            // Only percentages that are multiples of 5 refresh the notification.
                            // Repeated callbacks at the same value refresh it again but post no
                            // new event.
                            if (progress % 5 == 0) {
                                nBuilder.setProgress(100, progress, false).setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32)).setContentInfo(new StringBuilder().append(progress).append(" %").toString());
                                // For example, 45 % gives step 9, which is posted once; a later
                                // callback still at 45 % skips the post.
                                if (index != progress / 5) {
                                    index = progress / 5;
                                    EventBus.getDefault().post(new ProcessEvent(index));
                                }
                                notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());
                            }
                        }

                        @Override
                        public void onDownloadSuccess(DownloadRequestForm form) {
                            nBuilder.setTicker(context.getString(R.string.nvdn_ok_ticker)).setContentText(context.getString(R.string.nvdn_ok_text)).setProgress(100, 100, false).setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 32)).setContentInfo(new StringBuilder().append(100).append(" %").toString());
                            notificationManager.notify(NOTIFICATION_DOWNLOAD_PROGRESS, nBuilder.build());
                            // Step 20 marks completion; LatestVersionActivity ignores it, because
                            // the earlier steps have already filled its bar.
                            EventBus.getDefault().post(new ProcessEvent(20));
                            // Removes the finished notification after 2.5 seconds, on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
                                }
                            }, 2500);
                        }

                        @Override
                        public void onDownloadFailure(DownloadRequestForm form) {
                        }
                    });
                    // The downloaded file must exist and be non-empty; otherwise the task fails
                    // with a ZYException even when no IOException occurred.
                    if (null != apkFile && apkFile.exists() && apkFile.isFile() && apkFile.length() > 0) {
                        return apkFile;
                    } else {
                        throw new ZYException ("APK_DOWNLOAD_FAILURE!!!");
                    }
                } catch (IOException e) {
                    throw new ZYException (e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Clears the busy flag and the notification whatever the outcome. A failure is
                // announced to LatestVersionActivity, which acts on it only on the forced path.
                isDownloadingApk = false;
                notificationManager.cancel(NOTIFICATION_DOWNLOAD_PROGRESS);
                if (!result) {
                    EventBus.getDefault().post(new OnDownloadApkNgEvent());
                }
            }

            @Override
            protected void onExecuteSucceeded(File result) {
                // A forced update lets the activity ask before installing; an optional one starts
                // the installer at once.
                if (isForcibleInstall) {
                    EventBus.getDefault().post(new OnDownloadApkOkEvent(result));
                } else {
                    ActivityUtil.installApk(context, result);
                }
            }
        }.execute();
    }

    public static VersionDescription parseVersionDescriptionString(String versionDescriptionString) throws Exception {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(versionDescriptionString, VersionDescription.class);
        } catch (Exception e) {
            // Any Gson error is rethrown as a plain Exception whose message includes the raw
            // string.
            throw new Exception ("versionDescription parse error!!!  The versionString is : " + versionDescriptionString);
        }
    }
}
