/*
 * Acts as a start screen that chooses where the app starts. The regular path reads a cached
 * version description, opens LatestVersionActivity when the installed version code is below the
 * minimum supported one, always starts CheckVersionService, and otherwise opens MainActivity with
 * main_url after 1.5 seconds. The finished flag, set by a back press or a ForcibleCloseAppEvent,
 * stops that delayed launch. The develop path instead lets the user type a start URL, caches it
 * and opens MainActivity with it.
 */
package cn.ixvaren.edu.ytvc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.AppConfig;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.cache.LocalCacheUtil;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.version.CheckVersionService;
import cn.ixvaren.edu.ytvc.version.ForcibleCloseAppEvent;
import cn.ixvaren.edu.ytvc.version.LatestVersionActivity;
import cn.ixvaren.edu.ytvc.version.model.VersionDescription;
import cn.ixvaren.java.utils.StringUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;

public class WelcomeActivity extends BaseActivity {

    /**
     * Chooses the path in onCreate. With false, only the regular path runs.
     */
    private boolean isDevelopMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        if (isDevelopMode) {
            intoDevelopModule();
        } else {
            intoRegularModule();
        }

    }

    private void intoDevelopModule() {
        View developModule = findViewById(R.id.develop_module);
        developModule.setVisibility(View.VISIBLE);
        final EditText edtUrl = (EditText) findViewById(R.id.edt_custom_url);
        // The field is prefilled with the last URL saved by the OK button, if there is one.
        if (!StringUtil.isEmpty(LocalCacheUtil.getMainUrl())) {
            edtUrl.setText(LocalCacheUtil.getMainUrl());
        } else {
            edtUrl.setText("http:///educational/home/index.html#");
        }
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = edtUrl.getText().toString().trim();
                // Blank input is ignored and the button does nothing.
                if (!StringUtil.isEmpty(url)) {
                    LocalCacheUtil.saveMainUrl(url);
                    Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    private void intoRegularModule() {
        View regularModule = findViewById(R.id.regular_module);
        regularModule.setVisibility(View.VISIBLE);

        try {
            // Any failure here, such as a missing file, bad JSON or a null description, is logged
            // and treated as no version restriction.
            String fpath = StorageUtil.getAppRootCacheDir().getAbsolutePath() + File.separator + AppConfig.VERSION_FILE_NAME;
            String vs = FileUtil.readFileContentAsString(fpath);
            if (!StringUtil.isEmpty(vs)) {
                VersionDescription vd = GsonParseUtil.parse(vs, VersionDescription.class);
                int ver = DeviceUtil.getVersionCode(this);
                // Example: with installed code 12 and supportMinVersion 15, LatestVersionActivity
                // opens and the return skips the delayed MainActivity launch. The finally block
                // still starts CheckVersionService.
                if (ver < vd.getSupportMinVersion()) {
                    Intent intent = new Intent(this, LatestVersionActivity.class);
                    // The extra key must match the key the receiving activity reads, letter for
                    // letter.
                    intent.putExtra("versition_description", vd);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                    return;
                }
            }
        } catch (Exception e) {
            App.Logger.e("-------", "PARSE_VESION_DESC_ERROR", e);
        } finally {
            // Being in finally, the service starts on every outcome: normal flow, early return or
            // exception.
            startService(new Intent(this, CheckVersionService.class));
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the launch if the user pressed back or a forced close arrived during the
                // 1500 ms wait.
                if (!finished) {
                    Intent i = new Intent(WelcomeActivity.this, MainActivity.class);
                    i.putExtra("url", getString(R.string.main_url));
                    startActivity(i);
                    finish();
                }
            }
        }, 1500);
    }

    /**
     * Shared between onBackPressed, the forced-close handler and the delayed runnable. All three
     * run on the main thread.
     */
    boolean finished = false;

    @Override
    public void onBackPressed() {
        finished = true;
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        finished = true;
        this.finish();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
