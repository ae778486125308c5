/*
 * A short-lived service that fetches the latest version description in the background when it is
 * created. It checks that the description parses, caches the raw text in a file in the app cache
 * directory, and then stops itself. It cannot be bound and is not restarted after being killed.
 * Starting it again while it runs does not repeat the fetch, because the work begins in onCreate
 * and not in onStartCommand.
 */
package cn.ixvaren.edu.ytvc.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.biz.VersionBiz;
import cn.ixvaren.edu.ytvc.task.BizDataAsyncTask;
import cn.ixvaren.edu.ytvc.version.model.VersionDescription;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import java.io.File;

public class CheckVersionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CHECK_VERSION _IN_SERVICE", "ONCREATE");
        getVesrionDescription();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    private void getVesrionDescription() {
        new BizDataAsyncTask<VersionDescription>(true) {

            @Override
            protected VersionDescription doExecute() throws ZYException, BizFailure {
                VersionDescription versionDescription = null;
                String versionDescriptionString = VersionBiz.getVersionDescription();
                System.out.println("CHECK_VERSION _IN_SERVICE=" + versionDescriptionString);
                try {
                    // Parsing comes before saving, so text that fails to parse is never written to
                    // the cache file; either failure is only printed, and the task returns null.
                    versionDescription = LatestVersionHelper.parseVersionDescriptionString(versionDescriptionString);
                    FileUtil.saveToFile(new StringBuilder(StorageUtil.getAppRootCacheDir().getAbsolutePath()).append(File.separator).append(AppConfig.VERSION_FILE_NAME).toString(), versionDescriptionString);
                } catch (Exception e) {
                    System.out.println("CHECK_VERSION _IN_SERVICE_ERROR=" + e.toString());
                }
                return versionDescription;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The task calls this after it runs, whatever the result, so the service ends
                // after a single fetch.
                stopSelf();
            }

            @Override
            protected void onExecuteSucceeded(VersionDescription result) {

            }

        }.execute();
    }

}
