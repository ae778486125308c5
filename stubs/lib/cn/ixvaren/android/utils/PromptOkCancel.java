/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A dialog with an ok and a cancel button; subclasses choose what each does. */
public abstract class PromptOkCancel {

    protected final Context context;
    private final boolean cancelable;

    public PromptOkCancel(Context context) {
        this(context, true);
    }

    public PromptOkCancel(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    protected abstract void onOk();

    protected void onCancel() {
    }

    protected void onDismiss() {
    }

    public void show(int titleRes, int messageRes, int okRes, int cancelRes) {
        show(context.getString(titleRes), context.getString(messageRes), okRes, cancelRes);
    }

    public void show(String title, String message, int okRes, int cancelRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk();
                    }
                });
        if (cancelRes != 0) {
            builder.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel();
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDismiss();
            }
        });
        builder.show();
    }
}
