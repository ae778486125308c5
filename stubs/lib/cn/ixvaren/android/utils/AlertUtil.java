/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {

    public static void t(Context context, int resText) {
        Toast.makeText(context, resText, Toast.LENGTH_SHORT).show();
    }
}
