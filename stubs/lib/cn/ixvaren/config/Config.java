/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.config;

import android.content.Context;

import cn.ixvaren.config.storage.StorageConfiguration;

public class Config {

    private static Config instance;

    private final Context context;
    private StorageConfiguration storageConfiguration;

    private Config(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Config init(Context context) {
        instance = new Config(context);
        return instance;
    }

    public static Config getInstance() {
        return instance;
    }

    public void initStorageConfiguration(StorageConfiguration storageConfiguration) {
        this.storageConfiguration = storageConfiguration;
    }

    public Context getContext() {
        return context;
    }

    public StorageConfiguration getStorageConfiguration() {
        return storageConfiguration;
    }
}
