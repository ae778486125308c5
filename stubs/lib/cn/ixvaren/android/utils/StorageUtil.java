/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils;

import java.io.File;

import cn.ixvaren.config.Config;

/** Cache folders under the root name that Config was given. */
public class StorageUtil {

    public static File getAppRootCacheDir() {
        Config config = Config.getInstance();
        File dir = new File(config.getContext().getExternalCacheDir(), config.getStorageConfiguration().getRootName());
        dir.mkdirs();
        return dir;
    }

    public static File getChildDirOfPicCache(String childName) {
        File dir = new File(new File(getAppRootCacheDir(), "pic"), childName);
        dir.mkdirs();
        return dir;
    }
}
