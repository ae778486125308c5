/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileMountBroadcaster {

    /** Tells the media scanner about a new file so that galleries show it. */
    public static void broadcastFileMount(Context context, String filePath) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
    }
}
