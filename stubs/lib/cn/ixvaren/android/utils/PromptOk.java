/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import android.content.Context;

/** A dialog with one ok button. */
public abstract class PromptOk extends PromptOkCancel {

    public PromptOk(Context context) {
        super(context, false);
    }

    public void show(int titleRes, int messageRes) {
        show(titleRes, messageRes, android.R.string.ok, 0);
    }
}
