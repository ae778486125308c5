/*
 * Wraps each screen's layout in a shared activity_base shell and lazily inflates a loading view
 * from a ViewStub in that shell. If needRegisterEventBus allows it, the activity is registered
 * with the default EventBus from onCreate to onDestroy. Subclasses opt in to the bus by overriding
 * needRegisterEventBus, and they hook into finishing through onPreFinish.
 */
package cn.ixvaren.edu.ytvc.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.edu.ytvc.R;

import de.greenrobot.event.EventBus;

/**
 * 引入基本内容区域和加载框
 * 
 * @Title: BaseActivity.java
 * @Package cn.ixvaren.edu.ytvc.common.activity
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /* 主内容区域主布局 */
    protected LinearLayout llContentContainer;
    /* 加载框 */
    private SimpleLoadingView waitingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needRegisterEventBus is read again in onDestroy, so it must return the same value for
        // the whole life of the activity for register and unregister to pair up.
        if (needRegisterEventBus())
            EventBus.getDefault().register(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shell layout becomes the content, and the requested layout is inflated into its
        // base_content_container. As a result, findViewById also finds shell views such as
        // waiting_view_stub.
        super.setContentView(R.layout.activity_base);

        llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 填充内容区域!
        llContentContainer.addView(View.inflate(this, layoutResID, null), lp);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needRegisterEventBus())
            EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void finish() {
        // onPreFinish runs before super.finish, so subclasses can still act on their state there.
        onPreFinish();
        super.finish();
    }

    protected void onPreFinish() {
    }

    public SimpleLoadingView getSimpleLoadingView() {
        // A ViewStub can be inflated only once and is then removed from the hierarchy, so the view
        // is inflated on the first call and cached for later calls.
        if (waitingView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.waiting_view_stub);

            viewStub.inflate();
            // The stub's layout must contain a SimpleLoadingView with the id SimpleLoadingView.ID,
            // or this lookup or its cast fails.
            waitingView = (SimpleLoadingView) findViewById(SimpleLoadingView.ID);
        }

        return waitingView;
    }

    /**
     * 该Activity是否需要注册EventBus
     * 
     * @return
     */
    protected boolean needRegisterEventBus() {
        return false;
    }
}
