/*
 * Inflates the layout from getContentViewID, keeps it in baseView for findViewById, and plays a
 * slide-out animation on that view when it is destroyed. If needRegisterEventBus allows it, the
 * fragment is registered with the default EventBus while its view exists. The two shared slide
 * animations are built once, when the class loads, from App's screen width. The remaining methods
 * are empty hooks for results between fragments, feedback and refresh, plus access to the host
 * BaseActivity's loading view.
 */
package cn.ixvaren.edu.ytvc.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.edu.ytvc.activity.MainActivity;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Built when the class loads, so App.getScreenWidth must already return the real width by
     * then. It moves the view one screen width to the right, and the static block below makes it
     * last 300 ms and keep the end position after it finishes.
     */
    public static Animation fragmentOut = new TranslateAnimation(0, App.getScreenWidth() / 1f, 0f, 0f);

    static {
        fragmentOut.setDuration(300);
        fragmentOut.setFillEnabled(true);
        fragmentOut.setFillAfter(true);
    }

    /**
     * Moves the view from one screen width to the right back to its place over 300 ms, with the
     * same load-time dependency on the screen width.
     */
    public static Animation fragmentIn = new TranslateAnimation(App.getScreenWidth() / 1f, 0f, 0f, 0f);

    static {
        fragmentIn.setDuration(300);
    }

    protected MainActivity mainAct;
    protected View baseView;

    protected abstract int getContentViewID();

    protected BaseActivity getAct() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 防止空指针
        if (getActivity() instanceof MainActivity) {
            // mainAct stays null when the host is any other activity, so subclasses check it
            // before use.
            mainAct = (MainActivity) getActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered with each new view, since onDestroyView unregisters and a fragment popped back
        // from the back stack gets a new view without a new onCreate.
        if (needRegisterEventBus())
            EventBus.getDefault().register(this);

        // Inflating with no parent drops the root's own layout params, so the MATCH_PARENT params
        // set next decide its size.
        baseView = inflater.inflate(getContentViewID(), null);
        baseView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return baseView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the needRegisterEventBus check in onCreateView.
        if (needRegisterEventBus())
            EventBus.getDefault().unregister(this);

        // Runs after super.onDestroyView, which is when the view being torn down gets the
        // slide-out animation.
        onDestroyViewWithAnim();

    }

    protected void onDestroyViewWithAnim() {
        // Falls back to getView when baseView is null, for example when a subclass overrides
        // onCreateView without calling super.
        if (baseView == null) {
            baseView = getView();
        }
        // fragmentOut is one static instance shared by every fragment that plays this animation.
        baseView.startAnimation(fragmentOut);
    }

    /**
     * 该Fragment是否需要注册EventBus
     *
     * @return
     */
    protected boolean needRegisterEventBus() {
        return false;
    }

    /**
     * convention 第一步：Fragment跳转Fragment，假设fragmentA跳转到fragmentB中
     * 将参数A传递到fragmentB中，当fragmentB返回后希望参数B返回到fragmentA中
     */
    public void onFragmentResult(Bundle bundle) {

    }

    /**
     * 生成参数B
     */
    public Bundle genFragmentResult() {
        // null means there is no result; a subclass overrides this to build the bundle that goes
        // back to the fragment it came from.
        return null;
    }

    public SimpleLoadingView getWaitView() {
        // Works only when the host is a BaseActivity, because of the cast in getAct.
        return getAct().getSimpleLoadingView();
    }

    public View findViewById(int id) {
        if (baseView == null) {
            baseView = getView();
        }
        // Unlike Activity.findViewById, this searches only this fragment's own view, and it is
        // valid only once onCreateView has run.
        return baseView.findViewById(id);
    }

    public void onFeedback(Intent intent) {
    }

    /**
     * 自动刷新
     */
    public void autoRefresh() {

    }

    /**
     * 不调用super，留给子类重写
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
