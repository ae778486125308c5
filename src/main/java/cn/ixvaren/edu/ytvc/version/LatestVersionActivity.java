/*
 * A dialog-only activity that offers the update described by the VersionDescription in its intent.
 * If the installed version code is below the minimum supported one, the update is forced.
 * Accepting downloads the APK behind a progress dialog that is fed by EventBus events from
 * LatestVersionHelper, and declining posts a ForcibleCloseAppEvent. Otherwise the user can
 * download in the background, and the helper installs the APK itself, or the user can postpone.
 * The activity stays registered on EventBus from onCreate to onDestroy to receive progress,
 * success and failure events.
 */
package cn.ixvaren.edu.ytvc.version;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.version.model.VersionDescription;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

/**
 * 最新版本
 */
public class LatestVersionActivity extends Activity {

    private ProgressDialog pd;

    private boolean needPromptInstallApk;

    private File apkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The key must match the one LatestVersionHelper uses when it starts this activity.
        final VersionDescription description = (VersionDescription) getIntent().getSerializableExtra("versition_description");

        // For example, installed code 5 with a minimum of 7 takes the forced path; a code of 7 or
        // higher gets the optional dialog.
        if (DeviceUtil.getVersionCode(this) < description.getSupportMinVersion()) {
            new PromptOkCancel(this, false) {
                @Override
                protected void onOk() {
                    // true makes the helper post OnDownloadApkOkEvent instead of installing, so
                    // this activity can ask before it installs.
                    LatestVersionHelper.getInstance(LatestVersionActivity.this).downLoadApk(description.getDownloadUrl(), true);
                    pd = new ProgressDialog(LatestVersionActivity.this, 0);
                    pd.setTitle(R.string.prompt);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage(getString(R.string.downloading));
                    // A maximum of 100 matches the 5-point steps added for each progress event.
                    pd.setMax(100);
                    pd.setCancelable(false);
                    pd.show();
                }

                @Override
                protected void onCancel() {
                    EventBus.getDefault().post(new ForcibleCloseAppEvent());
                    finish();
                }
            }.show(getString(R.string.app_name), description.getVersionDescription(), R.string.update_now, R.string.logout_app);
        } else {
            new PromptOkCancel(this) {
                @Override
                protected void onOk() {
                    // false makes the helper install the APK itself once it is downloaded, so this
                    // activity can close straight away.
                    LatestVersionHelper.getInstance(LatestVersionActivity.this).downLoadApk(description.getDownloadUrl(), false);
                    finish();
                }

                @Override
                protected void onCancel() {
                    finish();
                }

                @Override
                protected void onDismiss() {
                    finish();
                }
            }.show(getString(R.string.app_name), description.getVersionDescription(), R.string.download_background, R.string.remind_me_later);
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onProcessEvent(ProcessEvent event) {
        // Progress here is a step index, percent / 5. Each step below 20 adds 5, so if steps 0 to
        // 19 all arrive the bar reaches 100. Step 20, also posted on success, is ignored.
        if (event.getProgress() < 20) {
            pd.incrementProgressBy(5);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadApkOkEvent(OnDownloadApkOkEvent event) {
        // pd is set only on the forced path, so on the optional path success just closes the
        // activity.
        if (pd != null) {
            pd.dismiss();
            // Remembered so that onResume shows the install prompt again, for example when the
            // user comes back from the installer without installing.
            needPromptInstallApk = true;
            apkFile = event.getApkFile();
            showInstallApkDialog();
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadApkNgEvent(OnDownloadApkNgEvent event) {
        // Failures are acted on only on the forced path, where the app is then closed.
        if (pd != null) {
            pd.dismiss();
            new PromptOk(this) {
                @Override
                protected void onOk() {
                    EventBus.getDefault().post(new ForcibleCloseAppEvent());
                    finish();
                }
            }.show(R.string.prompt, R.string.msg_new_version_detect_exception);
        }
    }

    private void showInstallApkDialog() {
        new PromptOkCancel(this, false) {
            @Override
            protected void onOk() {
                ActivityUtil.installApk(LatestVersionActivity.this, apkFile);
            }

            @Override
            protected void onCancel() {
                EventBus.getDefault().post(new ForcibleCloseAppEvent());
                finish();
            }
        }.show(R.string.prompt, R.string.msg_new_version_download_success_please_install, R.string.ok, R.string.logout_app);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is still false on the first resume after onCreate; it turns true only after a
        // forced download succeeds.
        if (needPromptInstallApk) {
            showInstallApkDialog();
        }
    }
}
