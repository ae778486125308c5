/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.Intent;

public class SelectImageUtil {

    private static long lastRequesterId;

    /**
     * Opens the image picker; the choice comes back on EventBus as OnSelectImageSingleEvent or
     * OnSelectImageCancelEvent carrying the id returned here.
     */
    public static synchronized long selectImageSingle(Activity activity) {
        long requesterId = ++lastRequesterId;
        Intent intent = new Intent(activity, SelectImageActivity.class);
        intent.putExtra(SelectImageActivity.REQUESTER_ID, requesterId);
        activity.startActivity(intent);
        return requesterId;
    }
}
