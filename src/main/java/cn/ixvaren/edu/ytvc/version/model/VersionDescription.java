/*
 * Holds the Android release info that Gson reads from a JSON object, mapping its android-prefixed
 * keys onto fields that are only read through getters.
 */
package cn.ixvaren.edu.ytvc.version.model;

import cn.ixvaren.edu.ytvc.common.model.BaseModel;

import com.google.gson.annotations.SerializedName;

public class VersionDescription extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * The plain "android" key carries the version name as text, separate from the numeric version
     * code further down.
     */
    @SerializedName("android")
    private String versionName;

    @SerializedName("android_download_link")
    private String downloadUrl;

    @SerializedName("android_update_message")
    private String versionDescription;

    /**
     * When either int key is absent from the JSON, the field stays at zero.
     */
    @SerializedName("android_support_min_version")
    private int supportMinVersion;

    @SerializedName("android_version_code")
    private int versionCode;

    public String getVersionName() {
        return versionName;
    }


    public String getVersionDescription() {
        return versionDescription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSupportMinVersion() {
        return supportMinVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
