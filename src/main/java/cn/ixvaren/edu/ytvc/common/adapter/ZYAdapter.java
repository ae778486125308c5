/*
 * Abstract list adapter that keeps its items in a List of BaseModel and answers count, item and
 * position-based id from that list, leaving getView to subclasses. It can be built from a fragment
 * or from a plain context. Whichever one it got is then used to reach the shared loading view.
 */
package cn.ixvaren.edu.ytvc.common.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.common.activity.BaseActivity;
import cn.ixvaren.edu.ytvc.common.fragment.BaseFragment;
import cn.ixvaren.edu.ytvc.common.model.BaseModel;

import java.util.List;

/**
 * 自定义Adapter 单纯BaseAdapter不方便列表之间传递
 * 
 * @Title: ZYAdapter.java
 * @Package cn.ixvaren.edu.ytvc.common.adapter
 */
public abstract class ZYAdapter extends BaseAdapter {
    public static final int CONVERTVIEW_CLICKLISTENER_TAG = R.string.convertview_clicklistener_tag;

    public static final int CONVERTVIEW_VIEWHOLDER_TAG = R.string.convertview_viewholder_tag;

    protected List<BaseModel> baseModelList;

    protected Context context;

    protected BaseFragment baseFragment;

    public ZYAdapter(List<BaseModel> baseModel, BaseFragment baseFragment) {
        this.baseModelList = baseModel;
        this.baseFragment = baseFragment;
        // The context comes from the fragment's activity, so the fragment must already be attached
        // when this constructor runs.
        this.context = baseFragment.getActivity();

        // init runs at the end of both constructors, after the fields are set. Subclass field
        // initializers have not run yet at that point, so init must not rely on them.
        init();
    }

    public ZYAdapter(List<BaseModel> baseModel, Context context) {
        this.baseModelList = baseModel;
        this.context = context;
        init();
    }

    protected void init() {
    }

    @Override
    public int getCount() {
        return baseModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    public List<BaseModel> getBaseModelList() {
        return baseModelList;
    }

    public void setBaseModelList(List<BaseModel> baseModelList) {
        // Only the reference is replaced; the list shows the new items after notifyDataSetChanged
        // is called.
        this.baseModelList = baseModelList;
    }

    protected SimpleLoadingView getSimpleLoadingView() {
        // When there is no fragment, context must be a BaseActivity, or the cast fails.
        return baseFragment != null ? baseFragment.getWaitView()
                : ((BaseActivity) context).getSimpleLoadingView();
    }
}
