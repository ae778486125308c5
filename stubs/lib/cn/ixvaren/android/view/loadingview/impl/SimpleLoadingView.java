/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.view.loadingview.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over a dimmed screen that blocks touches while shown; hidden at first. */
public class SimpleLoadingView extends FrameLayout {

    /** The id the view gives itself, so that a screen can find it once inflated. */
    public static final int ID = 0x00ff1001;

    public SimpleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setId(ID);
        setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
