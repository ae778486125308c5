/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/** One id per install, kept in a file of the app's private storage. */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    private static String id;

    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                id = FileUtil.readFileContentAsString(file.getPath());
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    FileUtil.saveToFile(file.getPath(), id);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return id;
    }
}
