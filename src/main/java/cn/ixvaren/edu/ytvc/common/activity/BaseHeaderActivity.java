/*
 * Adds a header bar to the BaseActivity shell. After super.setContentView has placed the screen
 * layout in the content container, a header layout is inflated and inserted above it, and its
 * left, right and center TextViews are kept for subclasses. Clicks on the left and right views go
 * through onClick: onClickHeaderLeft finishes the activity by default, and onClickHeaderRight does
 * nothing by default. The header fields are null until setContentView has run, so the setter
 * helpers must only be called after it.
 */
package cn.ixvaren.edu.ytvc.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;

public class BaseHeaderActivity extends BaseActivity {

    protected RelativeLayout rlHeader;
    protected TextView tvHeaderLeft;
    protected TextView tvHeaderRight;
    protected TextView tvHeaderCenter;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        LinearLayout llContentContainer = (LinearLayout) findViewById(R.id.base_content_container);

        // 添加头部
        rlHeader = (RelativeLayout) View.inflate(this,
                getHeaderViewRes(), null);
        // The header spans the full width and takes its height from the base_header_height
        // dimension.
        ViewGroup.LayoutParams headerLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.base_header_height));
        // Index 0 puts the header before the screen layout that super.setContentView already
        // added, so the header sits on top.
        llContentContainer.addView(rlHeader, 0, headerLp);

        // These ids are looked up in the whole window, so the layout from getHeaderViewRes must
        // contain header_left, header_right and header_center, or the listener calls below fail.
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderRight = (TextView) findViewById(R.id.header_right);
        tvHeaderCenter = (TextView) findViewById(R.id.header_center);

        tvHeaderLeft.setOnClickListener(this);
        tvHeaderRight.setOnClickListener(this);
    }

    protected void setHeaderLeftBgRes(int resId) {
        tvHeaderLeft.setBackgroundResource(resId);
    }

    protected void setHeaderLeftTextRes(int resId) {
        // Switching the left view to text replaces any icon background with a transparent one and
        // gives the view a left margin of base_space_size.
        tvHeaderLeft.setBackgroundResource(R.drawable.transparent);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvHeaderLeft
                .getLayoutParams();
        int commonMargin = getResources().getDimensionPixelSize(
                R.dimen.base_space_size);
        lp.leftMargin = commonMargin;
        tvHeaderLeft.setLayoutParams(lp);
        tvHeaderLeft.setText(resId);
    }

    protected void setHeaderRightTextRes(int resId) {
        tvHeaderRight.setText(resId);
    }

    protected void setHeaderRightBgRes(int resId) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvHeaderRight
                .getLayoutParams();
        // Before an icon background is applied, the right margin is set to 0 so the icon sits at
        // the right edge of the header.
        lp.rightMargin = 0;
        tvHeaderRight.setLayoutParams(lp);

        tvHeaderRight.setBackgroundResource(resId);
    }

    protected void setHeaderCenterTextRes(int resId) {
        tvHeaderCenter.setText(resId);
    }

    protected void setHeaderCenterTextStr(String centerStr) {
        tvHeaderCenter.setText(centerStr);
    }

    /**
     * 
     * 单击左边事件 这里为了方便子类进行重写而单独抽取出来
     */
    protected void onClickHeaderLeft() {
        finish();
    }

    /**
     * 
     * 单击右边事件 这里为了方便子类进行重写而单独抽取出来
     */
    protected void onClickHeaderRight() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Only the two header views get this listener in setContentView. Other ids fall through
        // with no action, so a subclass that handles its own clicks overrides onClick and calls
        // super to keep the header working.
        switch (viewId) {
            case R.id.header_left:
                onClickHeaderLeft();
                break;
            case R.id.header_right:
                onClickHeaderRight();
                break;
            default:
        }
    }

    protected int getHeaderViewRes() {
        // A subclass may return another layout, as long as its root is a RelativeLayout, because
        // setContentView casts it, and it holds the three header ids.
        return R.layout.base_header;
    }
}
