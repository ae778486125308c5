/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import de.greenrobot.event.EventBus;

/** Asks the system's image picker for one image and posts the answer for the requester. */
public class SelectImageActivity extends Activity {

    static final String REQUESTER_ID = "requester_id";

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        long requesterId = getIntent().getLongExtra(REQUESTER_ID, 0);
        String path = resultCode == RESULT_OK && data != null ? realPath(data.getData()) : null;
        if (path != null) {
            EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, new SelectedImage(path)));
        } else {
            EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
        }
        finish();
    }

    private String realPath(Uri uri) {
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
